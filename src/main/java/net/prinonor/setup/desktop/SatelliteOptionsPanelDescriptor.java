/*
 * Handles the satellite book options page and, on a valid Next, builds fresh yearbook properties
 * for the book-creation step. Back returns to book role selection. Next goes to book creation,
 * which reads the properties stored here.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import java.util.UUID;

import net.dorvevo.setup.SetupConstants;

public class SatelliteOptionsPanelDescriptor
	extends WizardPanelDescriptor {

	public static final String IDENTIFIER =
			SatelliteOptionsPanelDescriptor.class.getName();
	
	
	
	public SatelliteOptionsPanelDescriptor(
			SatelliteOptionsPanel panel) {
		
		super(IDENTIFIER, panel);
		
	}

	
	
	@Override
	public void aboutToDisplayPanel() {
		
		Wizard wizard = getWizard();
		if (null != wizard) {
			
			wizard.setCancelButtonEnabled(true);
			
			wizard.setBackButtonEnabled(true);
			
			wizard.setNextFinishButtonEnabled(true);
			
		}
		
	}
	
	@Override
	public Object getBackPanelDescriptor() {

		return SelectBookRolePanelDescriptor.IDENTIFIER;
				
	}
	
	@Override
	public Object getNextPanelDescriptor() {
		
		return CreateDesktopBookPanelDescriptor.IDENTIFIER;
		
	}
	
	@Override
	public boolean finishingPanel(String actionCommand) {
		
		boolean displayNextPanel = true;
		
		if ("NextButtonActionCommand".equals(actionCommand)) {

			SatelliteOptionsPanel panel =
					(SatelliteOptionsPanel)getPanelComponent();
			
			// The validation result is also the return value, so an invalid count keeps the page
			// open.
			if (displayNextPanel = panel.validateForm()) {
				
				Wizard wizard = getWizard();
				if (null != wizard) {
					
					// YearbookProperties takes a handle at construction; this one uses random ids.
					// The creation step sets a handle from its own new store before saving the
					// properties.
					ResourceHandle fakeHandle = new ResourceHandle(
							new DataStoreHandle(
									UUID.randomUUID(), 0l, ""),
									UUID.randomUUID());
					
					YearbookProperties properties =
							new YearbookProperties(fakeHandle);
					
					properties.setBookRole(
							BookRole.SATELLITE);
					
					properties.setYearbookPlan(
							YearbookPlan.DORVEVO_DESKTOP);
					
					properties.setApplicationVersion(13);
					
					// The page count comes from the validated form, and book creation requires it
					// to be above zero.
					properties.setExpectedPageCount(
							panel.getExpectedPageCount());
					
					// The body size is fixed here, and book creation requires it to be non-null.
					properties.setBodySize(
							PageSize._8_5x11_0);
					
					// Stored under the key that CreateDesktopBookPanelDescriptor reads, replacing
					// any properties from an earlier pass.
					wizard.setWizardProperty(
							SetupConstants.YEARBOOK_PROPERTIES_PROPERTY,
							properties);
					
				}
				
			}
			
		}
		
		return displayNextPanel;
		
	}
	
}

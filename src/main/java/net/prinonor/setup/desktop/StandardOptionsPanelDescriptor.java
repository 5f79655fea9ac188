/*
 * Defines the wizard step for standard book options. It sits between the activation-information
 * step and the cover-options step. When the user presses Next and the panel's form validates, it
 * builds a YearbookProperties record and stores it as a wizard property for later steps to read.
 * The record holds fixed role, plan, page size and color settings, plus the page count, portrait
 * typeface and text size read from the panel.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.util.UUID;

import net.dorvevo.setup.SetupConstants;

public class StandardOptionsPanelDescriptor extends WizardPanelDescriptor {
	public static final String IDENTIFIER = StandardOptionsPanelDescriptor.class.getName();
	
	public StandardOptionsPanelDescriptor(StandardOptionsPanel panel) {
		super(IDENTIFIER,panel);
	} // constructor
	
	public Object getBackPanelDescriptor() {
		return EnterActivationInformationPanelDescriptor.IDENTIFIER;
	} // getBackPanelDescriptor
	
	public Object getNextPanelDescriptor() {
		return SelectCoverOptionsPanelDescriptor.IDENTIFIER;
	} // getNextPanelDescriptor
	
	/**
	 * Runs before the panel appears and enables all three navigation buttons; it does nothing if
	 * the descriptor is not yet attached to a wizard.
	 */
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();		
		if ( wizard != null ) {
			wizard.setCancelButtonEnabled(true);
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);			
		} // if
	} // aboutToDisplayPanel
	
	/**
	 * Only the Next command triggers validation; any other command, such as Back, returns true
	 * without checking the form.
	 */
	public boolean finishingPanel(String actionCommand) {
		boolean continueToNextPanel = true;
		if ( "NextButtonActionCommand".equals(actionCommand) ) {
			StandardOptionsPanel panel = (StandardOptionsPanel) getPanelComponent();
			continueToNextPanel = panel.validateForm();
			// Properties are built only after validation succeeds; a failed form returns false and
			// keeps the user on this panel.
			if ( continueToNextPanel == true ) {
				Wizard wizard = getWizard();
				if ( wizard != null ) {
					// placeholder handle; the properties are only carried along in the wizard
					DataStoreHandle datastore = new DataStoreHandle(UUID.randomUUID(),0L,"");
					ResourceHandle resource = new ResourceHandle(datastore,UUID.randomUUID());
					YearbookProperties properties = new YearbookProperties(resource);
					properties.setBookRole(BookRole.MASTER);
					properties.setYearbookPlan(YearbookPlan.DORVEVO_DESKTOP);
					properties.setApplicationVersion(13);
					properties.setExpectedPageCount(panel.getExpectedPageCount());
					properties.setBodySize(PageSize._8_5x11_0);
					properties.setBodyFormat(OutputColorFormat.COLOR);
					// The chosen typeface is stored by its handle rather than as the panel's
					// typeface object.
					properties.setPortraitTypeface(panel.getPortraitTypeface().getHandle());
					properties.setPortraitTextSize(panel.getPortraitFontSize());
					properties.setCoverPlan(CoverPlan.DORVEVO_CUSTOM);
					wizard.setWizardProperty(SetupConstants.YEARBOOK_PROPERTIES_PROPERTY,properties);							
				} // if					
			} // if
		} // if
		return continueToNextPanel;
	} // finishingPanel

} // StandardOptionsPanelDescriptor

/*
 * Turns the standard options form into a new YearbookProperties object stored on the wizard.
 * Navigation is fixed: back to activation information, next to cover options. When Next is pressed
 * the form is validated, and only a valid form continues. Fixed values for brand, role, plan and
 * application version are then combined with the user's choices.
 */
package net.dorvevo.setup.desktop;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.YearbookPlan;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import java.util.UUID;

/**
 * Creates a YearbookProperties object from user input.
 */
public class StandardOptionsPanelDescriptor extends WizardPanelDescriptor
{
	// panel descriptor identifier
	public static final String IDENTIFIER = StandardOptionsPanelDescriptor.class.getName();

	// other injected dependencies
	private final Brand brand;
	
	/**
	 * Class constructor specifying comprising panel and branding.
	 */
	public StandardOptionsPanelDescriptor(StandardOptionsPanel panel, Brand brand)
	{
		super(IDENTIFIER, panel);
		// A null brand fails here with NullPointerException rather than later, when the properties
		// are built.
		this.brand = Preconditions.checkNotNull(brand);
	}
	
	@Override
	public Object getBackPanelDescriptor() { return EnterActivationInformationPanelDescriptor.IDENTIFIER; }

	/**
	 * Next always leads to cover options, whichever cover plan was chosen.
	 */
	@Override
	public Object getNextPanelDescriptor() { return SelectCoverOptionsPanelDescriptor.IDENTIFIER; }

	@Override
	public void aboutToDisplayPanel()
	{
		// Enables cancel, back and next each time the panel is shown.
		Wizard wizard = getWizard();
		if(wizard != null)
		{
			wizard.setCancelButtonEnabled(true);
			wizard.setBackButtonEnabled(true);
			wizard.setNextFinishButtonEnabled(true);
		}
	}

	@Override
	public boolean finishingPanel(String actionCommand)
	{
		boolean continueToNextPanel = true;
		// Any other command, such as back or cancel, returns true without validating or storing
		// anything.
		if("NextButtonActionCommand".equals(actionCommand))
		{
			// The cast holds because the constructor accepts only a StandardOptionsPanel.
			StandardOptionsPanel panel = (StandardOptionsPanel) getPanelComponent();

			// automatically validate the form
			continueToNextPanel = panel.validateForm();
			
			// copy values to wizard
			if(continueToNextPanel)
			{
				// With no wizard attached, no properties are built, but navigation still proceeds.
				Wizard wizard = getWizard();
				if(wizard != null)
				{
					// create a fake ResourceHandle for the YearbookProperties object
					ResourceHandle fakeHandle = new ResourceHandle(new DataStoreHandle(UUID.randomUUID(), 0L, ""), UUID.randomUUID());
					// The brand comes from construction; role, plan and application version 13 are
					// the same for every book made here.
					YearbookProperties properties = new YearbookProperties(fakeHandle);
					properties.setBrand(brand);
					properties.setBookRole(BookRole.MASTER);
					properties.setYearbookPlan(YearbookPlan.DORVEVO_DESKTOP);
					properties.setApplicationVersion(13);

					// adjust the properties based on user actions
					properties.setExpectedPageCount(panel.getExpectedPageCount());
					properties.setBodySize(panel.getPageSize());
					properties.setBodyFormat(panel.getBodyColor());
					// Stores the typeface's handle rather than the Typeface itself.
					properties.setPortraitTypeface(panel.getPortraitTypeface().getHandle());
					properties.setPortraitTextSize(panel.getPortraitFontSize());
					properties.setCoverPlan(panel.getCoverPlan());
	
					// assign the YearbookProperties to the wizard
					wizard.setWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY, properties);
				}
			}
		}
		// False only when Next was pressed and the form failed validation.
		return continueToNextPanel;
	}
}

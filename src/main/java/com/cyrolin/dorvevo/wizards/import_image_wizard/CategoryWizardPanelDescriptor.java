/*
 * Registers the category step of the import-image wizard. Next depends on the "imageType" wizard
 * property: Candid leads to the size step, and any other role leads to the group step. Back always
 * returns to image selection, and all three wizard buttons are enabled on display.
 */
package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

public class CategoryWizardPanelDescriptor extends WizardPanelDescriptor
{
	public static final String IDENTIFIER = CategoryWizardPanelDescriptor.class.getName();
	
	public CategoryWizardPanelDescriptor()
	{
		super.setPanelDescriptorIdentifier(IDENTIFIER);
        super.setPanelComponent(new CategoryWizardPanel(this));
	}
	
	@Override
	public Object getNextPanelDescriptor() 
	{
		Wizard wizard = this.getWizard();
		// Expects the PictureRole written by CategoryWizardPanel. For example, Clipart is not
		// Candid, so GroupWizardPanelDescriptor.IDENTIFIER is returned.
		PictureRole role = (PictureRole)wizard.getWizardProperty("imageType");
		
		if(role.equals(PictureRole.Candid))
			return SizeWizardPanelDescriptor.IDENTIFIER;
		else
			return GroupWizardPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() 
	{
		return ImageSelectWizardPanelDescriptor.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() 
	{
		this.getWizard().setNextFinishButtonEnabled(true);
		this.getWizard().setBackButtonEnabled(true);
		this.getWizard().setCancelButtonEnabled(true);
	}
}

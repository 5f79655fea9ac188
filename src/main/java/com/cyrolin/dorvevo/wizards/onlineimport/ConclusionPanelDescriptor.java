package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

/**
 * Instances of this class represent the descriptor for the import conclusion panel.
 *
 */
public class ConclusionPanelDescriptor extends WizardPanelDescriptor
{
	/**
	 * The unique identifier for this descriptor.
	 */
	public static final String IDENTIFIER = ConclusionPanelDescriptor.class.getName();

	/**
	 * Create a new instance of this class.
	 * 
	 * @param panel the panel controlled by this descriptor
	 * 
	 */
	public ConclusionPanelDescriptor(ConclusionPanel panel)
	{ 
		super(IDENTIFIER, panel);
	}

	/**
	 * Return FINISH as the next panel in the wizard.  That
	 * is, when the user has selected to move to the "next" panel 
	 * in the wizard, the wizard should terminate.
	 * 
	 * @return {@link WizardPanelDescriptor#FINISH}
	 */
	@Override
	public Object getNextPanelDescriptor()
	{ return WizardPanelDescriptor.FINISH; }

	/**
	 * Notify display of the wizard panel that is to be initiated. Here, only
	 * the finish button is enabled.
	 */
	@Override
	public void aboutToDisplayPanel()
	{
		Wizard w = getWizard();
		if (w != null)
		{
			w.setBackButtonEnabled(false);
			w.setNextFinishButtonEnabled(true);
			// Back and Cancel are off because the import has already run; Finish is the only way
			// out.
			w.setCancelButtonEnabled(false);
		}
	}

	/**
	 * Notify the wizard that this panel is about to be closed. The action
	 * performed is indicated by the action command.
	 * <p>
	 * Here, if the "next" action is taking place then the user's choice
	 * to open the book is stored in the wizard properties.
	 */
	@Override
	public void finishingPanel(String actionCommand)
	{
		if (actionCommand.equals("NextButtonActionCommand"))
		{
			Wizard w = getWizard();
			if (w != null)
			{
				// The cast relies on the constructor accepting only a ConclusionPanel.
				ConclusionPanel cp = (ConclusionPanel)getPanelComponent();
				boolean openBook = cp.openBookIsSelected();
				// This literal must match DesktopToOnlineImportWizard.OPEN_DATA_STORE, the
				// constant declared for this key.
				w.setWizardProperty("open_data_store", openBook);
			}
		}
	}
}

/*
 * Supplies the save-location step: a single-file chooser, plus a hook that resolves the picked
 * file, asks before overwriting an existing file, and then stores the accepted absolute path as
 * the wizard's save location. When the hook accepts a file it also enables Next/Finish. When it
 * rejects one it returns null, which leaves both the field and the stored location unchanged.
 */
package com.cyrolin.dorvevo.wizards.image_processing;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class SaveLocationSelectionPanel extends LocationSelectionPanel 
{
	private static final String PanelDescription = "<html><h3>Save Location Selection</h3>Press the button on the right to select the location for the book to be saved to.</html>";
	private static final String FieldLabel = "Location:";
	
	public SaveLocationSelectionPanel(ImageProcessingPanelDescriptor panelDescriptor) 
	{
		super(panelDescriptor, PanelDescription, FieldLabel);
	}
	
	@Override
	protected JFileChooser getFileChooser()
	{
		JFileChooser chooser = new JFileChooser();
        // Allows one file at a time, and files only, since the result is a single book file.
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        
        return chooser;
	}

	@Override
	protected File locationSelected(File location)
	{
		try
		{
			// Resolves relative parts and links when possible; on IOException the file stays as it
			// was chosen.
			location = location.getCanonicalFile();
		}
		catch(IOException ioe)
		{
			// Fall back to the file as chosen.
		}
		
		if(location.exists())
		{
			// Only YES accepts an existing file. NO, CANCEL or closing the dialog return null, so
			// the field and the save location keep their earlier values.
			int retVal = JOptionPane.showConfirmDialog(this, "The selected file already exists.\nDo you want to overwrite it?\n", "Overwrite File?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			
			if(retVal == JOptionPane.YES_OPTION)
			{
				this.getPanelDescriptor().getIPWizard().setSaveLocation(location.getAbsolutePath());
				this.getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
			}
			else
			{
				location = null;					
			}
		}
		else
		{
			this.getPanelDescriptor().getIPWizard().setSaveLocation(location.getAbsolutePath());
			this.getPanelDescriptor().getWizard().setNextFinishButtonEnabled(true);
		}
		
		return location;		
	}
}

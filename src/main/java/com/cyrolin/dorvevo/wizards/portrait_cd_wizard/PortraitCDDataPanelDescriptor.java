/*
 * Walks the data panel through the rows of the parsed index so the user can check and correct the
 * column assignments. rowNum picks the row shown: displayingPanel resets it to 0 and each 'Change
 * Person' click advances it, wrapping past the last row. Drop-down choices are written back to the
 * Index in the "index" property on each click and when the page hides. Portrait files are looked
 * up by name in the "file_list" property.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

public class PortraitCDDataPanelDescriptor extends WizardPanelDescriptor implements ActionListener {

	public static final String IDENTIFIER = "Portrait CD Data Panel";
	
	private PortraitCDDataPanel panel;
	private int rowNum = 0;
	
	public PortraitCDDataPanelDescriptor() {
		
		panel = new PortraitCDDataPanel();
		panel.addButtonActionListener(this);
		
		super.setPanelDescriptorIdentifier(IDENTIFIER);
		super.setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		
		// With merging on, the merge warning page comes before the import page.
		return ((Boolean)getWizard().getWizardProperty("merge_databases"))? PortraitCDMergeWarningPanelDescriptor.IDENTIFIER : ImportPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		
		return "Portrait CD File Selection Panel";
	}

	@Override
	public void aboutToDisplayPanel() { getWizard().setCancelButtonEnabled(true); }

	@Override
	public void displayingPanel() {
		
		rowNum = 0;
		updatePanel();
	}

	@Override
	public void aboutToHidePanel() {
		
		saveFieldSelections();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		rowNum++;
		// Saved before updatePanel, because updateDisplay reselects entries from the Index fields
		// and would discard unsaved choices.
		saveFieldSelections();
		updatePanel();
	}
	
	private void saveFieldSelections() {
		
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			final Index index = (Index)wizard.getWizardProperty("index");
			
			if (index != null)
			{
				index.setFirstNameField(panel.getFirstNameSelection());
				index.setLastNameField(panel.getLastNameSelection());
				index.setGradeField(panel.getGradeSelection());
				index.setTeacherField(panel.getTeacherSelection());
			}
		}
	}

	private void updatePanel() {
		
		Wizard wizard = getWizard();
		
		if (wizard != null)
		{
			final Index index = (Index)wizard.getWizardProperty("index");
			final Collection<File> nearbyFiles = (Collection<File>)wizard.getWizardProperty("file_list");
			
			if (index != null)
			{
				// The row is read and wrapped on the event thread; for an index of 3 rows, a
				// rowNum of 3 wraps to 0.
				SwingUtilities.invokeLater(new Runnable() { public void run() {
				
					// Past the last row the display starts again at the first.
					if (rowNum >= index.size())
					{
						rowNum = 0;
					}
					final String[] columns = index.getColumns(rowNum);
					final int firstNameField = index.getFirstNameField();
					final int lastNameField = index.getLastNameField();
					final int gradeField = index.getGradeField();
					final int teacherField = index.getTeacherField();
					final int portraitField = index.getPortraitField();
					
					if (portraitField >= 0)
					{
						byte[] imageData = null;
						File portraitFile = null;
						File nearby = null;
						Iterator<File> iterator = nearbyFiles.iterator();
						
						while (iterator.hasNext())
						{
							nearby = iterator.next();
							
							// Only file names are compared, ignoring case, and the first match
							// wins; with no match imageData stays null and no portrait is shown.
							if (nearby.getName().equalsIgnoreCase(columns[portraitField]))
							{
								portraitFile = nearby;
								break;
							}
						}
						
						if (portraitFile != null)
						{
							try { imageData = FileUtils.readFileToByteArray(portraitFile); }
							catch (IOException io) { io.printStackTrace(); }
						}
						
						panel.updateDisplay(imageData, columns, firstNameField, lastNameField, gradeField, teacherField);
					}
					else
					{
						// A negative portrait field means no image column was found, so the wizard
						// jumps to the error panel.
						getWizard().setWizardProperty("error_message",
							"The selected index file does not appear to contain an image file column.");
						getWizard().setCurrentPanel(ErrorPanelDescriptor.IDENTIFIER);
					}
				}});
			}
		}
	}
}

package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.tika.Tika;

/**
 * This class describes the panel that allows the user to select an index file.
 */
public class FileSelectionPanelDescriptor extends WizardPanelDescriptor implements ActionListener
{
	/** This constant identifies the panel descriptor */
	public static final String IDENTIFIER = "Portrait CD File Selection Panel";

	/** This variable stores the graphical user interface that interacts with the user */
	private FileSelectionPanel panel = null;
	
	/** This variable stores Dialog services */
	private DialogServices dServices = null;

	/** This variable stores the directory the file open dialog starts in. */
	private File selectedDirectory;
	/**
	 * This holds the index file last passed to setSelectedFile, or null when none is selected.
	 */
	private File selectedFile;

	/**
	 * The constructor creates the file selection panel
	 * 
	 * @param dServices the dialog services the file selection panel might need
	 */
	protected FileSelectionPanelDescriptor(DialogServices dServices)
	{
		this.dServices = dServices;

		// Create and set panel information
		panel = new FileSelectionPanel("Select The Index File", null);
		panel.addActionListener(this);

		super.setPanelDescriptorIdentifier(IDENTIFIER);
		super.setPanelComponent(panel);
	}

	/**
	 * @return the panel to show when the next button is pressed.
	 * 
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getNextPanelDescriptor()
	 */
	public Object getNextPanelDescriptor()
	{
		return ParseIndexPanelDescriptor.IDENTIFIER;
	}

	/**
	 * @return the panel to display if the back button was just pressed.
	 * 
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#getBackPanelDescriptor()
	 */
	public Object getBackPanelDescriptor()
	{
		return "Portrait CD Introduction Panel";
	}

	/**
	 * This is true only until the first display, so the automatic search runs once. Later
	 * displays, such as returning here with Back, ask the user to choose a file instead.
	 */
	private boolean searchForIndex = true;

	/**
	 * Enables the back and cancel buttons but does not allow the user to continue until a
	 * file is selected. The first time the panel is displayed, this method searches for an index
	 * file automatically; afterwards the user is asked to select one.
	 * 
	 * @see com.cyrolin.dorvevo.wizards.WizardPanelDescriptor#displayingPanel()
	 */
	public void displayingPanel()
	{
		Wizard wizard = getWizard();

		if (wizard != null)
		{
			wizard.setBackButtonEnabled(true);
			wizard.setCancelButtonEnabled(true);
			// Next stays disabled. The wizard moves forward only through setSelectedFile, which
			// calls displayNextPanel itself once a file is known.
			wizard.setNextFinishButtonEnabled(false);
		}

		if (searchForIndex)
		{
			File indexFile = findIndexFile();
			setSelectedFile(indexFile);
			searchForIndex = false;
		}
		else
		{
			setSelectedFile(null);
		}
	}

	// OS X  /Volumes containing index.txt
	// Windows D-Z:\index.txt

	String selectedTemplate = "<html>" + ApplicationProperties.APPLICATION_NAME +
		" has detected a possible index file " +
		"located at \"%s\".<br><br>If this does not appear to be the correct" +
		" file, click on the \"Select Index File\" to choose another file.</html>";
	String notSelectedTemplate = "<html>Please press the \"Select Index File\" button and locate the \"index.txt\" file on your portrait CD.</html>";

	public static final String OSX_SEARCH_PATH = "/Volumes";
	public static final String INDEX_FILE_NAME = "index.txt";

	/**
	 * Stores the selected file. If a file is given, it and the files in its directory are handed to
	 * the wizard, which moves on to the next panel; otherwise the user is asked to select a file.
	 * 
	 * @param selectedFile the selected index file or <i>null</i> if none was selected
	 */
	private void setSelectedFile(File selectedFile)
	{
		this.selectedFile = selectedFile;

		if (selectedFile != null)
		{
			// All files under the index file's directory are listed recursively; the null filter
			// means every extension is included. The list is stored as "file_list".
			selectedDirectory = this.selectedFile.getParentFile();

			Collection<File> nearbyFiles = FileUtils.listFiles(selectedDirectory, null, true);
			Wizard wizard = getWizard();

			if (wizard != null)
			{
				wizard.setWizardProperty("index_file", this.selectedFile);
				wizard.setWizardProperty("file_list", nearbyFiles);
				// The wizard advances at once, so a detected or chosen file never waits for Next.
				wizard.getController().displayNextPanel();
			}
		}
		else
		{
			// With no file, the open dialog starts in the user's home directory. If that property
			// is missing, the previous directory is kept.
			String userHome = System.getProperty("user.home");

			if (userHome != null)
			{
				selectedDirectory = new File(userHome);
			}

			panel.setExplanationText(notSelectedTemplate);
		}
	}

	/**
	 * @return the index file object or <i>null</i> if none could be found.
	 */
	private File findIndexFile()
	{
		File indexFile = null;

		// The first mounted directory under /Volumes that holds index.txt wins, in whatever order
		// listFiles returns. On any platform other than OS X or Windows, the result is always
		// null.
		if (ApplicationModel.IS_OSX)
		{
			File searchPath = new File(OSX_SEARCH_PATH);

			for (File mount : searchPath.listFiles())
			{
				if (mount.isDirectory())
				{
					indexFile = new File(mount, INDEX_FILE_NAME);

					if (indexFile.exists())
					{
						break;
					}
					else
					{
						indexFile = null;
					}
				}
			}
		}
		else if (ApplicationModel.IS_WINDOWS)
		{
			// The drive letters D through Z are checked in order, 22 letters in all, and A to C
			// are skipped. If both E: and F: hold index.txt, E:\index.txt is chosen.
			for (char driveLetter = 'D'; driveLetter <= 'Z'; driveLetter++)
			{
				String indexFilePath = 
					driveLetter + ":" + File.separator + INDEX_FILE_NAME;
				indexFile = new File(indexFilePath);

				if (indexFile.exists())
				{
					break;
				}
				else
				{
					indexFile = null;
				}
			}
		}

		return indexFile;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();

		// The only command handled is the one set on the select button in FileSelectionPanel.
		if (cmd.equals("Select File Button"))
		{
			File newFile =
				dServices.displayFileOpenDialog(
					selectedDirectory,
					DialogServices.INDEX_FILE_FILTER);

			if (newFile != null)
			{
				Tika tika = new Tika();
				String type = null;

				try
				{
					// If detection throws, type stays null, and the check below treats the file as
					// not plain text.
					type = tika.detect(newFile);
				}
				catch (IOException e)
				{
					// TODO: Add better exception handling to FileSelectionPanelDescriptor.actionPerformed
					e.printStackTrace();
				}

System.out.println(type);

				// Any type other than exactly "text/plain", including null, jumps straight to the
				// error panel with this message in place of continuing.
				if (!"text/plain".equals(type))
				{
					getWizard().setWizardProperty("error_message", "The selected file must be plain text.");
					getWizard().setCurrentPanel(ErrorPanelDescriptor.IDENTIFIER);
				}
				else
				{
					setSelectedFile(newFile);
				}
			}
		}
	}
}

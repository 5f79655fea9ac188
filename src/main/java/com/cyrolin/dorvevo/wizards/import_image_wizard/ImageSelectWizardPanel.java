package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * The image selection wizard panel.
 * 
 */
public class ImageSelectWizardPanel extends JPanel {

  /** The panel descriptor for this wizard panel */
  private WizardPanelDescriptor panelDescriptor = null;

  /** The content panel */
  private JPanel contentPanel;

  /** The select files button */
  private JButton selectFilesButton;

  /** The files to import */
  private File[] files = null;

  /** The directory images were last selected from */
  private File importImageHome = null;

  /** The file list */
  private JList fileList;

  /** The file size list */
  private JList fileSizeList;

  /** The number of files label display object */
  private JLabel fileNum;

  /** The total size label display object */
  private JLabel totalSize;

  /** The number of file object to import */
  private int numFiles;

  /** The total size of data of these files */
  private int sizeTotal;

  /** The top description label */
  private JLabel descLabel;

  /** The descirption label default text */
  private final String desc = "Click \"Select\" to choose the images to import.";

  /** The description label text when there are files to display */
  private final String descWithFiles = "Click \"Select\" to choose different images to import.";

  /** The image name list header */
  private final String imageNameHeader = "<html><b><u>Images to Import</u></b></html>";

  /** The image size list header */
  private final String imageSizeHeader = "<html><b><u>File Size</u></b></html>";

  /**
   * Initialize the wizard panel
   * 
   * @param panelDescriptor the panel descripter
   */
  public ImageSelectWizardPanel(WizardPanelDescriptor panelDescriptor) {
    // The listener and updateFileList both reach the wizard through this descriptor, so it must be
    // set before the panel is shown.
    this.panelDescriptor = panelDescriptor;
    setLayout(new GridBagLayout());

    // GBC
    GridBagConstraints gbc = new GridBagConstraints();

    // Title
    JLabel titleLabel = new JLabel("Select Images", SwingConstants.LEFT);
    titleLabel.setName("EWP.TitleLabel");
    titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15f));
    titleLabel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.lightGray));

    // GBC Mod
    gbc =
        new GridBagConstraints(1, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
    // The title gets 0.1 of the extra vertical space and the content panel 0.9, so resizing mostly
    // grows the file list.
    add(titleLabel, gbc);

    // Get and Add Content
    contentPanel = getContentPanel();

    // GBC Mod
    gbc =
        new GridBagConstraints(1, 2, 1, 1, 1.0, 0.9, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
    add(contentPanel, gbc);
  }

  /**
   * Get the content panel.
   * 
   * @return a gridbag laid out panel
   */
  private JPanel getContentPanel() {

    // Main content panel
    JPanel mainContentPanel = new JPanel();
    mainContentPanel.setLayout(new GridBagLayout());

    // Top Part Panel
    JPanel filesPanel = new JPanel();
    filesPanel.setLayout(new GridBagLayout());

    // GBC
    GridBagConstraints constraints =
        new GridBagConstraints(1, 1, 1, 1, 0.1, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

    // Description
    descLabel = new JLabel(desc);

    // Add description with adjusted constraints
    filesPanel.add(descLabel, constraints);

    // Select File Button
    selectFilesButton = new JButton("Select");
    selectFilesButton.setName("IIWP1.SelectFileButton");
    selectFilesButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Create a file chooser
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setName("IIWP1.FileChooserDialog");
        // On the first open this is null and the chooser starts in its default directory. After
        // that it starts where the last approved selection was made.
        if (importImageHome != null) {
          fileChooser.setCurrentDirectory(importImageHome);
        }
        fileChooser.setDialogTitle("Import Image");
        fileChooser.setApproveButtonText("Import");
        fileChooser.setFileFilter(DialogServices.IMAGE_FILE_FILTER);
        // Multi-selection lets getSelectedFiles return every chosen file rather than only one.
        fileChooser.setMultiSelectionEnabled(true);

        // Show the file chooser dialog
        int returnVal =
            fileChooser.showOpenDialog((Frame) panelDescriptor.getWizard().getWizardProperty(
                "ownerFrame"));
        // Cancelling or closing the dialog leaves the previous selection, lists and totals
        // unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          // Something was selected;
          File[] file = fileChooser.getSelectedFiles();
          // A new selection replaces the old one entirely; files are never appended.
          files = file;
          importImageHome = fileChooser.getCurrentDirectory();

          // Process file selection
          updateFileList();
        }
      }
    });

    // GBC Mod
    constraints =
        new GridBagConstraints(2, 1, 1, 1, 0.9, 1.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

    // The button's 0.9 weight against the label's 0.1 gives it most of the spare width, and EAST
    // anchoring pushes it to the right edge.
    filesPanel.add(selectFilesButton, constraints);

    // GBC Mod
    constraints =
        new GridBagConstraints(1, 1, 1, 1, 1.0, 0.025, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    // Add to main content panel
    mainContentPanel.add(filesPanel, constraints);

    // Files List Panel
    JPanel fileListPanel = new JPanel();
    fileListPanel.setLayout(new GridBagLayout());

    // The File List
    fileList = new JList();
    // Both lists are display-only, so the user cannot select rows in them.
    fileList.setEnabled(false);
    fileSizeList = new JList();
    fileSizeList.setEnabled(false);

    // GBC Mod
    constraints =
        new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    fileListPanel.add(fileList, constraints);

    // GBC Mod
    constraints =
        new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    // Both lists have weightx 1.0, so names and sizes split the width evenly.
    fileListPanel.add(fileSizeList, constraints);

    // Add file list to a scroller
    JScrollPane listScroller = new JScrollPane(fileListPanel);

    // GBC Mod
    constraints =
        new GridBagConstraints(1, 2, 1, 1, 1.0, 0.95, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    // Add to main content panel
    mainContentPanel.add(listScroller, constraints);

    // Totals Panel
    JPanel totalsPanel = new JPanel();
    totalsPanel.setLayout(new GridBagLayout());

    // Totals Data
    fileNum = new JLabel("Files: 0");
    // These starting texts match what updateFileList writes for zero files.
    totalSize = new JLabel("Total Size: 0 KB");

    // GBC Mod
    constraints =
        new GridBagConstraints(1, 1, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

    totalsPanel.add(fileNum, constraints);

    // GBC Mod
    constraints =
        new GridBagConstraints(2, 1, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);

    totalsPanel.add(totalSize, constraints);

    // GBC Mod
    constraints =
        new GridBagConstraints(1, 3, 1, 1, 1.0, 0.025, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

    // Add to main content panel
    mainContentPanel.add(totalsPanel, constraints);

    // Return main content panel
    return mainContentPanel;
  }

  /**
   * Update the list of files selected and the other properties in regards to that list.
   */
  private void updateFileList() {
    // Report the updated list of files
    Vector<String> filesList = new Vector<String>();
    Vector<String> filesSizeList = new Vector<String>();

    // The counters are reset because every call rebuilds the totals from the full array.
    numFiles = 0;
    sizeTotal = 0;

    for (File file : files) {
      filesList.add(file.getName());
      numFiles++;
      // Integer division by 1000 truncates, so a 2,500-byte file shows "2 KB" and a 999-byte file
      // shows "0 KB".
      filesSizeList.add((file.length() / 1000) + " KB");
      // The compound assignment narrows to int, so the total is exact only while it stays at or
      // below Integer.MAX_VALUE bytes.
      sizeTotal += file.length();
    }

    // Update the file name list
    fileList.setListData(filesList);

    // Update the file size list
    fileSizeList.setListData(filesSizeList);

    // Set the file list as a property of the wizard
    panelDescriptor.getWizard().setWizardProperty("fileList", files);

    // Update the descriptions text depending on if files have been
    // selected or not
    descLabel.setText(fileList.getModel().getSize() > 0 ? descWithFiles : desc);

    // Add the list headers if needed
    if (fileList.getModel().getSize() > 0) {
      // The size checks above run before the headers are inserted, so they count only files.
      // numFiles is also counted separately from the lists.
      filesList.add(0, imageNameHeader);
      filesSizeList.add(0, imageSizeHeader);
    }

    // Update the file totals
    fileNum.setText("Files: " + numFiles);
    // The total is divided once, so two 1,500-byte files show "1 KB" each but "3 KB" in total.
    totalSize.setText("Total Size: " + (sizeTotal / 1000) + " KB");

    // Update the next/finish button
    if (!panelDescriptor.getWizard().getNextFinishButtonEnabled()) {
      // Next is enabled after any approved selection. This panel never disables it again; only
      // aboutToDisplayPanel does that.
      panelDescriptor.getWizard().setNextFinishButtonEnabled(true);
    }
  }

  /**
   * Get array of files selected by the user
   * 
   * @return the files selected or null if none
   */
  public File[] getFileList() {
    // This returns the stored array itself, the same one set as the "fileList" wizard property. It
    // is null until the first approved selection.
    return files;
  }
}

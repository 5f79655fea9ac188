package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The wizard panel descriptor for the image selection wizard panel.
 * 
 */
public class ImageSelectWizardPanelDescriptor extends WizardPanelDescriptor {

  /** The identifier for this wizar panel descriptor */
  public static final String IDENTIFIER =
      ImageSelectWizardPanelDescriptor.class.getName();

  /** The associated panel */
  private ImageSelectWizardPanel panel;

  /** The associated data store */
  private DataStore ds;

  /** The logger for this object */
  private Logger logger = Logger.getLogger(ImageSelectWizardPanelDescriptor.class.getName());

  /**
   * Initialize the panel
   * 
   * @param ds the associated data store
   */
  public ImageSelectWizardPanelDescriptor(DataStore ds) {
    super();
    // The class name serves as this panel's identifier, and other panels name it through
    // IDENTIFIER.
    super.setPanelDescriptorIdentifier(IDENTIFIER);

    // Set the associated data store
    this.ds = ds;

    // Construct and set the panel component
    panel = new ImageSelectWizardPanel(this);
    // The panel is built with this descriptor so its listener can reach the wizard.
    super.setPanelComponent(panel);
  }

  /**
   * Go to the next panel determined by the state of whether images were imported or not.
   */
  public Object getNextPanelDescriptor() {

    // The return value
    String nextPanel = null;

    // Get the wizard
    Wizard wizard = getWizard();

    // With no wizard attached, navigation falls through to the progress panel.
    if (wizard != null) {

      // Get the file list
      File[] fileList = panel.getFileList();

      // With no files selected, the category and space-check steps are skipped.
      if (fileList == null || fileList.length == 0) {
        // Go to the import progress panel
        nextPanel = ProgressWizardPanelDescriptor.IDENTIFIER;
      } else {
        if (!hasEnoughFreeSpace(ds, fileList)) {

          // Add error to list
          Map<File, Exception> errorMap = new HashMap<File, Exception>();
          // The key is a File built from a message, used as a label in the error list rather than
          // as a real path.
          errorMap.put(new File("Not Enough Free Disk Space"), new Exception(
              "There is not enough free disk space to import the images."));
          wizard.setWizardProperty("errorList", errorMap);

          // Go to the errors and cancel panel
          nextPanel = ErrorsWizardPanelDescriptor.IDENTIFIER;
        } else {
          // Go to the image category panel
          nextPanel = CategoryWizardPanelDescriptor.IDENTIFIER;
        }
      }
    } else {
      // Go to the import progress panel
      nextPanel = ProgressWizardPanelDescriptor.IDENTIFIER;
    }

    // Return
    return nextPanel;
  }

  /** This panel back in the wizard goes to a null panel, so no prev action */
  public Object getBackPanelDescriptor() {
    // Null means there is no previous panel, which matches the disabled Back button.
    return null;
  }

  /** Disable the next/finish and back buttons and enable cancel before display */
  public void aboutToDisplayPanel() {
    // Next stays disabled until a new selection is approved, even when files remain from an
    // earlier visit.
    getWizard().setNextFinishButtonEnabled(false);
    getWizard().setBackButtonEnabled(false);
    getWizard().setCancelButtonEnabled(true);
  }

  /**
   * Determine if the most likely destination datastore has enough free space to accept the
   * files to be added.
   * 
   * @return true if enough free space is available, false otherwise
   */
  private boolean hasEnoughFreeSpace(DataStore ds, File[] files) {
    boolean enoughSpace = true;
    // Class names are compared exactly, so only SQLiteDataStore itself is checked. Any other
    // store, including a subclass, reports enough space.
    if (SQLiteDataStore.class.getName().equals(ds.getClass().getName())) {
      long size = 0L;
      for (File file : files) {
        size += file.length();
      }

      // Convert to kilobytes and double the estimate
      size = ((size / 1024) * 2);

      // The total is truncated to KB before doubling: three 1,048,576-byte files give 3,145,728 /
      // 1024 × 2 = 6144 KB, and a 1,023-byte total gives 0.
      try {
        enoughSpace =
            FileUtil.testFileSystemSpace(((SQLiteDataStore) ds).getFile(), size);
      } catch (IOException ioe) {
        logger.log(Level.WARNING, "Unable to determine free space at destination.", ioe);
        // If free space cannot be determined, it is treated as not enough, so the wizard goes to
        // the errors panel.
        enoughSpace = false;
      }
    }
    return enoughSpace;
  }
}

/*
 * Bundles the Swing dialogs the application shows, all owned by the frame passed to the
 * constructor. Static file filters narrow the choosers by extension or exact name; each filter
 * also accepts directories so the user can still browse. Instance methods either wrap JOptionPane
 * and JFileChooser and return the user's choice (null or a JOptionPane constant when cancelled),
 * or build the application's own dialogs and wizards around the same frame. The data-store error
 * method maps an exception class and a store class to a user-facing message before showing it as
 * an error. The resources object is used only to fetch the icon for the update notice.
 */
package com.cyrolin.dorvevo.ui;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.dialog.DeleteUnusedImagesDialog;
import com.cyrolin.dorvevo.dialog.LockedBookDialog;
import com.cyrolin.dorvevo.dialog.TaskProgressDialog;
import com.cyrolin.dorvevo.dialog.UpdateNotificationController;
import com.cyrolin.dorvevo.dialog.UpdateNotificationDialog;
import com.cyrolin.dorvevo.dialog.pageitemproperties.PageItemPropertiesDialog;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.MonitoredTask;
import com.cyrolin.dorvevo.exception.DataStoreCommunicationException;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStoreMediaException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.util.ImageFormat;
import com.cyrolin.dorvevo.wizards.onlineimport.DesktopToOnlineImportWizard;

import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.Point;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Provides an interface to display dialogs.
 */
public class DialogServices {
  /**
   * Directories are accepted so the chooser can still navigate into folders; a file passes only
   * when FilenameUtils.isExtension matches "ezb", unlike the other filters here, which compare
   * with equalsIgnoreCase.
   */
  public static FileFilter EZB_FILE_FILTER = new FileFilter() {
    // Built once per filter instance, so the description text reflects APPLICATION_NAME at class
    // load.
    private final String DESCRIPTION = ApplicationProperties.APPLICATION_NAME + " Documents (.ezb)";
  
    @Override
    public boolean accept(File f) {
      return f != null && ((f.isFile() && FilenameUtils.isExtension(f.getName(), "ezb")) || f.isDirectory());
    }
    
    @Override
    public String getDescription() {
      return DESCRIPTION;
    }
  };
  
  /**
   * Null yields false, and a path that is neither a directory nor a regular file (for example one
   * that does not exist) also reaches the final false; both extensions match in any case, so
   * "Book.EZX" is accepted.
   */
  public static FileFilter EZB_EZX_FILE_FILTER = new FileFilter() {
    private final String DESCRIPTION = ApplicationProperties.APPLICATION_NAME + " Documents (.ezb, .ezx)";
    
    @Override
    public boolean accept(File f) {
      if (f == null) {
        return false;
      } else if (f.isDirectory()) {
        return true;
      } else if (f.isFile()) {
        // getExtension gives an empty string for a name without a dot, so a file such as "README"
        // fails both comparisons instead of throwing.
        String extension = FilenameUtils.getExtension(f.getName());
        if (extension.equalsIgnoreCase("ezb") || extension.equalsIgnoreCase("ezx")) {
          return true;
        }
      }
      
      return false;
    }
    
    @Override
    public String getDescription() {
      return DESCRIPTION;
    }
  };
  
  /**
   * Same decision order as the .ezb/.ezx filter, but only "ezx" passes, and the description is the
   * bare extension.
   */
  public static final FileFilter EXPORT_FILE_FILTER = new FileFilter() {
  
    @Override
    public boolean accept(File f) {
      if (f == null) {
        return false;
      } else if (f.isDirectory()) {
        return true;
      } else if (f.isFile()) {
        String extension = FilenameUtils.getExtension(f.getName());
        if (extension.equalsIgnoreCase("ezx")) {
          return true;
        }
      }
      
      return false;
    }
    
    @Override
    public String getDescription() {
      return ".ezx";
    }
  };
  
  /**
   * The whole file name must equal "index.txt" ignoring case, so "INDEX.TXT" is accepted while
   * "index2.txt" or "old_index.txt" is not.
   */
  public static final FileFilter INDEX_FILE_FILTER = new FileFilter() {
  
    @Override
    public boolean accept(File file) {
      return file != null && (
          (file.isFile() && file.getName().equalsIgnoreCase("index.txt")) || file.isDirectory());
    }
    
    @Override
    public String getDescription() {
      return "Portrait CD Index File (index.txt)";
    }
  };
  
  public static final FileFilter IMAGE_FILE_FILTER = new FileFilter() {
    // Each format's extensions are lowercased and appended in the order FPX, GIF, JPEG, PNG, TIFF;
    // transform is a lazy view, but the builder copies the values once, so lowercasing happens
    // only when the filter is created. Repeated entries are harmless because the list is only
    // searched with contains.
    private final List<String> ACCEPTED_EXTENSIONS = new ImmutableList.Builder<String>().addAll(
        Iterables.transform(ImageFormat.FPX.getExtensions(), new ToLowerCase())).addAll(
        Iterables.transform(ImageFormat.GIF.getExtensions(), new ToLowerCase())).addAll(
        Iterables.transform(ImageFormat.JPEG.getExtensions(), new ToLowerCase())).addAll(
        Iterables.transform(ImageFormat.PNG.getExtensions(), new ToLowerCase())).addAll(
        Iterables.transform(ImageFormat.TIFF.getExtensions(), new ToLowerCase())).build();
  
    @Override
    public boolean accept(File file) {
      // The file's own extension is also lowercased, so matching ignores case on both sides:
      // "Photo.JPG" becomes "jpg" and is accepted whenever a format listed "jpg" in any case.
      return file != null && (file.isDirectory() ||
          (file.isFile() && ACCEPTED_EXTENSIONS.contains(FilenameUtils.getExtension(file.getName()).toLowerCase())));
    }
  
    @Override
    public String getDescription() {
      return "All Supported Images";
    }
  };
  
  /**
   * Guava Function used by Iterables.transform above to normalise each format extension.
   */
  private static class ToLowerCase implements Function<String, String> {
    @Override
    public String apply(String string) {
      return string.toLowerCase();
    }
  }
  
  /**
   * Accepts directories plus files whose extension equals "txt" ignoring case; a null file is
   * rejected before any method is called on it.
   */
  public static final FileFilter TEXT_FILE_FILTER = new FileFilter() {
  
    @Override
    public boolean accept(File f) {
      if (f == null) {
        return false;
      } else if (f.isDirectory()) {
        return true;
      } else if (f.isFile()) {
        String extension = FilenameUtils.getExtension(f.getName());
        if (extension.equalsIgnoreCase("txt")) {
          return true;
        }
      }
      
      return false;
    }
    
    @Override
    public String getDescription() {
      return ".txt";
    }
  };
  
  /**
   * Same pattern as the text filter, with "pdf" compared ignoring case.
   */
  public static final FileFilter PDF_FILE_FILTER = new FileFilter() {
    public static final String PDF_EXTENSION = "pdf";
    
    @Override
    public boolean accept(File f) {
      if (f == null) {
        return false;
      } else if (f.isDirectory()) {
        return true;
      } else if (f.isFile()) {
        String extension = FilenameUtils.getExtension(f.getName());
        if (extension.equalsIgnoreCase("pdf")) {
          return true;
        }
      }
      
      return false;
    }
    
    @Override
    public String getDescription() {
      return ".pdf";
    }
  };
  
  /**
   * Owner of every dialog created here; the JOptionPane wrappers also use it as the parent they
   * position against.
   */
  private Frame frame;
  private DorveVoResources resources;
  
  /**
   * Stores both references as given; nothing is validated or copied.
   */
  public DialogServices(Frame frame, DorveVoResources resources) {
    this.frame = frame;
    this.resources = resources;
  }
  
  /**
   * Returns YES_OPTION, NO_OPTION, CANCEL_OPTION, or CLOSED_OPTION when the window is closed
   * without pressing a button.
   */
  public int displayYesNoCancelDialog(String question, String title) {
    return JOptionPane.showConfirmDialog(frame, question, title, JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);
  }
  
  /**
   * The result is YES_OPTION, NO_OPTION or CLOSED_OPTION; callers must decide how to treat a
   * closed window, as the overwrite check in the save dialog does.
   */
  public int displayYesNoDialog(String question, String title) {
    return JOptionPane.showConfirmDialog(frame, question, title, JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE);
  }
  
  public int displayOkayCancelDialog(String question, String title) {
    return JOptionPane.showConfirmDialog(frame, question, title, JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE);
  }
  
  /**
   * The second argument becomes the preselected text of the field, not the title; JOptionPane
   * returns null when the user cancels.
   */
  public String displayInputDialog(String question, String initialValue) {
    return JOptionPane.showInputDialog(frame, question, initialValue);
  }
  
  public void displayInformationMessageDialog(String message, String title) {
    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * options must hold at least three entries because options[2] is the initially selected button;
   * the return value is the index of the pressed option in that array, or CLOSED_OPTION (-1) when
   * the window is closed.
   */
  public int displayOptionDialog(String[] options, String message, String title) {
    return JOptionPane.showOptionDialog(frame, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
  }
  
  public void displayErrorMessage(String message, String title) {
    JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
  }
  
  /**
   * Matching uses exact class equality rather than instanceof, so a subclass of any listed
   * exception falls through to the generic message. Likewise only a store whose class is exactly
   * HttpDataStore gets the online wording. Example: DataStoreInUseException with an HttpDataStore
   * produces the "no other users logged in" text. A null exception or data store fails at
   * getClass.
   */
  public void displayDataStoreExceptionMessage(String title, DataStore dataStore, Exception exception) {
    String message = "An unexpected error has occurred.";
    Class<? extends Exception> exceptionClass = exception.getClass();
    Class<? extends DataStore> dsClass = dataStore.getClass();
  
    // Each branch below picks the remote wording for HttpDataStore and the local wording for every
    // other store class.
    if (DataStoreCommunicationException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = String.format("Unable to connect to %s Online service.", ApplicationProperties.APPLICATION_NAME);
      } else {
        message = "Unable to access the local file.";
      }
    } else if (DataStoreMediaException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = "Unable to access the remote file.";
      } else {
        message = "Unable to access the local file.";
      }
    } else if (DataStoreIsLockedException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = "This book has been marked complete.\nNo further editing is allowed.";
      } else {
        message = "This book is read only and can not be changed.";
      }
    } else if (DataStoreInUseException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = "The requested change can only be made if there are no other \n" +
            "users logged in to the book.  Please wait a few minutes and try again";
      } else {
        message = "This book is being used by another user.\nPlease wait a few minutes and try again.";
      }
    } else if (DataStorePermissionException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = "Your user account does not have permission to perform this action.";
      } else {
        message = "This book is being used by another user.\nPlease wait a few minutes and try again.";
      }
    } else if (ResourceIsLockedException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = "This page has been marked complete.\nNo further editing is allowed";
      } else {
        message = "This book is read only and can not be changed.";
      }
    } else if (ResourceInUseException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = "This page is currently being edited by another user.\nPlease wait a few minutes and try again.";
      } else {
        message = "This book is being used by another user.\nPlease wait a few minutes and try again.";
      }
    } else if (ResourcePermissionException.class.equals(exceptionClass)) {
      if (HttpDataStore.class.equals(dsClass)) {
        message = "Your user account does not have permission to edit the page.";
      } else {
        message = "This book is being used by another user.\nPlease wait a few minutes and try again.";
      }
    } else if (DataStoreIsExportedException.class.equals(exceptionClass)) {
      // The two exported cases ignore the store type and give one message each.
      message = "The book has been exported.  No further editing is allowed.";
    } else if (ResourceIsExportedException.class.equals(exceptionClass)) {
      message = "The selected item has been exported.  No further editing of this item is allowed.";
    }
  
    // Every outcome, including the generic fallback, is shown as an error dialog with the caller's
    // title.
    displayErrorMessage(message, title);
  }
  
  /**
   * Passes the session identifier through so the dialog can act on the lock held for that session
   * in the given local store.
   */
  public void displayLockedBookDialog(SQLiteDataStore ds, UUID sessionId) {
    LockedBookDialog dialog = new LockedBookDialog(frame, ds, sessionId);
    dialog.setVisible(true);
  } // end: displayLockedBookDialog()
  
  /**
   * The dialog is built non-modal and receives this service object, so it can raise further
   * dialogs through the same owner frame.
   */
  public void displayPageItemPropertiesDialog(PageEditorModel pageEditorModel, AttachmentManager attManager,
      DataStoreManager dsManager, boolean allowReplacement) {
    PageItemPropertiesDialog propertiesDialog = new PageItemPropertiesDialog(frame, "Page Item Properties", false,
        pageEditorModel, attManager, dsManager, this, allowReplacement);
    // The dialog's top-left corner is placed at the current mouse pointer position on screen, not
    // centred on the frame.
    Point point = MouseInfo.getPointerInfo().getLocation();
    propertiesDialog.setLocation(point);
    // Modality is switched on before setVisible, so the call blocks until the properties dialog is
    // closed.
    propertiesDialog.setModal(true);
    propertiesDialog.setVisible(true);
  }
  
  /**
   * Single-file open chooser; the given filter becomes the active filter. Returns null when the
   * user cancels or the chooser reports an error, since only APPROVE_OPTION reads the selection.
   */
  public File displayFileOpenDialog(File currentDirectory, FileFilter filter) {
    File fileToOpen = null;
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(currentDirectory);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setFileFilter(filter);
  
    int action = chooser.showOpenDialog(frame);
    if (action == JFileChooser.APPROVE_OPTION) {
      fileToOpen = chooser.getSelectedFile();
    }
    return fileToOpen;
  }
  
  /**
   * Displays a {@code JFileChooser} dialog for multiple file selection.
   *
   * @param currentDirectory
   *     The directory to open the {@code JFileChooser} dialog.
   * @param filter
   *     The {@code FileFilter} to limit the file types to search for.
   * @return The selected files; returns null if the user cancels the dialog.
   */
  public File[] displayMultiFileSelectionDialog(File currentDirectory, FileFilter filter) {
    File[] filesToOpen = null;
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(currentDirectory);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(true);
    chooser.setFileFilter(filter);
    
    int action = chooser.showOpenDialog(frame);
    if (action == JFileChooser.APPROVE_OPTION) {
      filesToOpen = chooser.getSelectedFiles();
    }
    return filesToOpen;
  } // end: displayMultiFileSelectionDialog()
  
  /**
   * setSelectedFile pre-fills the name and opens the chooser in that file's directory; the
   * approved file may not exist yet, and any outcome other than approval yields null.
   */
  public File displayFileSaveDialog(File currentFile, FileFilter filter) {
    File saveFile = null;
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(currentFile);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    chooser.setMultiSelectionEnabled(false);
    chooser.setFileFilter(filter);
  
    int action = chooser.showSaveDialog(frame);
    if (action == JFileChooser.APPROVE_OPTION) {
      saveFile = chooser.getSelectedFile();
    }
    return saveFile;
  }
  
  /**
   * Overload to limit the saved file to have a certain extension
   *
   * @param currentFile
   *     The default save file to present to the user.
   * @param filter
   *     The file filter to apply.
   * @param expectedFileExtension
   *     The required extension of the file to be saved. If the user does not provide a matching extension, it will be
   *     added onto the saved file.
   * @param askToOverwrite
   *     If true, the user is asked before an existing file is overwritten.
   * @return The selected file to save to; returns null if the user cancels the operation.
   */
  public File displayFileSaveDialog(File currentFile, FileFilter filter, String expectedFileExtension,
      boolean askToOverwrite) {
    // Example: the user types "mybook" with expected extension "ezb", and the result becomes
    // "mybook.ezb" in the same parent directory.
    File saveFile = displayFileSaveDialog(currentFile, filter);
    
    if (saveFile != null) {
      // if the selected file does not have the correct extension, add it onto the file
      if (!FilenameUtils.isExtension(saveFile.getName(), expectedFileExtension)) {
        saveFile = new File(saveFile.getParentFile(), saveFile.getName() + "." + expectedFileExtension);
      }
    }
    
    // if asking to overwrite an existing file
    if (askToOverwrite && saveFile != null && saveFile.exists()) {
      // The html wrapper makes JOptionPane render the message as HTML; the check runs after the
      // extension is appended, so it tests the file actually returned.
      String message = "<html>The file \"" + saveFile.getName() + "\" already exists. " +
          "Do you want to replace it?</html>";
      int option = displayYesNoDialog(message, "Confirm File Replace");
      // Only an explicit Yes keeps the file. Closing the confirmation dialog returns CLOSED_OPTION,
      // which cancels the save.
      if (JOptionPane.YES_OPTION != option) {
        saveFile = null;
      }
    }
    
    return saveFile;
  }
  
  /**
   * Displays a directory selection dialog.
   *
   * @param title
   *     The title of the dialog.
   * @param currentDirectory
   *     The directory where the dialog opens.
   * @return The selected directory; returns null if the user cancels the operation.
   */
  public File displayDirectorySelectionDialog(String title, File currentDirectory) {
    // Delegates entirely to FileUtil with the same owner frame.
    return FileUtil.chooseDirectory(frame, title, currentDirectory);
  }
  
  /**
   * The dialog is packed to its preferred size but not shown; the caller decides when to make it
   * visible.
   */
  public TaskProgressDialog getTaskProgressDialog(MonitoredTask task) {
    TaskProgressDialog dialog = new TaskProgressDialog(frame, task);
    dialog.pack();
    return dialog;
  }
  
  /**
   * Returns a new dialog for the given picture-role groups without packing or showing it.
   */
  public DeleteUnusedImagesDialog getDeleteUnusedImagesDialog(Map<PictureRole, List<Tag>> groups) {
    return new DeleteUnusedImagesDialog(frame, groups);
  }
  
  /**
   * showModalDialog is called before returning, so the wizard comes back after the user has
   * finished with it and the caller can read its state.
   */
  public DesktopToOnlineImportWizard showDesktopToOnlineImportWizard(ApplicationSettings appSettings,
      HttpMessengerSupplier httpMessengerSupplier, SQLiteDataStore source) {
    DesktopToOnlineImportWizard wizard = new DesktopToOnlineImportWizard(frame, appSettings, httpMessengerSupplier, source);
    wizard.showModalDialog();
    return wizard;
  }
  
  /**
   * Builds the update notice with the medium Help icon, hands the dialog to a new controller that
   * is not kept, centres it over the frame and shows it modally, so the call blocks until it is
   * dismissed.
   */
  public void displayProgramUpdateDialog(String message, List<String> releaseNotes) {
    Icon helpIcon = resources.getIcon(DorveVoResources.DorveVoIcon.Help, DorveVoResources.IconSize.Medium);
    UpdateNotificationDialog dialog = new UpdateNotificationDialog(frame, helpIcon, message, releaseNotes);
    new UpdateNotificationController(dialog);
    dialog.setLocationRelativeTo(frame);
    dialog.setModal(true);
    dialog.setVisible(true);
  }
}

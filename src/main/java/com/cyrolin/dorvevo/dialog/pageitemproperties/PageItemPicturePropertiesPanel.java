/*
 * Builds a properties panel for one selected picture box. It takes the picture from the editor
 * selection, finds the data store that holds it through the picture's handle, and reads the
 * picture's tag relations to show a name and a group. When replacement is allowed, a second row
 * adds a size combo and Export and Replace buttons that share one listener. The listener reads the
 * chosen size at click time and either writes that stored attachment to a chosen directory or
 * loads a file into the store under that size. A missing picture or store is passed along as null
 * and ends up as "None" labels or an error message.
 */
package com.cyrolin.dorvevo.dialog.pageitemproperties;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.exception.UnsupportedImageException;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.GridBagConstraintsBuilder;
import com.cyrolin.dorvevo.ui.SpringUtilities;
import com.cyrolin.dorvevo.util.FileUtil;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import org.apache.commons.io.FileUtils;

public class PageItemPicturePropertiesPanel extends JPanel {

    JLabel fileNameLabel = new JLabel("File Name: ", SwingConstants.LEADING);
    JLabel fileGroupLabel = new JLabel("Group: ", SwingConstants.LEADING);
    JLabel fileName = new JLabel();
    JLabel fileGroup = new JLabel();

    /**
     * These action commands let the single shared handler tell the two buttons apart.
     */
    private static final String EXTRACT_COMMAND = "extract";
    private static final String REPLACE_COMMAND = "replace";

    /**
     * This panel allows the scope of the picture to be extracted or replaced
     * if the dialog is read/write.
     *
     * @param model a page editor model
     * @param dsManager a data store manager
     * @param dialogs the dialog services
     * @param allowReplacement whether the export/replace controls are shown
     */
    public PageItemPicturePropertiesPanel(PageEditorModel model, DataStoreManager dsManager,
            DialogServices dialogs, boolean allowReplacement) {
        setLayout(new SpringLayout());

        // The lookups run in dependency order: the store comes from the picture's handle, and the
        // tags need both. Each step tolerates a null result from the step before it.
        Picture picture = getSelectedPicture(model);
        DataStore store = getDataStoreForPicture(dsManager, picture);
        List<Tag> tags = getTagsForPicture(store, picture);

        add(buildInformationPanel(null, dsManager, picture, tags));

        if (allowReplacement) {
            add(buildImportExportPanel(dialogs, store, picture));
            // The grid is two rows in one column, holding the information panel and then the
            // import/export panel; without replacement only the first row exists.
            SpringUtilities.makeCompactGrid(this, 2, 1, 20, 20, 0, 24);
        } else {
            SpringUtilities.makeCompactGrid(this, 1, 1, 20, 20, 0, 24);
        }
    }

    /**
     * Returns a picture only when exactly one box is selected and its runtime class is exactly
     * PictureBox, because the check compares classes with equals rather than using instanceof.
     * Empty or multi-box selections give null.
     */
    private Picture getSelectedPicture(PageEditorModel pageEditorModel) {
        Picture picture = null;
        List<Box> selection = pageEditorModel.getSelectionList();
        if (selection.size() == 1) {
            Box selected = selection.get(0);
            if (PictureBox.class.equals(selected.getClass())) {
                picture = ((PictureBox) selected).getPicture();
            }
        }

        return picture;
    }

    /**
     * A null picture gives a null store; otherwise the store is looked up by the data-store handle
     * carried inside the picture's handle.
     */
    private DataStore getDataStoreForPicture(DataStoreManager dataStoreManager, Picture picture) {
        DataStore store = null;
        if (picture != null) {
            store = dataStoreManager.getDataStore(picture.getHandle().getDSHandle());
        }

        return store;
    }

    /**
     * Always returns a non-null list, which is empty when the store or picture is missing, so
     * callers can check its size without a null test.
     */
    private List<Tag> getTagsForPicture(DataStore store, Picture picture) {
        List<Tag> tags = new LinkedList<>();
        if ((store != null) && (picture != null) && (store != null)) {
            tags.addAll(store.listChildRelations(picture, Tag.class));
        }
        return tags;
    }

    /**
     * Lays out a two-by-two grid of labels and values; only the first tag is shown as the group,
     * and "None" fills in for a missing picture or an empty tag list.
     */
    private JPanel buildInformationPanel(Frame frame, DataStoreManager dataStoreManager, Picture picture,
            List<Tag> tags) {
        JLabel pictureNameLabel = new JLabel("Name:");
        JLabel pictureName = new JLabel(picture != null ? picture.getName() : "None");
        JLabel tagNameLabel = new JLabel("Group:");
        JLabel tagName = new JLabel(tags.size() > 0 ? tags.get(0).getName() : "None");
        JPanel informationPanel = new JPanel();
        informationPanel.setLayout(new SpringLayout());
        informationPanel.add(pictureNameLabel);
        informationPanel.add(pictureName);
        informationPanel.add(tagNameLabel);
        informationPanel.add(tagName);
        SpringUtilities.makeCompactGrid(informationPanel, 2, 2, 0, 0, 6, 6);

        return informationPanel;
    }

    private JPanel buildImportExportPanel(DialogServices dialogs, DataStore store, Picture picture) {
        // The combo offers every AttachmentKey value; its selection is read only when a button is
        // clicked.
        JComboBox sizes = new JComboBox(AttachmentKey.values());

        // One handler instance serves both buttons and dispatches on the action command set on
        // each.
        ActionListener handler = new PictureReplacementHandler(dialogs, store, picture, sizes);
        JButton extractAttachment = new JButton("Export Picture");
        extractAttachment.setActionCommand(EXTRACT_COMMAND);
        extractAttachment.addActionListener(handler);
        JButton replaceAttachment = new JButton("Replace Picture");
        replaceAttachment.setActionCommand(REPLACE_COMMAND);
        replaceAttachment.addActionListener(handler);

        JPanel importExport = new JPanel();
        importExport.setLayout(new GridBagLayout());

        GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder();

        // Row 0 holds the size combo spanning both columns and stretched horizontally; row 1
        // places the two buttons side by side at their natural size.
        importExport.add(sizes, builder.setGridWidth(2).setFill(GridBagConstraints.HORIZONTAL).build());
        importExport.add(extractAttachment, builder.setGridWidth(1).setFill(GridBagConstraints.NONE).setGridY(1).build());
        importExport.add(replaceAttachment, builder.setGridWidth(1).setFill(GridBagConstraints.NONE).setGridY(1).setGridX(1).build());

        return importExport;
    }

    /**
     * Captures the store, picture and combo when the panel is built; store or picture may be null
     * if the selection was not a single picture.
     */
    private static class PictureReplacementHandler implements ActionListener {

        private final DialogServices dialogs;
        private final DataStore store;
        private final Picture picture;
        private final JComboBox sizes;

        public PictureReplacementHandler(DialogServices dialogs, DataStore store, Picture picture, JComboBox sizes) {
            this.dialogs = dialogs;
            this.store = store;
            this.picture = picture;
            this.sizes = sizes;
        }
        @Override
        public void actionPerformed(ActionEvent event) {
            String cmd = event.getActionCommand();
            // The cast holds because the combo is filled only with AttachmentKey values.
            AttachmentKey size = (AttachmentKey) sizes.getSelectedItem();
            // Without this guard the extract and replace paths would dereference a null store or
            // picture.
            if ((store == null) || (picture == null)) {
                dialogs.displayErrorMessage("Select exactly one picture", "Error");
                return;
            }
            // FileNotFoundException here means the user cancelled a file or directory chooser. It
            // must be caught before IOException because it is a subclass, and the reverse order
            // would not compile.
            try {
                if (EXTRACT_COMMAND.equals(cmd)) {
                    extractAttachment(size);
                } else if (REPLACE_COMMAND.equals(cmd)) {
                    replaceAttachment(size);
                }
            } catch (FileNotFoundException fileNotFound) {
                dialogs.displayErrorMessage("No file was selected", "Error");
            } catch (IOException io) {
                dialogs.displayErrorMessage("Problem reading/writing data", "Error");
            } catch (DataStoreWriteException dataStoreWrite) {
                dialogs.displayErrorMessage("Problem saving image to book", "Error");
            } catch (UnsupportedImageException unsupported) {
                dialogs.displayErrorMessage("The image appears to be damaged", "Error");
            }
        }

        /**
         * Cancelling the directory chooser throws FileNotFoundException, and a missing attachment
         * for the chosen size throws UnsupportedImageException. The file name is the picture name
         * plus its lowercased extension, so a picture "cover" with extension "JPG" is saved as
         * "cover.jpg". Commons IO overwrites any existing file of that name.
         */
        private void extractAttachment(AttachmentKey size) throws FileNotFoundException, UnsupportedImageException, IOException {
            File directory = dialogs.displayDirectorySelectionDialog("Save Image To", null);
            if (directory == null)
                throw new FileNotFoundException("No directory selected");
            System.out.println("Store: " + store);
            System.out.println("Picture: " + picture);
            System.out.println("Size: " + size);
            byte[] attachment = store.getAttachment(picture.getHandle(), size.name());
            if (attachment == null) throw new UnsupportedImageException("The attachment is null");

            File imageFile = new File(directory, picture.getName() + "." + picture.getExtension().toLowerCase());
            FileUtils.writeByteArrayToFile(imageFile, attachment);
        }

        /**
         * Reads the whole chosen file into memory and stores it under the selected size's name,
         * passing the hex MD5 digest of the bytes along with them; a cancelled chooser throws
         * FileNotFoundException.
         */
        private void replaceAttachment(AttachmentKey size)
                throws FileNotFoundException, IOException, DataStoreWriteException {
            File imageFile = dialogs.displayFileOpenDialog(null, DialogServices.IMAGE_FILE_FILTER);
            if (imageFile == null) throw new FileNotFoundException("No file selected");
            byte[] attachment = FileUtils.readFileToByteArray(imageFile);
            store.putAttachment(picture, size.name(), FileUtil.hexMD5(attachment), attachment);
        }
    }
}

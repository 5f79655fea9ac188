/*
 * Drives the image import wizard end to end through EditorWindowFixture. A new book has every
 * category unlinked from its first tag, and three files are written to the temporary folder: two
 * real PNG images and one text file with a .png name. The wizard is then walked from file
 * selection to Finish, with Swing calls run on the event thread. Last, the store is read back to
 * check that only the two decodable images became pictures, each a candid with four attachments
 * and linked to a tag named "Default".
 */
package com.cyrolin.dorvevo.wizards;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.ImportImageAction;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Images > Import Images, for candids into a book whose candid category has no group yet: good
 * images arrive in the "Default" group with all four attachments, a file that is no image is
 * listed on the errors page.
 */
public class ImportImagesWizardTest {

    /**
     * A fresh folder per test holds both the editor's user folder and the generated image files,
     * and JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    EditorWindowFixture w;

    @Before
    public void startEditor() throws Exception {
        w = new EditorWindowFixture(folder.newFolder(), null);
    }

    @After
    public void stopEditor() throws Exception {
        w.dispose();
    }

    /**
     * Writes a decodable PNG of the given size under the temporary root and returns the file,
     * which the chooser later selects.
     */
    private File png(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.ORANGE);
        image.getGraphics().fillRect(0, 0, width / 2, height / 2);
        File file = new File(folder.getRoot(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void candidsWithoutAGroupArriveInDefaultWithAllAttachments() throws Exception {
        SQLiteDataStore ds = w.newBook(2);
        // Unlinking the first tag from every category leaves the candid category with no group,
        // the case this test is about.
        Tag defaultTag = ds.list(Tag.class).get(0);
        for (Category category : ds.list(Category.class)) {
            ds.removeRelation(defaultTag, category);
        }
        // The third file carries a .png name but is written as plain text below, so only decoding
        // can reject it.
        final File[] files = { png("one.png", 640, 480), png("two.png", 300, 400), new File(folder.getRoot(), "notes.png") };
        FileUtils.writeStringToFile(files[2], "not an image");

        w.open(ds);
        ImportImageAction action = w.action(ImportImageAction.class);
        assertTrue(action.isEnabled());
        w.start(action);
        JDialog wizard = awaitDialog("Image Import Wizard");

        final JButton select = find(wizard, JButton.class, "IIWP1.SelectFileButton");
        // The click goes through invokeLater because it opens a modal chooser, which would block
        // the event thread until closed; awaitDialog then finds the chooser from the test thread.
        SwingUtilities.invokeLater(new Runnable() { public void run() { select.doClick(); } });
        JDialog chooserDialog = awaitDialog("Import Image");
        final JFileChooser chooser = find(chooserDialog, JFileChooser.class, null);
        // Swing components must be touched on the event thread; approveSelection closes the
        // chooser and hands all three files to the wizard.
        onEdt(new Runnable() { public void run() {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        }});
        press(wizard, "Next");          // to category: candids are chosen
        press(wizard, "Next");          // to size: medium is chosen
        press(wizard, "Next");          // to group: none to choose
        press(wizard, "Next");          // import
        awaitLabel(wizard, "Errors");     // notes.png is no image
        // Row 0, column 1 of the errors table holds the reason for the only file that failed.
        assertEquals("Invalid or unsupported image format", find(wizard, JTable.class, null).getValueAt(0, 1));
        press(wizard, "Finish");
        awaitClosed(wizard);

        // Exactly two pictures are expected, because the text file added none.
        List<Picture> pictures = ds.list(Picture.class);
        assertEquals(2, pictures.size());
        for (Picture picture : pictures) {
            assertEquals(PictureRole.Candid, picture.getRole());
            for (AttachmentKey key : new AttachmentKey[] { AttachmentKey.PRINT, AttachmentKey.SCREEN, AttachmentKey.DRAFT, AttachmentKey.THUMBNAIL }) {
                assertTrue(key.name(), ds.attachmentExists(picture.getHandle(), key.name()));
            }
            // groups.get(0) needs at least one linked tag; with an empty list this line throws
            // rather than failing the assertion.
            List<Tag> groups = ds.listChildRelations(picture, Tag.class);
            assertEquals("Default", groups.get(0).getName());
        }
    }
}

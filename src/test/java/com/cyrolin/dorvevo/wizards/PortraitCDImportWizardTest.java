/*
 * Builds portrait CD folders on disk, each with one blank PNG per person and an index.txt, and
 * feeds them to the portrait CD import wizard through the fixture's queued answers. The first test
 * imports twelve people into an empty book and steps through the rows. It then imports a second
 * CD, which must pass the acknowledgement page before two more people are merged. The second test
 * calls Index directly to check which column it picks for picture, grade, first name, last name
 * and teacher, with tab and comma separators.
 */
package com.cyrolin.dorvevo.wizards;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.ImportDatabaseAction;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.wizards.portrait_cd_wizard.Index;
import com.cyrolin.dorvevo.wizards.portrait_cd_wizard.NamesDict;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Portraits > Import Database from a portrait CD folder, then a second CD merged into the book
 * through the warning step; and the guessing of the index columns.
 */
public class PortraitCDImportWizardTest {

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
     * Twelve rows of grade, first name, last name and teacher: six in grade 3 under SMITH and six
     * in grade 4 under CLARK.
     */
    static final String[][] CLASS = {
        { "3", "EMMA", "JONES", "SMITH" }, { "3", "LIAM", "BROWN", "SMITH" }, { "3", "OLIVIA", "DAVIS", "SMITH" },
        { "3", "NOAH", "MILLER", "SMITH" }, { "3", "AVA", "WILSON", "SMITH" }, { "3", "MASON", "MOORE", "SMITH" },
        { "4", "SOPHIA", "TAYLOR", "CLARK" }, { "4", "LUCAS", "WHITE", "CLARK" }, { "4", "MIA", "HARRIS", "CLARK" },
        { "4", "ETHAN", "MARTIN", "CLARK" }, { "4", "CHLOE", "LEWIS", "CLARK" }, { "4", "CALEB", "WALKER", "CLARK" } };

    /** A CD folder: one portrait per row and index.txt without header, picture file first. */
    private File portraitCD(String name, String[][] rows, String separator) throws Exception {
        // TemporaryFolder.newFolder throws if the name was already used in this test, so each CD
        // needs its own name.
        File cd = folder.newFolder(name);
        StringBuilder index = new StringBuilder();
        for (int i = 0; i < rows.length; i++) {
            // Picture names are the folder name plus the row index, e.g. cd0.png to cd11.png for
            // CLASS, so a second CD with another name never reuses a file name.
            String picture = name + i + ".png";
            ImageIO.write(new BufferedImage(80, 100, BufferedImage.TYPE_INT_RGB), "png", new File(cd, picture));
            // Each line has five fields, picture, grade, first, last and teacher, and ends with
            // CRLF.
            index.append(picture).append(separator).append(rows[i][0]).append(separator).append(rows[i][1])
                    .append(separator).append(rows[i][2]).append(separator).append(rows[i][3]).append("\r\n");
        }
        FileUtils.writeStringToFile(new File(cd, "index.txt"), index.toString());
        return new File(cd, "index.txt");
    }

    /**
     * The index file is queued before the action starts, so the file prompt opened by the Select
     * Index File click is answered with it; the first Next leaves the opening page.
     */
    private JDialog startImport(File index) throws Exception {
        w.answers.add(index);
        w.start(w.action(ImportDatabaseAction.class));
        JDialog wizard = awaitDialog("Portrait CD Import Wizard");
        press(wizard, "Next");
        click(wizard, "Select Index File");
        return wizard;
    }

    /** Waits until the data panel shows a row whose first name is this. */
    private void awaitRow(JDialog wizard, String firstName) throws Exception {
        // Polls every 50 ms for up to 600 rounds, about 30 seconds. Only combo boxes that are
        // showing count, so a matching value on a page that is not displayed does not end the
        // wait.
        for (int i = 0; i < 600; i++) {
            for (JComboBox combo : findAll(wizard.getContentPane(), JComboBox.class)) {
                if (combo.isShowing() && firstName.equals(combo.getSelectedItem())) return;
            }
            Thread.sleep(50);
        }
        fail("No row for " + firstName);
    }

    @Test
    public void importsACDThenMergesASecondAfterTheWarning() throws Exception {
        SQLiteDataStore ds = w.open(w.newBook(4));
        JDialog wizard = startImport(portraitCD("cd", CLASS, "\t"));
        awaitRow(wizard, "EMMA");
        // CLASS.length + 1 is 13 clicks starting from EMMA at row 0; 13 mod 12 is 1, so LIAM must
        // show.
        for (int i = 0; i < CLASS.length + 1; i++) click(wizard, "Change Person");
        awaitRow(wizard, "LIAM");        // past the last row it starts again
        press(wizard, "Next");
        awaitClosed(wizard);

        assertEquals(12, ds.count(Person.class));
        // Pictures are counted through the attachment manager by portrait role, apart from the
        // Person rows.
        assertEquals(12, w.attManager.listPictures(ds.getHandle(), PictureRole.Portrait, null).size());
        List<String> groups = new ArrayList<String>();
        for (PortraitGroup group : ds.list(PortraitGroup.class)) {
            groups.add(group.getCategory() + " " + group.getName());
        }
        // containsAll allows other groups to exist; only these four must be present.
        assertTrue(groups.toString(), groups.containsAll(java.util.Arrays.asList("GRADE 3", "GRADE 4", "HOMEROOM SMITH", "HOMEROOM CLARK")));
        // emma stays null if no EMMA was imported, and the next assertion then fails with a
        // NullPointerException.
        Person emma = null;
        for (Person person : ds.list(Person.class)) {
            if ("EMMA".equals(person.getFirstName())) emma = person;
        }
        assertEquals("JONES", emma.getLastName());
        assertEquals("3", emma.getGrade());
        assertEquals("SMITH", emma.getHomeroom());
        assertNotNull(ds.get(Picture.class, emma.getPictureHandle()));

        // The second CD uses commas and its own folder name, so its pictures more0.png and
        // more1.png never clash with the first CD's.
        wizard = startImport(portraitCD("more", new String[][] {
            { "5", "JACK", "ADAMS", "KING" }, { "5", "GRACE", "BAKER", "KING" } }, ","));
        awaitRow(wizard, "JACK");
        press(wizard, "Next");
        // Importing into a book that already has people leads to this page, and the box is ticked
        // before Next continues the merge.
        awaitLabel(wizard, "Acknowledgement");
        click(wizard, "PCMWP.AckBox");
        press(wizard, "Next");
        awaitClosed(wizard);
        // 12 from the first CD plus 2 from the second, so the merge adds people rather than
        // replacing them.
        assertEquals(14, ds.count(Person.class));
    }

    @Test
    public void indexColumnsAreGuessedFromNamesGradesAndPictureFiles() throws Exception {
        File tabbed = portraitCD("tabbed", CLASS, "\t");
        Index index = new Index(tabbed, new NamesDict());
        // size counts the twelve data lines, since these files have no header line.
        assertEquals(12, index.size());
        // Field numbers are zero-based positions in a line, matching the order portraitCD writes:
        // picture 0, grade 1, first 2, last 3, teacher 4.
        assertEquals(0, index.getPortraitField());
        assertEquals(1, index.getGradeField());
        assertEquals(2, index.getFirstNameField());
        assertEquals(3, index.getLastNameField());
        assertEquals(4, index.getTeacherField());

        // Comma separated, columns in another order, a blank cell.
        File cd = folder.newFolder("commas");
        ImageIO.write(new BufferedImage(8, 10, BufferedImage.TYPE_INT_RGB), "png", new File(cd, "a.png"));
        // Two lines of four fields: last name, first name, picture, grade. Only a.png exists on
        // disk, and the Brown line has an empty first name.
        FileUtils.writeStringToFile(new File(cd, "index.txt"), "Smith,Emma,a.png,K\nBrown,,b.png,K\n");
        index = new Index(new File(cd, "index.txt"), new NamesDict());
        assertEquals(2, index.getPortraitField());
        assertEquals(3, index.getGradeField());
        assertEquals(1, index.getFirstNameField());
        assertEquals(0, index.getLastNameField());
        // Row 1, column 1 is that empty first name, which Index reports as EDIT rather than as an
        // empty string.
        assertEquals("EDIT", index.getColumns(1)[1]);
    }
}

/*
 * Drives the people editor wizard through the Edit Database action on a book from newBook(2), then
 * checks what the data store holds afterwards. Each test seeds people with addPeople, opens the
 * store in the editor window, starts the action and waits for the dialog and its "Teacher /
 * Homeroom:" label before it clicks and types by component name. The select helper picks list rows
 * by first name. One test adds a dangling handle to a portrait group to reach the error panel, and
 * one records picture usage to check the count the portrait chooser shows.
 */
package com.cyrolin.dorvevo.wizards;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.EditDatabaseAction;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Portraits > Edit Database: a person is added, one changed, one deleted, and the changes saved.
 */
public class PersonEditorWizardTest {

    /**
     * Each test gets a new folder, which JUnit deletes after that test, so books and settings do
     * not carry over between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    EditorWindowFixture w;

    @Before
    public void startEditor() throws Exception {
        // The window is built in the new folder before each test, and stopEditor disposes it after
        // each test, including one that fails.
        w = new EditorWindowFixture(folder.newFolder(), null);
    }

    @After
    public void stopEditor() throws Exception {
        w.dispose();
    }

    /**
     * Walks every row and selects each one whose first name matches. With duplicates the last
     * match stays selected, with no match the selection is left as it was, and a row that is not a
     * Person makes the cast throw.
     */
    private void select(final JList list, final String firstName) throws Exception {
        onEdt(new Runnable() { public void run() {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (firstName.equals(((Person) list.getModel().getElementAt(i)).getFirstName())) list.setSelectedIndex(i);
            }
        }});
    }

    @Test
    public void addChangeAndDeletePeopleThenSave() throws Exception {
        SQLiteDataStore ds = w.newBook(2);
        // Both people are put in homeroom SMITH. After EMMA is deleted, LIAM alone is expected in
        // that group.
        w.addPeople(ds, new String[][] { { "EMMA", "JONES", "3", "SMITH", "STUDENT" }, { "LIAM", "BROWN", "3", "SMITH", "STUDENT" } });
        w.open(ds);
        w.start(w.action(EditDatabaseAction.class));
        JDialog wizard = awaitDialog("People Editor Wizard");
        JList list = find(wizard, JList.class, "PersonEditorPanel.people_list");
        // Waiting for this label makes sure the editor panel is built before any button is
        // clicked.
        awaitLabel(wizard, "Teacher / Homeroom:");
        // After Add, the fields typed next fill in the new person: NOAH MILLER, grade 4, teacher
        // CLARK.
        click(wizard, "PersonEditorPanel.add_new_person_button");
        type(wizard, "fisrt_name_field", "NOAH");
        type(wizard, "last_name_field", "MILLER");
        type(wizard, "grade_field", "4");
        type(wizard, "teacher_field", "CLARK");
        // Selecting LIAM moves the editor to him, so the grade typed next changes his grade from 3
        // to 5.
        select(list, "LIAM");
        type(wizard, "grade_field", "5");
        select(list, "EMMA");
        // The answer is queued before the delete click so that it is ready for the question that
        // click raises.
        w.answers.add(new String[] { "Yes" });
        click(wizard, "PersonEditorPanel.delete_person_button");
        // Next saves the edits, and awaitClosed holds the checks below until the dialog has gone.
        press(wizard, "Next");
        awaitClosed(wizard);

        Map<String, Person> people = new HashMap<String, Person>();
        // The map is keyed by first name, so equal first names would collapse into one entry. If
        // the count is not 2 (LIAM and NOAH, with EMMA gone), the failure message lists the names
        // found.
        for (Person person : ds.list(Person.class)) people.put(person.getFirstName(), person);
        assertEquals(people.keySet().toString(), 2, people.size());
        assertEquals("5", people.get("LIAM").getGrade());
        assertEquals("MILLER", people.get("NOAH").getLastName());
        assertEquals("CLARK", people.get("NOAH").getHomeroom());
        Map<String, Integer> groups = new HashMap<String, Integer>();
        for (PortraitGroup group : ds.list(PortraitGroup.class)) {
            // A group's size counts its used and unused members together, so membership is checked
            // whatever portrait state each member is in.
            groups.put(group.getCategory() + " " + group.getName(), group.getUsed().size() + group.getUnused().size());
        }
        // LIAM's move to grade 5 and NOAH's homeroom CLARK each put one person in a group, and
        // EMMA's deletion leaves LIAM alone in SMITH.
        assertEquals(Integer.valueOf(1), groups.get("GRADE 5"));
        assertEquals(Integer.valueOf(1), groups.get("HOMEROOM CLARK"));
        assertEquals(Integer.valueOf(1), groups.get("HOMEROOM SMITH"));
    }

    @Test
    public void aGroupThatCannotBeUpdatedShowsTheErrorPanel() throws Exception {
        SQLiteDataStore ds = w.newBook(2);
        w.addPeople(ds, new String[][] { { "EMMA", "JONES", "3", "SMITH", "STUDENT" } });
        // SMITH's group gets an extra unused handle whose random id matches no person, so a later
        // update of that group cannot succeed.
        for (PortraitGroup group : ds.list(PortraitGroup.class)) {
            if ("SMITH".equals(group.getName())) {
                List<ResourceHandle> unused = group.getUnused();
                unused.add(new ResourceHandle(ds.getHandle(), UUID.randomUUID())); // a person no longer in the book
                group.setUnused(unused);
                ds.update(group);
            }
        }
        w.open(ds);
        w.start(w.action(EditDatabaseAction.class));
        JDialog wizard = awaitDialog("People Editor Wizard");
        awaitLabel(wizard, "Teacher / Homeroom:");
        click(wizard, "PersonEditorPanel.add_new_person_button");
        type(wizard, "fisrt_name_field", "NOAH");
        type(wizard, "last_name_field", "MILLER");
        type(wizard, "grade_field", "3");
        // NOAH joins homeroom SMITH, so pressing Next has to update the group that holds the
        // dangling handle.
        type(wizard, "teacher_field", "SMITH");
        press(wizard, "Next");
        // The error panel appears instead of a save, and Finish then closes the wizard.
        awaitLabel(wizard, "Unable To Edit The Portrait Database");
        press(wizard, "Finish");
        awaitClosed(wizard);
    }

    @Test
    public void portraitChoicesShowHowOftenEachIsUsed() throws Exception {
        SQLiteDataStore ds = w.newBook(2);
        w.addPeople(ds, new String[][] { { "EMMA", "JONES", "3", "SMITH", "STUDENT" } });
        // A 300 by 300 png portrait named AVA is stored so that the chooser can list it.
        Picture ava = ds.put(new Picture(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), "AVA", PictureRole.Portrait, null, 300, 300, "png"));
        List<ResourceHandle> pages = new LinkedList<ResourceHandle>();
        for (Page page : ds.list(Page.class)) pages.add(page.getHandle());
        // One usage record ties AVA to every page in the book, and the chooser is expected to
        // report that as 2 uses.
        ds.put(new ResourceUsage(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), ava.getHandle(), pages));
        w.open(ds);
        w.start(w.action(EditDatabaseAction.class));
        JDialog wizard = awaitDialog("People Editor Wizard");
        awaitLabel(wizard, "Teacher / Homeroom:");
        select(find(wizard, JList.class, "PersonEditorPanel.people_list"), "EMMA");
        final javax.swing.AbstractButton change = find(wizard, javax.swing.AbstractButton.class, "PersonEditorPanel.change_picture_button");
        javax.swing.SwingUtilities.invokeLater(() -> change.doClick()); // the chooser it opens is modal
        JDialog chooser = awaitDialog("Portrait Selection Dialog");
        awaitLabel(chooser, "Times Used: 2");
        // The chooser is cancelled first. The wizard's own Cancel is pressed only after the modal
        // chooser is gone.
        click(chooser, "PortraitSelectionDialog.cancel_button");
        awaitClosed(chooser);
        press(wizard, "Cancel");
        awaitClosed(wizard);
    }
}

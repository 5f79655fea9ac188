package com.cyrolin.dorvevo.wizards;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.actions.EditDatabaseAction;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Portraits > Edit Database: a person is added, one changed, one deleted, and the changes saved.
 */
public class PersonEditorWizardTest extends WizardJobFixture {

    private void select(final JList list, final String firstName) throws Exception {
        onEdt(new Runnable() { public void run() {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if (firstName.equals(((Person) list.getModel().getElementAt(i)).getFirstName())) list.setSelectedIndex(i);
            }
        }});
    }

    private void type(JDialog wizard, final String field, final String text) throws Exception {
        final JTextField f = find(wizard, JTextField.class, "PersonEditorPanel." + field);
        onEdt(new Runnable() { public void run() { f.setText(text); } });
    }

    private void click(JDialog wizard, String name) throws Exception {
        final JButton b = find(wizard, JButton.class, name);
        SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
    }

    @Test
    public void addChangeAndDeletePeopleThenSave() throws Exception {
        SQLiteDataStore ds = newCurrentBook(2);
        addPeople(ds, new String[][] { { "EMMA", "JONES", "3", "SMITH", "STUDENT" }, { "LIAM", "BROWN", "3", "SMITH", "STUDENT" } });
        EditDatabaseAction action = new EditDatabaseAction("Edit Database", null, null, frame, appModel, attManager, editorModel,
                dsManager, bcm, new ApplicationProperties());
        start(action);
        JDialog wizard = awaitDialog("People Editor Wizard");
        JList list = find(wizard, JList.class, "PersonEditorPanel.people_list");
        awaitLabel(wizard, "Teacher / Homeroom:");
        click(wizard, "PersonEditorPanel.add_new_person_button");
        Thread.sleep(300);
        type(wizard, "fisrt_name_field", "NOAH");
        type(wizard, "last_name_field", "MILLER");
        type(wizard, "grade_field", "4");
        type(wizard, "teacher_field", "CLARK");
        select(list, "LIAM");
        type(wizard, "grade_field", "5");
        select(list, "EMMA");
        click(wizard, "PersonEditorPanel.delete_person_button");
        JDialog confirm = awaitDialog("Confirm Delete");
        for (JButton b : findAll(confirm.getContentPane(), JButton.class)) {
            if ("Yes".equals(b.getText())) {
                final JButton yes = b;
                onEdt(new Runnable() { public void run() { yes.doClick(); } });
            }
        }
        press(wizard, "Next");
        awaitClosed(wizard);

        Map<String, Person> people = new HashMap<String, Person>();
        for (Person person : ds.list(Person.class)) people.put(person.getFirstName(), person);
        assertEquals(people.keySet().toString(), 2, people.size());
        assertEquals("5", people.get("LIAM").getGrade());
        assertEquals("MILLER", people.get("NOAH").getLastName());
        assertEquals("CLARK", people.get("NOAH").getHomeroom());
        Map<String, Integer> groups = new HashMap<String, Integer>();
        for (PortraitGroup group : ds.list(PortraitGroup.class)) {
            groups.put(group.getCategory() + " " + group.getName(), group.getUsed().size() + group.getUnused().size());
        }
        assertEquals(Integer.valueOf(1), groups.get("GRADE 5"));
        assertEquals(Integer.valueOf(1), groups.get("HOMEROOM CLARK"));
        assertEquals(Integer.valueOf(1), groups.get("HOMEROOM SMITH"));
    }
}

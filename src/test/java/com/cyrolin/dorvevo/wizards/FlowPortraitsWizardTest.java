/*
 * Covers Portraits > Flow Portraits from end to end and the layout helpers it uses. The first test
 * builds a four-page book with ten students and a teacher in homeroom SMITH and runs the wizard
 * from page 2 with a 2 by 2 grid. It then checks which pages got boxes, the order of people and
 * the saved group, and finally runs Delete Database. The second test checks row and column limits
 * and how PortraitGroupServices filters people and takes them off a list to fill one box.
 */
package com.cyrolin.dorvevo.wizards;

import static com.cyrolin.dorvevo.EditorWindowFixture.*;
import static org.junit.Assert.*;

import com.cyrolin.dorvevo.EditorWindowFixture;
import com.cyrolin.dorvevo.actions.DeleteDatabaseAction;
import com.cyrolin.dorvevo.actions.FlowPortraitsAction;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.PortraitLayout;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.DataStoreHandle;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.wizards.portraitflow.PortraitGroupServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Portraits > Flow Portraits: a homeroom with its teacher placed last flows over consecutive pages
 * from the focused one, and Delete Database takes them out again; and the layout rules the flow rests on.
 */
public class FlowPortraitsWizardTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A new editor in a fresh temporary folder is made for each test.
     */
    EditorWindowFixture w;

    @Before
    public void startEditor() throws Exception {
        w = new EditorWindowFixture(folder.newFolder(), null);
    }

    @After
    public void stopEditor() throws Exception {
        w.dispose();
    }

    @Test
    public void homeroomFlowsOnConsecutivePagesWithTheTeacherLast() throws Exception {
        SQLiteDataStore ds = w.newBook(4);
        String[][] rows = new String[11][];
        // Ten students KID0 to KID9 with last names JONESA to JONESJ, all in grade 3 under
        // homeroom SMITH.
        for (int i = 0; i < 10; i++) rows[i] = new String[] { "KID" + i, "JONES" + (char) ('A' + i), "3", "SMITH", "STUDENT" };
        rows[10] = new String[] { "ANN", "SMITH", "3", "SMITH", "TEACHER" };
        w.addPeople(ds, rows);
        w.open(ds);
        FlowPortraitsAction action = w.action(FlowPortraitsAction.class);
        // Page 2 is loaded so that the flow starts there; the flow action should be enabled once a
        // page is focused.
        onEdt(() -> w.pdController.loadPage(2));
        assertTrue(action.isEnabled());

        w.start(action);
        JDialog wizard = awaitDialog("Portrait Flow Wizard");
        click(wizard, "People Sorted by Homeroom or Teacher");
        press(wizard, "Next");
        awaitLabel(wizard, "Select Who To Flow");          // the group SMITH is the only one, selected
        press(wizard, "Next");
        awaitLabel(wizard, "Select the Sort Order");
        click(wizard, "Place Last");                       // teachers
        press(wizard, "Next");
        awaitLabel(wizard, "Select Layout Options");
        final List<JComboBox> combos = new ArrayList<JComboBox>();
        // Waits up to 100 × 50 ms for the two showing combo boxes whose items are Integers, which
        // are the row and column choices.
        for (int i = 0; i < 100 && combos.size() < 2; i++) {       // rows and columns are filled in later
            Thread.sleep(50);
            combos.clear();
            for (JComboBox combo : findAll(wizard.getContentPane(), JComboBox.class)) {
                if (combo.isShowing() && combo.getItemCount() > 0 && combo.getItemAt(0) instanceof Integer) combos.add(combo);
            }
        }
        onEdt(new Runnable() { public void run() {
            // With 2 rows and 2 columns each page takes 4 portraits, so 11 people fill pages 2, 3
            // and 4 as 4, 4 and 3, and page 1 stays empty.
            combos.get(0).setSelectedItem(2);
            combos.get(1).setSelectedItem(2);
        }});
        click(wizard, "Multiple Pages");
        press(wizard, "Next");
        awaitClosed(wizard);

        List<PortraitGroupBox> boxes = new ArrayList<PortraitGroupBox>();
        for (int number = 1; number <= 4; number++) {
            // Each page is looked up by its page_number_property, for numbers 1 to 4.
            Page page = ds.list(Page.class, Collections.<String, Object>singletonMap("page_number_property", number)).get(0);
            int onPage = 0;
            for (Box box : page.getContents()) {
                if (box instanceof PortraitGroupBox) { boxes.add((PortraitGroupBox) box); onPage++; }
            }
            assertEquals("page " + number, number == 1 ? 0 : 1, onPage);
        }
        List<Person> flowed = new ArrayList<Person>();
        for (PortraitGroupBox box : boxes) flowed.addAll(box.getPeople());
        assertEquals(11, flowed.size());
        // Index 10 is the eleventh and last person flowed, which must be the teacher.
        assertEquals("ANN", flowed.get(10).getFirstName());
        PortraitGroup group = null;
        for (PortraitGroup g : ds.list(PortraitGroup.class)) if ("SMITH".equals(g.getName()) && "HOMEROOM".equals(g.getCategory())) group = g;
        // The group saved for homeroom SMITH has all 11 people marked as used and keeps the
        // teacher last.
        assertEquals(11, group.getUsed().size());
        assertEquals(StaffPosition.LAST, group.getTeacherPosition());

        // Portraits > Delete Database takes the flows, groups and people out again.
        w.answers.add(new String[] { "Yes" });
        w.perform(w.action(DeleteDatabaseAction.class));
        assertEquals(0, ds.count(Person.class));
        assertEquals(0, ds.count(PortraitGroup.class));
        for (Page page : ds.list(Page.class)) {
            for (Box box : page.getContents()) assertFalse(box instanceof PortraitGroupBox);
        }
    }

    @Test
    public void layoutRulesLimitRowsColumnsAndFillBoxesInFlowOrder() {
        // The same 36-point size allows 7 rows and 8 columns with labels under, and 9 rows and 7
        // columns with labels at the side.
        assertEquals(7, PortraitLayout.getMaximumRows(PageSize._8_5x11_0, 36f, LabelStyle.UNDER));
        assertEquals(9, PortraitLayout.getMaximumRows(PageSize._8_5x11_0, 36f, LabelStyle.SIDE));
        assertEquals(8, PortraitLayout.getMaximumColumns(PageSize._8_5x11_0, 36f, LabelStyle.UNDER));
        assertEquals(7, PortraitLayout.getMaximumColumns(PageSize._8_5x11_0, 36f, LabelStyle.SIDE));

        List<Person> members = new LinkedList<Person>();
        members.add(person("ANN", "SMITH", PersonRole.TEACHER));
        members.add(person("ZOE", "ADAMS", PersonRole.STUDENT));
        members.add(person("BEN", "CLARK", PersonRole.ASSISTANT));
        members.add(person("AMY", "BAKER", PersonRole.STUDENT));
        PortraitGroupServices services = new PortraitGroupServices();
        // With the assistant position NOT_USED, the assistant is dropped and 3 of the 4 members
        // remain.
        List<Person> withoutAssistants = services.filterPersonList(members, StaffPosition.FIRST, StaffPosition.NOT_USED);
        assertEquals(3, withoutAssistants.size());

        PortraitGroup group = new PortraitGroup(new ResourceHandle(BOOK, UUID.randomUUID()), "SMITH", "HOMEROOM",
                new LinkedList<ResourceHandle>(), null, StaffPosition.FIRST, StaffPosition.NOT_USED);
        // One row by two columns takes two people from the front of the list. The call takes them
        // out of the list it is given, so one person is left for the next box.
        PortraitGroupBox first = services.createPortraitGroupBox(group, 0, withoutAssistants, new LinkedList<Picture>(), 540, 720, 36,
                1, 2, LabelStyle.UNDER, false, true, w.attManager.getTypefaceWithName(null, "Lynn"), 10f, PrintColor.Black);
        assertEquals("ANN", first.getPeople().get(0).getFirstName());   // teacher first
        assertEquals(2, first.getPeople().size());
        assertEquals(1, withoutAssistants.size());                        // the rest waits for the next box
        // The box must lie horizontally between 36 and 36 + 540, that is 576.
        assertTrue(first.getX() >= 36 && first.getX() + first.getWidth() <= 36 + 540);
    }

    /**
     * The book handle used by the person helper; only its handle is needed, no real book.
     */
    private static final DataStoreHandle BOOK = new DataStoreHandle(UUID.randomUUID(), 0L, "book");

    private static Person person(String first, String last, PersonRole role) {
        return new Person(new ResourceHandle(BOOK, UUID.randomUUID()), first, last, null, "3", "SMITH", role, null);
    }
}

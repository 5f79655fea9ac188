/*
 * Drives the wizard step where the user picks a rows-by-columns grid, label style and text options
 * for flowing a portrait group's unused members onto pages, and previews the result. When the
 * panel is shown, aboutToDisplayPanel pulls the group, member lists, pictures and yearbook page
 * settings out of the wizard properties, fills the row and column choices, and builds the preview
 * boxes. Every option change rebuilds the PortraitGroupBox list, and a click on a preview cell
 * toggles that cell and re-flows the members. The box list is handed to the next step through the
 * wizard properties, while leaving any other way checks the group back in.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.comparison.PortraitFlowComparator;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.PortraitLayout;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("unchecked")
public class LayoutSelectionPanelDescriptor extends WizardPanelDescriptor implements ActionListener, ChangeListener,
    MouseListener {

    public static final String IDENTIFIER = LayoutSelectionPanelDescriptor.class.getName();

    /**
     * Created once in the constructor, which registers this descriptor as the panel's action and
     * change listener, so option changes and zoom moves arrive in actionPerformed and
     * stateChanged.
     */
    private final LayoutSelectionPanel panel;
    private final Logger logger = Logger.getLogger(LayoutSelectionPanelDescriptor.class.getName());

    // Block copies of these to be used in portrait group to box conversion
    private PortraitGroup group;
    private List<Person> allMembers;
    private List<Person> unusedMembers;
    private List<Picture> memberPictures;
    /**
     * One box per page of the flow, kept in page order; it is cleared and refilled by
     * createPortraitGroupBoxes, and selectedIndex points into it.
     */
    private List<PortraitGroupBox> portraitGroupBoxes = new LinkedList<PortraitGroupBox>();

    // Various services and data required to prepare the flow
    private AttachmentManager dsServices;
    private PortraitGroupServices pgServices = new PortraitGroupServices();
    private PageSize pageSize;
    private float pageWidth;
    private float pageHeight;
    private float pageMargin;
    private Typeface typeface;
    private float textSize;

    /**
     * Starts equal to PortraitFlowComponent.MINIMUM_SCALE and is applied to every new preview, so
     * a rebuilt preview keeps the current zoom.
     */
    private double scale = 0.35;

    /**
     * Stays 1 unless a Page has focus in the editor when the panel is shown, and it decides the
     * left/right orientation of the previewed page.
     */
    private int targetPageNumber = 1;
    private int selectedIndex = 0;

    /**
     * The component that is currently displayed; this descriptor listens to its mouse presses so
     * clicks can toggle cells.
     */
    private PortraitFlowComponent preview;

    /**
     * Index in the sorted allMembers list of the first unused member, which is where the flow
     * starts in the sequence.
     */
    private int initialSequenceNumber;
    private final PageEditorModel editorModel;

    public LayoutSelectionPanelDescriptor(DorveVoResources resources, PageEditorModel editorModel) {
        this.editorModel = editorModel;
        panel = new LayoutSelectionPanel(resources);
        panel.addActionListener(this);
        panel.addChangeListener(this);

        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

    @Override
    public Object getBackPanelDescriptor() {
        return GroupSelectionPanelDescriptor.IDENTIFIER;
    }

    @Override
    public Object getNextPanelDescriptor() {
        return FlowCreationPanelDescriptor.IDENTIFIER;
    }

    @Override
    public void aboutToDisplayPanel() {
        // Without a wizard none of the properties can be read, so the whole setup is skipped.
        Wizard wizard = getWizard();
        if (wizard != null) {
            wizard.setBackButtonEnabled(true);
            wizard.setNextFinishButtonEnabled(true);
            wizard.setCancelButtonEnabled(true);

            BoxContainer focused = editorModel.getFocusedPage();
            if (focused != null && focused instanceof Page) {
                targetPageNumber = ((Page) focused).getNumber();
            }

            // Get lists of members and people needing portraits.
            group = (PortraitGroup) wizard.getWizardProperty(PortraitFlowWizard.FLOWED_GROUP_PROPERTY);
            allMembers = (List<Person>) wizard.getWizardProperty(PortraitFlowWizard.ALL_MEMBERS_PROPERTY);
            unusedMembers = (List<Person>) wizard.getWizardProperty(PortraitFlowWizard.UNUSED_MEMBERS_PROPERTY);

            // Used to get the associated pictures to the members
            dsServices = (AttachmentManager) wizard
                    .getWizardProperty(PortraitFlowWizard.DATA_STORE_SERVICES_PROPERTY);
            memberPictures = (List<Picture>) wizard.getWizardProperty(PortraitFlowWizard.MEMBER_PICTURES_PROPERTY);

            // Get yearbook properties for the body page height and width.
            // Also grab the typeface and size that will be used for the caption text. From there we can set up
            // the radiobuttons for the rows, columns and text styles they choose.
            DataStore target = (DataStore) wizard.getWizardProperty(PortraitFlowWizard.DATA_STORE_PROPERTY);
            // The first YearbookProperties entry is taken as the source of the body page size and
            // the portrait caption font, so the store must hold at least one.
            List<YearbookProperties> ybpList = target.list(YearbookProperties.class);
            assert !ybpList.isEmpty();
            YearbookProperties ybp = ybpList.get(0);
            pageSize = ybp.getBodySize();
            // Page dimensions are multiplied by 72, the same factor PortraitFlowComponent uses, so
            // the descriptor and the preview work in the same units; for example, a width of 8.5
            // gives 612.
            pageWidth = (float) pageSize.getWidth() * 72.0f;
            pageHeight = (float) pageSize.getHeight() * 72.0f;
            pageMargin = 36.0f; // Margin around the body.
            ResourceHandle typefaceHandle = ybp.getPortraitTypeface();
            typeface = dsServices.getDataStore(typefaceHandle.getDSHandle()).get(Typeface.class,
                    typefaceHandle);
            textSize = ybp.getPortraitTextSize();

            // How many rows and columns fit depends on the label style, so the limits are computed
            // from the style that is selected now.
            int maxColumns = PortraitLayout.getMaximumColumns(pageSize, pageMargin, panel.getSelectedLabelStyle());
            int maxRows = PortraitLayout.getMaximumRows(pageSize, pageMargin, panel.getSelectedLabelStyle());
            panel.setRowOptions(1, maxRows);
            panel.setColumnOptions(1, maxColumns);

            // Figure out where in the sequence the flow will go.
            PortraitFlowComparator comparator = new PortraitFlowComparator(group.getTeacherPosition(), group
                    .getAssistantPosition());
            // Both lists are sorted with the same comparator so that positions in allMembers match
            // the flow order; indexOf then finds the first unused member, which requires
            // unusedMembers to be non-empty.
            Collections.sort(allMembers, comparator);
            Collections.sort(unusedMembers, comparator);
            initialSequenceNumber = allMembers.indexOf(unusedMembers.get(0));
            System.out.println("Initial sequence number: " + initialSequenceNumber);
            int index = 0;
            for (Person person : allMembers) {
                System.out.println((index++) + ": " + person.getFirstName() + " " + person.getLastName());
            }

            // The boxes have to exist before the counts and the preview are shown.
            createPortraitGroupBoxes();
            updateCounts();
        }
    }

    @Override
    public void finishingPanel(String action) {
        Wizard wizard = getWizard();
        // On Next the built boxes go to the next panel; any other action checks the flowed group
        // back into the data store instead.
        if (wizard != null && action.equals("NextButtonActionCommand")) {
            wizard.setWizardProperty(PortraitFlowWizard.BOX_LIST_PROPERTY, portraitGroupBoxes);
        } else if (wizard != null && !action.equals("NextButtonActionCommand")) {
            DataStore target = (DataStore) wizard.getWizardProperty(PortraitFlowWizard.DATA_STORE_PROPERTY);
            PortraitGroup group = (PortraitGroup) wizard.getWizardProperty(PortraitFlowWizard.FLOWED_GROUP_PROPERTY);
            target.checkIn(group);
            logger.info(String.format("Checked in %s.", group.getName()));
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();
        System.out.println("Command: " + cmd);
        if (cmd.equals("Next Preview")) {
            // Clamped to the last box, so pressing Next on the final page leaves the preview
            // unchanged; Previous is clamped at 0 in the same way.
            int nextIndex = Math.min(selectedIndex + 1, portraitGroupBoxes.size() - 1);
            if (nextIndex != selectedIndex) {
                selectedIndex = nextIndex;
                updatePreview();
            }
        } else if (cmd.equals("Previous Preview")) {
            int previousIndex = Math.max(selectedIndex - 1, 0);
            if (previousIndex != selectedIndex) {
                selectedIndex = previousIndex;
                updatePreview();
            }
        } else if (cmd.equals("Side") || cmd.equals("Sticky")) {
            // Side and Sticky styles disable the under-text options, and the Under branch enables
            // them; both recompute the row and column limits because these depend on the label
            // style.
            panel.setUnderTextOptionsEnabled(false);

            // Update possible row and column options
            int maxColumns = PortraitLayout.getMaximumColumns(pageSize, pageMargin, panel.getSelectedLabelStyle());
            int maxRows = PortraitLayout.getMaximumRows(pageSize, pageMargin, panel.getSelectedLabelStyle());
            panel.setRowOptions(1, maxRows);
            panel.setColumnOptions(1, maxColumns);
            createPortraitGroupBoxes();
        } else if (cmd.equals("Under")) {
            panel.setUnderTextOptionsEnabled(true);

            // Update possible row and column options
            int maxColumns = PortraitLayout.getMaximumColumns(pageSize, pageMargin, panel.getSelectedLabelStyle());
            int maxRows = PortraitLayout.getMaximumRows(pageSize, pageMargin, panel.getSelectedLabelStyle());
            panel.setRowOptions(1, maxRows);
            panel.setColumnOptions(1, maxColumns);
            createPortraitGroupBoxes();
        } else {
            // Any other command, such as a changed row, column, colour or text option, just
            // rebuilds the boxes with the current settings.
            createPortraitGroupBoxes();
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The zoom value is mapped linearly onto the scale range; for example, a zoom of 0.5 gives
        // (1.0 - 0.35) * 0.5 + 0.35 = 0.675.
        double zoom = panel.getZoomValue();
        double minScale = PortraitFlowComponent.MINIMUM_SCALE;
        double maxScale = PortraitFlowComponent.MAXIMUM_SCALE;

        double scale = (maxScale - minScale) * zoom + minScale;
        // Re-rendering the preview is skipped for moves smaller than 0.03 in scale, so small
        // slider steps do not redraw the image each time.
        if (Math.abs(scale - this.scale) >= 0.03) {
            panel.setGroupPreviewScale(scale);
            this.scale = scale;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The cell comes from the preview's own coordinate mapping, and it is null when the press
        // falls outside the grid, in which case nothing changes.
        PortraitLayout.Cell selected = preview.getCell(e.getX(), e.getY());
        if (selected != null) {
            System.out.println("Selected: " + selected.row + ", " + selected.column);
            PortraitGroupBox pgb = portraitGroupBoxes.get(selectedIndex);
            boolean[][] cells = pgb.getCells();
            // Toggles whether this cell of the currently previewed box takes a portrait.
            cells[selected.row][selected.column] = !cells[selected.row][selected.column];
            
            // If every cell is now deselected, select the clicked one again
            boolean allFalse = true;
            for(int row = 0; row < cells.length; row++) {
                for(int col = 0; col < cells[0].length; col++) {
                    if(cells[row][col]) {
                        allFalse = false;
                        break;
                    }
                }
            }
            if(allFalse) {
                cells[selected.row][selected.column] = true;
            }
            
            pgb.setCells(cells);
            // After the cell pattern changes, the unused members and their pictures are flowed
            // again across every box.
            pgServices.updatePortraitGroupBoxes(group, unusedMembers, memberPictures, portraitGroupBoxes,
                    new LinkedList<Person>());
            updatePreview();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Builds the boxes from the current panel settings, starting at the first unused member in
     * flow order and adding one box per page. Without multi-page flowing exactly one box is made.
     * The selection then resets to the first page.
     */
    private void createPortraitGroupBoxes() {
        portraitGroupBoxes.clear();
        int index = targetPageNumber;
        boolean multiPageFlowing = panel.multiPageIsEnabled();
        int rows = panel.getSelectedRowOption();
        int columns = panel.getSelectedColumnOption();
        LabelStyle lStyle = panel.getSelectedLabelStyle();
        boolean useTitles = panel.isUseTitlesEnabled();
        boolean useTwoLines = panel.isForceTwoLinesEnabled();
        PrintColor textColor = panel.getSelectedTextColor();

        // Works on a filtered copy from pgServices, so the flow starts from this list rather than
        // from unusedMembers.
        List<Person> unusedCopy = pgServices.filterPersonList(unusedMembers, group.getTeacherPosition(),
                group.getAssistantPosition());
        PortraitFlowComparator comparator = new PortraitFlowComparator(group.getTeacherPosition(), group
                .getAssistantPosition());
        Collections.sort(unusedCopy, comparator);
        // The sequence is the first copied member's position in the sorted allMembers list, and
        // get(0) requires the filtered copy to be non-empty.
        int sequence = allMembers.indexOf(unusedCopy.get(0));

        float width, height;
        do {
            // The box area is the page minus the margin on each side; for example, 612 - 2 * 36 =
            // 540.
            width = pageWidth - 2 * pageMargin;
            height = pageHeight - 2 * pageMargin;
            System.out.println("Sequence Number: " + sequence);
            PortraitGroupBox pgb = pgServices.createPortraitGroupBox(group, sequence, unusedCopy, memberPictures,
                    width, height, pageMargin, rows, columns, lStyle, useTitles, useTwoLines, typeface, textSize,
                    textColor);

            portraitGroupBoxes.add(pgb);
            index++;

            if (unusedCopy.size() > 0) {
                Collections.sort(unusedMembers, comparator);
                sequence = allMembers.indexOf(unusedCopy.get(0));
            }
        } while (multiPageFlowing && !unusedCopy.isEmpty());

        selectedIndex = 0;
        updatePreview();
    }

    /**
     * Replaces the preview component with one for the selected box, detaching this listener from
     * the old one first so a discarded component no longer sends clicks here.
     */
    private void updatePreview() {
        if (preview != null) {
            preview.removeMouseListener(this);
        }
        PortraitGroupBox pgb = portraitGroupBoxes.get(selectedIndex);
        // Page parity decides the label side; with target page 1, index 0 is page 1 (odd) and gets
        // TRAILING, and index 1 is page 2 (even) and gets LEADING.
        LabelOrientation lOrientation = ((targetPageNumber + selectedIndex) % 2 == 0) ? LabelOrientation.LEADING
                : LabelOrientation.TRAILING;
        preview = new PortraitFlowComponent(pageWidth, pageHeight, lOrientation, pgb, dsServices);
        preview.setScale(scale);
        preview.addMouseListener(this);
        panel.showGroupPreview(targetPageNumber + selectedIndex, preview);
    }

    /**
     * Each total is the unused count plus the used count for the same role, and the panel shows
     * both figures for students, teachers and assistants.
     */
    private void updateCounts() {
        int ufStudents = group.getUnusedStudents();
        int ufTeachers = group.getUnusedTeachers();
        int ufAssistants = group.getUnusedAssistants();
        int tStudents = ufStudents + group.getUsedStudents();
        int tTeachers = ufTeachers + group.getUsedTeachers();
        int tAssistants = ufAssistants + group.getUsedAssistants();
        panel.setPeopleCounts(tStudents, tTeachers, tAssistants, ufStudents, ufTeachers, ufAssistants);
    }
}

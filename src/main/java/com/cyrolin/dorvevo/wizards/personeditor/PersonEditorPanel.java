package com.cyrolin.dorvevo.wizards.personeditor;

import com.cyrolin.dorvevo.comparison.PersonComparator;
import com.cyrolin.dorvevo.dialog.PortraitSelectionDialog;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.PortraitLabel;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This wizard panel lists people, edits one at a time, and filters the list. Edits are written
 * straight into the Person objects held in allPeople. Additions, deletions and edits are tracked
 * separately for the caller to read back.
 */
public class PersonEditorPanel
        extends WizardPanel
        implements ListSelectionListener, ActionListener, FocusListener, DocumentListener {
    /**
     * Title.  Displayed on the People Editor panel.
     */
    public static final String PEOPLE_EDITOR_PANEL_TITLE = "Edit Portrait Database";

    /**
     * Description.  Displayed on the People Editor panel.
     */
    public static final String PEOPLE_EDITOR_PANEL_DESCRIPTION = "";

    /**
     * Footer.
     */
    public static final String PEOPLE_EDITOR_PANEL_FOOTER = "";

    /**
     * Read Only Warning.  Displayed if the data is not checked out.
     */
    public static final String READ_ONLY_MESSAGE =
            "The portrait" + " database can not be changed while other users are logged in.";

    // people list filter terms
    private final String CLEAR_FILTERS_TEXT = "Show All People";
    private final String CUSTOM_FILTER_TEXT = "Show Only People Where";
    private final String DUPLICATE_PEOPLE_FILTER_TEXT = "Show Duplicate People";
    private final String FILTER_CONTAINS_OPERATION = "Contains";
    private final String FILTER_ENDS_WITH_OPERATION = "Ends With";
    private final String FILTER_FIRST_NAME_TERM = "First Name";
    private final String FILTER_GRADE_TERM = "Grade";
    private final String FILTER_LAST_NAME_TERM = "Last Name";
    private final String FILTER_ROLE_TERM = "Role";
    private final String FILTER_STARTS_WITH_OPERATION = "Starts With";
    private final String FILTER_TEACHER_TERM = "Teacher / Homeroom";
    private final String FILTER_TITLE_TERM = "Title";
    private final String FLOWED_MULTIPLE_TIMES_FILTER_TEXT = "Show People That Are Flowed Multiple Times";
    private final String NO_PICTURE_FILTER_TEXT = "Show Only People With No Picture";
    private final String PERSON_NOT_FLOWED = "Not Flowed";
    private final String UNUSED_FILTER_TEXT = "Show People That Are Not Used";

    // action commands
    private final String ADD_NEW_PERSON_ACTION = "PersonEditorPanel.add_new_person_action";
    private final String CHANGE_PICTURE_ACTION = "PersonEditorPanel.change_picture_action";
    private final String CLEAR_FILTERS_ACTION = "PersonEditorPanel.clear_filters_action";
    private final String CUSTOM_FILTER_ACTION = "PersonEditorPanel.custom_filter_action";
    private final String DELETE_PERSON_ACTION = "PersonEditorPanel.delete_person_action";
    private final String DUPLICATE_PEOPLE_FILTER_ACTION = "PersonEditorPanel.duplicate_people_filter_action";
    private final String FLOWED_MULTIPLE_TIMES_FILTER_ACTION = "PersonEditorPanel.flowed_multiple_times_filter_action";
    private final String FILTER_EDIT_ACTION = "PersonEditorPanel.filter_edit_action";
    private final String FILTER_OPERATION_ACTION = "PersonEditorPanel.filter_operation_action";
    private final String FILTER_TERM_ACTION = "PersonEditorPanel.filter_term_action";
    private final String NO_PICTURE_FILTER_ACTION = "PersonEditorPanel.no_picture_filter_action";
    private final String UNUSED_FILTER_ACTION = "PersonEditorPanel.unused_people_filter_action";

    // component names
    private final String ADD_NEW_PERSON_BUTTON = "PersonEditorPanel.add_new_person_button";
    private final String CHANGE_PICTURE_BUTTON = "PersonEditorPanel.change_picture_button";
    private final String DELETE_PERSON_BUTTON = "PersonEditorPanel.delete_person_button";
    private final String FILTER_ALL_RADIOBUTTON = "PersonEditorPanel.filter_all_radiobutton";
    private final String FILTER_CUSTOM_RADIOBUTTON = "PersonEditorPanel.finlter_custom_radiobutton";
    private final String FILTER_DUPLICATE_PEOPLE_RADIOBUTTON = "PersonEditorPanel.filter_duplicate_people_radiobutton";
    private final String FILTER_FLOWED_MULTIPLE_TIMES_RADIOBUTTON = "PersonEditorPanel.filter_flowed_multiple_times_radiobutton";
    private final String FILTER_NO_PICTURE_RADIOBUTTON = "PersonEditorPanel.filter_no_picture_radiobutton";
    private final String FILTER_OPERATION_COMBOBOX = "PersonEditorPanel.filter_operation_combobox";
    private final String FILTER_PARAMETER_FIELD = "PersonEditorPanel.filter_parameter_field";
    private final String FILTER_TERM_COMBOBOX = "PersonEditorPanel.filter_term_combobox";
    private final String FIRST_NAME_FIELD = "PersonEditorPanel.fisrt_name_field";
    private final String GRADE_FIELD = "PersonEditorPanel.grade_field";
    private final String LAST_NAME_FIELD = "PersonEditorPanel.last_name_field";
    private final String PEOPLE_LIST = "PersonEditorPanel.people_list";
    private final String PORTRAIT_LABEL = "PersonEditorPanel.portrait_label;";
    private final String ROLE_COMBOBOX = "PersonEditorPanel.role_combobox";
    private final String TEACHER_FIELD = "PersonEditorPanel.teacher_field";
    private final String TITLE_FIELD = "PersonEditorPanel.title_field";

    // data store (and services) referenced by this panel
    private DataStore datastore;
    private AttachmentManager dsServices;

    // reference to the owning frame
    private Frame owner;

    // reference to the descriptor that this panel is associated with
    private PersonEditorPanelDescriptor descriptor;

    // All people (Map<Handle, Person>), people with their flowed pages (Map<Handle, List<Page_Number>),
    // and a list of people that have been edited, deleted, or added.
    private Map<ResourceHandle, Person> allPeople;
    /**
     * A person with no entry is not flowed on any page. A list with more than one page number
     * marks a person flowed multiple times.
     */
    private Map<ResourceHandle, List<Integer>> peopleFlowedMap;
    /**
     * The key is an unchanged copy taken before the first edit, and the value is the live person
     * that later edits keep changing. A person appears here at most once, and people in newPeople
     * never appear here.
     */
    private Map<Person, Person> editedPeople = new HashMap<>();
    private List<Person> deletedPeople = new LinkedList<>();
    private List<Person> newPeople = new LinkedList<>();

    // flag to indicate whether or not this is a read only panel
    private boolean readOnly = false;

    // Logger used by this class
    private Logger logger = Logger.getLogger(PersonEditorPanel.class.getName());

    private JPanel editPanel;

    // Components displayed by the Panel
    // Displays portrait related to the selected person
    private PortraitLabel portraitLabel = null;
    // people currently shown in the list
    private Vector<Person> displayedPeople = new Vector<>();
    // List holding the results of the current filter
    private List<Person> filtered = new LinkedList<>();
    // Compares people for sorting
    private PersonComparator personComparator = new PersonComparator();
    // List of all people displayed in the main list
    private JList peopleList = new JList<>();
    // Used to edit selected person information
    private JTextField firstNameField = new JTextField();
    private JTextField lastNameField = new JTextField();
    private JTextField titleField = new JTextField();
    private JTextField gradeField = new JTextField();
    private JTextField teacherField = new JTextField();
    private JComboBox personTypeBox = new JComboBox<>();
    private JTextField flowedCountField = new JTextField();
    // Brings up a dialog allowing user to select a new portrait,
    // image selected will have the reference changed with the selected person
    private JButton changePictureButton = null;
    // Filter buttons and their associated option boxes
    private JRadioButton filterAllRadioButton = new JRadioButton(CLEAR_FILTERS_TEXT);
    private JRadioButton
            filterNoPictureRadioButton = new JRadioButton(NO_PICTURE_FILTER_TEXT);
    private JRadioButton
            filterDuplicatesRadioButton = new JRadioButton(DUPLICATE_PEOPLE_FILTER_TEXT);
    private JRadioButton filterFlowedMultipleTimesRadioButton = new JRadioButton(
            FLOWED_MULTIPLE_TIMES_FILTER_TEXT);
    private JRadioButton
            filterCustomRadioButton = new JRadioButton(CUSTOM_FILTER_TEXT);
    private JRadioButton unusedRadioButton = new JRadioButton(UNUSED_FILTER_TEXT);
    private JComboBox filterTermComboBox = null;
    private JComboBox filterOperationComboBox = null;
    private JTextField filterParameterField = new JTextField();

    // The currently selected person.
    private Person selectedPerson;

    /**
     * Creates the panel.
     *
     * @param owner Frame that owns this panel
     * @param descriptor Defines features for this Panel
     * @param datastore Has references to all data objects
     * @param checkedOut is this data checked out?
     * @param dsServices Provides access to resources
     */
    public PersonEditorPanel(Frame owner, PersonEditorPanelDescriptor descriptor, DataStore datastore,
                             boolean checkedOut, AttachmentManager dsServices) {
        super(PEOPLE_EDITOR_PANEL_TITLE, PEOPLE_EDITOR_PANEL_DESCRIPTION);
        this.owner = owner;
        this.descriptor = descriptor;
        this.datastore = datastore;
        // Every editing control reads this flag while the interface is built, so it has to be set
        // before setBodyComponent and does not change afterwards.
        readOnly = !checkedOut;
        this.dsServices = dsServices;
        portraitLabel = new PortraitLabel(dsServices);
        setBodyComponent(getBodyComponent());
    }

    /**
     * Creates and returns the panel body.
     *
     * @return Object containing panel interface.
     */
    private JPanel getBodyComponent() {
        return createUI();
    }

    // **************************Create User Interface **************************

    /**
     * Method takes all UI Pieces and puts them together for the Panel.
     *
     * @return Object containing panel's GUI.
     */
    private JPanel createUI() {

        // Create the Panel
        editPanel = new JPanel();
        editPanel.setLayout(new GridBagLayout());
        // Create the subComponents
        JPanel readOnlyPanel = createReadOnlyPanel();
        JPanel listPanel = createListPanel();
        JPanel propertiesPanel = createPropertiesPanel();
        JPanel filterPanel = createFilterPanel();

        // Add Particulars
        GridBagConstraints gbc = new GridBagConstraints();
        int gridY = 0;
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.gridy = gridY++;
        gbc.fill = GridBagConstraints.BOTH;
        // The warning row exists only when read only; it pushes the splitter and the filter panel
        // down one row.
        if (readOnlyPanel != null) {
            gbc.gridwidth = 2;
            editPanel.add(readOnlyPanel, gbc);
            gbc.gridwidth = 1;
            gbc.gridy = gridY++;
        }
        JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listPanel, propertiesPanel);
        // Allow user to adjust size of panels
        splitter.setBorder(null);
        // Only the splitter takes extra height, so the filter panel keeps its preferred height at
        // the bottom.
        gbc.weighty = 1;
        editPanel.add(splitter, gbc);
        gbc.gridx = 0;
        gbc.gridy = gridY++;
        gbc.weighty = 0;
        editPanel.add(filterPanel, gbc);

        return editPanel;
    }

    /**
     * Creates the warning panel shown when the panel is read only.
     *
     * @return Object containing the read only warning, or null if the panel is editable.
     */
    private JPanel createReadOnlyPanel() {
        JPanel readOnlyPanel = null;
        if (readOnly) {
            readOnlyPanel = new JPanel();
            readOnlyPanel.setLayout(new BorderLayout());
            readOnlyPanel.setBorder(BorderFactory.createTitledBorder("Warning"));
            JTextArea warningLabel = new JTextArea();
            warningLabel.setEditable(false);
            warningLabel.setLineWrap(true);
            warningLabel.setWrapStyleWord(true);
            warningLabel.setBackground(null);
            warningLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            warningLabel.setFont(warningLabel.getFont().deriveFont(Font.BOLD));
            warningLabel.setText(READ_ONLY_MESSAGE);
            readOnlyPanel.add(warningLabel, BorderLayout.CENTER);
        }
        return readOnlyPanel;
    }

    /**
     * Creates and returns the list panel.
     *
     * @return Object containing list panel.
     */
    private JPanel createListPanel() {
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridBagLayout());
        listPanel.setBorder(BorderFactory.createTitledBorder("Available People"));
        // Create the list of people
        peopleList.setCellRenderer(new PersonRenderer());
        // Single selection matches the one selectedPerson that the fields edit.
        peopleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        peopleList.addListSelectionListener(this);
        // Add the list to a scrollable pane
        JScrollPane scrollPane = new JScrollPane(peopleList);
        // Add the buttons for adding and deleting a new person
        Box buttonBox = Box.createHorizontalBox();
        JButton addButton = new JButton("Add Person");
        addButton.setActionCommand(ADD_NEW_PERSON_ACTION);
        addButton.addActionListener(this);
        addButton.setEnabled(!readOnly);
        JButton deleteButton = new JButton("Delete Person");
        deleteButton.setActionCommand(DELETE_PERSON_ACTION);
        deleteButton.addActionListener(this);
        deleteButton.setEnabled(!readOnly);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(addButton);
        buttonBox.add(Box.createHorizontalStrut(4));
        buttonBox.add(deleteButton);
        buttonBox.add(Box.createHorizontalGlue());
        // Add the scrollable pane and buttons to the panel
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        listPanel.add(scrollPane, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(4, 0, 0, 0);
        gbc.weighty = 0;
        listPanel.add(buttonBox, gbc);
        // Name the components
        addButton.setName(ADD_NEW_PERSON_BUTTON);
        deleteButton.setName(DELETE_PERSON_BUTTON);
        peopleList.setName(PEOPLE_LIST);
        listPanel.setName("PersonEditorPanel.list_panel");
        return listPanel;
    }

    /**
     * Creates and returns the properties panel.
     *
     * @return Object containing properties panel.
     */
    private JPanel createPropertiesPanel() {
        // Create the panel and add particulars
        JPanel propertiesPanel = new JPanel();
        propertiesPanel.setBorder(BorderFactory.createTitledBorder("Selected Person"));
        propertiesPanel.setLayout(new GridBagLayout());
        // Add each role in the PersonRole enumeration to drop down box
        for (PersonRole type : PersonRole.values()) {
            personTypeBox.addItem(type);
        }
        // Add the picture panel and edit panel (to edit first name, last name, titles, etc...
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 12, 0, 24);
        propertiesPanel.add(createPicturePanel(), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = new Insets(0, 0, 0, 12);
        propertiesPanel.add(createEditPanel(), gbc);
        // Add horizontal glue to hold everything together
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.weighty = 1;
        gbc.gridwidth = 2;
        propertiesPanel.add(Box.createHorizontalBox(), gbc);
        return propertiesPanel;
    }

    /**
     * Creates and returns the picture panel.
     *
     * @return Object containing people's picture and some information about them.
     */
    private JPanel createPicturePanel() {
        // Create the panel and add particulars
        JPanel picturePanel = new JPanel();
        picturePanel.setLayout(new GridBagLayout());
        // Create the Portrait Label
        Dimension picSize = new Dimension(160, 200);
        portraitLabel = new PortraitLabel(dsServices);
        portraitLabel.setName(PORTRAIT_LABEL);
        portraitLabel.setMinimumSize(picSize);
        portraitLabel.setPreferredSize(picSize);
        portraitLabel.setMaximumSize(picSize);
        portraitLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        // Create the change picture button
        changePictureButton = new JButton("Change Picture");
        // The button stays disabled until a person is selected, and it is only enabled when the
        // panel is editable.
        changePictureButton.setEnabled(false);
        changePictureButton.setActionCommand(CHANGE_PICTURE_ACTION);
        changePictureButton.addActionListener(this);
        JLabel countLabel = new JLabel("Pages flowed on:");
        flowedCountField.setName("PersonEditorPanel.flowed_count_field");
        flowedCountField.setEditable(false);
        // Add some spacing between everything
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 2, 2, 2);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weighty = 0.5;
        picturePanel.add(Box.createVerticalBox(), gbc);
        gbc.gridy++;
        gbc.weighty = 0;
        picturePanel.add(portraitLabel, gbc);
        gbc.gridy++;
        picturePanel.add(changePictureButton, gbc);
        gbc.gridy++;
        picturePanel.add(countLabel, gbc);
        gbc.gridy++;
        picturePanel.add(flowedCountField, gbc);
        gbc.gridy = 3;
        gbc.weighty = .5;
        picturePanel.add(Box.createVerticalBox(), gbc);
        // Name the components
        picturePanel.setName("PersonEditorPanel.picture_panel");
        changePictureButton.setName(CHANGE_PICTURE_BUTTON);
        return picturePanel;
    }

    /**
     * Creates and returns the Edit panel.
     *
     * @return Object containing panel to for editing information about a person.
     */
    private JPanel createEditPanel() {
        // Create the panel
        JPanel editPanel = new JPanel();
        editPanel.setLayout(new GridBagLayout());
        // Name the Edit Fields
        lastNameField.setName(LAST_NAME_FIELD);
        firstNameField.setName(FIRST_NAME_FIELD);
        titleField.setName(TITLE_FIELD);
        gradeField.setName(GRADE_FIELD);
        teacherField.setName(TEACHER_FIELD);
        personTypeBox.setName(ROLE_COMBOBOX);
        // Allow Focus events
        firstNameField.addFocusListener(this);
        firstNameField.setEnabled(!readOnly);
        lastNameField.addFocusListener(this);
        lastNameField.setEnabled(!readOnly);
        titleField.addFocusListener(this);
        titleField.setEnabled(!readOnly);
        gradeField.addFocusListener(this);
        gradeField.setEnabled(!readOnly);
        teacherField.addFocusListener(this);
        teacherField.setEnabled(!readOnly);
        personTypeBox.addFocusListener(this);
        personTypeBox.setEnabled(!readOnly);
        // Create labels for each of the text fields
        JLabel firstNameLabel = new JLabel("First Name:");
        JLabel lastNameLabel = new JLabel("Last Name:");
        JLabel titleLabel = new JLabel("Title:");
        JLabel gradeLabel = new JLabel("Grade:");
        JLabel teacherLabel = new JLabel("Teacher / Homeroom:");
        JLabel typeLabel = new JLabel("Role:");
        // Add particulars to everything
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 0;
        editPanel.add(firstNameLabel, gbc);
        gbc.gridy++;
        editPanel.add(firstNameField, gbc);
        gbc.gridy++;
        editPanel.add(lastNameLabel, gbc);
        gbc.gridy++;
        editPanel.add(lastNameField, gbc);
        gbc.gridy++;
        editPanel.add(titleLabel, gbc);
        gbc.gridy++;
        editPanel.add(titleField, gbc);
        gbc.gridy++;
        editPanel.add(gradeLabel, gbc);
        gbc.gridy++;
        editPanel.add(gradeField, gbc);
        gbc.gridy++;
        editPanel.add(teacherLabel, gbc);
        gbc.gridy++;
        editPanel.add(teacherField, gbc);
        gbc.gridy++;
        editPanel.add(typeLabel, gbc);
        gbc.gridy++;
        editPanel.add(personTypeBox, gbc);
        gbc.gridy++;
        // Add an empty spot so everything is in the top left
        gbc.weighty = 1;
        editPanel.add(Box.createHorizontalBox(), gbc);
        return editPanel;
    }

    /**
     * Method returns the filter panel, responsible for returning only a subset of elements that meet
     * certain criteria such as Last Name = 'Smith' or First-Name contains 'Jo'
     *
     * @return Object containing to the panel for filtering people based upon the above criteria.
     */
    private JPanel createFilterPanel() {
        // Create the panel
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new GridBagLayout());
        filterPanel.setBorder(BorderFactory.createTitledBorder("List Options"));
        // Add the radio buttons for the automated filters
        filterAllRadioButton.setSelected(true);
        filterAllRadioButton.setActionCommand(CLEAR_FILTERS_ACTION);
        filterAllRadioButton.addActionListener(this);
        filterNoPictureRadioButton.setActionCommand(NO_PICTURE_FILTER_ACTION);
        filterNoPictureRadioButton.addActionListener(this);
        filterDuplicatesRadioButton.setActionCommand(DUPLICATE_PEOPLE_FILTER_ACTION);
        filterDuplicatesRadioButton.addActionListener(this);
        filterFlowedMultipleTimesRadioButton.setActionCommand(FLOWED_MULTIPLE_TIMES_FILTER_ACTION);
        filterFlowedMultipleTimesRadioButton.addActionListener(this);
        unusedRadioButton.setActionCommand(UNUSED_FILTER_ACTION);
        unusedRadioButton.addActionListener(this);
        // Add the radio button for the custom filter and form panel
        filterCustomRadioButton.setActionCommand(CUSTOM_FILTER_ACTION);
        filterCustomRadioButton.addActionListener(this);
        // The group allows exactly one filter mode at a time. Selecting one in code does not run
        // its action.
        ButtonGroup filterGroup = new ButtonGroup();
        filterGroup.add(filterAllRadioButton);
        filterGroup.add(filterNoPictureRadioButton);
        filterGroup.add(filterFlowedMultipleTimesRadioButton);
        filterGroup.add(filterDuplicatesRadioButton);
        filterGroup.add(filterCustomRadioButton);
        filterGroup.add(unusedRadioButton);
        // Add the custom filter combo boxes
        filterTermComboBox = new JComboBox<>(new String[]{FILTER_LAST_NAME_TERM, FILTER_FIRST_NAME_TERM,
                FILTER_TITLE_TERM, FILTER_GRADE_TERM, FILTER_TEACHER_TERM, FILTER_ROLE_TERM});
        filterTermComboBox.setActionCommand(FILTER_TERM_ACTION);
        filterTermComboBox.addActionListener(this);
        filterOperationComboBox =
                new JComboBox<>(new String[]{FILTER_CONTAINS_OPERATION, FILTER_STARTS_WITH_OPERATION, FILTER_ENDS_WITH_OPERATION});
        filterOperationComboBox.setActionCommand(FILTER_OPERATION_ACTION);
        filterOperationComboBox.addActionListener(this);
        // The document listener refilters on every keystroke, so the list follows the text without
        // pressing Enter.
        filterParameterField.getDocument().addDocumentListener(this);
        filterParameterField.setActionCommand(FILTER_EDIT_ACTION);
        filterParameterField.addActionListener(this);
        // Add particulars to everything
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 4;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        gbc.gridy = 0;
        filterPanel.add(filterAllRadioButton, gbc);
        gbc.gridy++;
        filterPanel.add(filterNoPictureRadioButton, gbc);
        gbc.gridy++;
        filterPanel.add(filterDuplicatesRadioButton, gbc);
        gbc.gridy++;
        filterPanel.add(filterFlowedMultipleTimesRadioButton, gbc);
        gbc.gridy++;
        filterPanel.add(unusedRadioButton, gbc);
        gbc.gridwidth = 1;
        gbc.gridy++;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 0, 2);
        filterPanel.add(filterCustomRadioButton, gbc);
        gbc.gridx++;
        filterPanel.add(filterTermComboBox, gbc);
        gbc.gridx++;
        filterPanel.add(filterOperationComboBox, gbc);
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 12);
        filterPanel.add(filterParameterField, gbc);
        gbc.gridy++;
        gbc.gridwidth = 4;
        gbc.weighty = 1.0;
        filterPanel.add(Box.createVerticalBox(), gbc);
        // Name the components
        filterPanel.setName("PersonEditorPanel.filter_panel");
        filterAllRadioButton.setName(FILTER_ALL_RADIOBUTTON);
        filterNoPictureRadioButton.setName(FILTER_NO_PICTURE_RADIOBUTTON);
        filterDuplicatesRadioButton.setName(FILTER_DUPLICATE_PEOPLE_RADIOBUTTON);
        filterFlowedMultipleTimesRadioButton.setName(FILTER_FLOWED_MULTIPLE_TIMES_RADIOBUTTON);
        filterCustomRadioButton.setName(FILTER_CUSTOM_RADIOBUTTON);
        filterTermComboBox.setName(FILTER_TERM_COMBOBOX);
        filterOperationComboBox.setName(FILTER_OPERATION_COMBOBOX);
        filterParameterField.setName(FILTER_PARAMETER_FIELD);
        return filterPanel;
    }

    // *************************** Main Panel Frame Events **************************************

    /**
     * Returns the people added by this Panel.
     *
     * @return List of all new people added by this Panel.
     */
    public List<Person> getNewPeople() {
        // The live list is returned, and later changes in the panel show through it.
        return newPeople;
    }

    /**
     * Returns the people deleted by this Panel.
     *
     * @return List of all people that were deleted by this Panel.
     */
    public List<Person> getDeletedPeople() {
        // The live list is returned. It holds people that existed before this panel opened and
        // were removed here.
        return deletedPeople;
    }

    /**
     * Returns map of people that were edited while in the Panel.
     *
     * @return Map of all people that were edited.
     */
    public Map<Person, Person> getEditedPeople() {
        // Keys are the snapshots taken before the first edit, and values are the current, edited
        // people.
        return editedPeople;
    }

    /**
     * Sets the allPeople map with the passed in value and displays all of them.
     *
     * @param allPeople List of all people to display.
     */
    public void setAllPeople(Map<ResourceHandle, Person> allPeople) {
        // The caller's map is kept, not copied. Adding and deleting people puts into and removes
        // from that same map.
        this.allPeople = allPeople;
        setDisplayedPeople(this.allPeople.values());
    }

    /**
     * Sets the map of people flowed.
     *
     * @param peopleFlowedMap Map of people in the book, and their page locations.
     */
    public void setPeopleFlowedMap(Map<ResourceHandle, List<Integer>> peopleFlowedMap) {
        this.peopleFlowedMap = peopleFlowedMap;
    }

    /**
     * Populate displayed people with all people, then autoselect the first available person.
     */
    public void initPanel() {
        // setAllPeople must be called first. The first person is only selected when the list is
        // not empty.
        setDisplayedPeople(allPeople.values());
        if (peopleList.getModel().getSize() > 0) {
            peopleList.setSelectedIndex(0);
        }
    }

    // **************************Listener Events **************************

    /**
     * Dispatches the action commands of the buttons and boxes to the matching handler.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();
        if (cmd.equals(CLEAR_FILTERS_ACTION)) {
            setDisplayedPeople(allPeople.values());
        } else if (cmd.equals(NO_PICTURE_FILTER_ACTION)) {
            applyNoPictureFilter();
        } else if (cmd.equals(DUPLICATE_PEOPLE_FILTER_ACTION)) {
            applyDuplicatePeopleFilter();
        } else if (cmd.equals(FLOWED_MULTIPLE_TIMES_FILTER_ACTION)) {
            applyFlowedMultipleTimesFilter();
        } else if (cmd.equals(CUSTOM_FILTER_ACTION)) {
            applyCustomFilter((String) filterTermComboBox.getSelectedItem(),
                    (String) filterOperationComboBox.getSelectedItem(), filterParameterField.getText());
        } else if (cmd.equals(FILTER_TERM_ACTION)
                && filterCustomRadioButton.isSelected()) {
            applyCustomFilter((String) filterTermComboBox.getSelectedItem(),
                    (String) filterOperationComboBox.getSelectedItem(), filterParameterField.getText());
        } else if (cmd.equals(FILTER_OPERATION_ACTION)
                && filterCustomRadioButton.isSelected()) {
            applyCustomFilter((String) filterTermComboBox.getSelectedItem(),
                    (String) filterOperationComboBox.getSelectedItem(), filterParameterField.getText());
        } else if (cmd.equals(ADD_NEW_PERSON_ACTION)) {
            addNewPerson();
        } else if (cmd.equals(DELETE_PERSON_ACTION)) {
            deletePerson();
        } else if (cmd.equals(CHANGE_PICTURE_ACTION)) {
            changePicture();
        } else if (cmd.equals(UNUSED_FILTER_ACTION)) {
            applyUnusedPeopleFilter();
        }
    }

    /**
     * Sets the selected Person in the panel and changes the other displayed fields to that selected
     * value.
     *
     * @param selectedPerson The new person that will be selected in the window.
     */
    private void setSelectedPerson(Person selectedPerson) {
        this.selectedPerson = selectedPerson;
        updateFields();
    }

    /**
     * Method to add a new person to the list. Creates a new selectable person, adds them to the lists
     * and auto selects them.
     */
    private void addNewPerson() {
        // Create a handle for the new person
        ResourceHandle rsHandle = new ResourceHandle(datastore.getHandle(), UUID.randomUUID());
        Picture picture = dsServices.getDefaultPortrait();
        // New people start with "EDIT" placeholders, no title, the STUDENT role, and the default
        // portrait if one exists (otherwise no picture).
        Person newPerson = new Person(rsHandle, "EDIT", "EDIT", null, "EDIT", "EDIT",
                PersonRole.STUDENT, picture != null ? picture.getHandle() : null);
        newPeople.add(newPerson);
        allPeople.put(newPerson.getHandle(), newPerson);
        // Reset the List, and add the new person.
        filterAllRadioButton.setSelected(true);
        setDisplayedPeople(allPeople.values());
        peopleList.setSelectedValue(newPerson, true);
    }

    /**
     * Method deletes the selected person from the list of people and the data structures.
     */
    private void deletePerson() {
        // Nothing happens unless a person is selected and the user confirms.
        if (selectedPerson != null && JOptionPane.showConfirmDialog(this,
                "Are you sure you want to delete this person?", "Confirm Delete",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // A new person was never stored, so dropping them from newPeople is enough. An edited
            // person loses the edit record and is listed as deleted instead. The live object goes
            // into deletedPeople, not the snapshot.
            if (newPeople.contains(selectedPerson)) {
                newPeople.remove(selectedPerson);
            } else if (editedPeople.containsKey(selectedPerson)) {
                editedPeople.remove(selectedPerson);
                deletedPeople.add(selectedPerson);
            } else {
                deletedPeople.add(selectedPerson);
            }
            allPeople.remove(selectedPerson.getHandle());
            displayedPeople.remove(selectedPerson);
            selectedPerson = null;
            // The row index is read before the list is rebuilt. After the reset to all people,
            // that row holds whoever now sorts into the deleted person's position.
            int selectedIndex = peopleList.getSelectedIndex();
            // Selecting the radio button in code fires no action event, so the full list is shown
            // explicitly on the next line.
            filterAllRadioButton.setSelected(true);
            setDisplayedPeople(allPeople.values());
            peopleList.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Shows the portrait selection dialog, filled with the default portraits and the wizard's
     * pictures, and assigns the chosen portrait to the selected person.
     */
    private void changePicture() {
        if (selectedPerson != null) {
            Wizard wizard = descriptor.getWizard();
            // The wizard property is cast without a check and must hold a list of pictures.
            List<Picture> pictures = (List<Picture>) wizard
                    .getWizardProperty("pictures_property");
            PortraitSelectionDialog
                    dialog = new PortraitSelectionDialog(owner, datastore, dsServices, allPeople,
                    descriptor.getDefaultPortraits(), pictures);
            dialog.setName("PortraitChooserDialog");
            Picture portrait = dialog.displayDialog();
            if (portrait != null) {
                if (!newPeople.contains(selectedPerson) && !editedPeople.containsKey(selectedPerson)) {
                    // The copy is made before the picture handle changes, so the original keeps
                    // the old portrait. New or already edited people are not recorded again.
                    Person original = new Person(selectedPerson);
                    editedPeople.put(original, selectedPerson);
                }
                selectedPerson.setPictureHandle(portrait.getHandle());
                // Passing null reruns the selection handler. It commits any text still pending in
                // the fields, then reloads the fields and portrait from the list's current
                // selection.
                valueChanged(null);
            }
        }
    }

    /**
     * Edit a person's information based upon the changed fields.
     */
    private void editPerson() {
        if (selectedPerson != null) {
            // The snapshot is taken before any setter runs, so it keeps the pre-edit values even
            // when several fields change in one pass. It is only stored if something actually
            // changed.
            Person original = new Person(selectedPerson);
            boolean editConfirmed = false;
            if (!selectedPerson.getFirstName().equals(firstNameField.getText())) {
                selectedPerson.setFirstName(firstNameField.getText());
                editConfirmed = true;
            }
            if (!selectedPerson.getLastName().equals(lastNameField.getText())) {
                selectedPerson.setLastName(lastNameField.getText());
                editConfirmed = true;
            }
            if (!selectedPerson.getGrade().equals(gradeField.getText())) {
                selectedPerson.setGrade(gradeField.getText());
                editConfirmed = true;
            }
            // A null title always counts as a change, so the first pass over a person with no
            // title stores the field text (possibly empty) and records them as edited.
            if (selectedPerson.getTitle() == null || !selectedPerson.getTitle()
                    .equals(titleField.getText())) {
                selectedPerson.setTitle(titleField.getText());
                editConfirmed = true;
            }
            if (!selectedPerson.getHomeroom().equals(teacherField.getText())) {
                selectedPerson.setHomeroom(teacherField.getText());
                editConfirmed = true;
            }
            // Roles are enum constants, so comparing them by identity is enough.
            if (selectedPerson.getRole() != (PersonRole) personTypeBox.getSelectedItem()) {
                selectedPerson.setRole((PersonRole) personTypeBox.getSelectedItem());
                editConfirmed = true;
            }
            // Only remember the original of people that are neither new nor already edited
            if (editConfirmed && !editedPeople.containsKey(selectedPerson) && !newPeople.contains(selectedPerson)) {
                // New people are skipped because their whole state is new. A person already in the
                // map keeps its first snapshot, so the key always holds the values from before any
                // edit in this panel.
                editedPeople.put(original, selectedPerson);
            }
        }
    }

    /**
     * Called by the DocumentEvents on the filter field; ignored.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
    }

    /**
     * Reapplies the filter when text is added to the filter field.
     * @param event The document insertion.
     */
    @Override
    public void insertUpdate(DocumentEvent event) {
        applyFilter();
    }

    /**
     * Reapplies the filter when text is removed from the filter field.
     *
     * @param event The document removal.
     */
    @Override
    public void removeUpdate(DocumentEvent event) {
        applyFilter();
    }

    /**
     * Saves the field edits to the previously selected person, then selects the person chosen in the
     * list.
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Field edits are saved to the previously selected person before the new selection loads,
        // because the text fields still hold that person's values. Reversing these two steps would
        // overwrite the fields with the new person's data and lose the pending edits. This also
        // runs whenever the list model is replaced, since replacing the model clears the
        // selection; the fields then empty and selectedPerson becomes null until something is
        // reselected.
        editPerson();
        // Update our list
        setSelectedPerson((Person) peopleList.getSelectedValue());
    }

    /**
     * Highlights the text in the text fields during focus.
     */
    @Override
    public void focusGained(FocusEvent event) {
        // Pointing the list back at the person being edited keeps the list and the fields in step.
        // Any real change of selection goes through valueChanged, which saves edits first.
        peopleList.setSelectedValue(selectedPerson, true);
        if (event.getSource().equals(firstNameField)) {
            firstNameField.selectAll();
        } else if (event.getSource().equals(lastNameField)) {
            lastNameField.selectAll();
        } else if (event.getSource().equals(titleField)) {
            titleField.selectAll();
        } else if (event.getSource().equals(gradeField)) {
            gradeField.selectAll();
        } else if (event.getSource().equals(teacherField)) {
            teacherField.selectAll();
        }
    }

    /**
     * Ensures that the text fields are populated with some data if they are left empty and focus is
     * lost. We only do this for those text fields.
     */
    @Override
    public void focusLost(FocusEvent event) {
        if (event.getSource().equals(firstNameField)) {
            // Blank first name, last name, grade and teacher fields are replaced with the "EDIT"
            // placeholder, so editPerson never stores them as empty. Title is left alone and may
            // stay empty.
            if (firstNameField.getText().trim().equals("")) {
                firstNameField.setText("EDIT");
            }
        } else if (event.getSource().equals(lastNameField)) {
            if (lastNameField.getText().trim().equals("")) {
                lastNameField.setText("EDIT");
            }
        } else if (event.getSource().equals(gradeField)) {
            if (gradeField.getText().trim().equals("")) {
                gradeField.setText("EDIT");
            }
        } else if (event.getSource().equals(teacherField)) {
            if (teacherField.getText().trim().equals("")) {
                teacherField.setText("EDIT");
            }
        }
    }

    /**
     * Applies the custom filter with the text of the filter field. If the field is blank, all people
     * are shown.
     */
    private void applyFilter() {
        // check to see if we need to reset the displayed people
        // to the person selected from the text
        String filterText = filterParameterField.getText().trim();
        // Text is trimmed before the check, so whitespace alone counts as blank and shows
        // everyone. Any other text switches to the custom filter, and because setSelected fires no
        // action event, the filter is applied directly.
        if (filterText.equals("")) {
            filterAllRadioButton.setSelected(true);
            setDisplayedPeople(allPeople.values());
        } else {
            filterCustomRadioButton.setSelected(true);
            applyCustomFilter((String) filterTermComboBox.getSelectedItem(),
                    (String) filterOperationComboBox.getSelectedItem(), filterText);
        }
    }

    /**
     * Allows user to search for people with no portrait assigned to them.
     */
    private void applyNoPictureFilter() {
        filtered.clear();
        Collection<ResourceHandle> handles = descriptor.getDefaultPortraits().keySet();
        for (Person person : allPeople.values()) {
            ResourceHandle portrait = person.getPictureHandle();
            // A person counts as having no picture when the handle is null or points to one of the
            // default portraits.
            if (portrait == null || handles.contains(portrait)) {
                filtered.add(person);
            }
        }
        Collections.sort(filtered, personComparator);
        setDisplayedPeople(filtered);
    }

    /**
     * Applies the rule that a person must have the same last name and first name to be considered a
     * duplicate.
     */
    private void applyDuplicatePeopleFilter() {
        filtered.clear();
        for (Person first : allPeople.values()) {
            // Every pair is compared, and the reference check keeps a person from matching itself.
            // The contains check lists each duplicate once. Both names must match exactly: two
            // "Smith, Jo" entries are both shown, but "smith" and "Smith" are not treated as
            // duplicates.
            for (Person second : allPeople.values()) {
                if (first != second && first.getLastName().equals(second.getLastName())
                        && first.getFirstName().equals(second.getFirstName()) && !filtered.contains(
                        first)) {
                    filtered.add(first);
                }
            }
        }
        Collections.sort(filtered, personComparator);
        setDisplayedPeople(filtered);
    }

    /**
     * Maps people to their Page locations. Shows only those people with multiple page locations.
     */
    private void applyFlowedMultipleTimesFilter() {
        filtered.clear();
        for (ResourceHandle handle : peopleFlowedMap.keySet()) {
            // Only handles with more than one page are kept; for example, pages [4, 9] qualify and
            // [4] does not.
            Person person = allPeople.get(handle);
            if (person != null && peopleFlowedMap.get(handle).size() > 1) {
                filtered.add(person);
            }
        }
        Collections.sort(filtered, personComparator);
        setDisplayedPeople(filtered);
    }

    /**
     * Method finds only those people that have not been associated with a page.
     */
    private void applyUnusedPeopleFilter() {
        filtered.clear();
        for (Person person : allPeople.values()) {
            // Only absence from the flowed map counts as unused. A person mapped to an empty page
            // list is treated as used.
            if (!peopleFlowedMap.containsKey(person.getHandle())) {
                filtered.add(person);
            }
        }
        Collections.sort(filtered, personComparator);
        setDisplayedPeople(filtered);
    }

    /**
     * Lets the user use their own combination of parameters to filter what is and is not selectable
     * from the lists.
     *
     * @param term Filter term to search by (Last Name, First Name, Etc...)
     * @param op Operation to apply to that term (starts with, ends with, or contains).
     * @param param Actual text for matching.
     */
    private void applyCustomFilter(String term, String op, String param) {
        filtered.clear();
        // An empty parameter yields an empty list, not everyone. Only applyFilter treats blank
        // text as "show all". Matching is case-sensitive, so "smi" does not match "Smith".
        if (param.length() > 0) {
            if (term.equals(FILTER_LAST_NAME_TERM)) {
                for (Person person : allPeople.values()) {
                    if (op.equals(FILTER_CONTAINS_OPERATION)) {
                        if (person.getLastName().indexOf(param) != -1) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_STARTS_WITH_OPERATION)) {
                        if (person.getLastName().startsWith(param)) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_ENDS_WITH_OPERATION)
                            && person.getLastName().endsWith(param)) {
                        filtered.add(person);
                    }
                }
            } else if (term.equals(FILTER_FIRST_NAME_TERM)) {
                for (Person person : allPeople.values()) {
                    if (op.equals(FILTER_CONTAINS_OPERATION)) {
                        if (person.getFirstName().indexOf(param) != -1) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_STARTS_WITH_OPERATION)) {
                        if (person.getFirstName().startsWith(param)) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_ENDS_WITH_OPERATION)
                            && person.getFirstName().endsWith(param)) {
                        filtered.add(person);
                    }
                }
            } else if (term.equals(FILTER_TITLE_TERM)) {
                for (Person person : allPeople.values()) {
                    // People without a title never match any operation on this term.
                    String title = person.getTitle();
                    if (title != null && (op.equals(FILTER_CONTAINS_OPERATION) && person.getTitle().indexOf(param)
                            != -1)) {
                        filtered.add(person);
                    } else if (title != null && op.equals(FILTER_STARTS_WITH_OPERATION) && person.getTitle()
                            .startsWith(param)) {
                        filtered.add(person);
                    } else if (title != null && op.equals(FILTER_ENDS_WITH_OPERATION) && person.getTitle()
                            .endsWith(param)) {
                        filtered.add(person);
                    }
                }
            } else if (term.equals(FILTER_GRADE_TERM)) {
                for (Person person : allPeople.values()) {
                    if (op.equals(FILTER_CONTAINS_OPERATION)) {
                        if (person.getGrade().indexOf(param) != -1) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_STARTS_WITH_OPERATION)) {
                        if (person.getGrade().startsWith(param)) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_ENDS_WITH_OPERATION)
                            && person.getGrade().endsWith(param)) {
                        filtered.add(person);
                    }
                }
            } else if (term.equals(FILTER_TEACHER_TERM)) {
                for (Person person : allPeople.values()) {
                    if (op.equals(FILTER_CONTAINS_OPERATION)) {
                        if (person.getHomeroom().indexOf(param) != -1) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_STARTS_WITH_OPERATION)) {
                        if (person.getHomeroom().startsWith(param)) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_ENDS_WITH_OPERATION)
                            && person.getHomeroom().endsWith(param)) {
                        filtered.add(person);
                    }
                }
            } else if (term.equals(FILTER_ROLE_TERM)) {
                // Roles match on the enum constant name, so "STU" with Starts With matches STUDENT
                // while "stu" matches nothing.
                for (Person person : allPeople.values()) {
                    if (op.equals(FILTER_CONTAINS_OPERATION)) {
                        if (person.getRole().name().indexOf(param) != -1) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_STARTS_WITH_OPERATION)) {
                        if (person.getRole().name().startsWith(param)) {
                            filtered.add(person);
                        }
                    } else if (op.equals(FILTER_ENDS_WITH_OPERATION) && person.getRole().name().endsWith(param)) {
                        filtered.add(person);
                    }
                }
            }
        }
        Collections.sort(filtered, personComparator);
        setDisplayedPeople(filtered);
    }

    /**
     * Places the incoming people into the displayed list, sorted with the person comparator.
     *
     * @param peopleToDisplay List of people to display on the created lists.
     */
    private void setDisplayedPeople(Collection<Person> peopleToDisplay) {
        // The displayed list is cleared before it is refilled, so displayedPeople itself must
        // never be passed in. The vector becomes the list's data, and the new model clears the
        // selection, which fires valueChanged and saves any pending edits.
        displayedPeople.clear();
        displayedPeople.addAll(peopleToDisplay);
        Collections.sort(displayedPeople, personComparator);
        peopleList.setListData(displayedPeople);
    }

    /**
     * Updates fields with the current values of the selectedPerson variable.
     */
    private void updateFields() {
        if (selectedPerson != null) {
            firstNameField.setText(selectedPerson.getFirstName());
            lastNameField.setText(selectedPerson.getLastName());
            titleField.setText(selectedPerson.getTitle());
            gradeField.setText(selectedPerson.getGrade());
            teacherField.setText(selectedPerson.getHomeroom());
            personTypeBox.setSelectedItem(selectedPerson.getRole());
            // This requires setPeopleFlowedMap to have been called before anything is selected.
            // Pages are joined with ", ", for example [3, 12] shows as "3, 12". A person with no
            // entry shows "Not Flowed".
            List<Integer> pageNums = peopleFlowedMap.get(selectedPerson.getHandle());
            String pageNumText = new String();
            if (pageNums != null) {
                int size = pageNums.size();
                for (int i = 0; i < size; i++) {
                    if (i > 0) {
                        pageNumText += ", ";
                    }
                    pageNumText += pageNums.get(i);
                }
            } else {
                pageNumText = PERSON_NOT_FLOWED;
            }
            flowedCountField.setText(pageNumText);
            portraitLabel.setPortraitHandle(selectedPerson.getPictureHandle());
            // Changing pictures is allowed only for a selected person on an editable panel.
            changePictureButton.setEnabled(!readOnly);
        } else {
            firstNameField.setText("");
            lastNameField.setText("");
            titleField.setText("");
            gradeField.setText("");
            teacherField.setText("");
            // With nothing selected, the fields are blanked and the role shows STUDENT. editPerson
            // ignores them while selectedPerson is null.
            personTypeBox.setSelectedItem(PersonRole.STUDENT);
            flowedCountField.setText("");
            portraitLabel.setPortraitHandle(null);
            changePictureButton.setEnabled(false);
        }
    }

    /**
     * Private class to allow accurate rendering of person's names in the list.
     */
    private class PersonRenderer extends JLabel implements ListCellRenderer {
        public PersonRenderer() {
            // A JLabel does not paint its background unless it is opaque, so without this the
            // selection colours would not show.
            setOpaque(true);
            setBorder(new EmptyBorder(1, 1, 1, 1));
        }

        /**
         * The same label instance is returned for every cell, so colours and text are reset on
         * each call.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            if (value instanceof Person) {
                // People render as "Last, First", for example "Smith, Jo".
                setText(((Person) value).getLastName() + ", " + ((Person) value).getFirstName());
            } else {
                // Other values use their string form. A null value gets a single space so the row
                // keeps its normal height.
                setText(value != null ? value.toString() : " ");
            }
            return this;
        }
    }

}

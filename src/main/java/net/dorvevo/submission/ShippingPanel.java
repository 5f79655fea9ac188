/*
 * Collects where the books are shipped, as one page of a wizard form. The choice is either the
 * school, confirmed in one bordered group of name and address fields, or another destination,
 * entered in a second group that has its own studio or residence choice. The panel listens to its
 * form base for SHIP_TO_SCHOOL property changes and turns each one into visibility and
 * required-field updates for the two groups. The public getters work out the address type from the
 * current form values and read the matching group. The setters select the option first and then
 * fill the text fields on the Swing event thread.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.AddressType;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * As its own PropertyChangeListener, the panel reacts only to the SHIP_TO_SCHOOL property, which
 * the constructor registers.
 */
public class ShippingPanel extends FormPanel implements PropertyChangeListener {

    /**
     * Constants
     */
    public static final String SHIP_TO_SCHOOL = ShippingPanel.class.getName() + ".shipToSchool";
    /**
     * Each key is the fully qualified class name plus a suffix. The text-field keys are also set
     * as the component names, and SHIP_TO_SCHOOL and ADDRESS_TYPE name the two button groups.
     */
    public static final String SCHOOL_NAME = ShippingPanel.class.getName() + ".schoolName";
    public static final String SCHOOL_ADDRESS = ShippingPanel.class.getName() + ".schoolAddress";
    public static final String SCHOOL_CITY = ShippingPanel.class.getName() + ".schoolCity";
    public static final String SCHOOL_STATE = ShippingPanel.class.getName() + ".schoolState";
    public static final String SCHOOL_ZIP = ShippingPanel.class.getName() + ".schoolZip";
    public static final String ADDRESS_TYPE = ShippingPanel.class.getName() + ".addressType";
    public static final String OTHER_DESTINATION = ShippingPanel.class.getName() + ".otherDestination";
    public static final String OTHER_NAME = ShippingPanel.class.getName() + ".otherName";
    public static final String OTHER_ADDRESS = ShippingPanel.class.getName() + ".otherAddress";
    public static final String OTHER_CITY = ShippingPanel.class.getName() + ".otherCity";
    public static final String OTHER_STATE = ShippingPanel.class.getName() + ".otherState";
    public static final String OTHER_ZIP = ShippingPanel.class.getName() + ".otherZip";

    /**
     * Instance Fields
     */
    private JLabel descriptionLabel;
    private JRadioButton shipToSchoolButton;
    private JRadioButton shipToOtherAddressButton;
    private JPanel schoolShippingPanel;
    private JLabel schoolNameLabel;
    private JTextField schoolNameField;
    private JLabel schoolStreetLabel;
    private JTextField schoolStreetField;
    private JLabel schoolCityLabel;
    private JTextField schoolCityField;
    private JLabel schoolStateLabel;
    private JTextField schoolStateField;
    private JLabel schoolZipLabel;
    private JTextField schoolZipField;
    private JPanel otherShippingPanel;
    private JLabel destinationLabel;
    private JRadioButton studioDestinationButton;
    private JRadioButton residenceDestinationButton;
    private JLabel otherNameLabel;
    private JTextField otherNameField;
    private JLabel otherStreetLabel;
    private JTextField otherStreetField;
    private JLabel otherCityLabel;
    private JTextField otherCityField;
    private JLabel otherStateLabel;
    private JTextField otherStateField;
    private JLabel otherZipLabel;
    private JTextField otherZipField;
    private NamedButtonGroup shipToGroup;

    /**
     * Public Constructor
     */
    public ShippingPanel(DorveVoResources resources, Brand brand) {
        super(resources, "Enter Shipping Address");
        // Only SHIP_TO_SCHOOL changes reach propertyChange. Changes to ADDRESS_TYPE or to the text
        // fields never toggle the groups.
        super.addPropertyChangeListener(SHIP_TO_SCHOOL, this);

        descriptionLabel = new JLabel("");
        descriptionLabel.setVisible(false);

        shipToSchoolButton = new JRadioButton("Ship Books To The School");
        // The "value" client property records what choosing this button means: TRUE here and FALSE
        // on the other button. getAddressType and propertyChange both read SHIP_TO_SCHOOL as a
        // Boolean.
        shipToSchoolButton.putClientProperty("value", Boolean.TRUE);

        // The wording matches the studio choice, which is shown only for DORVEVO. Other brands see
        // residence wording because residence is their only destination.
        shipToOtherAddressButton = new JRadioButton(Brand.DORVEVO.equals(brand) ?
                "Ship Books To Another Address" : "Ship Books To A Residence");
        shipToOtherAddressButton.putClientProperty("value", Boolean.FALSE);

        shipToGroup = new NamedButtonGroup(SHIP_TO_SCHOOL);
        shipToGroup.add(shipToSchoolButton);
        shipToGroup.add(shipToOtherAddressButton);
        registerButtonGroup(shipToGroup, true);

        // Both groups start hidden, so only the two radio buttons show until an option is chosen
        // or setAddress selects one.
        schoolShippingPanel = createSchoolShippingPanel();
        schoolShippingPanel.setVisible(false);
        otherShippingPanel = createOtherShippingPanel(brand);
        otherShippingPanel.setVisible(false);

        MigLayout optionsLayout = new MigLayout();
        // hideMode(3) makes a hidden group take no cell and no gap, so the options close up
        // instead of leaving blank space. The 16 px side gaps indent each group under its button.
        optionsLayout.setLayoutConstraints(new LC().fillX().insetsAll("0").hideMode(3));
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(optionsLayout);
        optionsPanel.add(shipToSchoolButton, new CC().wrap());
        optionsPanel.add(schoolShippingPanel, new CC().gapLeft("16").gapRight("16").wrap());
        optionsPanel.add(shipToOtherAddressButton, new CC().wrap());
        optionsPanel.add(otherShippingPanel, new CC().gapLeft("16").gapRight("16").wrap());

        MigLayout centralLayout = new MigLayout();
        // A single filling column lets the description and the options stretch across the page
        // width.
        centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
        centralLayout.setColumnConstraints(new AC().fill());

        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(centralLayout);
        centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
        centralPanel.add(optionsPanel);
        setCentralComponent(centralPanel);
    }

    /**
     * Override from PropertyChangeListener
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // A null new value is treated as false, which shows the other-address group and makes its
        // fields required.
        Boolean newValue = (Boolean) event.getNewValue();
        handleShipToSchoolUpdate(newValue != null && newValue);
    }

    /**
     * Works out the type from the form. SHIP_TO_SCHOOL TRUE gives SCHOOL. FALSE gives whatever
     * ADDRESS_TYPE holds, which may be null. A null ship-to value gives null. For example, the
     * other-address option with Residence selected gives RESIDENCE.
     */
    private AddressType getAddressType() {
        AddressType type = null;
        Boolean shipToSchool = (Boolean) getFieldValue(SHIP_TO_SCHOOL);
        if (shipToSchool != null && shipToSchool) {
            type = AddressType.SCHOOL;
        } else if (shipToSchool != null && !shipToSchool) {
            type = (AddressType) getFieldValue(ADDRESS_TYPE);
        }
        return type;
    }

    /**
     * Selects the ship-to option and, for studio or residence, the matching destination button. It
     * also applies visibility and required flags directly. Null or any other type changes nothing.
     */
    private void setAddressType(AddressType type) {
        if (AddressType.SCHOOL.equals(type)) {
            shipToSchoolButton.setSelected(true);
            handleShipToSchoolUpdate(true);
        } else if (AddressType.STUDIO.equals(type) || AddressType.RESIDENCE.equals(type)) {
            shipToOtherAddressButton.setSelected(true);
            (AddressType.STUDIO.equals(type) ? studioDestinationButton : residenceDestinationButton).setSelected(true);
            handleShipToSchoolUpdate(false);
        }
    }

    /**
     * Returns null when no type can be worked out or when the chosen group's name field has no
     * value. The contact carries only the name.
     */
    public Contact getContact() {
        Contact contact = null;

        AddressType type = getAddressType();
        if (AddressType.SCHOOL.equals(type)) {
            contact = getSchoolContact();
        } else if (AddressType.STUDIO.equals(type) || AddressType.RESIDENCE.equals(type)) {
            contact = getOtherContact();
        }

        return contact;
    }

    /**
     * Writes the contact name into the group that matches the type already chosen in the form, so
     * the ship-to option must be selected first, as setAddress does. When there is no type, the
     * call does nothing.
     */
    public void setContact(Contact contact) {
        AddressType type = getAddressType();
        if (AddressType.SCHOOL.equals(type)) {
            setSchoolContact(contact);
        } else if (AddressType.STUDIO.equals(type) || AddressType.RESIDENCE.equals(type)) {
            setOtherContact(contact);
        }
    }

    /**
     * Returns null unless a type is worked out and every address field of the chosen group has a
     * value.
     */
    public Address getAddress() {
        Address address = null;

        AddressType type = getAddressType();
        if (AddressType.SCHOOL.equals(type)) {
            address = getSchoolAddress();
        } else if (AddressType.STUDIO.equals(type) || AddressType.RESIDENCE.equals(type)) {
            address = getOtherAddress();
        }

        return address;
    }

    /**
     * A null address gives a null type, so no option is selected and no field is written, and
     * earlier entries stay as they are. Otherwise the option is selected now and the text is
     * filled later on the event thread.
     */
    public void setAddress(Address address) {
        AddressType type = address != null ? address.getAddressType() : null;
        setAddressType(type);
        if (AddressType.SCHOOL.equals(type)) {
            setSchoolAddress(address);
        } else if (AddressType.STUDIO.equals(type) || AddressType.RESIDENCE.equals(type)) {
            setOtherAddress(address);
        }
    }

    /**
     * Private Methods
     */
    private JPanel createSchoolShippingPanel() {
        // Builds the school group. Each field is registered with false, and
        // handleShipToSchoolUpdate later sets whether it is required.
        schoolNameLabel = new JLabel("Name");
        // The column counts (40 for name and street, 20 for city, 10 for state and zip) only set
        // preferred widths and do not limit how much can be typed.
        schoolNameField = new JTextField(40);
        schoolNameField.setName(SCHOOL_NAME);
        registerTextField(schoolNameField, schoolNameLabel, null, false);

        schoolStreetLabel = new JLabel("Address");
        schoolStreetField = new JTextField(40);
        schoolStreetField.setName(SCHOOL_ADDRESS);
        registerTextField(schoolStreetField, schoolStreetLabel, null, false);

        schoolCityLabel = new JLabel("City");
        schoolCityField = new JTextField(20);
        schoolCityField.setName(SCHOOL_CITY);
        registerTextField(schoolCityField, schoolCityLabel, null, false);

        schoolStateLabel = new JLabel("State");
        schoolStateField = new JTextField(10);
        schoolStateField.setName(SCHOOL_STATE);
        registerTextField(schoolStateField, schoolStateLabel, null, false);

        schoolZipLabel = new JLabel("Zip");
        schoolZipField = new JTextField(10);
        schoolZipField.setName(SCHOOL_ZIP);
        registerTextField(schoolZipField, schoolZipLabel, null, false);

        MigLayout schoolOptionsLayout = new MigLayout();
        schoolOptionsLayout.setLayoutConstraints(new LC().fill().insetsAll("4"));
        // Column 0 holds the labels and does not grow. Column 1 holds the fields and takes all
        // extra width.
        schoolOptionsLayout.setColumnConstraints(new AC().grow(0f, 0).grow(1f, 1));
        JPanel schoolOptionsPanel = new JPanel();
        schoolOptionsPanel.setLayout(schoolOptionsLayout);
        schoolOptionsPanel.setBorder(BorderFactory.createTitledBorder("Confirm Shipping Information"));
        // Each label sits in column 0 and its field ends the row. The zip field comes last, so it
        // needs no wrap.
        schoolOptionsPanel.add(schoolNameLabel);
        schoolOptionsPanel.add(schoolNameField, new CC().wrap());
        schoolOptionsPanel.add(schoolStreetLabel);
        schoolOptionsPanel.add(schoolStreetField, new CC().wrap());
        schoolOptionsPanel.add(schoolCityLabel);
        schoolOptionsPanel.add(schoolCityField, new CC().wrap());
        schoolOptionsPanel.add(schoolStateLabel);
        schoolOptionsPanel.add(schoolStateField, new CC().wrap());
        schoolOptionsPanel.add(schoolZipLabel);
        schoolOptionsPanel.add(schoolZipField);
        return schoolOptionsPanel;
    }

    /**
     * Builds the other-destination group, with the destination choice on the first row above the
     * same five fields as the school group.
     */
    private JPanel createOtherShippingPanel(Brand brand) {
        destinationLabel = new JLabel("Shipping To");
        // The studio/residence choice is shown only for DORVEVO. Other brands never see it.
        destinationLabel.setVisible(Brand.DORVEVO.equals(brand));
        studioDestinationButton = new JRadioButton("Studio");
        studioDestinationButton.putClientProperty("value", AddressType.STUDIO);
        studioDestinationButton.setVisible(Brand.DORVEVO.equals(brand));
        residenceDestinationButton = new JRadioButton("Residence");
        residenceDestinationButton.putClientProperty("value", AddressType.RESIDENCE);
        residenceDestinationButton.setVisible(Brand.DORVEVO.equals(brand));
        // STAGES has no visible choice, so residence is preselected to give ADDRESS_TYPE a value,
        // which is required when not shipping to the school. Other non-DORVEVO brands start with
        // neither button selected.
        residenceDestinationButton.setSelected(Brand.STAGES.equals(brand));
        // The destination group is keyed ADDRESS_TYPE. Each button's "value" is the AddressType
        // that getAddressType and getOtherAddress read back.
        NamedButtonGroup destinationGroup = new NamedButtonGroup(ADDRESS_TYPE);
        destinationGroup.add(studioDestinationButton);
        destinationGroup.add(residenceDestinationButton);
        registerButtonGroup(destinationGroup, false);

        otherNameLabel = new JLabel("Name");
        otherNameField = new JTextField(40);
        otherNameField.setName(OTHER_NAME);
        registerTextField(otherNameField, otherNameLabel, null, false);

        otherStreetLabel = new JLabel("Address");
        otherStreetField = new JTextField(40);
        otherStreetField.setName(OTHER_ADDRESS);
        registerTextField(otherStreetField, otherStreetLabel, null, false);

        otherCityLabel = new JLabel("City");
        otherCityField = new JTextField(20);
        otherCityField.setName(OTHER_CITY);
        registerTextField(otherCityField, otherCityLabel, null, false);

        otherStateLabel = new JLabel("State");
        otherStateField = new JTextField(10);
        otherStateField.setName(OTHER_STATE);
        registerTextField(otherStateField, otherStateLabel, null, false);

        otherZipLabel = new JLabel("Zip");
        otherZipField = new JTextField(10);
        otherZipField.setName(OTHER_ZIP);
        registerTextField(otherZipField, otherZipLabel, null, false);

        MigLayout otherOptionsLayout = new MigLayout();
        // hideMode(3) here lets the destination row, hidden for brands other than DORVEVO, take no
        // space, so the name row comes first.
        otherOptionsLayout.setLayoutConstraints(new LC().fill().insetsAll("4").hideMode(3));
        otherOptionsLayout.setColumnConstraints(new AC().grow(0f, 0).grow(1f, 1));
        JPanel otherOptionsPanel = new JPanel();
        otherOptionsPanel.setLayout(otherOptionsLayout);
        otherOptionsPanel.setBorder(BorderFactory.createTitledBorder("Enter Shipping Information"));
        otherOptionsPanel.add(destinationLabel);
        // split places both destination buttons side by side in the single cell of the field
        // column.
        otherOptionsPanel.add(studioDestinationButton, new CC().split());
        otherOptionsPanel.add(residenceDestinationButton, new CC().wrap());
        otherOptionsPanel.add(otherNameLabel);
        otherOptionsPanel.add(otherNameField, new CC().wrap());
        otherOptionsPanel.add(otherStreetLabel);
        otherOptionsPanel.add(otherStreetField, new CC().wrap());
        otherOptionsPanel.add(otherCityLabel);
        otherOptionsPanel.add(otherCityField, new CC().wrap());
        otherOptionsPanel.add(otherStateLabel);
        otherOptionsPanel.add(otherStateField, new CC().wrap());
        otherOptionsPanel.add(otherZipLabel);
        otherOptionsPanel.add(otherZipField);
        return otherOptionsPanel;
    }

    /**
     * Keeps the two groups exclusive. With true, the school group shows and its five fields are
     * required, while the other group hides and its six keys, ADDRESS_TYPE included, are not
     * required. False gives the reverse. The work is queued to the event thread, so a caller may
     * not see the change at once.
     */
    private void handleShipToSchoolUpdate(final boolean shipToSchool) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                schoolShippingPanel.setVisible(shipToSchool);
                setFieldRequired(SCHOOL_NAME, shipToSchool);
                setFieldRequired(SCHOOL_ADDRESS, shipToSchool);
                setFieldRequired(SCHOOL_CITY, shipToSchool);
                setFieldRequired(SCHOOL_STATE, shipToSchool);
                setFieldRequired(SCHOOL_ZIP, shipToSchool);

                otherShippingPanel.setVisible(!shipToSchool);
                setFieldRequired(ADDRESS_TYPE, !shipToSchool);
                setFieldRequired(OTHER_NAME, !shipToSchool);
                setFieldRequired(OTHER_ADDRESS, !shipToSchool);
                setFieldRequired(OTHER_CITY, !shipToSchool);
                setFieldRequired(OTHER_STATE, !shipToSchool);
                setFieldRequired(OTHER_ZIP, !shipToSchool);
            }
        });
    }

    /**
     * Returns null when the school name has no value. Otherwise it builds a Contact with the name
     * as the second argument and the other four arguments null.
     */
    private Contact getSchoolContact() {
        Contact contact = null;

        String name = (String) getFieldValue(SCHOOL_NAME);
        if (name != null) {
            contact = new Contact(null, name, null, null, null);
        }

        return contact;
    }

    /**
     * A null contact clears the name field. The text is set later on the event thread.
     */
    private void setSchoolContact(final Contact contact) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                schoolNameField.setText(contact != null ? contact.getName() : null);
            }
        });
    }

    /**
     * All four fields must have values or the result is null. The type is always SCHOOL because
     * this group has no destination choice.
     */
    private Address getSchoolAddress() {
        Address address = null;

        String street = (String) getFieldValue(SCHOOL_ADDRESS);
        String city = (String) getFieldValue(SCHOOL_CITY);
        String state = (String) getFieldValue(SCHOOL_STATE);
        String zip = (String) getFieldValue(SCHOOL_ZIP);
        if (street != null && city != null && state != null && zip != null) {
            address = new Address(AddressType.SCHOOL, street, city, state, zip);
        }

        return address;
    }

    /**
     * A null address clears all four fields. The address's own type is not checked here.
     */
    private void setSchoolAddress(final Address address) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                schoolStreetField.setText(address != null ? address.getAddress() : null);
                schoolCityField.setText(address != null ? address.getCity() : null);
                schoolStateField.setText(address != null ? address.getState() : null);
                schoolZipField.setText(address != null ? address.getZip() : null);
            }
        });
    }

    /**
     * Follows the same rule as getSchoolContact, but reads the other group's name field.
     */
    private Contact getOtherContact() {
        Contact contact = null;

        String name = (String) getFieldValue(OTHER_NAME);
        if (name != null) {
            contact = new Contact(null, name, null, null, null);
        }

        return contact;
    }

    /**
     * Works like setSchoolContact, but targets the other group's name field.
     */
    private void setOtherContact(final Contact contact) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                otherNameField.setText(contact != null ? contact.getName() : null);
            }
        });
    }

    /**
     * Unlike the school group, the type comes from the destination choice, so an unselected
     * destination alone makes the result null even when all the text is filled. For example,
     * Studio plus a street, city, state and zip gives a STUDIO address.
     */
    private Address getOtherAddress() {
        Address address = null;

        AddressType type = (AddressType) getFieldValue(ADDRESS_TYPE);
        String street = (String) getFieldValue(OTHER_ADDRESS);
        String city = (String) getFieldValue(OTHER_CITY);
        String state = (String) getFieldValue(OTHER_STATE);
        String zip = (String) getFieldValue(OTHER_ZIP);
        if (type != null && street != null && city != null && state != null && zip != null) {
            address = new Address(type, street, city, state, zip);
        }

        return address;
    }

    /**
     * Fills the four text fields of the other group, or clears them for a null address.
     * setAddressType selects the destination buttons separately.
     */
    private void setOtherAddress(final Address address) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                otherStreetField.setText(address != null ? address.getAddress() : null);
                otherCityField.setText(address != null ? address.getCity() : null);
                otherStateField.setText(address != null ? address.getState() : null);
                otherZipField.setText(address != null ? address.getZip() : null);
            }
        });
    }
}

/*
 * Builds a wizard form with two titled groups of name, work phone, cell phone and email fields,
 * and converts between those fields and Contact objects. Each field is named with one of the
 * public key constants, and getFieldValue reads the field's converted value back by that same key.
 * The email fields carry an EmailConverter, so their values are read as InternetAddress. The
 * setters fill or clear one group from a Contact, and the getters assemble a Contact from the
 * group's values.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.EmailConverter;

import javax.mail.internet.InternetAddress;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Form panel for entering up to two contact persons.
 */
public class ContactsPanel extends FormPanel {

    /**
     * Each key is the class name plus a suffix. It is set as one text field's name and passed to
     * getFieldValue to read that field, so both uses must keep the same constant.
     */
    public static final String FIRST_CONTACT_NAME = ContactsPanel.class.getName() + ".firstContactName";

    public static final String FIRST_CONTACT_WORK = ContactsPanel.class.getName() + ".firstContactWork";

    public static final String FIRST_CONTACT_CELL = ContactsPanel.class.getName() + ".firstContactCell";
    
    public static final String FIRST_CONTACT_EMAIL = ContactsPanel.class.getName() + ".firstContactEmail";

    public static final String SECOND_CONTACT_NAME = ContactsPanel.class.getName() + ".secondContactName";

    public static final String SECOND_CONTACT_WORK = ContactsPanel.class.getName() + ".secondContactWork";

    public static final String SECOND_CONTACT_CELL = ContactsPanel.class.getName() + ".secondContactCell";

    public static final String SECOND_CONTACT_EMAIL = ContactsPanel.class.getName() + ".secondContactEmail";

    private JLabel descriptionLabel;

    private JPanel firstContactOptionsPanel;

    private JLabel firstContactNameLabel;

    private JTextField firstContactNameField;

    private JLabel firstContactWorkLabel;

    private JTextField firstContactWorkField;

    private JLabel firstContactCellLabel;

    private JTextField firstContactCellField;

    private JLabel firstContactEmailLabel;

    private JTextField firstContactEmailField;

    private JPanel secondContactOptionsPanel;

    private JLabel secondContactNameLabel;

    private JTextField secondContactNameField;

    private JLabel secondContactWorkLabel;

    private JTextField secondContactWorkField;

    private JLabel secondContactCellLabel;

    private JTextField secondContactCellField;

    private JLabel secondContactEmailLabel;

    private JTextField secondContactEmailField;

    /**
     * Both group helpers assign the label and field members that the setters and getters use, so
     * they run here before the panel is shown.
     */
    public ContactsPanel(final DorveVoResources resources) {
        super(resources, "Enter Contact Information");
        
        // CREATE DESCRIPTION LABEL
        descriptionLabel = new JLabel("Enter at least one person that can be contacted if "
                + "there are questions about your yearbook.");

        // LAY OUT COMPONENTS IN CENTRAL PANEL
        MigLayout centralLayout = new MigLayout();
        // The panel fills the width, with insets of 8 at top and bottom and 16 at left and right,
        // given in MigLayout's top, left, bottom, right order.
        centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16"));
        centralLayout.setColumnConstraints(new AC().fill());
	
        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(centralLayout);
        centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
        centralPanel.add(createFirstContactOptionsPanel(), new CC().wrap());
        centralPanel.add(createSecondContactOptionsPanel(), new CC().wrap());
        
        setCentralComponent(centralPanel);
    }

    private JPanel createFirstContactOptionsPanel() {
        firstContactNameLabel = new JLabel("Name");
        firstContactNameField = new JTextField(40);
        firstContactNameField.setName(FIRST_CONTACT_NAME);
        // The last argument is true for the first contact's name, work phone and email, and false
        // for its cell phone.
        registerTextField(firstContactNameField, firstContactNameLabel, null, true);
        
        firstContactWorkLabel = new JLabel("Work Phone");
        firstContactWorkField = new JTextField(12);
        firstContactWorkField.setName(FIRST_CONTACT_WORK);
        registerTextField(firstContactWorkField, firstContactWorkLabel, null, true);
        
        firstContactCellLabel = new JLabel("Cell Phone");
        firstContactCellField = new JTextField(12);
        firstContactCellField.setName(FIRST_CONTACT_CELL);
        registerTextField(firstContactCellField, firstContactCellLabel, null, false);

        firstContactEmailLabel = new JLabel("Email");
        firstContactEmailField = new JTextField(40);
        firstContactEmailField.setName(FIRST_CONTACT_EMAIL);
        // With the EmailConverter, getFirstContact receives this field's value as an
        // InternetAddress, which it casts to.
        registerTextField(firstContactEmailField, firstContactEmailLabel, new EmailConverter(), true);
        
        MigLayout firstContactOptionsLayout = new MigLayout();
        firstContactOptionsLayout.setLayoutConstraints(new LC().fill().insetsAll("4"));
        // Column 0, holding the labels, does not grow; column 1, holding the fields, takes the
        // extra width.
        firstContactOptionsLayout.setColumnConstraints(
                new AC().grow(0f, 0).grow(1f, 1));

        firstContactOptionsPanel = new JPanel();
        firstContactOptionsPanel.setLayout(firstContactOptionsLayout);
        firstContactOptionsPanel.setBorder(BorderFactory.createTitledBorder("First Contact Person"));
        firstContactOptionsPanel.add(firstContactNameLabel);
        firstContactOptionsPanel.add(firstContactNameField, new CC().wrap());
        firstContactOptionsPanel.add(firstContactWorkLabel);
        firstContactOptionsPanel.add(firstContactWorkField, new CC().wrap());
        firstContactOptionsPanel.add(firstContactCellLabel);
        // split places the cell field and its "(Optional)" note in the same cell before wrapping.
        firstContactOptionsPanel.add(firstContactCellField, new CC().split());
        firstContactOptionsPanel.add(new JLabel("(Optional)"), new CC().wrap());
        firstContactOptionsPanel.add(firstContactEmailLabel);
        firstContactOptionsPanel.add(firstContactEmailField, new CC().wrap());
        
        return firstContactOptionsPanel;
    }

    private JPanel createSecondContactOptionsPanel() {
        secondContactNameLabel = new JLabel("Name");
        secondContactNameField = new JTextField(40);
        secondContactNameField.setName(SECOND_CONTACT_NAME);
        // Every second-contact field is registered with false as the last argument, unlike the
        // first group's name, work phone and email.
        registerTextField(secondContactNameField, secondContactNameLabel, null, false);
        
        secondContactWorkLabel = new JLabel("Work Phone");
        secondContactWorkField = new JTextField(12);
        secondContactWorkField.setName(SECOND_CONTACT_WORK);
        registerTextField(secondContactWorkField, secondContactWorkLabel, null, false);
        
        secondContactCellLabel = new JLabel("Cell Phone");
        secondContactCellField = new JTextField(12);
        secondContactCellField.setName(SECOND_CONTACT_CELL);
        registerTextField(secondContactCellField, secondContactCellLabel, null, false);

        secondContactEmailLabel = new JLabel("Email");
        secondContactEmailField = new JTextField(40);
        secondContactEmailField.setName(SECOND_CONTACT_EMAIL);
        registerTextField(secondContactEmailField, secondContactEmailLabel, new EmailConverter(), false);
        
        MigLayout secondContactOptionsLayout = new MigLayout();
        secondContactOptionsLayout.setLayoutConstraints(new LC().fill().insetsAll("4"));
        secondContactOptionsLayout.setColumnConstraints(
                new AC().grow(0f, 0).grow(1f, 1));
	
        secondContactOptionsPanel = new JPanel();
        secondContactOptionsPanel.setLayout(secondContactOptionsLayout);
        secondContactOptionsPanel.setBorder(BorderFactory.createTitledBorder("Second Contact Person (Optional)"));
        secondContactOptionsPanel.add(secondContactNameLabel);
        secondContactOptionsPanel.add(secondContactNameField, new CC().wrap());
        secondContactOptionsPanel.add(secondContactWorkLabel);
        secondContactOptionsPanel.add(secondContactWorkField, new CC().wrap());
        secondContactOptionsPanel.add(secondContactCellLabel);
        secondContactOptionsPanel.add(secondContactCellField, new CC().wrap());
        secondContactOptionsPanel.add(secondContactEmailLabel);
        secondContactOptionsPanel.add(secondContactEmailField, new CC().wrap());
        
        return secondContactOptionsPanel;
    }

    public void setFirstContact(final Contact contact) {
        // A null contact clears all four fields, so one call can either load or reset the group.
        firstContactNameField.setText(contact != null ? contact.getName() : null);
        firstContactWorkField.setText(contact != null ? contact.getWorkPhone() : null);
        firstContactCellField.setText(contact != null ? contact.getCellPhone() : null);
        InternetAddress email = contact != null ? contact.getEmailAddress() : null;
        // toUnicodeString shows a personal name with its Unicode characters as they are, not in
        // encoded form.
        firstContactEmailField.setText(email != null ? email.toUnicodeString() : null);
    }

    public Contact getFirstContact() {
        String name = (String) getFieldValue(FIRST_CONTACT_NAME);
        String work = (String) getFieldValue(FIRST_CONTACT_WORK);
        String cell = (String) getFieldValue(FIRST_CONTACT_CELL);
        // Values come back through the converter registered for each field, so the email arrives
        // as an InternetAddress or null.
        InternetAddress email = (InternetAddress) getFieldValue(FIRST_CONTACT_EMAIL);

        // If the name, work phone or email is missing, no contact is returned at all, never a
        // partial one. The cell phone may be null, and the first constructor argument is always
        // passed as null.
        return (name != null && work != null && email != null)
                ? new Contact(null, name, work, cell, email) : null;
    }

    /**
     * Fills the second group the same way setFirstContact fills the first, clearing it when the
     * contact is null.
     */
    public void setSecondContact(final Contact contact) {
        secondContactNameField.setText(contact != null ? contact.getName() : null);
        secondContactWorkField.setText(contact != null ? contact.getWorkPhone() : null);
        secondContactCellField.setText(contact != null ? contact.getCellPhone() : null);
        InternetAddress email = contact != null ? contact.getEmailAddress() : null;
        secondContactEmailField.setText(email != null ? email.toUnicodeString() : null);
    }

    public Contact getSecondContact() {
        String name = (String) getFieldValue(SECOND_CONTACT_NAME);
        String work = (String) getFieldValue(SECOND_CONTACT_WORK);
        String cell = (String) getFieldValue(SECOND_CONTACT_CELL);
        InternetAddress email = (InternetAddress) getFieldValue(SECOND_CONTACT_EMAIL);

        // As for the first contact, name, work phone and email are required and the cell phone may
        // be null.
        return (name != null && work != null && email != null)
                ? new Contact(null, name, work, cell, email) : null;
    }

}

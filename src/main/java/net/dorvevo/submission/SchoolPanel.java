/*
 * Builds a wizard form page that collects a school's name, address, phone, fax, enrollment and
 * last day of school, and converts between those inputs and a School object. The constructor puts
 * a description label above a titled form built by createSchoolOptionsPanel, which registers each
 * input with the FormPanel base under one of the key constants below. getSchool reads the values
 * back by those keys through getFieldValue. setSchool writes a School into the widgets inside a
 * Runnable handed to SwingHelper. SchoolPanelDescriptor calls setSchool when the page is set up
 * and getSchool when it is committed.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.AddressType;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;
import net.sourceforge.jdatepicker.impl.JDatePanelImpl;
import net.sourceforge.jdatepicker.impl.JDatePickerImpl;
import net.sourceforge.jdatepicker.impl.UtilDateModel;

/**
 * This panel presents the user with a list of options to describe a {@link School}.
 * 
 */
public class SchoolPanel extends FormPanel {
	/**
	 * Each key is the class name plus a suffix, which keeps it apart from other panels' keys with
	 * the same suffix, such as SelectProofOptionsPanel's city and state keys. The key is set as
	 * the name of its input component and is the key getSchool passes to getFieldValue.
	 */
	public static final String SCHOOL = SchoolPanel.class.getName() + ".school";
	public static final String ADDRESS = SchoolPanel.class.getName() + ".address";
	public static final String CITY = SchoolPanel.class.getName() + ".city";
	public static final String STATE = SchoolPanel.class.getName() + ".state";
	public static final String ZIP = SchoolPanel.class.getName() + ".zip";
	public static final String PHONE = SchoolPanel.class.getName() + ".phone";
	public static final String FAX = SchoolPanel.class.getName() + ".fax";
	public static final String ENROLLMENT = SchoolPanel.class.getName() + ".enrollment";
	public static final String LAST_DAY_OF_SCHOOL = SchoolPanel.class.getName()
			+ ".lastDayOfSchool";

	/**
	 * The html wrapper makes Swing render the text as HTML, which lets the label wrap to the
	 * available width instead of staying on one long line.
	 */
	private JLabel descriptionLabel = new JLabel(
			"<html>Enter the name, address, and contact information for the school "
					+ "that this book is for.  A separate shipping address can be provided later "
					+ "if necessary.</html>");
	private JPanel schoolOptionsPanel;
	private JLabel schoolNameLabel;
	private JTextField schoolNameField;
	private JLabel schoolPhoneLabel;
	private JTextField schoolPhoneField;
	private JLabel schoolFaxLabel;
	private JTextField schoolFaxField;
	private JLabel addressLabel;
	private JTextField addressField;
	private JLabel cityLabel;
	private JTextField cityField;
	private JLabel stateLabel;
	private JTextField stateField;
	private JLabel zipLabel;
	private JTextField zipField;
	private JLabel schoolEnrollmentLabel;
	private JTextField schoolEnrollmentField;
	private JLabel lastDayLabel;
	/**
	 * The picker keeps its date in a UtilDateModel; setSchool reaches that model through
	 * getJDateInstantPanel to show or clear a date.
	 */
	private JDatePickerImpl lastDayPicker;

	/**
	 * Constructs this SchoolPanel.
	 * 
	 * @param resources
	 *            The external resources of this application.
	 * 
	 * @param brand
	 *            The {@link Brand} of this application.
	 */
	public SchoolPanel(DorveVoResources resources, Brand brand) {
		// The title string is handed to the FormPanel base together with the resources.
		super(resources, "Enter School Information");
		schoolOptionsPanel = createSchoolOptionsPanel(brand);
		MigLayout centralLayout = new MigLayout();
		// A single filled column with fillX makes both the description label and the options panel
		// stretch to the panel's width.
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16"));
		centralLayout.setColumnConstraints(new AC().fill());

		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		// The wrap puts the options panel on its own row below the description.
		centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
		centralPanel.add(schoolOptionsPanel);
		setCentralComponent(centralPanel);
	}

	/**
	 * Builds the labelled School Information form. The enrollment row is built for every brand but
	 * shown only for Brand.DORVEVO. The layout's hideMode(3) makes the hidden row take up no space.
	 */
	private JPanel createSchoolOptionsPanel(Brand brand) {
		// In each registerTextField call the third argument is a value converter (null means plain
		// text) and the fourth marks the field as required: name, address, city, state, zip and
		// phone pass true.
		schoolNameLabel = new JLabel("School");
		schoolNameField = new JTextField(40);
		schoolNameField.setName(SCHOOL);
		registerTextField(schoolNameField, schoolNameLabel, null, true);
		addressLabel = new JLabel("Address");
		addressField = new JTextField(40);
		addressField.setName(ADDRESS);
		registerTextField(addressField, addressLabel, null, true);
		cityLabel = new JLabel("City");
		cityField = new JTextField(40);
		cityField.setName(CITY);
		registerTextField(cityField, cityLabel, null, true);
		stateLabel = new JLabel("State");
		stateField = new JTextField(10);
		stateField.setName(STATE);
		registerTextField(stateField, stateLabel, null, true);
		zipLabel = new JLabel("Zip");
		zipField = new JTextField(10);
		zipField.setName(ZIP);
		registerTextField(zipField, zipLabel, null, true);
		schoolPhoneLabel = new JLabel("Phone");
		schoolPhoneField = new JTextField(10);
		schoolPhoneField.setName(PHONE);
		registerTextField(schoolPhoneField, schoolPhoneLabel, null, true);
		schoolFaxLabel = new JLabel("Fax");
		schoolFaxField = new JTextField(10);
		schoolFaxField.setName(FAX);
		// Fax is registered as not required, and the always-visible "(Optional)" label added
		// beside it says so on screen.
		registerTextField(schoolFaxField, schoolFaxLabel, null, false);
		schoolEnrollmentLabel = new JLabel("Enrollment");
		// The enrollment label, field and optional label are all shown only when brand equals
		// Brand.DORVEVO, so the whole row appears or disappears together.
		schoolEnrollmentLabel.setVisible(Brand.DORVEVO.equals(brand));
		schoolEnrollmentField = new JTextField(10);
		schoolEnrollmentField.setName(ENROLLMENT);
		schoolEnrollmentField.setVisible(Brand.DORVEVO.equals(brand));
		// The PositiveIntegerConverter is why getSchool can cast the ENROLLMENT value to Integer;
		// the field is still not required.
		registerTextField(schoolEnrollmentField, schoolEnrollmentLabel,
				new PositiveIntegerConverter(), false);
		// This optional label is kept in a variable so it can be hidden with the enrollment row,
		// unlike the fax row's label, which is never hidden.
		JLabel schoolEnrollmentOptionalLabel = new JLabel("(Optional)");
		schoolEnrollmentOptionalLabel.setVisible(Brand.DORVEVO.equals(brand));
		lastDayLabel = new JLabel("Last Day of School");
		lastDayPicker = new JDatePickerImpl(new JDatePanelImpl(new UtilDateModel()));
		lastDayPicker.setName(LAST_DAY_OF_SCHOOL);
		// The last day of school is registered as required, and getSchool returns null without it.
		registerDatePicker(lastDayPicker, lastDayLabel, true);

		MigLayout schoolOptionsLayout = new MigLayout();
		schoolOptionsLayout.setLayoutConstraints(new LC().fill().insetsAll("4").hideMode(3));
		// Column 0 (labels) does not grow and column 1 (inputs) takes all extra width.
		schoolOptionsLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));
		JPanel schoolOptionsPanel = new JPanel();
		schoolOptionsPanel.setLayout(schoolOptionsLayout);
		schoolOptionsPanel.setBorder(BorderFactory.createTitledBorder("School Information"));
		schoolOptionsPanel.add(schoolNameLabel);
		schoolOptionsPanel.add(schoolNameField, new CC().wrap());
		schoolOptionsPanel.add(addressLabel);
		schoolOptionsPanel.add(addressField, new CC().wrap());
		schoolOptionsPanel.add(cityLabel);
		schoolOptionsPanel.add(cityField, new CC().wrap());
		schoolOptionsPanel.add(stateLabel);
		schoolOptionsPanel.add(stateField, new CC().wrap());
		schoolOptionsPanel.add(zipLabel);
		schoolOptionsPanel.add(zipField, new CC().wrap());
		schoolOptionsPanel.add(schoolPhoneLabel);
		schoolOptionsPanel.add(schoolPhoneField, new CC().wrap());
		schoolOptionsPanel.add(schoolFaxLabel);
		// split lets the "(Optional)" label share the fax field's cell, and the wrap on that label
		// ends the row.
		schoolOptionsPanel.add(schoolFaxField, new CC().split());
		schoolOptionsPanel.add(new JLabel("(Optional)"), new CC().wrap());
		schoolOptionsPanel.add(schoolEnrollmentLabel);
		schoolOptionsPanel.add(schoolEnrollmentField, new CC().split());
		schoolOptionsPanel.add(schoolEnrollmentOptionalLabel, new CC().wrap());
		schoolOptionsPanel.add(lastDayLabel);
		schoolOptionsPanel.add(lastDayPicker, new CC().wrap());
		return schoolOptionsPanel;
	}

	/**
	 * Returns the {@link School} that this panel contains or null if no {@link School} can be
	 * provided.
	 * 
	 * @return The {@link School}, or null.
	 */
	public School getSchool() {
		// Each value is cast to the type its input produces: String for plain text fields, Integer
		// for enrollment, Date for the picker.
		String name = (String) getFieldValue(SCHOOL);
		String streetAddress = (String) getFieldValue(ADDRESS);
		String city = (String) getFieldValue(CITY);
		String state = (String) getFieldValue(STATE);
		String zip = (String) getFieldValue(ZIP);
		String phone = (String) getFieldValue(PHONE);
		String fax = (String) getFieldValue(FAX);
		Integer enrollment = (Integer) getFieldValue(ENROLLMENT);
		Date date = (Date) getFieldValue(LAST_DAY_OF_SCHOOL);

		// A School is built only when all seven required values are non-null; for example, a
		// missing phone makes the method return null even if everything else is filled. Fax and
		// enrollment may be null and are passed through as they are.
		School school = null;
		if (name != null && streetAddress != null && city != null && state != null && zip != null
				&& phone != null && date != null) {
			// The address is always tagged AddressType.SCHOOL.
			school = new School(name, new Address(AddressType.SCHOOL, streetAddress, city, state,
					zip), phone, fax, enrollment, date);
		}
		return school;
	}

	/**
	 * Sets the {@link School} that this panel displays to the user. If null is provided, all the
	 * values on the panel will be cleared.
	 * 
	 * @param school
	 *            The {@link School}, or null.
	 */
	public void setSchool(final School school) {
		// The widget updates run inside the Runnable handed to SwingHelper.runOnEdtLater rather
		// than in setSchool itself.
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				// A null school makes every field below receive null, which clears it.
				SchoolPanel.this.schoolNameField.setText(school != null ? school.getName() : null);
				// A school without an address clears only the four address fields and still fills
				// the rest.
				Address address = school != null ? school.getAddress() : null;
				SchoolPanel.this.addressField.setText(address != null ? address.getAddress()
						: null);
				SchoolPanel.this.cityField.setText(address != null ? address.getCity() : null);
				SchoolPanel.this.stateField.setText(address != null ? address.getState() : null);
				SchoolPanel.this.zipField.setText(address != null ? address.getZip() : null);
				SchoolPanel.this.schoolPhoneField
						.setText(school != null ? school.getPhoneNumber() : null);
				SchoolPanel.this.schoolFaxField
						.setText(school != null ? school.getFaxNumber() : null);
				// Enrollment is turned back into text for the field, so 350 becomes "350".
				Integer enrollment = school != null ? school.getEnrollment() : null;
				SchoolPanel.this.schoolEnrollmentField
						.setText(enrollment != null ? String.valueOf(enrollment) : null);
				// The date goes into the picker's UtilDateModel, and a null date clears the
				// picker.
				Date date = school != null ? school.getLastDayOfSchool() : null;
				((UtilDateModel) SchoolPanel.this.lastDayPicker.getJDateInstantPanel().getModel())
						.setValue(date != null ? date : null);
			}
		});
	}
}

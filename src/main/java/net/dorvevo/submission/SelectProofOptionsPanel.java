package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.AddressType;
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

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * This panel presents the user with a choice to select a proof or not.
 * 
 */
public class SelectProofOptionsPanel extends FormPanel implements PropertyChangeListener {
	/**
	 * Keys are prefixed with this class name so they stay distinct from the same-named keys in
	 * SchoolPanel.
	 */
	public static final String SEND_PROOF = SelectProofOptionsPanel.class.getName() + ".sendProof";
	public static final String NAME = SelectProofOptionsPanel.class.getName() + ".name";
	public static final String STREET = SelectProofOptionsPanel.class.getName() + ".street";
	public static final String CITY = SelectProofOptionsPanel.class.getName() + ".city";
	public static final String STATE = SelectProofOptionsPanel.class.getName() + ".state";
	public static final String ZIP = SelectProofOptionsPanel.class.getName() + ".zip";

	private JLabel descriptionLabel;
	private JRadioButton selectProofButton;
	private JRadioButton skipProofButton;
	private JPanel proofInformationPanel;
	private JLabel nameLabel;
	private JTextField nameField;
	private JLabel addressLabel;
	private JTextField addressField;
	private JLabel cityLabel;
	private JTextField cityField;
	private JLabel stateLabel;
	private JTextField stateField;
	private JLabel zipLabel;
	private JTextField zipField;
	private JLabel warningLabel;

	/**
	 * Constructs this SelectProofOptionsPanel.
	 * 
	 * @param resources
	 *            The external resources for this application.
	 */
	public SelectProofOptionsPanel(DorveVoResources resources) {
		super(resources, "Select Proof Options");
		// propertyChange reacts only to SEND_PROOF. It shows or hides the address section and
		// switches the address fields between required and optional.
		addPropertyChangeListener(SEND_PROOF, this);
		descriptionLabel = new JLabel("<html></html>");

		skipProofButton = new JRadioButton(
				"I waive a proof copy (I do not need to see a proof of my cover)");
		// getSendProof casts the group's value to Boolean, so each button's "value" must be a
		// Boolean.
		skipProofButton.putClientProperty("value", Boolean.FALSE);
		selectProofButton = new JRadioButton("I would like to receive a proof");
		selectProofButton.putClientProperty("value", Boolean.TRUE);
		NamedButtonGroup proofButtonGroup = new NamedButtonGroup(SEND_PROOF);
		proofButtonGroup.add(skipProofButton);
		proofButtonGroup.add(selectProofButton);
		registerButtonGroup(proofButtonGroup, true);

		nameLabel = new JLabel("Name");
		nameField = new JTextField(40);
		nameField.setName(NAME);
		// The address fields start out optional. propertyChange makes them required only while a
		// proof is requested.
		registerTextField(nameField, nameLabel, null, false);
		addressLabel = new JLabel("Address (No P.O. Boxes)");
		addressField = new JTextField(40);
		addressField.setName(STREET);
		registerTextField(addressField, addressLabel, null, false);
		cityLabel = new JLabel("City");
		cityField = new JTextField(40);
		cityField.setName(CITY);
		registerTextField(cityField, cityLabel, null, false);
		stateLabel = new JLabel("State");
		stateField = new JTextField(20);
		stateField.setName(STATE);
		registerTextField(stateField, stateLabel, null, false);
		zipLabel = new JLabel("Zip");
		zipField = new JTextField(20);
		zipField.setName(ZIP);
		registerTextField(zipField, zipLabel, null, false);

		MigLayout proofInformationLayout = new MigLayout();
		proofInformationLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
		proofInformationPanel = new JPanel();
		proofInformationPanel.setBorder(BorderFactory.createTitledBorder("Proof Shipping Address"));
		proofInformationPanel.setLayout(proofInformationLayout);
		// The address section stays hidden until a proof is chosen.
		proofInformationPanel.setVisible(false);
		proofInformationPanel.add(nameLabel);
		proofInformationPanel.add(nameField, new CC().spanX().grow().wrap());
		proofInformationPanel.add(addressLabel);
		proofInformationPanel.add(addressField, new CC().spanX().grow().wrap());
		proofInformationPanel.add(cityLabel);
		proofInformationPanel.add(cityField);
		proofInformationPanel.add(stateLabel);
		proofInformationPanel.add(stateField);
		proofInformationPanel.add(zipLabel);
		proofInformationPanel.add(zipField, new CC().wrap());
		warningLabel = new JLabel(
				"<html>Cover proofs may not be available after the custom cover submission "
						+ "date.  Contact your yearbook provider for more information.</html>");
		warningLabel.setVisible(false);
		proofInformationPanel.add(warningLabel, new CC().spanX().grow());

		MigLayout centralLayout = new MigLayout();
		// wrapAfter(1) puts one component per row. hideMode(3) collapses the hidden address panel,
		// so the skip button sits directly under the select button.
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16")
				.wrapAfter(1).hideMode(3));

		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(selectProofButton);
		// Adding the panel between the two buttons places the address section directly under the
		// "receive a proof" option.
		centralPanel.add(proofInformationPanel, new CC().gapLeft("16").gapRight("16"));
		centralPanel.add(skipProofButton);
		setCentralComponent(centralPanel);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (SEND_PROOF.equals(event.getPropertyName())) {
			Boolean newValue = (Boolean) event.getNewValue();
			// A null value is treated as false: the section is hidden and the address fields
			// become optional.
			boolean sendingProof = newValue != null ? newValue : false;
			proofInformationPanel.setVisible(sendingProof);
			warningLabel.setVisible(sendingProof);
			setFieldRequired(NAME, sendingProof);
			setFieldRequired(STREET, sendingProof);
			setFieldRequired(CITY, sendingProof);
			setFieldRequired(STATE, sendingProof);
			setFieldRequired(ZIP, sendingProof);
		}
	}

	/**
	 * Returns true if the user indicated they want to receive a proof, false if they don't, or null
	 * if the user hasn't made an indication yet.
	 * 
	 * @return True if the user wants to receive a proof.
	 */
	public Boolean getSendProof() {
		return (Boolean) getFieldValue(SEND_PROOF);
	}

	/**
	 * Sets whether this panel should indicate whether the user wants to receive a proof or skip
	 * it.
	 * 
	 * @param sendProof
	 *            True if the user wants to receive a proof, false if they don't want to receive a
	 *            proof, and null if no option should be selected.
	 */
	public void setSendProof(final Boolean sendProof) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				// doClick is used so the selection is handled as a user click would be. A null
				// value changes nothing, so any earlier selection stays.
				if (sendProof != null && sendProof) {
					selectProofButton.doClick();
				} else if (sendProof != null && !sendProof) {
					skipProofButton.doClick();
				}
			}
		});
	}

	/**
	 * Returns the {@link Contact} this panel knows about or null if no {@link Contact} has
	 * already been provided.
	 * 
	 * @return The {@link Contact}, or null.
	 */
	public Contact getContact() {
		String name = (String) getFieldValue(NAME);
		Contact contact = null;
		if (name != null) {
			// Only the name is carried; every other Contact value is null.
			contact = new Contact(null, name, null, null, null);
		}
		return contact;
	}

	/**
	 * Sets the {@link Contact} that this panel will display to the user. If null is provided, the
	 * contact will be cleared.
	 * 
	 * @param contact
	 *            The {@link Contact}, or null.
	 */
	public void setContact(final Contact contact) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				String name = contact != null ? contact.getName() : null;
				nameField.setText(name);
			}
		});
	}

	/**
	 * Returns the {@link Address} this panel knows about or null if no {@link Address} has already
	 * been provided.
	 * 
	 * @return The {@link Address}, or null.
	 */
	public Address getAddress() {
		String street = (String) getFieldValue(STREET);
		String city = (String) getFieldValue(CITY);
		String state = (String) getFieldValue(STATE);
		String zip = (String) getFieldValue(ZIP);
		Address address = null;
		// All four parts are needed, otherwise the result is null.
		if (street != null && city != null && state != null && zip != null) {
			address = new Address(AddressType.SCHOOL, street, city, state, zip);
		}
		return address;
	}

	/**
	 * Sets the {@link Address} that this panel will display to the user. If null is provided, the
	 * address will be cleared.
	 * 
	 * @param address
	 *            The {@link Address}, or null.
	 */
	public void setAddress(final Address address) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				String street = address != null ? address.getAddress() : null;
				addressField.setText(street);
				String city = address != null ? address.getCity() : null;
				cityField.setText(city);
				String state = address != null ? address.getState() : null;
				stateField.setText(state);
				String zip = address != null ? address.getZip() : null;
				zipField.setText(zip);
			}
		});
	}
}

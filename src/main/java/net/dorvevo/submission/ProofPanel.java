/*
 * Builds the proof page. Two radio buttons choose whether a proof is wanted, and a titled block of
 * five shipping fields is shown only when one is. A change to the choice reaches propertyChange,
 * which calls handleProofRequestedSelection, as setProofRequested also does. That method marks the
 * address fields required or not and shows or hides the block. Brand and section choose the
 * wording and the button order, and an unsupported pair makes the constructor throw. Getters read
 * registered field values through FormPanel and build Contact and Address objects; setters queue
 * their updates on the Swing event thread.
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
import com.cyrolin.dorvevo.workflow.BookSection;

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
 * A panel that lets the user choose whether to receive a proof and where to
 * ship it.
 */
public class ProofPanel extends FormPanel implements PropertyChangeListener {

    /**
     * This is the name of the button group and the property this panel listens to;
     * getProofRequested reads the selection under it.
     */
    public static final String PROOF_REQUESTED = ProofPanel.class.getName()
            + ".proofOption";
    public static final String SKIP_PROOF = ProofPanel.class.getName()
            + ".skipProof";
    public static final String SELECT_PROOF = ProofPanel.class.getName()
            + ".selectProof";
    /**
     * These field keys also serve as component names, and each is passed to setFieldRequired
     * whenever the proof choice changes.
     */
    public static final String NAME = ProofPanel.class.getName() + ".name";
    public static final String ADDRESS = ProofPanel.class.getName()
            + ".address";
    public static final String CITY = ProofPanel.class.getName() + ".city";
    public static final String STATE = ProofPanel.class.getName() + ".state";
    public static final String ZIP = ProofPanel.class.getName() + ".zip";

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

    public ProofPanel(DorveVoResources resources, Brand brand,
            BookSection section) {
        super(resources, "Select Proof Options");

        // The panel listens to its own PROOF_REQUESTED property, so the address block follows that
        // property's changes.
        super.addPropertyChangeListener(PROOF_REQUESTED, this);
        // The text is computed before any button is built, so an unsupported pair throws here,
        // before other components exist.
        String descriptionLabelText = getDescriptionLabelText(brand, section);
        this.descriptionLabel = new JLabel(descriptionLabelText);
        // Null for an DORVEVO cover, so the label is hidden; hideMode(3) in the central layout
        // stops it from taking space or gaps.
        descriptionLabel.setVisible(descriptionLabelText != null);
        String skipProofButtonText = getSkipProofButtonText(brand, section);
        this.skipProofButton = new JRadioButton(skipProofButtonText);
        skipProofButton.setName(SKIP_PROOF);
        // The two buttons carry opposite Boolean values under the "value" client property: false
        // for skipping a proof and true for requesting one.
        skipProofButton.putClientProperty("value", false);
        String selectProofButtonText = getSelectProofButtonText(brand, section);
        this.selectProofButton = new JRadioButton(selectProofButtonText);
        selectProofButton.setName(SELECT_PROOF);
        selectProofButton.putClientProperty("value", true);
        NamedButtonGroup proofButtonGroup = new NamedButtonGroup(PROOF_REQUESTED);
        proofButtonGroup.add(skipProofButton);
        proofButtonGroup.add(selectProofButton);
        registerButtonGroup(proofButtonGroup, true);

        this.nameLabel = new JLabel("Name");
        nameField = new JTextField(40);
        nameField.setName(NAME);
        // No converter is given; getProofContact and getProofAddress cast these fields' values
        // straight to String.
        registerTextField(nameField, nameLabel, null, false);

        this.addressLabel = new JLabel("Address");
        addressField = new JTextField(40);
        addressField.setName(ADDRESS);
        registerTextField(addressField, addressLabel, null, false);

        this.cityLabel = new JLabel("City");
        cityField = new JTextField(40);
        cityField.setName(CITY);
        registerTextField(cityField, cityLabel, null, false);

        this.stateLabel = new JLabel("State");
        stateField = new JTextField(20);
        stateField.setName(STATE);
        registerTextField(stateField, stateLabel, null, false);

        this.zipLabel = new JLabel("Zip");
        zipField = new JTextField(20);
        zipField.setName(ZIP);
        registerTextField(zipField, zipLabel, null, false);

        MigLayout proofInformationLayout = new MigLayout();
        proofInformationLayout.setLayoutConstraints(new LC().fillX().insetsAll(
                "4"));
        this.proofInformationPanel = new JPanel();
        proofInformationPanel.setBorder(BorderFactory
                .createTitledBorder("Proof Shipping Address"));
        proofInformationPanel.setLayout(proofInformationLayout);
        // The block starts hidden until a proof is requested. hideMode(3) on the options layout
        // keeps the hidden block from taking space between the buttons.
        proofInformationPanel.setVisible(false);
        proofInformationPanel.add(nameLabel);
        // Name and address each span the full row and grow; city, state and zip then share one
        // row, which the zip field's wrap ends.
        proofInformationPanel.add(nameField, new CC().spanX().grow().wrap());
        proofInformationPanel.add(addressLabel);
        proofInformationPanel
                .add(addressField, new CC().spanX().grow().wrap());
        proofInformationPanel.add(cityLabel);
        proofInformationPanel.add(cityField);
        proofInformationPanel.add(stateLabel);
        proofInformationPanel.add(stateField);
        proofInformationPanel.add(zipLabel);
        proofInformationPanel.add(zipField, new CC().wrap());

        // Only cover pages add a note about late cover proofs, spanning the full width below the
        // address rows.
        if (BookSection.COVER.equals(section)) {
            JLabel warningLabel = new JLabel(
                    "<html>Cover proofs may not be available after the custom cover submission"
                            + " date.  Contact your yearbook provider for more"
                            + " information.</html>");
            proofInformationPanel.add(warningLabel, new CC().spanX().grow());
        }

        MigLayout optionsLayout = new MigLayout();
        optionsLayout.setLayoutConstraints(new LC().fillX().insets("4")
                .hideMode(3));
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(optionsLayout);
        optionsPanel
                .setBorder(BorderFactory.createTitledBorder("Proof Options"));
        // Interior pages list skip before select, with the address block last. Other sections put
        // select first, the address block right under it, and skip at the bottom.
        if (BookSection.INTERIOR.equals(section)) {
            optionsPanel.add(skipProofButton, new CC().wrap());
            optionsPanel.add(selectProofButton, new CC().wrap());
            optionsPanel.add(proofInformationPanel, new CC().gapLeft("16")
                    .gapRight("16").wrap());
        }
        else {
            optionsPanel.add(selectProofButton, new CC().wrap());
            optionsPanel.add(proofInformationPanel, new CC().gapLeft("16")
                    .gapRight("16").wrap());
            optionsPanel.add(skipProofButton, new CC().wrap());
        }

        MigLayout centralLayout = new MigLayout();
        centralLayout.setLayoutConstraints(new LC().fillX()
                .insets("8", "16", "8", "16").wrapAfter(1).hideMode(3));
        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(centralLayout);
        centralPanel.add(descriptionLabel, new CC().gapBottom("16"));
        centralPanel.add(optionsPanel, new CC().grow());
        setCentralComponent(centralPanel);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Other property names are ignored; the new value is cast to Boolean and passed on
        // unchanged.
        if (PROOF_REQUESTED.equals(event.getPropertyName())) {
            handleProofRequestedSelection((Boolean) event.getNewValue());
        }
    }

    public Boolean getProofRequested() {
        return (Boolean) getFieldValue(PROOF_REQUESTED);
    }

    /**
     * Null leaves both buttons unselected and is treated as false, so the block is hidden and the
     * fields are not required. The work runs later on the event thread, so nothing has changed
     * when this method returns. handleProofRequestedSelection then queues one more task behind it.
     */
    public void setProofRequested(final Boolean proofRequested) {
        SwingHelper.runOnEdtLater(new Runnable() {

            @Override
            public void run() {
                selectProofButton.setSelected(proofRequested != null
                        && proofRequested);
                skipProofButton.setSelected(proofRequested != null
                        && !proofRequested);
                handleProofRequestedSelection(proofRequested != null
                        && proofRequested);
            }
        });
    }

    /**
     * The Contact holds only the name; the other four constructor arguments are null. A null name
     * value gives a null contact.
     */
    public Contact getProofContact() {
        Contact contact = null;
        String name = (String) getFieldValue(NAME);
        if (name != null) {
            contact = new Contact(null, name, null, null, null);
        }
        return contact;
    }

    public void setProofContact(final Contact contact) {
        SwingHelper.runOnEdtLater(new Runnable() {

            @Override
            public void run() {
                // A null contact, or one with a null name, leaves the field with no text; other
                // Contact data is not shown on this page.
                nameField.setText(contact != null ? contact.getName() : null);
            }
        });
    }

    /**
     * All four values must be non-null, otherwise the result is null; the address type is always
     * SCHOOL. Example: city, state and zip set but no street value gives null.
     */
    public Address getProofAddress() {
        Address address = null;
        String streetAddress = (String) getFieldValue(ADDRESS);
        String city = (String) getFieldValue(CITY);
        String state = (String) getFieldValue(STATE);
        String zip = (String) getFieldValue(ZIP);
        if (streetAddress != null && city != null && state != null
                && zip != null) {
            address = new Address(AddressType.SCHOOL, streetAddress, city,
                    state, zip);
        }
        return address;
    }

    public void setProofAddress(final Address address) {
        SwingHelper.runOnEdtLater(new Runnable() {

            @Override
            public void run() {
                // A null address clears all four fields in the same task.
                addressField.setText(address != null ? address.getAddress()
                        : null);
                cityField.setText(address != null ? address.getCity() : null);
                stateField.setText(address != null ? address.getState() : null);
                zipField.setText(address != null ? address.getZip() : null);
            }
        });
    }

    /**
     * One flag drives all five fields and the block's visibility together, so the required state
     * and the visibility always change as a set.
     */
    private void handleProofRequestedSelection(final Boolean requested) {
        SwingHelper.runOnEdtLater(new Runnable() {

            @Override
            public void run() {
                setFieldRequired(NAME, requested);
                setFieldRequired(ADDRESS, requested);
                setFieldRequired(CITY, requested);
                setFieldRequired(STATE, requested);
                setFieldRequired(ZIP, requested);
                proofInformationPanel.setVisible(requested);
            }
        });
    }

    /**
     * DORVEVO COVER returns null, which hides the label. Every other unlisted brand/section pair
     * throws, including STAGES COVER, so the constructor fails for that pair.
     */
    private String getDescriptionLabelText(final Brand brand,
            final BookSection section) {
        String text = null;
        switch (brand) {
        // Both interior texts say a proof is billable and adds processing time; only the per-page
        // rate and wording differ between brands.
        case DORVEVO:
            switch (section) {
            case INTERIOR:
                text = "<html><b>DorveVo Plan books do not receive a proof.</b> If you "
                        + "would like a proof please indicate below."
                        + "<br><br>Proofs are billable at $0.50 per page with a minimum of $25.00. "
                        + "Shipping charges will apply for ALL proofs."
                        + "<b>Two weeks will be added to the processing time.</b> All corrections are billable.</html>";
                break;
            case COVER:
                break;
            default:
                throw new IllegalArgumentException(section.name()
                        + " is not supported.");
            }
            break;
        case STAGES:
            switch (section) {
            case INTERIOR:
                text = "<html><b>STAGES\u2122 books do NOT receive a proof.</b> If you "
                        + "would like a proof please indicate below. "
                        + "<br><br>Proofs are billable at $1.00 per page.  "
                        + "Shipping charges will apply to ALL proofs. "
                        + "<b>Two weeks will be added to the processing time.</b> All corrections are billable.</html>";
                break;
            default:
                throw new IllegalArgumentException(section.name()
                        + " is not supported.");
            }
            break;
        default:
            throw new IllegalArgumentException(brand.name()
                    + " is not supported.");
        }
        return text;
    }

    /**
     * The request wording is the same for both brands and both sections; the switches only reject
     * unsupported brand or section values.
     */
    private String getSelectProofButtonText(final Brand brand,
            final BookSection section) {
        String text = null;
        switch (brand) {
        case DORVEVO:
        case STAGES:
            switch (section) {
            case INTERIOR:
            case COVER:
                text = "I would like to receive a proof";
                break;
            default:
                throw new IllegalArgumentException(section.name()
                        + " is not supported.");
            }
            break;
        default:
            throw new IllegalArgumentException(brand.name()
                    + " is not supported.");
        }
        return text;
    }

    /**
     * Cover pages get waiver wording instead of the interior wording; the brand does not change
     * the text.
     */
    private String getSkipProofButtonText(final Brand brand,
            final BookSection section) {
        String text = null;
        switch (brand) {
        case DORVEVO:
        case STAGES:
            switch (section) {
            case INTERIOR:
                text = "I do not want to receive a proof";
                break;
            case COVER:
                text = "I waive a proof copy (I do not need to see a proof of my cover)";
                break;
            default:
                throw new IllegalArgumentException(section.name()
                        + " is not supported.");
            }
            break;
        default:
            throw new IllegalArgumentException(brand.name()
                    + " is not supported.");
        }
        return text;
    }
}

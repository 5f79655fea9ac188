/*
 * A wizard page collects the expected page count and page size for a satellite book. The brand
 * passed in decides whether the size buttons are visible and whether letter size starts selected.
 * Page-size changes arrive under the group's name through propertyChange, which shows the password
 * row and makes it required only for 9x12. The portrait typeface is not a form field; it is looked
 * up once at construction and returned unchanged.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.wizards2.input.PageSizePasswordConverter;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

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
 * Page options for a satellite book. Page size buttons are shown only for the DORVEVO brand, and
 * the 9x12 password is asked for only when 9x12 is picked.
 */
public class SatelliteOptionsPanel extends FormPanel implements PropertyChangeListener {
	private static final String EXPECTED_PAGES_FIELD_NAME = SatelliteOptionsPanel.class.getName() + ".expectedPagesField";
	private static final String LETTER_BUTTON_NAME = SatelliteOptionsPanel.class.getName() + ".letterButton";
	private static final String EXTRA_LETTER_BUTTON_NAME = SatelliteOptionsPanel.class.getName() + ".extraLetterButton";
	private static final String PASSWORD_FIELD_NAME = SatelliteOptionsPanel.class.getName() + ".passwordFieldName";
	private static final String PAGE_SIZE_GROUP_NAME = SatelliteOptionsPanel.class.getName() + ".pageSizeGroup";
	private JPanel pageOptions;
	private JLabel expectedPagesLabel;
	private JTextField expectedPagesField;
	private JLabel pageSizeLabel;
	private JRadioButton letterButton;
	private JRadioButton extraLetterButton;
	private JLabel passwordLabel;
	private JTextField passwordField;
	/**
	 * This holds the "Lynn" typeface lookup result. The user never edits it, and the getter
	 * returns it as is.
	 */
	private Typeface defaultPortraitTypeface;
	
	public SatelliteOptionsPanel(DorveVoResources resources, AttachmentManager attachmentManager, Brand brand) {
		super(resources, "Select Page Options");
		// The listener is registered before the size group exists, so later changes reported under
		// the group name reach propertyChange.
		super.addPropertyChangeListener(PAGE_SIZE_GROUP_NAME, this);
		
		defaultPortraitTypeface = attachmentManager.getTypefaceWithName(null, "Lynn");
		
		expectedPagesLabel = new JLabel("Expected Pages");
		expectedPagesField = new JTextField(4);
		expectedPagesField.setName(EXPECTED_PAGES_FIELD_NAME);
		// The expected page count is required from the start. getExpectedPageCount casts the
		// converted value to Integer.
		registerTextField(expectedPagesField, expectedPagesLabel, new PositiveIntegerConverter(), true);
		
		pageSizeLabel = new JLabel("Page Size");
		// Label and buttons are hidden for every brand but DORVEVO.
		pageSizeLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		letterButton = new JRadioButton("8.5x11 inches");
		// The PageSize client property is what the group reports for this button, and getPageSize
		// casts it back to PageSize.
		letterButton.putClientProperty("value", PageSize._8_5x11_0);
		letterButton.setName(LETTER_BUTTON_NAME);
		letterButton.setActionCommand(LETTER_BUTTON_NAME);
		letterButton.setVisible(Brand.DORVEVO.equals(brand));
		// For STAGES the buttons are hidden yet letter size is preselected, so the group still
		// holds a value. Other non-DORVEVO brands get no selection.
		letterButton.setSelected(Brand.STAGES.equals(brand));

		extraLetterButton = new JRadioButton("9x12 inches");
		extraLetterButton.putClientProperty("value", PageSize._9_0x12_0);
		extraLetterButton.setName(EXTRA_LETTER_BUTTON_NAME);
		extraLetterButton.setActionCommand(EXTRA_LETTER_BUTTON_NAME);
		extraLetterButton.setVisible(Brand.DORVEVO.equals(brand));
		
		NamedButtonGroup sizeGroup = new NamedButtonGroup(PAGE_SIZE_GROUP_NAME);
		sizeGroup.add(letterButton);
		sizeGroup.add(extraLetterButton);
		registerButtonGroup(sizeGroup, true);
		
		passwordLabel = new JLabel("9x12 Password");
		// The password row starts hidden and optional. propertyChange switches both together with
		// the 9x12 choice.
		passwordLabel.setVisible(false);
		passwordField = new JTextField(10);
		passwordField.setName(PASSWORD_FIELD_NAME);
		passwordField.setVisible(false);
		registerTextField(passwordField, passwordLabel, new PageSizePasswordConverter(), false);
		
		MigLayout poLayout = new MigLayout();
		// hideMode(3) lets hidden size buttons and the hidden password row drop out of the layout
		// entirely instead of leaving blank space.
		poLayout.setLayoutConstraints(new LC().fillX().hideMode(3).insetsAll("4").debug(0));
		// Columns 0 to 2 get grow weight 0 and column 3 gets weight 1. The label and both buttons
		// keep their natural width, and any extra width goes to an empty fourth column.
		poLayout.setColumnConstraints(new AC()
				.grow(0, 0, 1, 2)
				.grow(1, 3));
		
		pageOptions = new JPanel();
		pageOptions.setLayout(poLayout);
		pageOptions.setBorder(BorderFactory.createTitledBorder("Page Options"));
		pageOptions.add(expectedPagesLabel);
		pageOptions.add(expectedPagesField, new CC().wrap());
		pageOptions.add(pageSizeLabel);
		pageOptions.add(letterButton);
		pageOptions.add(extraLetterButton, new CC().wrap());
		pageOptions.add(passwordLabel);
		pageOptions.add(passwordField, new CC().wrap());
		
		MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints(new LC().fillX().wrapAfter(1).debug(0));
		
		JPanel central = new JPanel();
		central.setLayout(centralLayout);
		
		central.add(pageOptions, new CC().grow());
		
		setCentralComponent(central);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (PAGE_SIZE_GROUP_NAME.equals(event.getPropertyName())) {
			// Letter size or a null value gives false. For example, picking 9x12 shows the row and
			// makes it required, and switching back to 8.5x11 hides it and makes it optional
			// again.
			boolean selected9x12 = PageSize._9_0x12_0.equals(event.getNewValue());
			passwordLabel.setVisible(selected9x12);
			passwordField.setVisible(selected9x12);
			setFieldRequired(passwordField, selected9x12);
		}
	}

	public Integer getExpectedPageCount() {
		return (Integer) getFieldValue(EXPECTED_PAGES_FIELD_NAME);
	}
	
	public PageSize getPageSize() {
		return (PageSize) getFieldValue(PAGE_SIZE_GROUP_NAME);
	}
	
	public Typeface getPortraitTypeface() {
		return this.defaultPortraitTypeface;
	}
}

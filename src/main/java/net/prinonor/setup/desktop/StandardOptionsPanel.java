/*
 * Form page that gathers an expected page count and a default portrait font and size. Fonts come
 * from the attachment manager's typefaces tagged "Portrait", with the one named "Lynn"
 * preselected. Sizes come from the model's portrait size list, truncated to whole numbers, with 10
 * preselected. All three fields are registered with true, and the getters read their values back
 * through the form by field name.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class StandardOptionsPanel extends FormPanel {

	private static final String EXPECTED_PAGES_FIELD_NAME = StandardOptionsPanel.class.getName() + ".expectedPagesField";
	private static final String FONT_COMBO_NAME = StandardOptionsPanel.class.getName() + ".fontCombo";
	private static final String SIZE_COMBO_NAME = StandardOptionsPanel.class.getName() + ".sizeCombo";

	private JPanel pageOptions;
	private JLabel expectedPagesLabel;
	private JTextField expectedPagesField;

	private JPanel portraitOptions;
	private JLabel fontLabel;
	private JComboBox fontCombo;
	private JLabel sizeLabel;
	private JComboBox sizeCombo;

	public StandardOptionsPanel(final DorveVoResources resources, final AttachmentManager attachmentManager) {
		super(resources, "Select Book Options");

		expectedPagesLabel = new JLabel("Expected Pages");
		expectedPagesField = new JTextField(4);
		expectedPagesField.setName(EXPECTED_PAGES_FIELD_NAME);
		// The converter turns the typed text into the Integer that getExpectedPageCount casts to.
		registerTextField(expectedPagesField, expectedPagesLabel, new PositiveIntegerConverter(), true);

		MigLayout poLayout = new MigLayout();
		poLayout.setLayoutConstraints(new LC().fillX().hideMode(3).insetsAll("4")
				.debug(0));
		// Columns 0, 1 and 2 get grow weight 0 and column 3 gets weight 1, so column 3 takes all
		// spare width.
		poLayout.setColumnConstraints(new AC().grow(0f, 0, 1, 2).grow(1f, 3));
		pageOptions = new JPanel();
		pageOptions.setLayout(poLayout);
		pageOptions.setBorder(BorderFactory.createTitledBorder("Page Options"));
		pageOptions.add(expectedPagesLabel);
		pageOptions.add(expectedPagesField, new CC().wrap());

		Vector<Typeface> portraitFonts = new Vector<>(attachmentManager.listTypefacesWithTag("Portrait"));
		Typeface defaultPortraitFont = attachmentManager.getTypefaceWithName(null, "Lynn");
		Vector<Integer> sizes = new Vector<>();
		// The int cast truncates each size; for example 10.5f would become 10. Sizes that become
		// equal after truncation are all kept.
		for(float f : ModelConstants.PORTRAIT_FONT_SIZES) sizes.add((int)f);
		// Boxed as an Integer so that setSelectedItem can match the Integer entries by equals.
		Integer defaultSize = 10;
		fontLabel = new JLabel("Font");
		fontCombo = new JComboBox(portraitFonts);
		fontCombo.setName(FONT_COMBO_NAME);
		fontCombo.setRenderer(new FontCellRenderer());
		fontCombo.getModel().setSelectedItem(defaultPortraitFont);
		registerComboBox(fontCombo, fontLabel, true);
		sizeLabel = new JLabel("Font Size");
		sizeCombo = new JComboBox(sizes);
		sizeCombo.setName(SIZE_COMBO_NAME);
		sizeCombo.getModel().setSelectedItem(defaultSize);
		registerComboBox(sizeCombo, sizeLabel, true);

		MigLayout portraitOptionsLayout = new MigLayout();
		portraitOptionsLayout.setLayoutConstraints(new LC().fillX().insetsAll("4")
				.debug(0));
		// Columns 0 and 1 keep their preferred width and column 2 takes the spare width.
		portraitOptionsLayout.setColumnConstraints(new AC().grow(0f, 0, 1).grow(1f, 2));
		portraitOptions = new JPanel();
		portraitOptions.setLayout(portraitOptionsLayout);
		portraitOptions.setBorder(BorderFactory.createTitledBorder("Portrait Options"));
		portraitOptions.add(fontLabel);
		portraitOptions.add(fontCombo, new CC().wrap());
		portraitOptions.add(sizeLabel);
		portraitOptions.add(sizeCombo, new CC().wrap());

		MigLayout centralLayout = new MigLayout();
		// wrapAfter(1) puts each titled panel on its own row.
		centralLayout.setLayoutConstraints(new LC().fillX().wrapAfter(1).insets("8", "16", "8", "16")
				.debug(0));
		JPanel central = new JPanel();
		central.setLayout(centralLayout);
		central.add(pageOptions, new CC().grow());
		central.add(portraitOptions, new CC().grow());
		setCentralComponent(central);
	}

	public Integer getExpectedPageCount() {
		return (Integer)getFieldValue(EXPECTED_PAGES_FIELD_NAME);
	}

	public Typeface getPortraitTypeface() {
		return (Typeface)getFieldValue(FONT_COMBO_NAME);
	}

	public Float getPortraitFontSize() {
		// Read as a Number and widened, so an Integer entry of 10 comes back as 10.0f; a null
		// field value stays null.
		Number fieldValue = (Number)getFieldValue(SIZE_COMBO_NAME);
		return fieldValue != null ? fieldValue.floatValue() : null;
	}
}

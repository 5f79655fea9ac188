/*
 * A wizard page lets the user pick a portrait font and font size from two combo boxes, each
 * registered as a required field. The font list comes from typefaces tagged "Portrait", with
 * "Lynn" preselected. The size list is PORTRAIT_FONT_SIZES truncated to whole numbers, with 10
 * preselected. The getters look the selections up by component name, and the size getter turns the
 * value back into a Float.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.wizards2.FormPanel;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class PortraitOptionsPanel extends FormPanel {
	/**
	 * Both names are prefixed with StandardOptionsPanel's class name. The getters use these same
	 * constants, so lookups still match.
	 */
	private static final String FONT_COMBO_NAME = StandardOptionsPanel.class.getName() + ".fontCombo";
	private static final String SIZE_COMBO_NAME = StandardOptionsPanel.class.getName() + ".sizeCombo";
	private JPanel portraitOptions;
	private JLabel fontLabel;
	private JComboBox fontCombo;
	private JLabel sizeLabel;
	private JComboBox sizeCombo;
	
	public PortraitOptionsPanel(DorveVoResources resources, AttachmentManager attachmentManager) {
		super(resources, "Select Portrait Flow Options");
		// The typeface list is copied into a Vector because that is the collection type the
		// JComboBox constructor below accepts.
		Vector<Typeface> portraitFonts = new Vector<Typeface>(attachmentManager.listTypefacesWithTag("Portrait"));
		Typeface defaultPortraitFont = attachmentManager.getTypefaceWithName(null, "Lynn");
		Vector<Integer> sizes = new Vector<Integer>();
		for (float f : ModelConstants.PORTRAIT_FONT_SIZES) {
			// The cast truncates toward zero, so a size of 10.5 would appear as 10 and be read
			// back as 10.0.
			sizes.add((int) f);
		}
		Integer defaultSize = 10;
		fontLabel = new JLabel("Font");
		fontCombo = new JComboBox<Typeface>(portraitFonts);
		fontCombo.setName(FONT_COMBO_NAME);
		fontCombo.setRenderer(new FontCellRenderer());
		fontCombo.getModel().setSelectedItem(defaultPortraitFont);
		registerComboBox(fontCombo, fontLabel, true);
		
		sizeLabel = new JLabel("Font Size");
		sizeCombo = new JComboBox<Integer>(sizes);
		sizeCombo.setName(SIZE_COMBO_NAME);
		// The default is chosen by equality, so the Integer 10 selects the list entry 10.
		sizeCombo.getModel().setSelectedItem(defaultSize);
		registerComboBox(sizeCombo, sizeLabel, true);

		MigLayout portraitOptionsLayout = new MigLayout();
		portraitOptionsLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").debug(0));
		// Columns 0 and 1 get grow weight 0 and column 2 gets weight 1. The label and combo keep
		// their preferred widths, and spare width goes to the empty third column.
		portraitOptionsLayout.setColumnConstraints(new AC()
				.grow(0, 0, 1)
				.grow(1, 2));
		portraitOptions = new JPanel();
		portraitOptions.setLayout(portraitOptionsLayout);
		portraitOptions.setBorder(BorderFactory.createTitledBorder("Portrait Options"));
		portraitOptions.add(fontLabel);
		portraitOptions.add(fontCombo, new CC().wrap());
		portraitOptions.add(sizeLabel);
		portraitOptions.add(sizeCombo, new CC().wrap());
		
		MigLayout centralLayout = new MigLayout();
		// wrapAfter(1) puts each added component on its own row.
		centralLayout.setLayoutConstraints(new LC().fillX().wrapAfter(1).insets("8", "16", "8", "16").debug(0));
		
		JPanel central = new JPanel();
		central.setLayout(centralLayout);
		
		central.add(portraitOptions, new CC().grow());
		
		setCentralComponent(central);
	}
	
	public Typeface getPortraitTypeface() {
		return (Typeface) getFieldValue(FONT_COMBO_NAME);
	}
	
	public Float getPortraitFontSize() {
		Number fieldValue = (Number) getFieldValue(SIZE_COMBO_NAME);
		// A null selection passes through as null. Otherwise the number is widened, for example 10
		// becomes 10.0f.
		return (fieldValue != null) ? fieldValue.floatValue() : null;
	}
}

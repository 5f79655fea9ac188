/*
 * Builds a form page that asks only for a book's expected page count and supplies a fixed portrait
 * typeface looked up by name. The count field is registered with the FormPanel base under a
 * class-qualified name and a positive-integer converter, and getExpectedPageCount reads the
 * converted value back by that name. The field sits in a titled Page Options box inside a
 * one-column central panel.
 */
package net.prinonor.setup.desktop;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SatelliteOptionsPanel
	extends FormPanel {
	
	/**
	 * The field's name is set from this value and later used to look up its value, so both uses
	 * must match.
	 */
	private static final String EXPECTED_PAGES_FIELD_NAME =
			SatelliteOptionsPanel.class.getName()
				+ ".expectedPagesField";
	
	private JPanel pageOptions;
	
	private JLabel expectedPagesLabel;

	private JTextField expectedPagesField;
	
	private Typeface defaultPortraitTypeface;
	
	public SatelliteOptionsPanel(
			DorveVoResources resources,
			AttachmentManager attachmentManager) {
		
		super(resources, "Select Page Options");
		
		// Looked up once at construction. The page offers no typeface choice, and
		// getPortraitTypeface returns this value.
		this.defaultPortraitTypeface =
				attachmentManager.getTypefaceWithName(
						null, "Lynn");
		
		this.expectedPagesLabel = new JLabel(
				"Expected Pages");
		
		this.expectedPagesField = new JTextField(4);
		this.expectedPagesField.setName(
				EXPECTED_PAGES_FIELD_NAME);
		
		// The positive-integer converter turns the typed text into the value that getFieldValue
		// later returns.
		registerTextField(
				this.expectedPagesField,
				this.expectedPagesLabel,
				new PositiveIntegerConverter(), true);
		
		final MigLayout poLayout = new MigLayout();
		
		// hideMode 3 makes hidden components take no space.
		poLayout.setLayoutConstraints(
				new LC().fillX().hideMode(3).insetsAll("4").debug(0));

		// Columns 0 to 2 keep their preferred width and column 3 takes the extra space. Only the
		// first two columns hold components here.
		poLayout.setColumnConstraints(
				new AC().grow(0f, 0,1,2).grow(1f, 3));
		
		this.pageOptions = new JPanel();
		
		this.pageOptions.setLayout(poLayout);
		
		this.pageOptions.setBorder(
				BorderFactory.createTitledBorder(
						"Page Options"));
		
		this.pageOptions.add(this.expectedPagesLabel);
		
		this.pageOptions.add(
				this.expectedPagesField,
				new CC().wrap());
		
		final MigLayout centralLayout = new MigLayout();
		
		centralLayout.setLayoutConstraints(
				new LC().fillX().wrapAfter(1).debug(0));
		
		final JPanel central = new JPanel();
		
		central.setLayout(centralLayout);
		
		central.add(this.pageOptions, new CC().grow());
		
		setCentralComponent(central);		
		
	}
	
	public Integer getExpectedPageCount() {
		
		// The cast relies on the positive-integer converter registered in the constructor.
		return (Integer)getFieldValue(
				EXPECTED_PAGES_FIELD_NAME);
		
	}
	
	public Typeface getPortraitTypeface() {
		
		return this.defaultPortraitTypeface;
		
	}
	
}

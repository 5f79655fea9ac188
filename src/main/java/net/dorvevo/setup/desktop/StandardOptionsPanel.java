/*
 * Builds the book options form as three titled groups: page options, portrait font options and
 * cover plan. Each input is registered with the FormPanel base together with its label and a flag.
 * Radio buttons are registered through named groups, and each button carries its value in the
 * client property "value". The getters read values back through getFieldValue: radio groups by
 * their group name, and the text field and combo boxes by their component name. The brand decides
 * which controls show and what is preselected. A listener on the page size shows the password
 * field and makes it required only while 9x12 is chosen.
 */
package net.dorvevo.setup.desktop;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.wizards2.input.PageSizePasswordConverter;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class StandardOptionsPanel extends FormPanel implements PropertyChangeListener
{
	// field names
	private static final String EXPECTED_PAGES_FIELD_NAME = StandardOptionsPanel.class.getName() + ".expectedPagesField";
	/**
	 * Names are prefixed with the class name; getFieldValue finds the expected pages field and the
	 * combo boxes by these names.
	 */
	private static final String LETTER_BUTTON_NAME = StandardOptionsPanel.class.getName() + ".letterButton";
	private static final String EXTRA_LETTER_BUTTON_NAME = StandardOptionsPanel.class.getName() + ".extraLetterButton";
	private static final String PASSWORD_FIELD_NAME = StandardOptionsPanel.class.getName() + ".passwordFieldName";
	private static final String COLOR_BUTTON_NAME = StandardOptionsPanel.class.getName() + ".colorButton";
	private static final String BLACK_AND_WHITE_BUTTON_NAME = StandardOptionsPanel.class.getName() + ".blackAndWhiteButton";
	private static final String FONT_COMBO_NAME = StandardOptionsPanel.class.getName() + ".fontCombo";
	private static final String SIZE_COMBO_NAME = StandardOptionsPanel.class.getName() + ".sizeCombo";

	// button names
	private static final String OTHER_STOCK_PLAN_BUTTON_NAME = StandardOptionsPanel.class.getName() + ".otherStockPlan";
	/**
	 * These name the cover plan buttons themselves; the chosen plan is read through the group name
	 * COVER_PLAN_PROPERTY instead.
	 */
	private static final String OTHER_CUSTOM_PLAN_BUTTON_NAME = StandardOptionsPanel.class.getName() + ".otherCustomPlan";
	private static final String DORVEVO_CUSTOM_PLAN_BUTTON_NAME = StandardOptionsPanel.class.getName() + ".dorvevoCustomPlan";

	// instance variables
	private JPanel pageOptions;
	private JLabel expectedPagesLabel;
	private JTextField expectedPagesField;
	private JLabel pageSizeLabel;
	private JRadioButton letterButton;
	private JRadioButton extraLetterButton;
	private JLabel passwordLabel;
	private JTextField passwordField;
	private JLabel bodyFormatLabel;
	private JRadioButton colorButton;
	private JRadioButton blackAndWhiteButton;

	private JPanel portraitOptions;
	private JLabel fontLabel;
	private JComboBox fontCombo;
	private JLabel sizeLabel;
	private JComboBox sizeCombo;

	private JPanel coverPlanOptions;
	private JRadioButton otherStockPlan;
	private JRadioButton otherCustomPlan;
	private JRadioButton dorvevoCustomPlan;
	
	/**
	 * A null brand matches neither DORVEVO nor STAGES, so every brand-dependent control stays
	 * hidden and nothing is preselected.
	 */
	public StandardOptionsPanel(DorveVoResources resources, Brand brand, AttachmentManager attachmentManager)
	{
		super(resources, "Select Book Options");
		
		// register this panel for changes to the page size
		super.addPropertyChangeListener(StartDesktopBookWizard.PAGE_SIZE_PROPERTY, this);
		
		expectedPagesLabel = new JLabel("Expected Pages");
		
		expectedPagesField = new JTextField(4);
		expectedPagesField.setName(EXPECTED_PAGES_FIELD_NAME);
		// Registered with true here, while the password field passes false and gets its
		// requirement from propertyChange instead.
		registerTextField(expectedPagesField, expectedPagesLabel, new PositiveIntegerConverter(), true);
		
		pageSizeLabel = new JLabel("Page Size");
		// Page size, password and page color rows show only for DORVEVO; with hideMode 3 the
		// hidden rows take no space.
		pageSizeLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		letterButton = new JRadioButton("8.5x11 inches");
		letterButton.setName(LETTER_BUTTON_NAME);
		letterButton.setActionCommand(LETTER_BUTTON_NAME);
		// The client property "value" carries the PageSize that stands for this button once it is
		// selected in its group.
		letterButton.putClientProperty("value", PageSize._8_5x11_0);
		// STAGES preselects letter size, full color and a custom cover, and hides those controls,
		// so the preselection supplies the values. DORVEVO sees the controls with nothing
		// preselected.
		letterButton.setSelected(Brand.STAGES.equals(brand));
		letterButton.setVisible(Brand.DORVEVO.equals(brand));
		
		extraLetterButton = new JRadioButton("9x12 inches");
		extraLetterButton.setName(EXTRA_LETTER_BUTTON_NAME);
		extraLetterButton.setActionCommand(EXTRA_LETTER_BUTTON_NAME);
		extraLetterButton.putClientProperty("value", PageSize._9_0x12_0);
		extraLetterButton.setVisible(Brand.DORVEVO.equals(brand));
		
		// The group is named with PAGE_SIZE_PROPERTY, the same key the constructor listens on and
		// getPageSize reads, so all three must stay in step.
		NamedButtonGroup sizeGroup = new NamedButtonGroup(StartDesktopBookWizard.PAGE_SIZE_PROPERTY);
		sizeGroup.add(letterButton);
		sizeGroup.add(extraLetterButton);
		registerButtonGroup(sizeGroup, true);
		
		passwordLabel = new JLabel("9x12 Password");
		// Starts hidden in both brands: DORVEVO preselects no size and STAGES preselects letter,
		// so only a later switch to 9x12 reveals it.
		passwordLabel.setVisible(false);
		
		passwordField = new JTextField(10);
		passwordField.setName(PASSWORD_FIELD_NAME);
		passwordField.setVisible(false);
		// Registered as not required; propertyChange makes it required only while 9x12 is
		// selected.
		registerTextField(passwordField, passwordLabel, new PageSizePasswordConverter(), false);
		
		bodyFormatLabel = new JLabel("Page Color");
		bodyFormatLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		colorButton = new JRadioButton("Full Color");
		colorButton.setName(COLOR_BUTTON_NAME);
		colorButton.setActionCommand(COLOR_BUTTON_NAME);
		colorButton.putClientProperty("value", OutputColorFormat.COLOR);
		colorButton.setSelected(Brand.STAGES.equals(brand));
		colorButton.setVisible(Brand.DORVEVO.equals(brand));
		
		blackAndWhiteButton = new JRadioButton("Black and White");
		blackAndWhiteButton.setName(BLACK_AND_WHITE_BUTTON_NAME);
		blackAndWhiteButton.setActionCommand(BLACK_AND_WHITE_BUTTON_NAME);
		blackAndWhiteButton.putClientProperty("value", OutputColorFormat.BLACK_AND_WHITE);
		blackAndWhiteButton.setVisible(Brand.DORVEVO.equals(brand));
		
		// Named with BODY_COLOR_PROPERTY, the key getBodyColor reads.
		NamedButtonGroup bodyFormatGroup = new NamedButtonGroup(StartDesktopBookWizard.BODY_COLOR_PROPERTY);
		bodyFormatGroup.add(colorButton);
		bodyFormatGroup.add(blackAndWhiteButton);
		registerButtonGroup(bodyFormatGroup, true);
	
		MigLayout poLayout = new MigLayout();
		// hideMode(3) gives invisible components no cell and no gaps, so a hidden row collapses;
		// columns 0 to 2 keep their preferred width and column 3 takes the extra space.
		poLayout.setLayoutConstraints(new LC().fillX().hideMode(3).insetsAll("4").debug(0));
		poLayout.setColumnConstraints(new AC().grow(0.0f, new int[] {0, 1, 2}).grow(1.0f, new int[] {3}));

		pageOptions = new JPanel();
		pageOptions.setLayout(poLayout);
		pageOptions.setBorder(BorderFactory.createTitledBorder("Page Options"));
		pageOptions.add(expectedPagesLabel);
		// Each wrap ends a row, giving four rows, each a label followed by one or two inputs.
		pageOptions.add(expectedPagesField, new CC().wrap());
		pageOptions.add(pageSizeLabel);
		pageOptions.add(letterButton);
		pageOptions.add(extraLetterButton, new CC().wrap());
		pageOptions.add(passwordLabel);
		pageOptions.add(passwordField, new CC().wrap());
		pageOptions.add(bodyFormatLabel);
		pageOptions.add(colorButton);
		pageOptions.add(blackAndWhiteButton, new CC().wrap());
		
		// Offers only typefaces tagged "Portrait"; the default is looked up by the name "Lynn"
		// with a null first argument.
		Vector<Typeface> portraitFonts = new Vector<Typeface>(attachmentManager.listTypefacesWithTag("Portrait"));
		Typeface defaultPortraitFont = attachmentManager.getTypefaceWithName(null, "Lynn");
		
		Vector<Integer> sizes = new Vector<Integer>();
		// Sizes are truncated to whole points for the list, so a constant of 10.5 would be listed
		// as 10; getPortraitFontSize turns the chosen Integer back into a Float.
		for(float f : ModelConstants.PORTRAIT_FONT_SIZES) { sizes.add(Integer.valueOf((int) f)); }
		Integer defaultSize = Integer.valueOf(10);
		
		fontLabel = new JLabel("Font");
		fontCombo = new JComboBox<Typeface>(portraitFonts);
		fontCombo.setName(FONT_COMBO_NAME);
		fontCombo.setRenderer(new FontCellRenderer());
		fontCombo.getModel().setSelectedItem(defaultPortraitFont);
		registerComboBox(fontCombo, fontLabel, true);
		
		sizeLabel = new JLabel("Font Size");
		sizeCombo = new JComboBox<Integer>(sizes);
		sizeCombo.setName(SIZE_COMBO_NAME);
		sizeCombo.getModel().setSelectedItem(defaultSize);
		registerComboBox(sizeCombo, sizeLabel, true);
		
		MigLayout portraitOptionsLayout = new MigLayout();
		portraitOptionsLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").debug(0));
		// The label and combo columns keep their preferred width, and the third column takes the
		// extra width.
		portraitOptionsLayout.setColumnConstraints(new AC().grow(0.0f, new int[] {0, 1}).grow(1.0f, new int[] {2}));

		portraitOptions = new JPanel();
		portraitOptions.setLayout(portraitOptionsLayout);
		portraitOptions.setBorder(BorderFactory.createTitledBorder("Portrait Options"));
		portraitOptions.add(fontLabel);
		portraitOptions.add(fontCombo, new CC().wrap());
		portraitOptions.add(sizeLabel);
		portraitOptions.add(sizeCombo, new CC().wrap());

		otherStockPlan = new JRadioButton("Stock Cover");
		otherStockPlan.setName(OTHER_STOCK_PLAN_BUTTON_NAME);
		otherStockPlan.setActionCommand(OTHER_STOCK_PLAN_BUTTON_NAME);
		otherStockPlan.putClientProperty("value", CoverPlan.OTHER_STOCK);
		
		dorvevoCustomPlan = new JRadioButton("Custom Cover");
		dorvevoCustomPlan.setName(DORVEVO_CUSTOM_PLAN_BUTTON_NAME);
		dorvevoCustomPlan.setActionCommand(DORVEVO_CUSTOM_PLAN_BUTTON_NAME);
		dorvevoCustomPlan.putClientProperty("value", CoverPlan.DORVEVO_CUSTOM);
		dorvevoCustomPlan.setSelected(Brand.STAGES.equals(brand));
		
		otherCustomPlan = new JRadioButton("My cover will be submitted separately");
		otherCustomPlan.setName(OTHER_CUSTOM_PLAN_BUTTON_NAME);
		otherCustomPlan.setActionCommand(OTHER_CUSTOM_PLAN_BUTTON_NAME);
		otherCustomPlan.putClientProperty("value", CoverPlan.OTHER_CUSTOM);
		
		// Three buttons share one group, so at most one plan is chosen; the group name
		// COVER_PLAN_PROPERTY is the key getCoverPlan reads.
		NamedButtonGroup planGroup = new NamedButtonGroup(StartDesktopBookWizard.COVER_PLAN_PROPERTY);
		planGroup.add(otherStockPlan);
		planGroup.add(dorvevoCustomPlan);
		planGroup.add(otherCustomPlan);
		registerButtonGroup(planGroup, true);
		
		MigLayout coverOptionsLayout = new MigLayout();
		coverOptionsLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").debug(0));
		coverOptionsLayout.setColumnConstraints(new AC().grow(0.0f, new int[] {0}).grow(1.0f, new int[] {1}));

		coverPlanOptions = new JPanel();
		coverPlanOptions.setLayout(coverOptionsLayout);
		coverPlanOptions.setBorder(BorderFactory.createTitledBorder("Cover Plan"));
		// Only DORVEVO can pick a cover plan. STAGES keeps the preselected custom cover.
		coverPlanOptions.setVisible(Brand.DORVEVO.equals(brand));
		coverPlanOptions.add(otherStockPlan, new CC().wrap());
		coverPlanOptions.add(dorvevoCustomPlan, new CC().wrap());
		coverPlanOptions.add(otherCustomPlan, new CC().wrap());
		
		MigLayout centralLayout = new MigLayout();
		// wrapAfter(1) stacks each group on its own row; the insets are top 8, left 16, bottom 8,
		// right 16.
		centralLayout.setLayoutConstraints(new LC().fillX().wrapAfter(1).insets("8", "16", "8", "16").debug(0));

		JPanel central = new JPanel();
		central.setLayout(centralLayout);
		// grow lets each group stretch across the width that fillX provides.
		central.add(pageOptions, new CC().grow());
		central.add(portraitOptions, new CC().grow());
		central.add(coverPlanOptions, new CC().grow());
		
		super.setCentralComponent(central);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// The listener is registered only for this property, but the name is still checked before
		// acting.
		if(StartDesktopBookWizard.PAGE_SIZE_PROPERTY.equals(event.getPropertyName()))
		{
			// Calling equals on the constant makes a null new value count as not 9x12; switching
			// from 9x12 back to letter hides the password field and drops its requirement.
			boolean selected9x12 = PageSize._9_0x12_0.equals(event.getNewValue());

			passwordLabel.setVisible(selected9x12);
			passwordField.setVisible(selected9x12);
			// The requirement follows visibility, so the field is required only while it is shown.
			this.setFieldRequired(passwordField, selected9x12);
		}
	}
	
	/**
	 * Each getter casts what getFieldValue returns, and its key must match the name used when the
	 * input was registered.
	 */
	public Integer getExpectedPageCount() { return (Integer) getFieldValue(EXPECTED_PAGES_FIELD_NAME); }
	
	public PageSize getPageSize() { return (PageSize) getFieldValue(StartDesktopBookWizard.PAGE_SIZE_PROPERTY); }
	
	public OutputColorFormat getBodyColor() { return (OutputColorFormat) getFieldValue(StartDesktopBookWizard.BODY_COLOR_PROPERTY); }
	
	public Typeface getPortraitTypeface() { return (Typeface) getFieldValue(FONT_COMBO_NAME); }
	
	/**
	 * Reads the selected size as a Number and widens it, so 10 becomes 10.0f; an empty selection
	 * returns null.
	 */
	public Float getPortraitFontSize()
	{
		Number fieldValue = (Number) getFieldValue(SIZE_COMBO_NAME);
		return (fieldValue != null) ? Float.valueOf(fieldValue.floatValue()) : null;
	}
	
	public CoverPlan getCoverPlan() { return (CoverPlan) getFieldValue(StartDesktopBookWizard.COVER_PLAN_PROPERTY); }
}

/*
 * Builds a wizard form page for optional hardcover features: whether to print text on the spine,
 * and which endsheets to use, with nested choices for stock colors or for custom artwork colors
 * and placement. Each choice is a NamedButtonGroup or text field registered with the FormPanel
 * base under one of the public keys, and each radio button carries its domain value in its "value"
 * client property. The panel listens to its own property-change events: a PRINT_ON_SPINE event
 * shows or hides the spine text entry, and a COVER_FEATURE event shows the matching endsheet
 * subpanels and makes their groups required. The public setters hand their UI work to
 * SwingHelper.runOnEdtLater, and most select a choice by calling doClick, as a user click would.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.CoverFeature;
import com.cyrolin.dorvevo.enumerations.CustomEndsheetPlacement;
import com.cyrolin.dorvevo.enumerations.StockEndsheetDesign;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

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

public class HardCoverFeaturesPanel extends FormPanel implements PropertyChangeListener {

	/**
	 * Each key is the class name joined to a suffix with no separator, e.g.
	 * "net.dorvevo.submission.HardCoverFeaturesPanelprintOnSpine". The keys name the button groups
	 * and the property events matched in propertyChange, so renaming one changes which events
	 * match.
	 */
	public static final String PRINT_ON_SPINE =
			HardCoverFeaturesPanel.class.getName() + "printOnSpine";
	public static final String SPINE_TEXT =
			HardCoverFeaturesPanel.class.getName() + "spineText";
	public static final String COVER_FEATURE =
			HardCoverFeaturesPanel.class.getName() + "coverFeature";
	public static final String STOCK_ENDSHEET_DESIGN =
			HardCoverFeaturesPanel.class.getName() + "stickEndsheetDesign";
	public static final String CUSTOM_ENDSHEET_COLOR =
			HardCoverFeaturesPanel.class.getName() + "customEndsheetColor";
	public static final String CUSTOM_ENDSHEET_PLACEMENT =
			HardCoverFeaturesPanel.class.getName() + "customEndsheetPlacement";

	/**
	 * Created hidden and never made visible by the code here; because the central layout uses
	 * hideMode(3), it takes no space and its bottom gap drops out.
	 */
	private JLabel descriptionLabel;
	private JPanel spineTextPanel;
	private JRadioButton noSpineTextButton;
	private JRadioButton useSpineTextButton;
	private JLabel spineTextLabel;
	private JTextField spineTextField;
	private JPanel enterSpineTextPanel;
	private JPanel endsheetsPanel;
	private JRadioButton noEndsheetsButton;
	private JRadioButton coloredEndsheetsButton;
	private JRadioButton customEndsheetsButton;
	private JPanel coloredEndsheetsPanel;
	private JRadioButton coloredEndsheetsBlackButton;
	private JRadioButton coloredEndsheetsFeltGrayButton;
	private JRadioButton coloredEndsheetsForestGreenButton;
	private JRadioButton coloredEndsheetsGoldenrodButton;
	private JRadioButton coloredEndsheetsNavyBlueButton;
	private JRadioButton coloredEndsheetsRedButton;
	private JRadioButton coloredEndsheetsRoyalBlueButton;
	private JPanel customEndsheetsColorPanel;
	private JRadioButton customEndsheetsOneColorButton;
	private JRadioButton customEndsheetsTwoColorButton;
	private JRadioButton customEndsheetsFourColorButton;
	private JPanel customEndsheetsPlacementPanel;
	private JRadioButton customEndsheetsDuplicateArtworkButton;
	private JRadioButton customEndsheetsSeparateArtworkButton;
	/**
	 * Defaults to false, so until setShowSpineTextOptions(true) is called, a PRINT_ON_SPINE event
	 * never reveals the spine text entry, whatever its value.
	 */
	private boolean showSpineTextOptions;

	/**
	 * The standard-endsheets button carries this String rather than a CoverFeature, so the
	 * instanceof checks in propertyChange and getCoverFeature turn it into null, which hides and
	 * un-requires every endsheet subpanel.
	 */
	private static final String NO_COVER_FEATURE = "noCoverFeature";

	public HardCoverFeaturesPanel(DorveVoResources resources) {

		super(resources, "Select Optional Cover Features");
		// The panel listens to its own events. propertyChange reads enterSpineTextPanel and the
		// endsheet subpanels, which are assigned inside the create methods called below.
		addPropertyChangeListener(this);

		descriptionLabel = new JLabel();
		descriptionLabel.setVisible(false);

		spineTextPanel = createSpineTextPanel();
		endsheetsPanel = createEndsheetsPanel();

		MigLayout centralLayout = new MigLayout();
		// hideMode(3) makes hidden children take no space and drops their gaps, so toggling the
		// spine or endsheet panels closes up the layout instead of leaving holes. fillX with a
		// fill column stretches each child to the full width.
		centralLayout.setLayoutConstraints(new LC()
				.fillX()
				.insets("8", "16", "8", "16")
				.hideMode(3)
		);
		centralLayout.setColumnConstraints(new AC()
				.fill()
		);

		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(descriptionLabel,
				new CC()
						.gapBottom("8")
						.wrap()
		);
		centralPanel.add(spineTextPanel,
				new CC()
						.wrap()
		);
		centralPanel.add(endsheetsPanel);

		setCentralComponent(centralPanel);

	}

	/**
	 * Dispatches on the property name, which must equal one of the group keys. Only the
	 * print-on-spine and cover-feature keys drive UI here; events for other keys fall through
	 * untouched.
	 */
	@Override public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if (PRINT_ON_SPINE.equals(property)) {
			Boolean printOnSpine = (Boolean)event.getNewValue();
			// A null value is treated as false. For example, a true value while
			// showSpineTextOptions is false still leaves the entry hidden.
			enterSpineTextPanel.setVisible(
					showSpineTextOptions
					&& printOnSpine != null
					&& printOnSpine
			);
		}
		else if (COVER_FEATURE.equals(property)) {
			Object newValue = event.getNewValue();
			// Any value that is not a CoverFeature, such as the NO_COVER_FEATURE string, becomes
			// null, so both booleans below come out false.
			CoverFeature feature =
					(newValue != null)
							&& (newValue instanceof CoverFeature)
							? (CoverFeature)newValue
							: null;
			// Each subpanel's visibility and its group's required flag are set together. Switching
			// from custom to stock endsheets therefore hides the custom panels and stops requiring
			// their answers, so a stale hidden choice cannot block the form.
			boolean stockEndsheets = CoverFeature.STOCK_ENDSHEETS.equals(feature);
			coloredEndsheetsPanel.setVisible(stockEndsheets);
			setFieldRequired(STOCK_ENDSHEET_DESIGN, stockEndsheets);
			boolean customEndsheets = CoverFeature.CUSTOM_ENDSHEETS.equals(feature);
			customEndsheetsColorPanel.setVisible(customEndsheets);
			customEndsheetsPlacementPanel.setVisible(customEndsheets);
			setFieldRequired(CUSTOM_ENDSHEET_COLOR, customEndsheets);
			setFieldRequired(CUSTOM_ENDSHEET_PLACEMENT, customEndsheets);
		}
	}

	private JPanel createSpineTextPanel() {

		noSpineTextButton = new JRadioButton("Do Not Print Text on the Spine");
		// The Boolean stored here is what getPrintOnSpine casts back and what propertyChange
		// receives as the new value.
		noSpineTextButton.putClientProperty("value", false);

		useSpineTextButton = new JRadioButton("Print Text on the Spine");
		useSpineTextButton.putClientProperty("value", true);

		NamedButtonGroup spineTextGroup = new NamedButtonGroup(PRINT_ON_SPINE);
		spineTextGroup.add(noSpineTextButton);
		spineTextGroup.add(useSpineTextButton);
		// Registered with false, unlike the endsheets group. Whether an answer is needed here is
		// switched later by setShowSpineTextOptions through setFieldRequired.
		registerButtonGroup(spineTextGroup, false);

		spineTextLabel = new JLabel("Text");
		spineTextField = new JTextField(30);
		// The component name matches the SPINE_TEXT key that getSpineText passes to getFieldValue.
		spineTextField.setName(SPINE_TEXT);
		registerTextField(spineTextField, spineTextLabel, null, false);

		MigLayout ml = new MigLayout();
		ml.setLayoutConstraints(new LC()
				.fillX()
				.insetsAll("4")
		);
		// Kept in a field because propertyChange toggles it. It starts hidden until "Print Text on
		// the Spine" is chosen.
		enterSpineTextPanel = new JPanel();
		enterSpineTextPanel.setLayout(ml);
		enterSpineTextPanel.setBorder(BorderFactory.createTitledBorder("Enter Spine Text"));
		enterSpineTextPanel.setVisible(false);
		enterSpineTextPanel.add(spineTextLabel);
		enterSpineTextPanel.add(spineTextField);

		MigLayout spineTextLayout = new MigLayout();
		spineTextLayout.setLayoutConstraints(new LC()
				.fillX()
				.insetsAll("4")
				.hideMode(3)
		);

		// This local variable shadows the field of the same name; the constructor assigns the
		// returned panel to the field.
		JPanel spineTextPanel = new JPanel();
		spineTextPanel.setLayout(spineTextLayout);
		spineTextPanel.setBorder(BorderFactory.createTitledBorder("Optional Spine Text"));
		spineTextPanel.add(noSpineTextButton,
				new CC()
						.wrap()
		);
		spineTextPanel.add(useSpineTextButton,
				new CC()
						.wrap()
		);
		// Indented 16 on each side so the text entry sits visibly under the option that reveals
		// it.
		spineTextPanel.add(enterSpineTextPanel,
				new CC()
						.gapLeft("16")
						.gapRight("16")
		);

		return spineTextPanel;

	}

	private JPanel createEndsheetsPanel() {

		noEndsheetsButton = new JRadioButton("Standard Endsheets");
		noEndsheetsButton.putClientProperty("value", NO_COVER_FEATURE);

		coloredEndsheetsButton = new JRadioButton("Colored Endsheets");
		coloredEndsheetsButton.putClientProperty("value", CoverFeature.STOCK_ENDSHEETS);

		customEndsheetsButton = new JRadioButton("Custom Endsheets");
		customEndsheetsButton.putClientProperty("value", CoverFeature.CUSTOM_ENDSHEETS);

		NamedButtonGroup endsheetsGroup = new NamedButtonGroup(COVER_FEATURE);
		endsheetsGroup.add(noEndsheetsButton);
		endsheetsGroup.add(coloredEndsheetsButton);
		endsheetsGroup.add(customEndsheetsButton);
		// The top-level endsheet choice is the only group registered with true here.
		registerButtonGroup(endsheetsGroup, true);

		// All three subpanels start hidden; only a COVER_FEATURE event makes any of them visible.
		coloredEndsheetsPanel = createColoredEndsheetsPanel();
		coloredEndsheetsPanel.setVisible(false);

		customEndsheetsColorPanel = createCustomEndsheetsColorPanel();
		customEndsheetsColorPanel.setVisible(false);

		customEndsheetsPlacementPanel = createCustomEndsheetsPlacementPanel();
		customEndsheetsPlacementPanel.setVisible(false);

		MigLayout endsheetsLayout = new MigLayout();
		endsheetsLayout.setLayoutConstraints(new LC()
				.fillX()
				.insetsAll("4")
				.hideMode(3)
		);
		endsheetsLayout.setColumnConstraints(new AC()
				.fill()
		);

		JPanel endsheetsPanel = new JPanel();
		endsheetsPanel.setLayout(endsheetsLayout);
		endsheetsPanel.setBorder(BorderFactory.createTitledBorder("Endsheets"));
		endsheetsPanel.add(noEndsheetsButton,
				new CC()
						.wrap()
		);
		endsheetsPanel.add(coloredEndsheetsButton,
				new CC()
						.wrap()
		);
		// Each subpanel is added directly after the button that reveals it and indented, so with
		// hideMode(3) it appears in place under that choice.
		endsheetsPanel.add(coloredEndsheetsPanel,
				new CC()
						.gapLeft("16")
						.gapRight("16")
						.wrap()
		);
		endsheetsPanel.add(customEndsheetsButton,
				new CC()
						.wrap()
		);
		endsheetsPanel.add(customEndsheetsColorPanel,
				new CC()
						.gapLeft("16")
						.gapRight("16")
						.wrap()
		);
		endsheetsPanel.add(customEndsheetsPlacementPanel,
				new CC()
						.gapLeft("16")
						.gapRight("16")
		);

		return endsheetsPanel;

	}

	private JPanel createColoredEndsheetsPanel() {

		coloredEndsheetsBlackButton = new JRadioButton("Black");
		coloredEndsheetsBlackButton.putClientProperty("value", StockEndsheetDesign.BLACK);

		coloredEndsheetsFeltGrayButton = new JRadioButton("Felt Gray");
		coloredEndsheetsFeltGrayButton.putClientProperty("value", StockEndsheetDesign.FELT_GRAY);

		coloredEndsheetsForestGreenButton = new JRadioButton("Forest Green");
		coloredEndsheetsForestGreenButton.putClientProperty("value", StockEndsheetDesign.FOREST_GREEN);

		coloredEndsheetsGoldenrodButton = new JRadioButton("Goldenrod");
		coloredEndsheetsGoldenrodButton.putClientProperty("value", StockEndsheetDesign.GOLDENROD);

		coloredEndsheetsNavyBlueButton = new JRadioButton("Navy Blue");
		coloredEndsheetsNavyBlueButton.putClientProperty("value", StockEndsheetDesign.NAVY_BLUE);

		coloredEndsheetsRedButton = new JRadioButton("Red");
		coloredEndsheetsRedButton.putClientProperty("value", StockEndsheetDesign.RED);

		coloredEndsheetsRoyalBlueButton = new JRadioButton("Royal Blue");
		coloredEndsheetsRoyalBlueButton.putClientProperty("value", StockEndsheetDesign.ROYAL_BLUE);

		// The group order puts Navy Blue before Red, while the layout below shows Red first; group
		// order does not affect placement on screen.
		NamedButtonGroup colorGroup = new NamedButtonGroup(STOCK_ENDSHEET_DESIGN);
		colorGroup.add(coloredEndsheetsBlackButton);
		colorGroup.add(coloredEndsheetsFeltGrayButton);
		colorGroup.add(coloredEndsheetsForestGreenButton);
		colorGroup.add(coloredEndsheetsGoldenrodButton);
		colorGroup.add(coloredEndsheetsNavyBlueButton);
		colorGroup.add(coloredEndsheetsRedButton);
		colorGroup.add(coloredEndsheetsRoyalBlueButton);
		registerButtonGroup(colorGroup, false);

		MigLayout coloredEndsheetsLayout = new MigLayout();
		coloredEndsheetsLayout.setLayoutConstraints(new LC()
				.fillX()
				.insetsAll("4")
		);

		JPanel coloredEndsheetsPanel = new JPanel();
		coloredEndsheetsPanel.setLayout(coloredEndsheetsLayout);
		coloredEndsheetsPanel.setBorder(BorderFactory.createTitledBorder("Select Endsheet Color"));
		coloredEndsheetsPanel.add(coloredEndsheetsBlackButton);
		coloredEndsheetsPanel.add(coloredEndsheetsFeltGrayButton);
		coloredEndsheetsPanel.add(coloredEndsheetsForestGreenButton);
		// The wrap after Goldenrod gives a row of four colors followed by a row of three.
		coloredEndsheetsPanel.add(coloredEndsheetsGoldenrodButton,
				new CC()
						.wrap()
		);
		coloredEndsheetsPanel.add(coloredEndsheetsRedButton);
		coloredEndsheetsPanel.add(coloredEndsheetsNavyBlueButton);
		coloredEndsheetsPanel.add(coloredEndsheetsRoyalBlueButton);

		return coloredEndsheetsPanel;

	}

	private JPanel createCustomEndsheetsColorPanel() {

		customEndsheetsOneColorButton = new JRadioButton("One-Color");
		customEndsheetsOneColorButton.putClientProperty("value", OutputColorFormat.ONE_COLOR);

		customEndsheetsTwoColorButton = new JRadioButton("Two-Color");
		customEndsheetsTwoColorButton.putClientProperty("value", OutputColorFormat.TWO_COLOR);

		customEndsheetsFourColorButton = new JRadioButton("Four-Color");
		customEndsheetsFourColorButton.putClientProperty("value", OutputColorFormat.FOUR_COLOR);

		NamedButtonGroup colorGroup = new NamedButtonGroup(CUSTOM_ENDSHEET_COLOR);
		colorGroup.add(customEndsheetsOneColorButton);
		colorGroup.add(customEndsheetsTwoColorButton);
		colorGroup.add(customEndsheetsFourColorButton);
		registerButtonGroup(colorGroup, false);

		MigLayout customEndsheetsColorLayout = new MigLayout();
		// With no fillX, the three color buttons keep their preferred widths on a single row.
		customEndsheetsColorLayout.setLayoutConstraints(new LC()
				.insetsAll("4")
		);

		JPanel customEndsheetsColorPanel = new JPanel();
		customEndsheetsColorPanel.setLayout(customEndsheetsColorLayout);
		customEndsheetsColorPanel.setBorder(BorderFactory.createTitledBorder("Custom Endsheet Artwork Colors"));
		customEndsheetsColorPanel.add(customEndsheetsOneColorButton);
		customEndsheetsColorPanel.add(customEndsheetsTwoColorButton);
		customEndsheetsColorPanel.add(customEndsheetsFourColorButton);

		return customEndsheetsColorPanel;

	}

	private JPanel createCustomEndsheetsPlacementPanel() {

		customEndsheetsDuplicateArtworkButton = new JRadioButton("Same Artwork For Front and Back");
		customEndsheetsDuplicateArtworkButton.putClientProperty("value", CustomEndsheetPlacement.FRONT_AND_BACK_DUPLICATED);

		customEndsheetsSeparateArtworkButton = new JRadioButton("Different Artwork For Front and Back");
		customEndsheetsSeparateArtworkButton.putClientProperty("value", CustomEndsheetPlacement.FRONT_AND_BACK);

		NamedButtonGroup placementGroup = new NamedButtonGroup(CUSTOM_ENDSHEET_PLACEMENT);
		placementGroup.add(customEndsheetsDuplicateArtworkButton);
		placementGroup.add(customEndsheetsSeparateArtworkButton);
		registerButtonGroup(placementGroup, false);

		MigLayout customEndsheetsPlacementLayout = new MigLayout();
		customEndsheetsPlacementLayout.setLayoutConstraints(new LC()
				.insetsAll("4")
		);

		JPanel customEndsheetsPlacementPanel = new JPanel();
		customEndsheetsPlacementPanel.setLayout(customEndsheetsPlacementLayout);
		customEndsheetsPlacementPanel.setBorder(BorderFactory.createTitledBorder("Custom Endsheet Artwork Placement"));
		customEndsheetsPlacementPanel.add(customEndsheetsDuplicateArtworkButton);
		customEndsheetsPlacementPanel.add(customEndsheetsSeparateArtworkButton);

		return customEndsheetsPlacementPanel;

	}

	/**
	 * The field is set at once, so a propertyChange arriving before the queued UI work already
	 * uses the new flag. The Runnable reads this field when it runs, not the argument, so the
	 * latest call wins.
	 */
	public void setShowSpineTextOptions(boolean showSpineTextOptions) {
		this.showSpineTextOptions = showSpineTextOptions;
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				useSpineTextButton.setVisible(
						showSpineTextOptions
				);
				// Hiding the whole spine panel hides both radio buttons and the text entry. The
				// entry's own visibility is only recomputed on the next PRINT_ON_SPINE event.
				spineTextPanel.setVisible(
						showSpineTextOptions
				);
				// When the options are hidden the group stops being required, so the form does not
				// demand an answer the user cannot see.
				setFieldRequired(PRINT_ON_SPINE, showSpineTextOptions);
			}
		});
	}

	public Boolean getPrintOnSpine() {
		return (Boolean)getFieldValue(PRINT_ON_SPINE);
	}

	public void setPrintOnSpine(final Boolean printOnSpine) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				// Only an explicit FALSE picks "Do Not Print"; both null and TRUE click the print
				// option.
				if (Boolean.FALSE.equals(printOnSpine)) {
					noSpineTextButton.doClick();
				} else {
					useSpineTextButton.doClick();
				}
			}
		});
	}

	public String getSpineText() {
		return (String)getFieldValue(SPINE_TEXT);
	}

	public void setSpineText(final String spineText) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				// Setting the text goes straight to the field, so no button event is involved.
				spineTextField.setText(spineText);
			}
		});
	}

	public CoverFeature getCoverFeature() {
		// Both null and any non-CoverFeature value, including the standard-endsheets string, yield
		// null.
		Object feature = getFieldValue(COVER_FEATURE);
		return (feature != null)
				&& (feature instanceof CoverFeature)
				? (CoverFeature)feature
				: null;
	}

	public void setCoverFeature(final CoverFeature feature) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				// Any value other than the two endsheet features, including null, falls through to
				// standard endsheets, so this setter always leaves a choice clicked.
				if (CoverFeature.STOCK_ENDSHEETS.equals(feature)) {
					coloredEndsheetsButton.doClick();
				} else if (CoverFeature.CUSTOM_ENDSHEETS.equals(feature)) {
					customEndsheetsButton.doClick();
				} else {
					noEndsheetsButton.doClick();
				}
			}
		});
	}

	public StockEndsheetDesign getStockEndsheetDesign() {
		return (StockEndsheetDesign)getFieldValue(STOCK_ENDSHEET_DESIGN);
	}

	public void setStockEndsheetDesign(final StockEndsheetDesign design) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				// A null or unmatched design clicks nothing, leaving the current color selection
				// as it was.
				if (StockEndsheetDesign.BLACK.equals(design)) {
					coloredEndsheetsBlackButton.doClick();
				} else if (StockEndsheetDesign.FELT_GRAY.equals(design)) {
					coloredEndsheetsFeltGrayButton.doClick();
				} else if (StockEndsheetDesign.FOREST_GREEN.equals(design)) {
					coloredEndsheetsForestGreenButton.doClick();
				} else if (StockEndsheetDesign.GOLDENROD.equals(design)) {
					coloredEndsheetsGoldenrodButton.doClick();
				} else if (StockEndsheetDesign.NAVY_BLUE.equals(design)) {
					coloredEndsheetsNavyBlueButton.doClick();
				} else if (StockEndsheetDesign.RED.equals(design)) {
					coloredEndsheetsRedButton.doClick();
				} else if (StockEndsheetDesign.ROYAL_BLUE.equals(design)) {
					coloredEndsheetsRoyalBlueButton.doClick();
				}
			}
		});
	}

	public OutputColorFormat getCustomEndsheetColor() {
		return (OutputColorFormat)getFieldValue(CUSTOM_ENDSHEET_COLOR);
	}

	public void setCustomEndsheetColor(final OutputColorFormat color) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				if (OutputColorFormat.ONE_COLOR.equals(color)) {
					// Unlike the other setters, this uses setSelected rather than doClick, so no
					// ActionEvent is fired for the new choice. A null or unmatched color leaves
					// the selection unchanged.
					customEndsheetsOneColorButton.setSelected(true);
				} else if (OutputColorFormat.TWO_COLOR.equals(color)) {
					customEndsheetsTwoColorButton.setSelected(true);
				} else if (OutputColorFormat.FOUR_COLOR.equals(color)) {
					customEndsheetsFourColorButton.setSelected(true);
				}
			}
		});
	}

	public CustomEndsheetPlacement getCustomEndsheetPlacement() {
		return (CustomEndsheetPlacement)getFieldValue(CUSTOM_ENDSHEET_PLACEMENT);
	}

	public void setCustomEndsheetPlacement(final CustomEndsheetPlacement placement) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				// Note the pairing: FRONT_AND_BACK clicks the different-artwork button and
				// FRONT_AND_BACK_DUPLICATED the same-artwork button. A null placement clicks
				// nothing.
				if (CustomEndsheetPlacement.FRONT_AND_BACK.equals(placement)) {
					customEndsheetsSeparateArtworkButton.doClick();
				} else if (CustomEndsheetPlacement.FRONT_AND_BACK_DUPLICATED.equals(placement)) {
					customEndsheetsDuplicateArtworkButton.doClick();
				}
			}
		});
	}

}

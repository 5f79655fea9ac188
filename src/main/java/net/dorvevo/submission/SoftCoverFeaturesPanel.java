/*
 * Builds a wizard form page where the user picks whether to print artwork on the inside of a soft
 * cover and, if so, its color and placement. Three named radio groups are registered with the
 * FormPanel base, and each button carries a "value" client property whose type matches the casts
 * in the getters. The panel listens to its own PRINT_ON_INSIDE_COVER property and shows the color
 * and placement sub-panels only while that value is TRUE. Each setter clicks the matching button
 * on the event thread, so a restored value goes through the same button selection a user click
 * would.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.CustomInsideCoverPlacement;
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

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * A UI panel for setting optional cover features for soft cover books.
 */
public class SoftCoverFeaturesPanel extends FormPanel implements PropertyChangeListener {
	/**
	 * Keys are prefixed with the class name; each one names a button group and the field value
	 * read back by a getter.
	 */
	public static final String PRINT_ON_INSIDE_COVER = SoftCoverFeaturesPanel.class.getName() + ".printOnInsideCover";
	public static final String COLOR = SoftCoverFeaturesPanel.class.getName() + ".color";
	public static final String PLACEMENT = SoftCoverFeaturesPanel.class.getName() + ".placement";
	private JLabel descriptionLabel;
	private JRadioButton doNotPrintOnInsideCoverButton;
	private JRadioButton printOnInsideCoverButton;
	private JPanel colorPanel;
	private JRadioButton fullColorButton;
	private JRadioButton blackAndWhiteButton;
	private JPanel placementPanel;
	private JRadioButton insideFrontCoverButton;
	private JRadioButton insideBackCoverButton;
	private JRadioButton insideBothCoversButton;
	
	public SoftCoverFeaturesPanel(final DorveVoResources resources) {
		super(resources, "Select Optional Cover Features");
		// The panel listens to itself, limited to the print key, so a change in the print group
		// drives propertyChange.
		super.addPropertyChangeListener(PRINT_ON_INSIDE_COVER, this);
		
		/* Create base components */
		descriptionLabel = new JLabel();
		// Stays hidden, and with hideMode(3) below it takes no room in the layout.
		descriptionLabel.setVisible(false);
		
		/* Create radio buttons for the print-on-inside-cover option */
		doNotPrintOnInsideCoverButton = new JRadioButton("Do Not Print On Inside Cover");
		// The getters read these client values back, so getPrintOnInsideCover sees FALSE for this
		// button and TRUE for the next one.
		doNotPrintOnInsideCoverButton.putClientProperty("value", Boolean.FALSE);
		
		printOnInsideCoverButton = new JRadioButton("Print On Inside Cover");
		printOnInsideCoverButton.putClientProperty("value", Boolean.TRUE);
		
		/* Register radio buttons with the print-on-inside-cover option as a group */
		NamedButtonGroup insidePrintGroup = new NamedButtonGroup(PRINT_ON_INSIDE_COVER);
		insidePrintGroup.add(doNotPrintOnInsideCoverButton);
		insidePrintGroup.add(printOnInsideCoverButton);
		
		// This group is registered with true, while the color and placement groups pass false.
		registerButtonGroup(insidePrintGroup, true);
		
		/* Create panels for selecting color and placement */
		colorPanel = this.createInsideCoverPrintingPanel();
		// Hidden until the print value becomes TRUE; propertyChange is the only place in this
		// class that shows it.
		colorPanel.setVisible(false);
		
		placementPanel = this.createPlacementPanel();
		placementPanel.setVisible(false);
		
		/* Assemble UI; hide mode 3 lets hidden components take no space */
		MigLayout centralLayout = new MigLayout();
		// fillX with one fill column stretches the buttons and sub-panels to the width, and
		// hideMode(3) collapses the hidden sub-panels so no gap remains.
		centralLayout.setLayoutConstraints(new LC().fillX()
				.insets("8", "16", "8", "16").hideMode(3));
		centralLayout.setColumnConstraints(new AC().fill());
		
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		
		centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
		
		centralPanel.add(doNotPrintOnInsideCoverButton, new CC().wrap());
		centralPanel.add(printOnInsideCoverButton, new CC().wrap());
		
		// The sub-panels are indented 16 px on both sides so they read as options of the print
		// choice.
		centralPanel.add(colorPanel, new CC().gapLeft("16").gapRight("16").wrap());
		centralPanel.add(placementPanel, new CC().gapLeft("16").gapRight("16").wrap());
		
		this.setCentralComponent(centralPanel);
	}
	
	/**
	 * Reacts only to the print key. The new value may be null when no print button is chosen, and
	 * null and FALSE both hide the sub-panels. Hiding does not clear their selections, so the
	 * descriptor's commit ignores them unless print is TRUE.
	 */
	public void propertyChange(final PropertyChangeEvent event) {
		if (PRINT_ON_INSIDE_COVER.equals(event.getPropertyName())) {
			final Boolean print = (Boolean) event.getNewValue();
			
			SwingHelper.runOnEdtLater(new Runnable() {
				public void run() {
					// The null check comes before the unboxing, which would otherwise throw for an
					// empty selection.
					colorPanel.setVisible(print != null && print);
					placementPanel.setVisible(print != null && print);
				}
			});
		}
	}

	/* Colors Panel */
	private JPanel createInsideCoverPrintingPanel() {
		/* Create choices for coloring */
		fullColorButton = new JRadioButton("Full-Color");
		// The color buttons carry OutputColorFormat constants, which
		// getCustomInsideCoverColorFormat returns through the COLOR key.
		fullColorButton.putClientProperty("value", OutputColorFormat.COLOR);
		
		blackAndWhiteButton = new JRadioButton("Black and White");
		blackAndWhiteButton.putClientProperty("value", OutputColorFormat.BLACK_AND_WHITE);
		
		/* Register the choices for coloring as a group */
		NamedButtonGroup colorGroup = new NamedButtonGroup(COLOR);
		colorGroup.add(fullColorButton);
		colorGroup.add(blackAndWhiteButton);
		
		// This method also assigns the color button fields, so it must run in the constructor
		// before any setter clicks those buttons.
		registerButtonGroup(colorGroup, false);
		
		MigLayout insideCoverPrintingLayout = new MigLayout();
		insideCoverPrintingLayout.setLayoutConstraints(new LC().insetsAll("4"));
		
		JPanel insideCoverPrintingPanel = new JPanel();
		insideCoverPrintingPanel.setLayout(insideCoverPrintingLayout);
		insideCoverPrintingPanel.setBorder(BorderFactory.createTitledBorder("Artwork Color"));
		
		insideCoverPrintingPanel.add(fullColorButton, new CC().wrap());
		insideCoverPrintingPanel.add(blackAndWhiteButton, new CC().wrap());
		
		return insideCoverPrintingPanel;
	}
	
	/* Placement Panel */
	private JPanel createPlacementPanel() {
		insideFrontCoverButton = new JRadioButton("Inside Front Cover");
		// The placement buttons carry CustomInsideCoverPlacement constants, which
		// getCustomInsideCoverPlacement returns through the PLACEMENT key.
		insideFrontCoverButton.putClientProperty("value", CustomInsideCoverPlacement.INSIDE_FRONT_COVER);
		
		insideBackCoverButton = new JRadioButton("Inside Back Cover");
		insideBackCoverButton.putClientProperty("value", CustomInsideCoverPlacement.INSIDE_BACK_COVER);
		
		insideBothCoversButton = new JRadioButton("Inside Both Front Cover and Back Cover");
		insideBothCoversButton.putClientProperty("value", CustomInsideCoverPlacement.INSIDE_BOTH_COVERS);
		
		/* Register the placement choices as a group */
		NamedButtonGroup placementGroup = new NamedButtonGroup(PLACEMENT);
		placementGroup.add(insideFrontCoverButton);
		placementGroup.add(insideBackCoverButton);
		placementGroup.add(insideBothCoversButton);
		
		registerButtonGroup(placementGroup, false);
		
		MigLayout placementLayout = new MigLayout();
		placementLayout.setLayoutConstraints(new LC().insetsAll("4"));
		
		JPanel placementPanel = new JPanel();
		placementPanel.setLayout(placementLayout);
		placementPanel.setBorder(BorderFactory.createTitledBorder("Artwork Placement"));
		
		placementPanel.add(insideFrontCoverButton, new CC().wrap());
		placementPanel.add(insideBackCoverButton, new CC().wrap());
		placementPanel.add(insideBothCoversButton, new CC().wrap());
		
		return placementPanel;
	}
	
	/**
	 * The result is a Boolean rather than a boolean, so callers such as the descriptor's commit
	 * compare it with Boolean.TRUE instead of unboxing it.
	 */
	public Boolean getPrintOnInsideCover() {
		return (Boolean) this.getFieldValue(PRINT_ON_INSIDE_COVER);
	}
	
	public CustomInsideCoverPlacement getCustomInsideCoverPlacement() {
		return (CustomInsideCoverPlacement) this.getFieldValue(PLACEMENT);
	}
	
	/**
	 * Maps the placement to one button and clicks it. For example, INSIDE_BOTH_COVERS clicks
	 * insideBothCoversButton. Null or any value not listed clicks nothing and keeps the current
	 * selection.
	 */
	public void setCustomInsideCoverPlacement(final CustomInsideCoverPlacement placement) {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				if (CustomInsideCoverPlacement.INSIDE_FRONT_COVER.equals(placement)) {
					insideFrontCoverButton.doClick();
				} else if (CustomInsideCoverPlacement.INSIDE_BOTH_COVERS.equals(placement)) {
					insideBothCoversButton.doClick();
				} else if (CustomInsideCoverPlacement.INSIDE_BACK_COVER.equals(placement)) {
					insideBackCoverButton.doClick();
				}
			}
		});
	}
	
	public OutputColorFormat getCustomInsideCoverColorFormat() {
		return (OutputColorFormat) this.getFieldValue(COLOR);
	}
	
	/**
	 * Clicks the color button for COLOR or BLACK_AND_WHITE; null leaves the current choice in
	 * place.
	 */
	public void setCustomInsideCoverColorFormat(final OutputColorFormat format) {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				if (OutputColorFormat.COLOR.equals(format)) {
					fullColorButton.doClick();
				} else if (OutputColorFormat.BLACK_AND_WHITE.equals(format)) {
					blackAndWhiteButton.doClick();
				}
			}
		});
	}
	
	/**
	 * TRUE clicks the print button, whose group value TRUE is what propertyChange needs to show
	 * the sub-panels. FALSE clicks the other button. Null clicks neither.
	 */
	public void setPrintOnInsideCover(final Boolean print) {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				if (print != null && print) {
					printOnInsideCoverButton.doClick();
				} else if (print != null && !print) {
					doNotPrintOnInsideCoverButton.doClick();
				}
			}
		});
	}
}

/*
 * Builds a wizard step where the user picks one of five cover personalization options, or none,
 * and then fills in the quantity, imprint color, font and placement that the option needs. Each
 * option owns its own spinner, button groups and location control, registered with the FormPanel
 * base under private per-option keys. The class listens to its own OPTION field, so choosing an
 * option shows only that option's sub-panel and marks only its fields required. Getters read the
 * chosen option first and then the matching per-option key, so values left in hidden panels are
 * ignored. Setters push one value into the controls of every option that offers it, so whichever
 * option is chosen later already holds it.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverInkColor;
import com.cyrolin.dorvevo.enumerations.CoverTypestyle;
import com.cyrolin.dorvevo.enumerations.PersonalizationOption;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Implements PropertyChangeListener only to follow its own OPTION field; the constructor attaches
 * it, so callers need not.
 */
public class PersonalizationPanel extends FormPanel implements PropertyChangeListener {

	/**
	 * Plate corners for options 3 and 4. createOptionPanel stores each constant as the "value"
	 * client property of a location radio, and getPersonalizationImage reads it back with a cast
	 * of the field value.
	 */
	private enum Location {
		LOWER_RIGHT,
		UPPER_RIGHT;
	}
	
	/**
	 * Public key of the top-level option group, and the key the constructor listens on. Its value
	 * is a PersonalizationOption, or the String "None" when the skip button is selected.
	 */
	public static final String OPTION			= PersonalizationPanel.class.getName() + ".option";
	public static final String NAMES 			= PersonalizationPanel.class.getName() + ".names";
	public static final String COLOR 			= PersonalizationPanel.class.getName() + ".color";
	public static final String TYPESTYLE 		= PersonalizationPanel.class.getName() + ".typestyle";
	
	/**
	 * Private keys, one per option and attribute, so that each sub-panel keeps its own value. The
	 * getters choose among them by the selected option, and each key is prefixed with the class
	 * name.
	 */
	private static final String O1_NAMES		= PersonalizationPanel.class.getName() + ".o1names";
	private static final String O2_NAMES		= PersonalizationPanel.class.getName() + ".o2names";
	private static final String O3_NAMES		= PersonalizationPanel.class.getName() + ".o3names";
	private static final String O4_NAMES		= PersonalizationPanel.class.getName() + ".o4names";
	private static final String O5_NAMES		= PersonalizationPanel.class.getName() + ".o5names";

	private static final String O1_COLOR		= PersonalizationPanel.class.getName() + ".o1color";
	private static final String O2_COLOR		= PersonalizationPanel.class.getName() + ".o2color";
	private static final String O3_COLOR		= PersonalizationPanel.class.getName() + ".o3color";
	private static final String O4_COLOR		= PersonalizationPanel.class.getName() + ".o4color";
	private static final String O5_COLOR		= PersonalizationPanel.class.getName() + ".o5color";

	/**
	 * There is no option 5 entry: its panel has no font group, and both
	 * getPersonalizationTypestyle and propertyChange leave option 5 out.
	 */
	private static final String O1_TYPESTYLE	= PersonalizationPanel.class.getName() + ".o1typestyle";
	private static final String O2_TYPESTYLE	= PersonalizationPanel.class.getName() + ".o2typestyle";
	private static final String O3_TYPESTYLE	= PersonalizationPanel.class.getName() + ".o3typestyle";
	private static final String O4_TYPESTYLE	= PersonalizationPanel.class.getName() + ".o4typestyle";

	/**
	 * Only options 3 and 4 choose placement with radios. Options 1 and 2 place the imprint by
	 * dragging in a PersonalizationComponent, and option 5 has no placement control.
	 */
	private static final String O3_LOCATION		= PersonalizationPanel.class.getName() + ".o3Location";
	private static final String O4_LOCATION		= PersonalizationPanel.class.getName() + ".o4Location";

	/**
	 * Handed to each of the five PersonalizationComponent instances as they are built.
	 */
	private final AttachmentManager attachmentManager;
	
	/**
	 * Empty and hidden after construction; hideMode(3) in the central layout keeps it from taking
	 * space while hidden.
	 */
	private JLabel descriptionLabel;
	
	private JPanel personalizationPanel;
	
	private JRadioButton skipPersonalizationButton;
	
	private JRadioButton optionOneButton;
	private JRadioButton optionTwoButton;
	private JRadioButton optionThreeButton;
	private JRadioButton optionFourButton;
	private JRadioButton optionFiveButton;

	/**
	 * Each option's controls are kept in fields so the setters can click or set them directly.
	 * Options 3 to 5 offer only gold and silver, and option 5 has no font buttons.
	 */
	private JPanel optionOnePanel;
	private JRadioButton o1BlackButton;
	private JRadioButton o1BlueButton;
	private JRadioButton o1GreenButton;
	private JRadioButton o1RedButton;
	private JRadioButton o1WhiteButton;
	private JRadioButton o1YellowButton;
	private JLabel o1NumberLabel;
	private SpinnerNumberModel o1NumberModel;
	private JSpinner o1NumberSpinner;
	private JRadioButton o1PalatinoButton;
	private JRadioButton o1ArialBlackButton;
	private JRadioButton o1ComicSansButton;
	/**
	 * Drag-placement control for option 1; getPersonalizationImage saves it when option 1 is
	 * chosen.
	 */
	private PersonalizationComponent o1LocationComponent;

	private JPanel optionTwoPanel;
	private JRadioButton o2BlackButton;
	private JRadioButton o2BlueButton;
	private JRadioButton o2GreenButton;
	private JRadioButton o2RedButton;
	private JRadioButton o2WhiteButton;
	private JRadioButton o2YellowButton;
	private JLabel o2NumberLabel;
	private SpinnerNumberModel o2NumberModel;
	private JSpinner o2NumberSpinner;
	private JRadioButton o2PalatinoButton;
	private JRadioButton o2ArialBlackButton;
	private JRadioButton o2ComicSansButton;
	private PersonalizationComponent o2LocationComponent;
	
	private JPanel optionThreePanel;
	private JRadioButton o3GoldButton;
	private JRadioButton o3SilverButton;
	private JLabel o3NumberLabel;
	private SpinnerNumberModel o3NumberModel;
	private JSpinner o3NumberSpinner;
	private JRadioButton o3PalatinoButton;
	private JRadioButton o3ArialBlackButton;
	private JRadioButton o3ComicSansButton;
	/**
	 * Receives the cover in setCover but is not placed on option 3's panel, where corner radios
	 * appear instead; getPersonalizationImage moves its plate to the chosen corner before saving
	 * it.
	 */
	private PersonalizationComponent o3LocationComponent;
	
	private JPanel optionFourPanel;
	private JRadioButton o4GoldButton;
	private JRadioButton o4SilverButton;
	private JLabel o4NumberLabel;
	private SpinnerNumberModel o4NumberModel;
	private JSpinner o4NumberSpinner;
	private JRadioButton o4PalatinoButton;
	private JRadioButton o4ArialBlackButton;
	private JRadioButton o4ComicSansButton;
	/**
	 * Handled like option 3's component: it is not laid out, and getPersonalizationImage positions
	 * its plate from the O4_LOCATION radios.
	 */
	private PersonalizationComponent o4LocationComponent;
	
	private JPanel optionFivePanel;
	private JRadioButton o5GoldButton;
	private JRadioButton o5SilverButton;
	private JLabel o5NumberLabel;
	private SpinnerNumberModel o5NumberModel;
	private JSpinner o5NumberSpinner;
	private PersonalizationComponent o5LocationComponent;
	
	/**
	 * Registers for OPTION changes before any controls exist, then stacks the hidden description
	 * label above the option panel. The brand only decides whether options 3 to 5 can be chosen;
	 * all five sub-panels are built either way.
	 */
	public PersonalizationPanel(final DorveVoResources resources, final AttachmentManager attachmentManager, final Brand brand) {
		super(resources, "Select Personalization Options");

		super.addPropertyChangeListener(OPTION, this);
		
		this.attachmentManager = attachmentManager;
		
		descriptionLabel = new JLabel("");
		descriptionLabel.setVisible(false);
		
		personalizationPanel = createPersonalizationPanel(brand);
		
		final MigLayout centralLayout = new MigLayout();
		// Insets run top, left, bottom, right: 8 above and below, 16 at each side. hideMode(3)
		// lets hidden rows collapse.
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
		centralLayout.setColumnConstraints(new AC().fill());
		
		final JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
		centralPanel.add(personalizationPanel);
		setCentralComponent(centralPanel);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// Read before the Runnable is queued, so the queued work uses this event's value.
		final Object newValue = event.getNewValue();
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				PersonalizationOption option = null;
				if (newValue instanceof PersonalizationOption) {
					option = (PersonalizationOption) newValue;
				}

				final boolean option1 = PersonalizationOption.OPTION_1.equals(option);
				optionOnePanel.setVisible(option1);
				setFieldRequired(O1_NAMES, option1);
				setFieldRequired(O1_COLOR, option1);
				setFieldRequired(O1_TYPESTYLE, option1);

				final boolean option2 = PersonalizationOption.OPTION_2.equals(option);
				optionTwoPanel.setVisible(option2);
				setFieldRequired(O2_NAMES, option2);
				setFieldRequired(O2_COLOR, option2);
				setFieldRequired(O2_TYPESTYLE, option2);
				
				final boolean option3 = PersonalizationOption.OPTION_3.equals(option);
				optionThreePanel.setVisible(option3);
				setFieldRequired(O3_NAMES, option3);
				setFieldRequired(O3_COLOR, option3);
				setFieldRequired(O3_TYPESTYLE, option3);
				setFieldRequired(O3_LOCATION, option3);
				
				final boolean option4 = PersonalizationOption.OPTION_4.equals(option);
				optionFourPanel.setVisible(option4);
				setFieldRequired(O4_NAMES, option4);
				setFieldRequired(O4_COLOR, option4);
				setFieldRequired(O4_TYPESTYLE, option4);
				setFieldRequired(O4_LOCATION, option4);
				
				// Option 5 has no typestyle or location field, so only its names and color are
				// toggled.
				final boolean option5 = PersonalizationOption.OPTION_5.equals(option);
				optionFivePanel.setVisible(option5);
				setFieldRequired(O5_NAMES, option5);
				setFieldRequired(O5_COLOR, option5);
			}
		});
	}
	
	/**
	 * Gives the same cover to all five components whatever option is chosen, so switching options
	 * needs no second call.
	 */
	public void setCover(Cover cover) {
		o1LocationComponent.setCover(cover);
		o2LocationComponent.setCover(cover);
		o3LocationComponent.setCover(cover);
		o4LocationComponent.setCover(cover);
		o5LocationComponent.setCover(cover);
	}
	
	/**
	 * Returns null both when nothing is selected and when the skip button is selected, because
	 * that button's value is a String.
	 */
	public PersonalizationOption getPersonalizationOption() {
		PersonalizationOption option = null;
		
		final Object value = getFieldValue(OPTION);
		if (value instanceof PersonalizationOption) {
			option = (PersonalizationOption) value;
		}
		
		return option;
	}
	
	/**
	 * A null or unrecognised option clicks the skip button. doClick selects the button through the
	 * same path as a real click, so the group's own listeners react as they would to the user.
	 */
	public void setPersonalizationOption(final PersonalizationOption option) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				if (PersonalizationOption.OPTION_1.equals(option))
					optionOneButton.doClick();
				else if (PersonalizationOption.OPTION_2.equals(option))
					optionTwoButton.doClick();
				else if (PersonalizationOption.OPTION_3.equals(option))
					optionThreeButton.doClick();
				else if (PersonalizationOption.OPTION_4.equals(option))
					optionFourButton.doClick();
				else if (PersonalizationOption.OPTION_5.equals(option))
					optionFiveButton.doClick();
				else
					skipPersonalizationButton.doClick();
			}
		});
	}
	
	/**
	 * Reads only the spinner of the chosen option, and returns null when there is none. The cast
	 * expects an Integer, which is what the spinner models hold.
	 */
	public Integer getPersonalizationNames() {
		Integer names = null;
		
		PersonalizationOption option = getPersonalizationOption();
		if (PersonalizationOption.OPTION_1.equals(option))
			names = (Integer) getFieldValue(O1_NAMES);
		else if (PersonalizationOption.OPTION_2.equals(option))
			names = (Integer) getFieldValue(O2_NAMES);
		else if (PersonalizationOption.OPTION_3.equals(option))
			names = (Integer) getFieldValue(O3_NAMES);
		else if (PersonalizationOption.OPTION_4.equals(option))
			names = (Integer) getFieldValue(O4_NAMES);
		else if (PersonalizationOption.OPTION_5.equals(option))
			names = (Integer) getFieldValue(O5_NAMES);
			
		return names;
	}
	
	/**
	 * Writes the same count into all five spinners. names must be non-null, because
	 * SpinnerNumberModel rejects null with IllegalArgumentException.
	 */
	public void setPersonalizationNames(final Integer names) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				o1NumberSpinner.setValue(names);
				o2NumberSpinner.setValue(names);
				o3NumberSpinner.setValue(names);
				o4NumberSpinner.setValue(names);
				o5NumberSpinner.setValue(names);
			}
		});
	}
	
	/**
	 * Picks the color key of the chosen option; with no option, or the skip button, the result
	 * stays null.
	 */
	public CoverInkColor getPersonalizationColor() {
		CoverInkColor color = null;
		
		PersonalizationOption option = getPersonalizationOption();
		if (PersonalizationOption.OPTION_1.equals(option))
			color = (CoverInkColor) getFieldValue(O1_COLOR);
		else if (PersonalizationOption.OPTION_2.equals(option))
			color = (CoverInkColor) getFieldValue(O2_COLOR);
		else if (PersonalizationOption.OPTION_3.equals(option))
			color = (CoverInkColor) getFieldValue(O3_COLOR);
		else if (PersonalizationOption.OPTION_4.equals(option))
			color = (CoverInkColor) getFieldValue(O4_COLOR);
		else if (PersonalizationOption.OPTION_5.equals(option))
			color = (CoverInkColor) getFieldValue(O5_COLOR);
			
		return color;
	}
	
	/**
	 * Clicks the matching button in every option that offers that color: gold and silver exist
	 * only in options 3 to 5, and the other four colors only in options 1 and 2. For example, BLUE
	 * selects blue in options 1 and 2 and leaves options 3 to 5 as they were. A null or unlisted
	 * color clicks nothing.
	 */
	public void setPersonalizationColor(final CoverInkColor color) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				if (CoverInkColor.BLACK.equals(color)) {
					o1BlackButton.doClick();
					o2BlackButton.doClick();
				}
				else if (CoverInkColor.BLUE.equals(color)) {
					o1BlueButton.doClick();
					o2BlueButton.doClick();
				}
				else if (CoverInkColor.GOLD.equals(color)) {
					o3GoldButton.doClick();
					o4GoldButton.doClick();
					o5GoldButton.doClick();
				}
				else if (CoverInkColor.GREEN.equals(color)) {
					o1GreenButton.doClick();
					o2GreenButton.doClick();
				}
				else if (CoverInkColor.RED.equals(color)) {
					o1RedButton.doClick();
					o2RedButton.doClick();
				}
				else if (CoverInkColor.SILVER.equals(color)) {
					o3SilverButton.doClick();
					o4SilverButton.doClick();
					o5SilverButton.doClick();
				}
				else if (CoverInkColor.WHITE.equals(color)) {
					o1WhiteButton.doClick();
					o2WhiteButton.doClick();
				}
				else if (CoverInkColor.YELLOW.equals(color)) {
					o1YellowButton.doClick();
					o2YellowButton.doClick();
				}
			}
		});
	}

	/**
	 * Option 5 has no font group, so choosing it returns null, as choosing no option does.
	 */
	public CoverTypestyle getPersonalizationTypestyle() {
		CoverTypestyle typestyle = null;
		
		PersonalizationOption option = getPersonalizationOption();
		if (PersonalizationOption.OPTION_1.equals(option))
			typestyle = (CoverTypestyle) getFieldValue(O1_TYPESTYLE);
		else if (PersonalizationOption.OPTION_2.equals(option))
			typestyle = (CoverTypestyle) getFieldValue(O2_TYPESTYLE);
		else if (PersonalizationOption.OPTION_3.equals(option))
			typestyle = (CoverTypestyle) getFieldValue(O3_TYPESTYLE);
		else if (PersonalizationOption.OPTION_4.equals(option))
			typestyle = (CoverTypestyle) getFieldValue(O4_TYPESTYLE);
			
		return typestyle;
	}
	
	/**
	 * Each font exists in options 1 to 4, so all four matching buttons are clicked. A null or
	 * unlisted typestyle clicks nothing.
	 */
	public void setPersonalizationTypestyle(final CoverTypestyle typestyle) {
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override
			public void run() {
				if (CoverTypestyle.ARIAL_BLACK.equals(typestyle)) {
					o1ArialBlackButton.doClick();
					o2ArialBlackButton.doClick();
					o3ArialBlackButton.doClick();
					o4ArialBlackButton.doClick();
				}
				else if (CoverTypestyle.COMIC_SANS.equals(typestyle)) {
					o1ComicSansButton.doClick();
					o2ComicSansButton.doClick();
					o3ComicSansButton.doClick();
					o4ComicSansButton.doClick();
				}
				else if (CoverTypestyle.PALATINO.equals(typestyle)) {
					o1PalatinoButton.doClick();
					o2PalatinoButton.doClick();
					o3PalatinoButton.doClick();
					o4PalatinoButton.doClick();
				}
			}
		});
	}
	
	/**
	 * Options 1 and 2 save their component where the user dragged the plate. Options 3 and 4 first
	 * move the plate to the corner chosen with the radios; with no corner chosen, neither move
	 * runs and the plate is saved wherever it already is. Option 5 and no option return null.
	 */
	public BufferedImage getPersonalizationImage() {
		BufferedImage image = null;
		
		PersonalizationOption option = getPersonalizationOption();
		if (PersonalizationOption.OPTION_1.equals(option))
			image = o1LocationComponent.save();
		else if (PersonalizationOption.OPTION_2.equals(option))
			image = o2LocationComponent.save();
		else if (PersonalizationOption.OPTION_3.equals(option)) {
			// The location radios carry Location constants as their value, which is what this cast
			// expects.
			Location location = (Location) getFieldValue(O3_LOCATION);
			if (Location.UPPER_RIGHT.equals(location))
				o3LocationComponent.movePlateToUpperRight();
			else if (Location.LOWER_RIGHT.equals(location))
				o3LocationComponent.movePlateToLowerRight();
			image = o3LocationComponent.save();
		}
		else if (PersonalizationOption.OPTION_4.equals(option)) {
			Location location = (Location) getFieldValue(O4_LOCATION);
			if (Location.UPPER_RIGHT.equals(location))
				o4LocationComponent.movePlateToUpperRight();
			else if (Location.LOWER_RIGHT.equals(location))
				o4LocationComponent.movePlateToLowerRight();
			image = o4LocationComponent.save();
		}
		
		return image;
	}
	
	/**
	 * Builds the six option buttons and their sub-panels, groups the buttons under OPTION, and
	 * lays them out one per row with each sub-panel directly below its button. Every sub-panel
	 * starts hidden until propertyChange shows the selected one.
	 */
	private JPanel createPersonalizationPanel(Brand brand) {
		skipPersonalizationButton = new JRadioButton("No Personalization");
		// A String, not a PersonalizationOption, so this choice reads back as no option in
		// getPersonalizationOption and in propertyChange.
		skipPersonalizationButton.putClientProperty("value", "None");

		optionOneButton = new JRadioButton("Option 1: Student's Name Printed on the Cover");
		optionOneButton.putClientProperty("value", PersonalizationOption.OPTION_1);
		optionOnePanel = createOptionOnePanel();
		optionOnePanel.setVisible(false);
		
		optionTwoButton = new JRadioButton("Option 2: Student's Photo and Name Printed on the Cover");
		optionTwoButton.putClientProperty("value", PersonalizationOption.OPTION_2);
		optionTwoPanel = createOptionTwoPanel();
		optionTwoPanel.setVisible(false);

		optionThreeButton = new JRadioButton("Option 3: Student's Name Imprinted in Gold or Silver Foil");
		optionThreeButton.putClientProperty("value", PersonalizationOption.OPTION_3);
		// Options 3 to 5 are offered only for the DORVEVO brand. Their panels are still built, so
		// every field and button exists whatever the brand.
		optionThreeButton.setVisible(Brand.DORVEVO.equals(brand));
		optionThreePanel = createOptionThreePanel();
		optionThreePanel.setVisible(false);

		optionFourButton = new JRadioButton("Option 4: Student's Name and Up To Four Icons Imprinted in Gold or Silver Foil");
		optionFourButton.putClientProperty("value", PersonalizationOption.OPTION_4);
		optionFourButton.setVisible(Brand.DORVEVO.equals(brand));
		optionFourPanel = createOptionFourPanel();
		optionFourPanel.setVisible(false);
		
		optionFiveButton = new JRadioButton("Option 5: Engraved Student Name on Gold or Silver Name Plate");
		optionFiveButton.putClientProperty("value", PersonalizationOption.OPTION_5);
		optionFiveButton.setVisible(Brand.DORVEVO.equals(brand));
		optionFivePanel = createOptionFivePanel();
		optionFivePanel.setVisible(false);

		// Only this group is registered with true. Each per-option group is registered with false
		// and is later switched by setFieldRequired in propertyChange.
		final NamedButtonGroup optionGroup = new NamedButtonGroup(OPTION);
		optionGroup.add(skipPersonalizationButton);
		optionGroup.add(optionOneButton);
		optionGroup.add(optionTwoButton);
		optionGroup.add(optionThreeButton);
		optionGroup.add(optionFourButton);
		optionGroup.add(optionFiveButton);
		registerButtonGroup(optionGroup, true);
		
		final MigLayout personalizationLayout = new MigLayout();
		// hideMode(3) makes hidden sub-panels and hidden option buttons take no space, so brands
		// other than DORVEVO see no gaps.
		personalizationLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
		// Column 0 takes all the extra width and column 1 none; option one's button spans both
		// columns through spanX.
		personalizationLayout.setColumnConstraints(new AC().grow(1.0f, 0).grow(0.0f, 1));
		
		final JPanel personalizationPanel = new JPanel();
		personalizationPanel.setLayout(personalizationLayout);
		personalizationPanel.add(skipPersonalizationButton, new CC().wrap());
		personalizationPanel.add(optionOneButton, new CC().wrap().spanX());
		// Gaps of 16 on both sides indent each sub-panel under its button.
		personalizationPanel.add(optionOnePanel, new CC().gapLeft("16").gapRight("16").wrap());
		personalizationPanel.add(optionTwoButton, new CC().wrap());
		personalizationPanel.add(optionTwoPanel, new CC().gapLeft("16").gapRight("16").wrap());
		personalizationPanel.add(optionThreeButton, new CC().wrap());
		personalizationPanel.add(optionThreePanel, new CC().gapLeft("16").gapRight("16").wrap());
		personalizationPanel.add(optionFourButton, new CC().wrap());
		personalizationPanel.add(optionFourPanel, new CC().gapLeft("16").gapRight("16").wrap());
		personalizationPanel.add(optionFiveButton, new CC().wrap());
		personalizationPanel.add(optionFivePanel, new CC().gapLeft("16").gapRight("16").wrap());
		
		return personalizationPanel;
	}
	
	
	/**
	 * Builds option 1's controls: six ink colors, a names spinner, three fonts and a
	 * drag-placement component. It registers the spinner and both groups under option 1's keys.
	 * Each button carries its enum constant as the "value" client property, matching the types the
	 * getters cast to.
	 */
	private JPanel createOptionOnePanel() {
		o1BlackButton = new JRadioButton("Black");
		o1BlackButton.putClientProperty("value", CoverInkColor.BLACK);
		o1BlueButton = new JRadioButton("Blue");
		o1BlueButton.putClientProperty("value", CoverInkColor.BLUE);
		o1GreenButton = new JRadioButton("Green");
		o1GreenButton.putClientProperty("value", CoverInkColor.GREEN);
		o1RedButton = new JRadioButton("Red");
		o1RedButton.putClientProperty("value", CoverInkColor.RED);
		o1WhiteButton = new JRadioButton("White");
		o1WhiteButton.putClientProperty("value", CoverInkColor.WHITE);
		o1YellowButton = new JRadioButton("Yellow");
		o1YellowButton.putClientProperty("value", CoverInkColor.YELLOW);
		
		o1NumberLabel = new JLabel("Number of Names");
		// Starts at 0 with a minimum of 0, a maximum of Integer.MAX_VALUE and a step of 1.
		o1NumberModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
		o1NumberSpinner = new JSpinner(o1NumberModel);
		// The component name equals the O1_NAMES key, the same key that getFieldValue and
		// setFieldRequired use.
		o1NumberSpinner.setName(O1_NAMES);
		
		o1PalatinoButton = new JRadioButton("Palatino");
		o1PalatinoButton.putClientProperty("value", CoverTypestyle.PALATINO);
		o1ArialBlackButton = new JRadioButton("Arial Black");
		o1ArialBlackButton.putClientProperty("value", CoverTypestyle.ARIAL_BLACK);
		o1ComicSansButton = new JRadioButton("Comic Sans");
		o1ComicSansButton.putClientProperty("value", CoverTypestyle.COMIC_SANS);
		
		o1LocationComponent = new PersonalizationComponent(attachmentManager);
		
		registerSpinner(o1NumberSpinner, o1NumberLabel, false);

		final NamedButtonGroup o1ColorGroup = new NamedButtonGroup(O1_COLOR);
		o1ColorGroup.add(o1BlackButton);
		o1ColorGroup.add(o1BlueButton);
		o1ColorGroup.add(o1GreenButton);
		o1ColorGroup.add(o1RedButton);
		o1ColorGroup.add(o1WhiteButton);
		o1ColorGroup.add(o1YellowButton);
		registerButtonGroup(o1ColorGroup, false);

		final NamedButtonGroup o1FontGroup = new NamedButtonGroup(O1_TYPESTYLE);
		o1FontGroup.add(o1PalatinoButton);
		o1FontGroup.add(o1ArialBlackButton);
		o1FontGroup.add(o1ComicSansButton);
		registerButtonGroup(o1FontGroup, false);
		
		// Passes the location component and no radios, so the panel shows drag instructions rather
		// than corner choices.
		return createOptionPanel(o1NumberLabel, o1NumberSpinner, new JRadioButton[] {o1BlackButton, o1BlueButton, o1GreenButton, o1RedButton, o1WhiteButton, o1YellowButton}, new JRadioButton[] {o1PalatinoButton, o1ArialBlackButton, o1ComicSansButton}, o1LocationComponent, false, null);
	}
	
	/**
	 * Same shape as option 1 under option 2's keys; only the spinner step differs.
	 */
	private JPanel createOptionTwoPanel() {
		o2BlackButton = new JRadioButton("Black");
		o2BlackButton.putClientProperty("value", CoverInkColor.BLACK);
		o2BlueButton = new JRadioButton("Blue");
		o2BlueButton.putClientProperty("value", CoverInkColor.BLUE);
		o2GreenButton = new JRadioButton("Green");
		o2GreenButton.putClientProperty("value", CoverInkColor.GREEN);
		o2RedButton = new JRadioButton("Red");
		o2RedButton.putClientProperty("value", CoverInkColor.RED);
		o2WhiteButton = new JRadioButton("White");
		o2WhiteButton.putClientProperty("value", CoverInkColor.WHITE);
		o2YellowButton = new JRadioButton("Yellow");
		o2YellowButton.putClientProperty("value", CoverInkColor.YELLOW);
		
		o2NumberLabel = new JLabel("Number of Names");
		// With a step of 2 each arrow press changes the count by two, e.g. 0, 2, 4. A value set
		// directly, such as 3, is kept, and the next press goes to 5.
		o2NumberModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 2);
		o2NumberSpinner = new JSpinner(o2NumberModel);
		o2NumberSpinner.setName(O2_NAMES);
		
		o2PalatinoButton = new JRadioButton("Palatino");
		o2PalatinoButton.putClientProperty("value", CoverTypestyle.PALATINO);
		o2ArialBlackButton = new JRadioButton("Arial Black");
		o2ArialBlackButton.putClientProperty("value", CoverTypestyle.ARIAL_BLACK);
		o2ComicSansButton = new JRadioButton("Comic Sans");
		o2ComicSansButton.putClientProperty("value", CoverTypestyle.COMIC_SANS);
		
		o2LocationComponent = new PersonalizationComponent(attachmentManager);

		registerSpinner(o2NumberSpinner, o2NumberLabel, false);

		final NamedButtonGroup o2ColorGroup = new NamedButtonGroup(O2_COLOR);
		o2ColorGroup.add(o2BlackButton);
		o2ColorGroup.add(o2BlueButton);
		o2ColorGroup.add(o2GreenButton);
		o2ColorGroup.add(o2RedButton);
		o2ColorGroup.add(o2WhiteButton);
		o2ColorGroup.add(o2YellowButton);
		registerButtonGroup(o2ColorGroup, false);

		final NamedButtonGroup o2FontGroup = new NamedButtonGroup(O2_TYPESTYLE);
		o2FontGroup.add(o2PalatinoButton);
		o2FontGroup.add(o2ArialBlackButton);
		o2FontGroup.add(o2ComicSansButton);
		registerButtonGroup(o2FontGroup, false);

		return createOptionPanel(o2NumberLabel, o2NumberSpinner, new JRadioButton[] {o2BlackButton, o2BlueButton, o2GreenButton, o2RedButton, o2WhiteButton, o2YellowButton}, new JRadioButton[] {o2PalatinoButton, o2ArialBlackButton, o2ComicSansButton}, o2LocationComponent, false, null);
	}
	
	/**
	 * Gold and silver only. The component is built for setCover and getPersonalizationImage but is
	 * not passed to createOptionPanel; two corner radios under O3_LOCATION take its place.
	 */
	private JPanel createOptionThreePanel() {
		o3GoldButton = new JRadioButton("Gold");
		o3GoldButton.putClientProperty("value", CoverInkColor.GOLD);
		o3SilverButton = new JRadioButton("Silver");
		o3SilverButton.putClientProperty("value", CoverInkColor.SILVER);
		
		o3NumberLabel = new JLabel("Number of Names");
		o3NumberModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
		o3NumberSpinner = new JSpinner(o3NumberModel);
		o3NumberSpinner.setName(O3_NAMES);
		
		o3PalatinoButton = new JRadioButton("Palatino");
		o3PalatinoButton.putClientProperty("value", CoverTypestyle.PALATINO);
		o3ArialBlackButton = new JRadioButton("Arial Black");
		o3ArialBlackButton.putClientProperty("value", CoverTypestyle.ARIAL_BLACK);
		o3ComicSansButton = new JRadioButton("Comic Sans");
		o3ComicSansButton.putClientProperty("value", CoverTypestyle.COMIC_SANS);
		
		o3LocationComponent = new PersonalizationComponent(attachmentManager);

		
		registerSpinner(o3NumberSpinner, o3NumberLabel, false);

		final NamedButtonGroup o3ColorGroup = new NamedButtonGroup(O3_COLOR);
		o3ColorGroup.add(o3GoldButton);
		o3ColorGroup.add(o3SilverButton);
		registerButtonGroup(o3ColorGroup, false);
		
		final NamedButtonGroup o3FontGroup = new NamedButtonGroup(O3_TYPESTYLE);
		o3FontGroup.add(o3PalatinoButton);
		o3FontGroup.add(o3ArialBlackButton);
		o3FontGroup.add(o3ComicSansButton);
		registerButtonGroup(o3FontGroup, false);
		
		// A null pc with useRadios true makes createOptionPanel build and register the Upper Right
		// and Lower Right radios under O3_LOCATION.
		return createOptionPanel(o3NumberLabel, o3NumberSpinner, new JRadioButton[] {o3GoldButton, o3SilverButton}, new JRadioButton[] {o3PalatinoButton, o3ArialBlackButton, o3ComicSansButton}, null, true, O3_LOCATION);
	}
	
	/**
	 * Same as option 3 under option 4's keys, with the corner radios registered under O4_LOCATION.
	 */
	private JPanel createOptionFourPanel() {
		o4GoldButton = new JRadioButton("Gold");
		o4GoldButton.putClientProperty("value", CoverInkColor.GOLD);
		o4SilverButton = new JRadioButton("Silver");
		o4SilverButton.putClientProperty("value", CoverInkColor.SILVER);
		
		o4NumberLabel = new JLabel("Number of Names");
		o4NumberModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
		o4NumberSpinner = new JSpinner(o4NumberModel);
		o4NumberSpinner.setName(O4_NAMES);
		
		o4PalatinoButton = new JRadioButton("Palatino");
		o4PalatinoButton.putClientProperty("value", CoverTypestyle.PALATINO);
		o4ArialBlackButton = new JRadioButton("Arial Black");
		o4ArialBlackButton.putClientProperty("value", CoverTypestyle.ARIAL_BLACK);
		o4ComicSansButton = new JRadioButton("Comic Sans");
		o4ComicSansButton.putClientProperty("value", CoverTypestyle.COMIC_SANS);
		
		o4LocationComponent = new PersonalizationComponent(attachmentManager);

		registerSpinner(o4NumberSpinner, o4NumberLabel, false);
		
		final NamedButtonGroup o4ColorGroup = new NamedButtonGroup(O4_COLOR);
		o4ColorGroup.add(o4GoldButton);
		o4ColorGroup.add(o4SilverButton);
		registerButtonGroup(o4ColorGroup, false);
		
		final NamedButtonGroup o4FontGroup = new NamedButtonGroup(O4_TYPESTYLE);
		o4FontGroup.add(o4PalatinoButton);
		o4FontGroup.add(o4ArialBlackButton);
		o4FontGroup.add(o4ComicSansButton);
		registerButtonGroup(o4FontGroup, false);
		
		return createOptionPanel(o4NumberLabel, o4NumberSpinner, new JRadioButton[] {o4GoldButton, o4SilverButton}, new JRadioButton[] {o4PalatinoButton, o4ArialBlackButton, o4ComicSansButton}, null, true, O4_LOCATION);
	}

	/**
	 * Option 5 has only colors and a quantity. With null font buttons, no component and no radios,
	 * createOptionPanel hides both the font panel and the location panel.
	 */
	private JPanel createOptionFivePanel() {
		o5GoldButton = new JRadioButton("Gold");
		o5GoldButton.putClientProperty("value", CoverInkColor.GOLD);
		o5SilverButton = new JRadioButton("Silver");
		o5SilverButton.putClientProperty("value", CoverInkColor.SILVER);
		
		o5NumberLabel = new JLabel("Number of Names");
		o5NumberModel = new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1);
		o5NumberSpinner = new JSpinner(o5NumberModel);
		o5NumberSpinner.setName(O5_NAMES);
		
		o5LocationComponent = new PersonalizationComponent(attachmentManager);
		
		registerSpinner(o5NumberSpinner, o5NumberLabel, false);
		
		final NamedButtonGroup o5ColorGroup = new NamedButtonGroup(O5_COLOR);
		o5ColorGroup.add(o5GoldButton);
		o5ColorGroup.add(o5SilverButton);
		registerButtonGroup(o5ColorGroup, false);
		
		return createOptionPanel(o5NumberLabel, o5NumberSpinner, new JRadioButton[] {o5GoldButton, o5SilverButton}, null, null, false, null);
	}

	/**
	 * Assembles one option's sub-panel: a quantity row, a location panel spanning the rows in the
	 * second column, and the color and font panels stacked under the quantity. A non-null pc wins
	 * over useRadios, and radiosName is read only when pc is null and useRadios is true.
	 * colorButtons must be non-null, while a null fontButtons hides the font panel.
	 */
	private JPanel createOptionPanel(JLabel quantityLabel, JSpinner quantitySpinner, JRadioButton[] colorButtons, JRadioButton[] fontButtons, PersonalizationComponent pc, boolean useRadios, String radiosName) {
		
		final MigLayout quantityLayout = new MigLayout();
		quantityLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
		// The label column keeps its size and the spinner column takes the spare width.
		quantityLayout.setColumnConstraints(new AC().grow(0.0f, 0).grow(1.0f, 1));
		
		final JPanel quantityPanel = new JPanel();
		quantityPanel.setLayout(quantityLayout);
		quantityPanel.setBorder(BorderFactory.createTitledBorder("Quantity"));
		quantityPanel.add(quantityLabel);
		quantityPanel.add(quantitySpinner);
		
		final MigLayout colorLayout = new MigLayout();
		// wrapAfter(3) puts three buttons in each row: six colors form two rows, while gold and
		// silver fit in one.
		colorLayout.setLayoutConstraints(new LC().insetsAll("4").fillX().wrapAfter(3));
		
		final JPanel colorPanel = new JPanel();
		colorPanel.setLayout(colorLayout);
		colorPanel.setBorder(BorderFactory.createTitledBorder("Imprint Color"));
		for (int i=0; i<colorButtons.length; i++) {
			colorPanel.add(colorButtons[i]);
		}
		
		final JPanel fontPanel = new JPanel();
		final MigLayout fontLayout = new MigLayout();
		fontLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").wrapAfter(3));
		fontPanel.setLayout(fontLayout);
		fontPanel.setBorder(BorderFactory.createTitledBorder("Imprint Font"));
		if (fontButtons != null) {
			for (int i=0; i<fontButtons.length; i++) {
				fontPanel.add(fontButtons[i]);
			}
		}
		else {
			fontPanel.setVisible(false);
		}
		
		final MigLayout positionLayout= new MigLayout();
		positionLayout.setLayoutConstraints(new LC().insetsAll("4"));
		
		final JPanel positionPanel = new JPanel();
		positionPanel.setBorder(BorderFactory.createTitledBorder("Location"));
		positionPanel.setLayout(positionLayout);
		// Hidden when there is neither a component nor radios, which is the case for option 5.
		positionPanel.setVisible(pc != null || useRadios);
		if (pc != null) {
			final JLabel instructions = new JLabel("<html>Drag the black rectangle to the location where the personalization should be placed.</html>");
			// Plain 9-point text keeps the hint small above the component.
			instructions.setFont(instructions.getFont().deriveFont(Font.PLAIN, 9.0f));
			positionPanel.add(instructions, new CC().wrap());
			positionPanel.add(pc, new CC().alignX("center"));
		}
		else if (useRadios) {
			// The radios are local. They are reached later only through the radiosName field, and
			// no setter in this class selects them.
			final JRadioButton ur = new JRadioButton("Place at Upper Right");
			ur.putClientProperty("value", Location.UPPER_RIGHT);
			final JRadioButton lr = new JRadioButton("Place at Lower Right");
			lr.putClientProperty("value", Location.LOWER_RIGHT);
			positionPanel.add(ur);
			positionPanel.add(lr, new CC().wrap());
			final NamedButtonGroup locationGroup = new NamedButtonGroup(radiosName);
			locationGroup.add(ur);
			locationGroup.add(lr);
			// Registered with false like the other per-option groups; propertyChange marks
			// O3_LOCATION or O4_LOCATION required when its option is chosen.
			registerButtonGroup(locationGroup, false);
		}
		
		final MigLayout optionPanelLayout = new MigLayout();
		optionPanelLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
		optionPanelLayout.setColumnConstraints(new AC().fill());
		
		final JPanel optionPanel = new JPanel();
		optionPanel.setLayout(optionPanelLayout);
		optionPanel.add(quantityPanel);
		// spanY with alignY top lets the location panel run down the second column beside the
		// quantity, color and font rows.
		optionPanel.add(positionPanel, new CC().spanY().growX().alignY("top").wrap());
		optionPanel.add(colorPanel, new CC().wrap());
		optionPanel.add(fontPanel, new CC().wrap());
		
		return optionPanel;
	}
}

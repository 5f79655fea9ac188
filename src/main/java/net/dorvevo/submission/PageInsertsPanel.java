/*
 * Builds a Swing wizard page where the user picks an optional stock autograph insert and an
 * optional current events insert, each with a version and a page placement, and reads or presets
 * those choices as enum values. Every choice is a NamedButtonGroup of radio buttons whose client
 * property "value" carries the Boolean or enum that the getters cast field values to. The panel
 * listens to its own property changes: the two top-level groups show or hide their version and
 * placement sub-panels, and the autograph case also switches whether its fields are required.
 * setBinding decides which placement buttons are visible, and no placement button is visible until
 * it runs. The setters select buttons with doClick inside SwingHelper.runOnEdtLater, clicking the
 * top-level choice before the sub-choice where they touch both.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CurrentEventsInsert;
import com.cyrolin.dorvevo.enumerations.InsertPlacement;
import com.cyrolin.dorvevo.enumerations.StockAutographInsert;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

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
 * Wizard page for the stock autograph insert and the current events insert. For brands other than
 * DORVEVO it shows only a year in review choice. It listens to its own property changes so
 * sub-panels can be shown or hidden as the top-level radio groups change.
 */
public class PageInsertsPanel extends FormPanel
		implements PropertyChangeListener
{
	/**
	 * Public field keys, each the class name plus a suffix, used as the NamedButtonGroup names for
	 * the version and placement groups; the getters pass the same keys to getFieldValue, and the
	 * autograph pair also goes to setFieldRequired.
	 */
	public static final String AUTOGRAPH_INSERT
		= PageInsertsPanel.class.getName() + ".autographInsert";

	public static final String AUTOGRAPH_PLACEMENT
		= PageInsertsPanel.class.getName() + ".autographPlacement";

	/**
	 * The four-page and eight-page keys are read only when the top-level current-events selection
	 * matches their size.
	 */
	public static final String FOUR_PAGE_CURRENT_EVENTS_INSERT
			= PageInsertsPanel.class.getName() + ".fourPageCurrentEventsInsert";

	public static final String FOUR_PAGE_CURRENT_EVENTS_PLACEMENT
			= PageInsertsPanel.class.getName() + ".fourPageCurrentEventsPlacement";

	public static final String EIGHT_PAGE_CURRENT_EVENTS_INSERT
			= PageInsertsPanel.class.getName() + ".eightPageCurrentEventsInsert";

	public static final String EIGHT_PAGE_CURRENT_EVENTS_PLACEMENT
			= PageInsertsPanel.class.getName() + ".eightPageCurrentEventsPlacement";

	/**
	 * Private keys naming the two top-level groups; propertyChange compares event property names
	 * against these same strings to decide which sub-panels to toggle.
	 */
	private static final String ADD_AUTOGRAPH_INSERT
		= PageInsertsPanel.class.getName() + ".addAutographInsert";
	
	private static final String ADD_CURRENT_EVENTS_INSERT
			= PageInsertsPanel.class.getName() + ".addCurrentEventsPlacement";

	private JLabel descriptionLabel;
	
	private JPanel insertsPanel;

	/**
	 * Top-level autograph choice, valued Boolean.FALSE and Boolean.TRUE; neither starts selected.
	 */
	private JRadioButton noAutographsButton;
	private JRadioButton autographsButton;

	/**
	 * Top-level current-events choice, valued NONE, FOUR_PAGE and EIGHT_PAGE; the eight-page
	 * button is hidden for brands other than DORVEVO.
	 */
	private JRadioButton noEventsButton;
	private JRadioButton fourPageEventsButton;
	private JRadioButton eightPageEventsButton;

	/**
	 * Sub-panels start hidden and are shown by propertyChange; the placement buttons inside them
	 * are shown by setBinding.
	 */
	private JPanel autographSetPanel;
	private JRadioButton autographSetAButton;
	private JRadioButton autographSetBButton;

	/**
	 * In each placement group the first two buttons suit soft saddle stapled binding and the last
	 * two suit any other binding.
	 */
	private JPanel autographPlacementPanel;
	private JRadioButton autographTwoSplitButton;
	private JRadioButton autographFourCenterButton;
	private JRadioButton autographFourFrontButton;
	private JRadioButton autographFourBackButton;

	private JPanel fpEventsSetPanel;
	private JRadioButton fpElementaryButton;
	private JRadioButton fpHighSchoolButton;

	private JPanel fpEventsPlacementPanel;
	private JRadioButton fpTwoSplitButton;
	private JRadioButton fpFourCenterButton;
	private JRadioButton fpFourFrontButton;
	private JRadioButton fpFourBackButton;

	/**
	 * Holds one preselected, disabled button, so the user can't change the eight-page version.
	 */
	private JPanel epEventsSetPanel;
	private JRadioButton epHighSchoolButton;

	private JPanel epEventsPlacementPanel;
	private JRadioButton epFourSplitButton;
	private JRadioButton epEightCenterButton;
	private JRadioButton epEightFrontButton;
	private JRadioButton epEightBackButton;

	private JPanel autographsPanel;
	private JPanel currentEventsPanel;

	/**
	 * Read after construction by propertyChange and during construction by
	 * createFourPageEventsSetPanel.
	 */
	private final Brand brand;


	public PageInsertsPanel(final DorveVoResources resources, final Brand brand)
	{
		// The title depends on the brand. Any brand other than DORVEVO gets the year in review
		// wording.
		super(resources, Brand.DORVEVO.equals(brand)
				? "Select Page Insert Options": "Select Year in Review Option");

		// Registering on its own property changes is how selections in the top-level radio groups
		// reach propertyChange.
		super.addPropertyChangeListener(this);
		
		// Must be assigned before createInsertsPanel runs, because createFourPageEventsSetPanel
		// reads this field rather than a parameter to decide the preselected version.
		this.brand = brand;

		// Starts empty and hidden; the central layout's hideMode(3) gives it no room while hidden.
		descriptionLabel = new JLabel("");
		descriptionLabel.setVisible(false);
		
		insertsPanel = createInsertsPanel(brand);
		
		MigLayout centralLayout = new MigLayout();
		// Insets run top, left, bottom, right, so 8 above and below and 16 at each side; fillX
		// with a fill column stretches the inserts panel to the full width.
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
		centralLayout.setColumnConstraints(new AC().fill());
		
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		
		centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
		
		centralPanel.add(insertsPanel);
		
		setCentralComponent(centralPanel);
	}


	/**
	 * Acts only on the two top-level group properties; any other property name passes through with
	 * no effect.
	 */
	public void propertyChange(final PropertyChangeEvent event)
	{
		String property = event.getPropertyName();
		
		if (ADD_AUTOGRAPH_INSERT.equals(property)) {
			Boolean value = (Boolean) event.getNewValue();
			
			// A null new value counts the same as FALSE, so no insert is assumed and the unboxing
			// can't throw.
			final boolean addAutographsInsert = (value != null) && value.booleanValue();
			
			SwingHelper.runOnEdtLater(new Runnable() {
				public void run()
				{
					// Visibility and the required flags change in the same step, so a hidden group
					// is not left required and a shown one is.
					autographSetPanel.setVisible(addAutographsInsert);
					autographPlacementPanel.setVisible(addAutographsInsert);
					
					setFieldRequired(AUTOGRAPH_INSERT, addAutographsInsert);
					setFieldRequired(AUTOGRAPH_PLACEMENT, addAutographsInsert);
				}
			});
		} else if (ADD_CURRENT_EVENTS_INSERT.equals(property)) {
			// A null new value makes both size tests below false and hides all four current-events
			// sub-panels.
			final CurrentEventsSelection addCurrentEventsInsert = (CurrentEventsSelection) event.getNewValue();

			SwingHelper.runOnEdtLater(new Runnable() {
				public void run()
				{
					boolean fourPageInsert = CurrentEventsSelection.FOUR_PAGE.equals(addCurrentEventsInsert);
					// Only DORVEVO shows the version choice. Other brands keep the elementary
					// version that is preselected at construction.
					fpEventsSetPanel.setVisible(Brand.DORVEVO.equals(brand) && fourPageInsert);
					// The four-page placement panel is shown for every brand, so the year in
					// review insert still asks for a placement.
					fpEventsPlacementPanel.setVisible(fourPageInsert);

					boolean eightPageInsert = CurrentEventsSelection.EIGHT_PAGE.equals(addCurrentEventsInsert);
					// Each flag is recomputed from the one selection, so choosing four pages hides
					// the eight-page panels and the reverse; NONE hides all four.
					epEventsSetPanel.setVisible(eightPageInsert);
					epEventsPlacementPanel.setVisible(eightPageInsert);
				}
			});
		}
	}


	/**
	 * Shows the two placement buttons that fit the binding in all three placement groups and hides
	 * the other two. Example: SOFT_SADDLE_STAPLED shows the split and center buttons; any other
	 * binding, including null since the test compares from the constant side, shows the front and
	 * back buttons.
	 */
	public void setBinding(final Binding binding) {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				boolean isSoftSaddle =
						Binding.SOFT_SADDLE_STAPLED.equals(binding);

				// Hiding a button does not deselect it, so a selection made under one binding
				// stays in its group after the binding changes.
				autographTwoSplitButton.setVisible(isSoftSaddle);
				autographFourCenterButton.setVisible(isSoftSaddle);
				autographFourFrontButton.setVisible(!isSoftSaddle);
				autographFourBackButton.setVisible(!isSoftSaddle);


				fpTwoSplitButton.setVisible(isSoftSaddle);
				fpFourCenterButton.setVisible(isSoftSaddle);
				fpFourFrontButton.setVisible(!isSoftSaddle);
				fpFourBackButton.setVisible(!isSoftSaddle);

				epFourSplitButton.setVisible(isSoftSaddle);
				epEightCenterButton.setVisible(isSoftSaddle);
				epEightFrontButton.setVisible(!isSoftSaddle);
				epEightBackButton.setVisible(!isSoftSaddle);
			}
		});
	}


	/**
	 * Returns the chosen stock set only while the add field is TRUE; a null or FALSE add field
	 * gives null even if a set was picked earlier. Example: add TRUE with Stock Set B selected
	 * returns STOCK_SET_B.
	 */
	public StockAutographInsert getStockAutographInsert()
	{
		StockAutographInsert insert = null;

		Boolean add = (Boolean) getFieldValue(ADD_AUTOGRAPH_INSERT);
		
		if (add != null && add.booleanValue()) {
			insert = (StockAutographInsert) getFieldValue(AUTOGRAPH_INSERT);
		}
		
		return insert;
	}


	/**
	 * A non-null insert first clicks the add button, because getStockAutographInsert ignores the
	 * set unless the add field is TRUE; a null insert changes nothing and leaves the current add
	 * choice in place.
	 */
	public void setStockAutographInsert(final StockAutographInsert insert)
	{
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run()
			{
				if (insert != null) {
					// doClick fires the button's action and selection events as a user click
					// would, rather than only setting the selected state.
					autographsButton.doClick();
				}
				
				// An insert other than the two known sets still selects the add button but picks
				// no set.
				if (StockAutographInsert.STOCK_SET_A.equals(insert)) {
					autographSetAButton.doClick();
				} else if (StockAutographInsert.STOCK_SET_B.equals(insert)) {
					autographSetBButton.doClick();
				}
			}
		});
	}


	/**
	 * Same gate as getStockAutographInsert: the placement comes back only while the add field is
	 * TRUE, otherwise null.
	 */
	public InsertPlacement getAutographInsertPlacement()
	{
		InsertPlacement placement = null;

		Boolean add = (Boolean) getFieldValue(ADD_AUTOGRAPH_INSERT);
		
		if (add != null && add.booleanValue()) {
			placement = (InsertPlacement) getFieldValue(AUTOGRAPH_PLACEMENT);
		}
		
		return placement;
	}


	/**
	 * Like setStockAutographInsert, a non-null placement selects the add button first. Only the
	 * four autograph placements are matched, so an eight-page or FOUR_FRONT_AND_BACK value selects
	 * the add button and no placement.
	 */
	public void setAutographInsertPlacement(final InsertPlacement placement)
	{
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run()
			{
				if (placement != null) {
					autographsButton.doClick();
				}
				
				if (InsertPlacement.TWO_FRONT_AND_BACK.equals(placement)) {
					autographTwoSplitButton.doClick();
				} else if (InsertPlacement.FOUR_CENTER.equals(placement)) {
					autographFourCenterButton.doClick();
				} else if (InsertPlacement.FOUR_FRONT.equals(placement)) {
					autographFourFrontButton.doClick();
				} else if (InsertPlacement.FOUR_BACK.equals(placement)) {
					autographFourBackButton.doClick();
				}
			}
		});
	}


	/**
	 * Reads the version group for the selected size, so a leftover choice in the other size's
	 * group is ignored. Example: EIGHT_PAGE reads the eight-page group, whose only button carries
	 * EIGHT_PAGE_HIGH_SCHOOL; NONE or null returns null.
	 */
	public CurrentEventsInsert getCurrentEventsInsert() {
		CurrentEventsInsert insert = null;

		CurrentEventsSelection selection = (CurrentEventsSelection) getFieldValue(ADD_CURRENT_EVENTS_INSERT);

		if (CurrentEventsSelection.FOUR_PAGE.equals(selection)) {
			insert = (CurrentEventsInsert) getFieldValue(FOUR_PAGE_CURRENT_EVENTS_INSERT);
		} else if (CurrentEventsSelection.EIGHT_PAGE.equals(selection)) {
			insert = (CurrentEventsInsert) getFieldValue(EIGHT_PAGE_CURRENT_EVENTS_INSERT);
		}

		return insert;
	}


	/**
	 * The size button is clicked before the version button so the top-level choice matches the
	 * group the getter will read. EIGHT_PAGE_HIGH_SCHOOL needs only the size button because its
	 * version button is the single preselected one; null or any other value changes nothing.
	 */
	public void setCurrentEventsInsert(final CurrentEventsInsert insert) {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				if (CurrentEventsInsert.FOUR_PAGE_ELEMENTARY.equals(insert)) {
					fourPageEventsButton.doClick();
					fpElementaryButton.doClick();
				} else if (CurrentEventsInsert.FOUR_PAGE_HIGH_SCHOOL.equals(insert)) {
					fourPageEventsButton.doClick();
					fpHighSchoolButton.doClick();
				} else if (CurrentEventsInsert.EIGHT_PAGE_HIGH_SCHOOL.equals(insert)) {
					eightPageEventsButton.doClick();
				}
			}
		});
	}


	/**
	 * Reads the placement from the group of the selected size, the same way getCurrentEventsInsert
	 * picks its version group.
	 */
	public InsertPlacement getCurrentEventsInsertPlacement() {
		InsertPlacement placement = null;

		CurrentEventsSelection selection = (CurrentEventsSelection) getFieldValue(ADD_CURRENT_EVENTS_INSERT);

		if (CurrentEventsSelection.FOUR_PAGE.equals(selection)) {
			placement = (InsertPlacement) getFieldValue(FOUR_PAGE_CURRENT_EVENTS_PLACEMENT);
		} else if (CurrentEventsSelection.EIGHT_PAGE.equals(selection)) {
			placement = (InsertPlacement) getFieldValue(EIGHT_PAGE_CURRENT_EVENTS_PLACEMENT);
		}

		return placement;
	}


	/**
	 * Routes each value to the group that holds it: the two-page and four-page values to the
	 * four-page group, and FOUR_FRONT_AND_BACK and the eight-page values to the eight-page group.
	 * It leaves the top-level size as it is, so the getter returns the placement only if the
	 * matching size is selected.
	 */
	public void setCurrentEventsInsertPlacement(final InsertPlacement placement) {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				if (InsertPlacement.TWO_FRONT_AND_BACK.equals(placement)) {
					fpTwoSplitButton.doClick();
				} else if (InsertPlacement.FOUR_CENTER.equals(placement)) {
					fpFourCenterButton.doClick();
				} else if (InsertPlacement.FOUR_FRONT.equals(placement)) {
					fpFourFrontButton.doClick();
				} else if (InsertPlacement.FOUR_BACK.equals(placement)) {
					fpFourBackButton.doClick();
				} else if (InsertPlacement.FOUR_FRONT_AND_BACK.equals(placement)) {
					epFourSplitButton.doClick();
				} else if (InsertPlacement.EIGHT_CENTER.equals(placement)) {
					epEightCenterButton.doClick();
				} else if (InsertPlacement.EIGHT_FRONT.equals(placement)) {
					epEightFrontButton.doClick();
				} else if (InsertPlacement.EIGHT_BACK.equals(placement)) {
					epEightBackButton.doClick();
				}
			}
		});
	}


	/**
	 * Stacks the autograph box above the current-events box; hideMode(3) lets the autograph box
	 * collapse fully when it is hidden.
	 */
	private JPanel createInsertsPanel(final Brand brand) {
		MigLayout insertsLayout = new MigLayout();
		insertsLayout.setLayoutConstraints(new LC().fillX().insetsAll("0").hideMode(3));
		insertsLayout.setColumnConstraints(new AC().fill());

		JPanel insertsPanel = new JPanel();
		insertsPanel.setLayout(insertsLayout);

		// These calls also assign every button and sub-panel field, so every later method depends
		// on the constructor having run them.
		autographsPanel = createAutographsPanel(brand);
		currentEventsPanel = createCurrentEventsPanel(brand);

		insertsPanel.add(autographsPanel, new CC().wrap());
		insertsPanel.add(currentEventsPanel, new CC().wrap());
		
		return insertsPanel;
	}


	/**
	 * Builds the add and no-add pair, its two hidden sub-panels and the titled box around them;
	 * the box is shown only for DORVEVO.
	 */
	private JPanel createAutographsPanel(final Brand brand)
	{
		noAutographsButton = new JRadioButton("No Stock Autograph Insert");
		noAutographsButton.putClientProperty("value", Boolean.FALSE);
		
		autographsButton = new JRadioButton("Add Stock Autograph Insert");
		autographsButton.putClientProperty("value", Boolean.TRUE);

		NamedButtonGroup autographsGroup = new NamedButtonGroup(ADD_AUTOGRAPH_INSERT);
		autographsGroup.add(noAutographsButton);
		autographsGroup.add(autographsButton);

		// Passes the same brand test that hides this panel for brands other than DORVEVO.
		registerButtonGroup(autographsGroup, Brand.DORVEVO.equals(brand));
		
		autographSetPanel = createAutographsSetPanel();
		autographSetPanel.setVisible(false);
		
		autographPlacementPanel = createAutographsPlacementPanel();
		autographPlacementPanel.setVisible(false);
		
		MigLayout autographsLayout = new MigLayout();
		autographsLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
		
		JPanel autographsPanel = new JPanel();
		autographsPanel.setLayout(autographsLayout);
		autographsPanel.setBorder(BorderFactory.createTitledBorder("Autograph Insert Options"));
		autographsPanel.setVisible(Brand.DORVEVO.equals(brand));
		
		autographsPanel.add(noAutographsButton, new CC().spanX().wrap());
		autographsPanel.add(autographsButton, new CC().spanX().wrap());
		// The set and placement panels share one row, set panel on the left, while each top-level
		// button spans a row of its own.
		autographsPanel.add(autographSetPanel, new CC().grow());
		autographsPanel.add(autographPlacementPanel, new CC().grow().wrap());

		return autographsPanel;
	}


	private JPanel createAutographsSetPanel()
	{
		autographSetAButton = new JRadioButton("Stock Set A");
		autographSetAButton.putClientProperty("value", StockAutographInsert.STOCK_SET_A);
		
		autographSetBButton = new JRadioButton("Stock Set B");
		autographSetBButton.putClientProperty("value", StockAutographInsert.STOCK_SET_B);
		
		// Named AUTOGRAPH_INSERT, the same key getStockAutographInsert reads and propertyChange
		// marks required.
		NamedButtonGroup setGroup = new NamedButtonGroup(AUTOGRAPH_INSERT);
		setGroup.add(autographSetAButton);
		setGroup.add(autographSetBButton);
		
		// Every sub-choice group is registered with false; only the autograph pair later has its
		// required state switched, in propertyChange.
		registerButtonGroup(setGroup, false);

		MigLayout setLayout = new MigLayout();
		setLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
		
		JPanel setPanel = new JPanel();
		setPanel.setLayout(setLayout);
		setPanel.setBorder(BorderFactory.createTitledBorder("Select Stock Set"));
		
		setPanel.add(autographSetAButton, new CC().wrap());
		setPanel.add(autographSetBButton);
		
		return setPanel;
	}


	private JPanel createAutographsPlacementPanel()
	{
		autographTwoSplitButton = new JRadioButton("Two in Front and Two in Back");
		autographTwoSplitButton.putClientProperty("value", InsertPlacement.TWO_FRONT_AND_BACK);
		autographTwoSplitButton.setVisible(false);

		autographFourCenterButton = new JRadioButton("Four in Center");
		autographFourCenterButton.setVisible(false);
		autographFourCenterButton.putClientProperty("value", InsertPlacement.FOUR_CENTER);
		
		autographFourFrontButton = new JRadioButton("Four in Front");
		autographFourFrontButton.setVisible(false);
		autographFourFrontButton.putClientProperty("value", InsertPlacement.FOUR_FRONT);
		
		autographFourBackButton = new JRadioButton("Four in Back");
		autographFourBackButton.setVisible(false);
		autographFourBackButton.putClientProperty("value", InsertPlacement.FOUR_BACK);
		
		// One group covers both binding variants, so only one placement can be selected at a time
		// even though just two buttons are shown.
		NamedButtonGroup placementGroup = new NamedButtonGroup(AUTOGRAPH_PLACEMENT);
		placementGroup.add(autographTwoSplitButton);
		placementGroup.add(autographFourCenterButton);
		placementGroup.add(autographFourFrontButton);
		placementGroup.add(autographFourBackButton);

		registerButtonGroup(placementGroup, false);
		
		MigLayout placementLayout = new MigLayout();
		placementLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
		
		JPanel placementPanel = new JPanel();
		placementPanel.setLayout(placementLayout);
		placementPanel.setBorder(BorderFactory.createTitledBorder("Select Insert Placement"));
		
		placementPanel.add(autographTwoSplitButton, new CC().wrap());
		placementPanel.add(autographFourCenterButton, new CC().wrap());
		placementPanel.add(autographFourFrontButton, new CC().wrap());
		placementPanel.add(autographFourBackButton, new CC().wrap());
		
		return placementPanel;
	}


	/**
	 * Labels and the box title switch to year in review wording for brands other than DORVEVO.
	 */
	private JPanel createCurrentEventsPanel(final Brand brand)
	{
		noEventsButton = new JRadioButton(Brand.DORVEVO.equals(brand) ? "No Current Events Insert" : "No Year in Review Insert");
		noEventsButton.putClientProperty("value", CurrentEventsSelection.NONE);

		fourPageEventsButton = new JRadioButton(Brand.DORVEVO.equals(brand)
				? "Four Page Current Events Insert": "Include Year in Review Insert");
		fourPageEventsButton.putClientProperty("value", CurrentEventsSelection.FOUR_PAGE);

		fpEventsSetPanel = createFourPageEventsSetPanel();
		fpEventsSetPanel.setVisible(false);

		fpEventsPlacementPanel = createFourPageEventsPlacementPanel();
		fpEventsPlacementPanel.setVisible(false);

		eightPageEventsButton = new JRadioButton("Deluxe Eight Page Current Events Insert");
		// The deluxe eight-page option exists only for DORVEVO. For other brands the four-page
		// button stands for the year in review insert.
		eightPageEventsButton.setVisible(Brand.DORVEVO.equals(brand));
		eightPageEventsButton.putClientProperty("value", CurrentEventsSelection.EIGHT_PAGE);

		epEventsSetPanel = createEightPageEventsSetPanel();
		epEventsSetPanel.setVisible(false);

		epEventsPlacementPanel = createEightPageEventsPlacementPanel();
		epEventsPlacementPanel.setVisible(false);

		NamedButtonGroup eventsGroup = new NamedButtonGroup(ADD_CURRENT_EVENTS_INSERT);
		eventsGroup.add(noEventsButton);
		eventsGroup.add(fourPageEventsButton);
		eventsGroup.add(eightPageEventsButton);

		// Passed true for every brand, unlike the autograph group, which passes its flag only for
		// DORVEVO.
		registerButtonGroup(eventsGroup, true);

		MigLayout ceLayout = new MigLayout();
		ceLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));

		JPanel cePanel = new JPanel();
		cePanel.setLayout(ceLayout);
		cePanel.setBorder(BorderFactory.createTitledBorder(Brand.DORVEVO.equals(brand)
				? "Current Events Insert Options": "Year in Review Option"));

		// Each size's sub-panels sit in the row right under its button, so selecting four or eight
		// pages reveals its options beneath it.
		cePanel.add(noEventsButton, new CC().spanX().wrap());
		cePanel.add(fourPageEventsButton, new CC().spanX().wrap());
		cePanel.add(fpEventsSetPanel, new CC().grow());
		cePanel.add(fpEventsPlacementPanel, new CC().grow().wrap());
		cePanel.add(eightPageEventsButton, new CC().spanX().wrap());
		cePanel.add(epEventsSetPanel, new CC().grow());
		cePanel.add(epEventsPlacementPanel, new CC().grow().wrap());

		return cePanel;
	}


	private JPanel createFourPageEventsSetPanel()
	{
		fpElementaryButton = new JRadioButton("Elementary School Version");
		fpElementaryButton.putClientProperty("value", CurrentEventsInsert.FOUR_PAGE_ELEMENTARY);
		// Only the STAGES brand starts with the elementary version selected; for every other brand
		// neither version starts selected.
		fpElementaryButton.setSelected(Brand.STAGES.equals(brand));

		fpHighSchoolButton = new JRadioButton("Junior High and High School Version");
		fpHighSchoolButton.putClientProperty("value", CurrentEventsInsert.FOUR_PAGE_HIGH_SCHOOL);

		NamedButtonGroup setGroup = new NamedButtonGroup(FOUR_PAGE_CURRENT_EVENTS_INSERT);
		setGroup.add(fpElementaryButton);
		setGroup.add(fpHighSchoolButton);

		registerButtonGroup(setGroup, false);

		MigLayout setLayout = new MigLayout();
		setLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));

		JPanel setPanel = new JPanel();
		setPanel.setLayout(setLayout);
		setPanel.setBorder(BorderFactory.createTitledBorder("Select Stock Set"));

		setPanel.add(fpElementaryButton, new CC().wrap());
		setPanel.add(fpHighSchoolButton);

		return setPanel;
	}


	private JPanel createFourPageEventsPlacementPanel()
	{
		// Same placement values as the autograph buttons but in a separate group keyed
		// FOUR_PAGE_CURRENT_EVENTS_PLACEMENT, so the two inserts hold independent placements.
		fpTwoSplitButton = new JRadioButton("Two Pages in Front and Two Page in Back");
		fpTwoSplitButton.setVisible(false);
		fpTwoSplitButton.putClientProperty("value", InsertPlacement.TWO_FRONT_AND_BACK);

		fpFourCenterButton = new JRadioButton("Four Pages in Center");
		fpFourCenterButton.setVisible(false);
		fpFourCenterButton.putClientProperty("value", InsertPlacement.FOUR_CENTER);

		fpFourFrontButton = new JRadioButton("Four Pages in Front");
		fpFourFrontButton.setVisible(false);
		fpFourFrontButton.putClientProperty("value", InsertPlacement.FOUR_FRONT);
		
		fpFourBackButton = new JRadioButton("Four Page in Back");
		fpFourBackButton.setVisible(false);
		fpFourBackButton.putClientProperty("value", InsertPlacement.FOUR_BACK);

		NamedButtonGroup placementGroup = new NamedButtonGroup(FOUR_PAGE_CURRENT_EVENTS_PLACEMENT);
		placementGroup.add(fpTwoSplitButton);
		placementGroup.add(fpFourCenterButton);
		placementGroup.add(fpFourFrontButton);
		placementGroup.add(fpFourBackButton);

		registerButtonGroup(placementGroup, false);

		MigLayout placementLayout = new MigLayout();
		placementLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));

		JPanel placementPanel = new JPanel();
		placementPanel.setLayout(placementLayout);
		placementPanel.setBorder(BorderFactory.createTitledBorder("Select Insert Placement"));

		placementPanel.add(fpTwoSplitButton, new CC().wrap());
		placementPanel.add(fpFourCenterButton, new CC().wrap());
		placementPanel.add(fpFourFrontButton, new CC().wrap());
		placementPanel.add(fpFourBackButton, new CC().wrap());

		return placementPanel;
	}


	private JPanel createEightPageEventsSetPanel()
	{
		epHighSchoolButton = new JRadioButton("Junior High and High School Version");
		// As the only member of its group, a selected and disabled button fixes the eight-page
		// version without any user step.
		epHighSchoolButton.setSelected(true);
		epHighSchoolButton.setEnabled(false);
		epHighSchoolButton.putClientProperty("value", CurrentEventsInsert.EIGHT_PAGE_HIGH_SCHOOL);

		NamedButtonGroup group = new NamedButtonGroup(EIGHT_PAGE_CURRENT_EVENTS_INSERT);
		group.add(epHighSchoolButton);

		registerButtonGroup(group, false);

		MigLayout setLayout = new MigLayout();
		setLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));

		JPanel setPanel = new JPanel();
		setPanel.setLayout(setLayout);
		setPanel.setBorder(BorderFactory.createTitledBorder("Select Stock Set"));

		setPanel.add(epHighSchoolButton);

		return setPanel;
	}


	private JPanel createEightPageEventsPlacementPanel()
	{
		// The eight-page values differ from the four-page ones, which lets
		// setCurrentEventsInsertPlacement pick the group from the value alone.
		epFourSplitButton = new JRadioButton("Four Pages in Front and Four Pages in Back");
		epFourSplitButton.setVisible(false);
		epFourSplitButton.putClientProperty("value", InsertPlacement.FOUR_FRONT_AND_BACK);

		epEightCenterButton = new JRadioButton("Eight Pages in Center");
		epEightCenterButton.setVisible(false);
		epEightCenterButton.putClientProperty("value", InsertPlacement.EIGHT_CENTER);

		epEightFrontButton = new JRadioButton("Eight Pages in Front");
		epEightFrontButton.setVisible(false);
		epEightFrontButton.putClientProperty("value", InsertPlacement.EIGHT_FRONT);

		epEightBackButton = new JRadioButton("Eight Pages in Back");
		epEightBackButton.setVisible(false);
		epEightBackButton.putClientProperty("value", InsertPlacement.EIGHT_BACK);

		NamedButtonGroup placementGroup = new NamedButtonGroup(EIGHT_PAGE_CURRENT_EVENTS_PLACEMENT);
		placementGroup.add(epFourSplitButton);
		placementGroup.add(epEightCenterButton);
		placementGroup.add(epEightFrontButton);
		placementGroup.add(epEightBackButton);

		registerButtonGroup(placementGroup, false);

		MigLayout placementLayout = new MigLayout();
		placementLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));

		JPanel placementPanel = new JPanel();
		placementPanel.setLayout(placementLayout);
		placementPanel.setBorder(BorderFactory.createTitledBorder("Select Insert Placement"));

		placementPanel.add(epFourSplitButton, new CC().wrap());
		placementPanel.add(epEightCenterButton, new CC().wrap());
		placementPanel.add(epEightFrontButton, new CC().wrap());
		placementPanel.add(epEightBackButton, new CC().wrap());

		return placementPanel;
	}

	/**
	 * Values carried by the three top-level current-events buttons; callers outside get
	 * CurrentEventsInsert from the getters instead.
	 */
	private enum CurrentEventsSelection
	{
		NONE, FOUR_PAGE, EIGHT_PAGE
	}
}

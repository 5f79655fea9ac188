/*
 * Builds the wizard page where the user picks one of four bindings. For the chosen binding the
 * user also picks a page-count cover template, and for the two hard-cover kinds a board thickness
 * and a paper weight. Every control is registered with the inherited form under a name, and the
 * getters read values back through getFieldValue with those same names. Each binding button has an
 * options panel beneath it, and propertyChange, on a binding event, shows only the matching panel
 * and marks only its fields required. The getters switch on the selected binding to choose which
 * named field answers, so a binding must be selected before they are called.
 */
package net.dorvevo.setup.desktop;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SelectCoverOptionsPanel extends FormPanel implements PropertyChangeListener {

	/**
	 * Component names double as field keys: the combo names are passed to setFieldRequired and
	 * getFieldValue, and the class-name prefix ties each key to this panel.
	 */
	private static final String SADDLE_STAPLED_BUTTON_NAME = 
		SelectCoverOptionsPanel.class.getName() + ".saddleStapledButton";
	
	private static final String PERFECT_BOUND_BUTTON_NAME = 
		SelectCoverOptionsPanel.class.getName() + ".perfectBoundButton";
	
	private static final String HARD_COVER_BUTTON_NAME = 
		SelectCoverOptionsPanel.class.getName() + ".hardCoverButton";
	
	private static final String SMYTH_SEWN_BUTTON_NAME = 
		SelectCoverOptionsPanel.class.getName() + ".smythSewnButton";
	
	private static final String HC_NINETY_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".hcNinetyButton";
	
	private static final String HC_ONE_TWENTY_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".hcOneTwentyButton";
	
	private static final String HC_EIGHTY_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".hcEightyButton";
	
	private static final String HC_ONE_HUNDRED_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".hcOneHundredButton";
	
	private static final String SS_NINETY_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".ssNinetyButton";
	
	private static final String SS_ONE_TWENTY_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".ssOneTwentyButton";
	
	private static final String SS_EIGHTY_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".ssEightyButton";
	
	private static final String SS_ONE_HUNDRED_BUTTON_NAME =
		SelectCoverOptionsPanel.class.getName() + ".ssOneHundredButton";
	
	/**
	 * Names of the four board and paper button groups; they are the keys that setFieldRequired and
	 * the getters use for those groups.
	 */
	public static final String HARD_COVER_BOARD = 
		SelectCoverOptionsPanel.class.getName() + ".hardCoverBoard";
	
	public static final String HARD_COVER_PAPER = 
		SelectCoverOptionsPanel.class.getName() + ".hardCoverPaper";
	
	public static final String SMYTH_SEWN_BOARD = 
		SelectCoverOptionsPanel.class.getName() + ".smythSewnBoard";
	
	public static final String SMYTH_SEWN_PAPER = 
		SelectCoverOptionsPanel.class.getName() + ".smythSewnPaper";
	
	private static final String SST_TEMPLATE_COMBO_NAME =
		SelectCoverOptionsPanel.class.getName() + ".sstTemplateCombo";
	
	private static final String PB_TEMPLATE_COMBO_NAME =
		SelectCoverOptionsPanel.class.getName() + ".pbTemplateCombo";
	
	private static final String HC_TEMPLATE_COMBO_NAME =
		SelectCoverOptionsPanel.class.getName() + ".hcTemplateCombo";
	
	private static final String SS_TEMPLATE_COMBO_NAME =
		SelectCoverOptionsPanel.class.getName() + ".ssTemplateCombo";
	
	private JRadioButton saddleStapledButton;
	private JRadioButton perfectBoundButton;
	private JRadioButton hardCoverButton;
	private JRadioButton smythSewnButton;
	
	private JPanel saddleStapledOptions;
	private JLabel sstTemplateLabel;
	private JComboBox sstTemplateCombo;
	
	private JPanel perfectBoundOptions;
	private	JLabel pbTemplateLabel;
	private JComboBox pbTemplateCombo;
	
	private JPanel hardCoverOptions;
	private JLabel hcTemplateLabel;
	private JComboBox hcTemplateCombo;
	private	JLabel hcBoardLabel;
	private JRadioButton hcNinetyButton;
	private JRadioButton hcOneTwentyButton;
	private JLabel hcPaperLabel;
	private JRadioButton hcEightyButton;
	private JRadioButton hcOneHundredButton;
	
	private JPanel smythSewnOptions;
	private JLabel ssTemplateLabel;
	private JComboBox ssTemplateCombo;
	private	JLabel ssBoardLabel;
	private JRadioButton ssNinetyButton;
	private JRadioButton ssOneTwentyButton;
	private JLabel ssPaperLabel;
	private JRadioButton ssEightyButton;
	private JRadioButton ssOneHundredButton;
	
	/**
	 * Builds the four options panels first, then the binding buttons, and lays each button
	 * directly above its options panel. The brand is read only here: it decides extra label text
	 * and which hard-cover controls are visible.
	 */
	public SelectCoverOptionsPanel(DorveVoResources resources, Brand brand) {
		super(resources, "Select Cover Options");
		
		// A property-name listener receives only events of that name fired on this component, so
		// propertyChange sees just binding changes.
		addPropertyChangeListener(
			StartDesktopBookWizard.BINDING_PROPERTY, this);
		
		this.sstTemplateLabel =
			new JLabel("Expected Number of Pages");
		
		this.sstTemplateCombo = this.createTemplateCombo(Binding.SOFT_SADDLE_STAPLED);
		this.sstTemplateCombo.setName(SST_TEMPLATE_COMBO_NAME);
		// Every template combo and board or paper group is registered as not required;
		// propertyChange sets required only for the fields of the selected binding.
		this.registerComboBox(this.sstTemplateCombo, this.sstTemplateLabel, false);
		
		MigLayout sstOptionsLayout = new MigLayout();
		sstOptionsLayout.setLayoutConstraints(
			new LC().fillX().insets("4", "32", "4", "4"));
		
		this.saddleStapledOptions = new JPanel();
		// Each options panel starts hidden; only propertyChange makes one visible.
		this.saddleStapledOptions.setVisible(false);
		this.saddleStapledOptions.setLayout(sstOptionsLayout);
		this.saddleStapledOptions.add(this.sstTemplateLabel);
		this.saddleStapledOptions.add(this.sstTemplateCombo, new CC().wrap());
		
		
		this.pbTemplateLabel =
			new JLabel("Expected Number of Pages");
		
		this.pbTemplateCombo = this.createTemplateCombo(Binding.SOFT_PERFECT_BOUND);
		this.pbTemplateCombo.setName(PB_TEMPLATE_COMBO_NAME);
		this.registerComboBox(this.pbTemplateCombo, this.pbTemplateLabel, false);
		
		MigLayout pbOptionsLayout = new MigLayout();
		pbOptionsLayout.setLayoutConstraints(
			new LC().fillX().insets("4", "32", "4", "4"));
		
		this.perfectBoundOptions = new JPanel();
		this.perfectBoundOptions.setVisible(false);
		this.perfectBoundOptions.setLayout(pbOptionsLayout);
		this.perfectBoundOptions.add(this.pbTemplateLabel);
		this.perfectBoundOptions.add(this.pbTemplateCombo, new CC().wrap());
		
		
		this.hcTemplateLabel =
			new JLabel("Expected Number of Pages");
		
		this.hcTemplateCombo = this.createTemplateCombo(Binding.STANDARD_HARD_COVER);
		this.hcTemplateCombo.setName(HC_TEMPLATE_COMBO_NAME);
		this.registerComboBox(this.hcTemplateCombo, this.hcTemplateLabel, false);
		
		this.hcBoardLabel =
			new JLabel("Board Thickness");
		// Board and paper controls are shown only for the DORVEVO brand. For other brands they stay
		// registered and hidden, with 90 pt and 80 lb preselected.
		this.hcBoardLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		this.hcNinetyButton =
			new JRadioButton("90 pt");
		this.hcNinetyButton.setName(HC_NINETY_BUTTON_NAME);
		// getBoardThickness casts this group's field value to BoardThickness, so the value
		// attached to each button must be of that type.
		this.hcNinetyButton.putClientProperty("value", BoardThickness._90PT);
		// The default selection matters where this group is hidden: propertyChange still marks
		// HARD_COVER_BOARD required for standard hard cover, getBoardThickness reads it, and the
		// user has no way to change it.
		this.hcNinetyButton.setSelected(true);
		this.hcNinetyButton.setVisible(Brand.DORVEVO.equals(brand));
		
		this.hcOneTwentyButton =
			new JRadioButton("120 pt");
		this.hcOneTwentyButton.setName(HC_ONE_TWENTY_BUTTON_NAME);
		this.hcOneTwentyButton.putClientProperty("value", BoardThickness._120PT);
		this.hcOneTwentyButton.setVisible(Brand.DORVEVO.equals(brand));
		
		NamedButtonGroup hcBoardGroup = 
			new NamedButtonGroup(HARD_COVER_BOARD);
		hcBoardGroup.add(this.hcNinetyButton);
		hcBoardGroup.add(this.hcOneTwentyButton);
		this.registerButtonGroup(hcBoardGroup, false);
		
		this.hcPaperLabel =
			new JLabel("Paper Weight");
		this.hcPaperLabel.setVisible(Brand.DORVEVO.equals(brand));
		
		this.hcEightyButton =
			new JRadioButton("80 lb");
		this.hcEightyButton.setSelected(true);
		this.hcEightyButton.setName(HC_EIGHTY_BUTTON_NAME);
		this.hcEightyButton.putClientProperty("value", PaperWeight._80LB);
		this.hcEightyButton.setVisible(Brand.DORVEVO.equals(brand));
		
		this.hcOneHundredButton =
			new JRadioButton("100 lb");
		this.hcOneHundredButton.setName(HC_ONE_HUNDRED_BUTTON_NAME);
		this.hcOneHundredButton.putClientProperty("value", PaperWeight._100LB);
		this.hcOneHundredButton.setVisible(Brand.DORVEVO.equals(brand));
		
		NamedButtonGroup hcPaperGroup = 
			new NamedButtonGroup(HARD_COVER_PAPER);
		hcPaperGroup.add(this.hcEightyButton);
		hcPaperGroup.add(this.hcOneHundredButton);
		this.registerButtonGroup(hcPaperGroup, false);
		
		MigLayout hardCoverOptionsLayout = new MigLayout();
		hardCoverOptionsLayout.setLayoutConstraints(
			new LC().fillX().insets("4", "32", "4", "4"));
		
		this.hardCoverOptions = new JPanel();
		this.hardCoverOptions.setVisible(false);
		this.hardCoverOptions.setLayout(hardCoverOptionsLayout);
		
		this.hardCoverOptions.add(this.hcTemplateLabel);
		this.hardCoverOptions.add(this.hcTemplateCombo, new CC().split().wrap());
		this.hardCoverOptions.add(this.hcBoardLabel);
		this.hardCoverOptions.add(this.hcNinetyButton);
		this.hardCoverOptions.add(this.hcOneTwentyButton, new CC().wrap());
		this.hardCoverOptions.add(this.hcPaperLabel);
		this.hardCoverOptions.add(this.hcEightyButton);
		this.hardCoverOptions.add(this.hcOneHundredButton, new CC().wrap());
		
		this.ssTemplateLabel =
			new JLabel("Expected Number of Pages");
		
		this.ssTemplateCombo = this.createTemplateCombo(Binding.SMYTH_SEWN_HARD_COVER);
		this.ssTemplateCombo.setName(SS_TEMPLATE_COMBO_NAME);
		this.registerComboBox(this.ssTemplateCombo, this.ssTemplateLabel, false);
		
		// These controls are not brand-gated. Instead the Smyth sewn button itself is shown only
		// for DORVEVO.
		this.ssBoardLabel =
			new JLabel("Board Thickness");
		
		this.ssNinetyButton =
			new JRadioButton("90 pt");
		this.ssNinetyButton.setName(SS_NINETY_BUTTON_NAME);
		this.ssNinetyButton.putClientProperty("value", BoardThickness._90PT);
		// These defaults mirror the standard hard-cover ones, so a user who only picks a page
		// count still ends with 90 pt and 80 lb.
		this.ssNinetyButton.setSelected(true);
		
		this.ssOneTwentyButton =
			new JRadioButton("120 pt");
		this.ssOneTwentyButton.setName(SS_ONE_TWENTY_BUTTON_NAME);
		this.ssOneTwentyButton.putClientProperty("value", BoardThickness._120PT);
		
		NamedButtonGroup ssBoardGroup = 
			new NamedButtonGroup(SMYTH_SEWN_BOARD);
		ssBoardGroup.add(this.ssNinetyButton);
		ssBoardGroup.add(this.ssOneTwentyButton);
		this.registerButtonGroup(ssBoardGroup, false);
		
		this.ssPaperLabel =
			new JLabel("Paper Weight");
		
		this.ssEightyButton =
			new JRadioButton("80 lb");
		this.ssEightyButton.setName(SS_EIGHTY_BUTTON_NAME);
		this.ssEightyButton.putClientProperty("value", PaperWeight._80LB);
		this.ssEightyButton.setSelected(true);
		
		this.ssOneHundredButton =
			new JRadioButton("100 lb");
		this.ssOneHundredButton.setName(SS_ONE_HUNDRED_BUTTON_NAME);
		this.ssOneHundredButton.putClientProperty("value", PaperWeight._100LB);
		
		NamedButtonGroup ssPaperGroup = 
			new NamedButtonGroup(SMYTH_SEWN_PAPER);
		ssPaperGroup.add(this.ssEightyButton);
		ssPaperGroup.add(this.ssOneHundredButton);
		this.registerButtonGroup(ssPaperGroup, false);
		
		MigLayout smythSewnOptionsLayout = new MigLayout();
		smythSewnOptionsLayout.setLayoutConstraints(
			new LC().fillX().insets("4", "32", "4", "4"));
		
		this.smythSewnOptions = new JPanel();
		this.smythSewnOptions.setVisible(false);
		this.smythSewnOptions.setLayout(smythSewnOptionsLayout);
		
		this.smythSewnOptions.add(this.ssTemplateLabel);
		this.smythSewnOptions.add(this.ssTemplateCombo, new CC().wrap());
		this.smythSewnOptions.add(this.ssBoardLabel);
		this.smythSewnOptions.add(this.ssNinetyButton);
		this.smythSewnOptions.add(this.ssOneTwentyButton, new CC().wrap());
		this.smythSewnOptions.add(this.ssPaperLabel);
		this.smythSewnOptions.add(this.ssEightyButton);
		this.smythSewnOptions.add(this.ssOneHundredButton, new CC().wrap());
		
		this.saddleStapledButton =
			new JRadioButton("Soft Saddle-Stapled" + 
				(Brand.STAGES.equals(brand) ? " - Free" : ""));
		this.saddleStapledButton.setName(SADDLE_STAPLED_BUTTON_NAME);
		this.saddleStapledButton.putClientProperty("value", Binding.SOFT_SADDLE_STAPLED);
		
		this.perfectBoundButton =
			new JRadioButton("Soft Perfect-Bound" + 
				(Brand.STAGES.equals(brand) ? " - $1.60 per book" : ""));
		this.perfectBoundButton.setName(PERFECT_BOUND_BUTTON_NAME);
		this.perfectBoundButton.putClientProperty("value", Binding.SOFT_PERFECT_BOUND);
		
		this.hardCoverButton =
			new JRadioButton("Standard Hard Cover" + 
				(Brand.STAGES.equals(brand) ? " - $4.25 per book" : ""));
		this.hardCoverButton.setName(HARD_COVER_BUTTON_NAME);
		this.hardCoverButton.putClientProperty("value", Binding.STANDARD_HARD_COVER);
		
		this.smythSewnButton =
			new JRadioButton("Smyth Sewn Hard Cover");
		this.smythSewnButton.setName(SMYTH_SEWN_BUTTON_NAME);
		this.smythSewnButton.putClientProperty("value", Binding.SMYTH_SEWN_HARD_COVER);
		// Smyth sewn is offered only for DORVEVO. Other brands cannot select it, so its options
		// panel stays hidden.
		this.smythSewnButton.setVisible(Brand.DORVEVO.equals(brand));
		
		NamedButtonGroup bindingGroup = 
			new NamedButtonGroup(StartDesktopBookWizard.BINDING_PROPERTY);
		bindingGroup.add(this.saddleStapledButton);
		bindingGroup.add(this.perfectBoundButton);
		bindingGroup.add(this.hardCoverButton);
		bindingGroup.add(this.smythSewnButton);
		// Only the binding group is required from the start. It is registered after every options
		// panel and named field exists, since propertyChange dereferences them.
		this.registerButtonGroup(bindingGroup, true);
		
		MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints(
			new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
		
		JPanel central = new JPanel();
		central.setLayout(centralLayout);
		
		// Each options panel is added right after its binding button so it appears directly
		// beneath it.
		central.add(this.saddleStapledButton, new CC().wrap());
		central.add(this.saddleStapledOptions, new CC().wrap());
		central.add(this.perfectBoundButton, new CC().wrap());
		
		central.add(this.perfectBoundOptions, new CC().wrap());
		central.add(this.hardCoverButton, new CC().wrap());
		central.add(this.hardCoverOptions, new CC().wrap());
		
		central.add(this.smythSewnButton, new CC().wrap());
		central.add(this.smythSewnOptions, new CC().wrap());
		
		this.setCentralComponent(central);
	}

	/**
	 * Recomputes all four panels on every binding event, so the result depends only on the new
	 * value. Example: STANDARD_HARD_COVER gives hc true and the other three flags false, so only
	 * hardCoverOptions shows and only its template, board and paper fields become required. A null
	 * new value matches none of the four, which hides every panel and makes every option field
	 * optional.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		if (StartDesktopBookWizard.BINDING_PROPERTY.equals(event.getPropertyName())) {
			
			// The cast expects a Binding; any other value type throws ClassCastException.
			Binding binding = (Binding) event.getNewValue();
			
			boolean sst = Binding.SOFT_SADDLE_STAPLED.equals(binding);
			this.saddleStapledOptions.setVisible(sst);
			this.setFieldRequired(SST_TEMPLATE_COMBO_NAME, sst);
			
			boolean pb = Binding.SOFT_PERFECT_BOUND.equals(binding);
			this.perfectBoundOptions.setVisible(pb);
			this.setFieldRequired(PB_TEMPLATE_COMBO_NAME, pb);
			
			boolean hc = Binding.STANDARD_HARD_COVER.equals(binding);
			this.hardCoverOptions.setVisible(hc);
			this.setFieldRequired(HC_TEMPLATE_COMBO_NAME, hc);
			this.setFieldRequired(HARD_COVER_BOARD, hc);
			this.setFieldRequired(HARD_COVER_PAPER, hc);
			
			boolean ss = Binding.SMYTH_SEWN_HARD_COVER.equals(binding);
			this.smythSewnOptions.setVisible(ss);
			this.setFieldRequired(SS_TEMPLATE_COMBO_NAME, ss);
			this.setFieldRequired(SMYTH_SEWN_BOARD, ss);
			this.setFieldRequired(SMYTH_SEWN_PAPER, ss);
		}
	}
	
	public Binding getBinding() {
		return (Binding) this.getFieldValue(StartDesktopBookWizard.BINDING_PROPERTY);
	}
	
	/**
	 * Reads only the template combo of the selected binding and ignores the others even if they
	 * hold a selection. A null binding makes the enum switch throw NullPointerException, and a
	 * Binding constant outside these four falls to default and returns null.
	 */
	public CoverTemplate getCoverTemplate() {
		CoverTemplate template = null;
		
		Binding binding = this.getBinding();
		
		switch (binding) {
			case SOFT_SADDLE_STAPLED:
				template = (CoverTemplate) getFieldValue(SST_TEMPLATE_COMBO_NAME);
				break;
			case SOFT_PERFECT_BOUND:
				template = (CoverTemplate) getFieldValue(PB_TEMPLATE_COMBO_NAME);
				break;
			case STANDARD_HARD_COVER:
				template = (CoverTemplate) getFieldValue(HC_TEMPLATE_COMBO_NAME);
				break;
			case SMYTH_SEWN_HARD_COVER:
				template = (CoverTemplate) getFieldValue(SS_TEMPLATE_COMBO_NAME);
				break;
			default:
				//Nothing to do
				break;
		}
		
		return template;
	}
	
	/**
	 * Soft bindings have no board, so they return null. The hard-cover cases read their group even
	 * when its buttons are hidden, relying on the preselected default.
	 */
	public BoardThickness getBoardThickness() {
		BoardThickness board = null;
		
		Binding binding = this.getBinding();
		
		switch (binding) {
			case SOFT_SADDLE_STAPLED:
				board = null;
				break;
			case SOFT_PERFECT_BOUND:
				board = null;
				break;
			case STANDARD_HARD_COVER:
				board = (BoardThickness) getFieldValue(HARD_COVER_BOARD);
				break;
			case SMYTH_SEWN_HARD_COVER:
				board = (BoardThickness) getFieldValue(SMYTH_SEWN_BOARD);
				break;
			default:
				//Nothing to do
				break;
		}
		
		return board;
	}
	
	/**
	 * Same dispatch as getBoardThickness, over the two paper groups; it returns null for the soft
	 * bindings.
	 */
	public PaperWeight getPaperWeight() {
		PaperWeight paper = null;
		
		Binding binding = this.getBinding();
		
		switch (binding) {
			case SOFT_SADDLE_STAPLED:
				paper = null;
				break;
			case SOFT_PERFECT_BOUND:
				paper = null;
				break;
			case STANDARD_HARD_COVER:
				paper = (PaperWeight) getFieldValue(HARD_COVER_PAPER);
				break;
			case SMYTH_SEWN_HARD_COVER:
				paper = (PaperWeight) getFieldValue(SMYTH_SEWN_PAPER);
				break;
			default:
				//Nothing to do
				break;
		}
		
		return paper;
	}
	
	/**
	 * Lists the templates whose getBinding equals the given binding, in CoverTemplate.values()
	 * order, excluding NONE, HARD_BOUND_E and DELUXE_HARD_BOUND_E. The && short-circuits, so
	 * getBinding is called only on templates that pass the exclusions. Example: for
	 * SOFT_PERFECT_BOUND only templates reporting that binding appear, and a binding with no
	 * matching template yields an empty combo. The binding is final so the anonymous Predicate can
	 * capture it.
	 */
	private JComboBox createTemplateCombo(final Binding binding) {
		
		Vector<CoverTemplate> templates = this.newVector(
			Iterators.filter(
				Iterators.forArray(CoverTemplate.values()),
				new Predicate<CoverTemplate>() {
					public boolean apply(CoverTemplate template) {
						return 
							!CoverTemplate.NONE.equals(template) &&
							!CoverTemplate.HARD_BOUND_E.equals(template) &&
							!CoverTemplate.DELUXE_HARD_BOUND_E.equals(template) &&
							template.getBinding().equals(binding);
					}
				}
			)
		);
		
		JComboBox combo = new JComboBox<>(templates);
		// The renderer only changes how items are drawn; the items stay CoverTemplate objects,
		// which getCoverTemplate casts the field value back to.
		combo.setRenderer(new CoverTemplateRenderer());
		return combo;
	}
	
	/**
	 * Iterators.filter is lazy, so the filtering actually runs here as the iterator is drained
	 * into a Vector, a type the JComboBox constructor accepts.
	 */
	private <T> Vector<T> newVector(Iterator<T> iterator) {
		Vector<T> vector = new Vector<>();
		while (iterator.hasNext()) vector.add(iterator.next());
		return vector;
	}
}

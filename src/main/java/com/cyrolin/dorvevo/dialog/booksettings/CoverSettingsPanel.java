/*
 * Builds a Swing form for a book's cover settings: cover plan, cover color, binding style, and
 * per-binding options. Each binding has a page-count template, and the two hard covers also have
 * board thickness and paper weight. The constructor creates every control and registers each radio
 * group and combo with the inherited field registry under a string key. It sets visibility and
 * labels from the Brand it receives. When a BINDING property event reaches the panel, or
 * setBinding is called, handleBindingSelection shows only the chosen binding's options and marks
 * only its fields required. The template, board and paper getters pick their key from the current
 * binding, so a binding must be selected before they are called.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.dorvevo.setup.desktop.CoverTemplateRenderer;
import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Form panel that is also its own listener for BINDING property events; every control is created
 * once in the constructor and held in a final field.
 */
public class CoverSettingsPanel extends SettingsPanel implements PropertyChangeListener {

  /**
   * Keys for the radio groups: each is given to a NamedButtonGroup and then used with
   * getFieldValue and setFieldRequired. Every key starts with this class's fully qualified name
   * followed by a suffix.
   */
  public static final String COVER_PLAN = CoverSettingsPanel.class.getName() + ".coverPlan";
  public static final String BINDING = CoverSettingsPanel.class.getName() + ".binding";
  public static final String COVER_COLOR_FORMAT = CoverSettingsPanel.class.getName() + ".coverColorFormat";
  public static final String STANDARD_HARD_COVER_BOARD = CoverSettingsPanel.class.getName() + ".standardHardCoverBoard";
  public static final String STANDARD_HARD_COVER_PAPER = CoverSettingsPanel.class.getName() + ".standardHardCoverPaper";
  public static final String SMYTH_SEWN_HARD_COVER_BOARD = CoverSettingsPanel.class.getName() + ".smythSewnHardCoverBoard";
  public static final String SMYTH_SEWN_HARD_COVER_PAPER = CoverSettingsPanel.class.getName() + ".smythSewnHardCoverPaper";

  /**
   * Component names applied with setName; the four template-combo names are also the keys the
   * getters and handleBindingSelection use to reach those combos.
   */
  public static final String OTHER_STOCK_BUTTON = CoverSettingsPanel.class.getName() + ".otherStockButton";
  public static final String DORVEVO_CUSTOM_BUTTON = CoverSettingsPanel.class.getName() + ".dorvevoCustomButton";
  public static final String OTHER_CUSTOM_BUTTON = CoverSettingsPanel.class.getName() + ".otherStockButton";
  public static final String COLOR_BUTTON = CoverSettingsPanel.class.getName() + ".colorButton";
  public static final String BLACK_AND_WHITE_BUTTON = CoverSettingsPanel.class.getName() + ".blackAndWhiteButton";
  public static final String SOFT_SADDLE_STAPLED_BUTTON = CoverSettingsPanel.class.getName() + ".softSaddleStapedButton";
  public static final String SOFT_PERFECT_BOUND_BUTTON = CoverSettingsPanel.class.getName() + ".softPerfectBoundButton";
  public static final String STANDARD_HARD_COVER_BUTTON = CoverSettingsPanel.class.getName() + ".standardHardCoverButton";
  public static final String SMYTH_SEWN_HARD_COVER_BUTTON = CoverSettingsPanel.class.getName() + ".smythSewnHardCoverButton";
  public static final String SOFT_SADDLE_STAPLED_TEMPLATE_COMBO = CoverSettingsPanel.class.getName() + "softSaddleStapledTemplateCombo";
  public static final String SOFT_PERFECT_BOUND_TEMPLATE_COMBO = CoverSettingsPanel.class.getName() + "softPerfectBoundTemplateCombo";
  public static final String STANDARD_HARD_COVER_TEMPLATE_COMBO = CoverSettingsPanel.class.getName() + "standardHardCoverTemplateCombo";
  public static final String SMYTH_SEWN_HARD_COVER_TEMPLATE_COMBO = CoverSettingsPanel.class.getName() + "smythSewnHardCoverTemplateCombo";
  public static final String STANDARD_HARD_COVER_90_BUTTON = CoverSettingsPanel.class.getName() + ".standardHardCover90Button";
  public static final String STANDARD_HARD_COVER_120_BUTTON = CoverSettingsPanel.class.getName() + ".standardHardCover120Button";
  public static final String STANDARD_HARD_COVER_80_BUTTON = CoverSettingsPanel.class.getName() + ".standardHardCover80Button";
  public static final String STANDARD_HARD_COVER_100_BUTTON = CoverSettingsPanel.class.getName() + ".standardHardCover100Button";
  public static final String SMYTH_SEWN_HARD_COVER_90_BUTTON = CoverSettingsPanel.class.getName() + ".smythSewnHardCover90Button";
  public static final String SMYTH_SEWN_HARD_COVER_120_BUTTON = CoverSettingsPanel.class.getName() + ".smythSewnHardCover120Button";
  public static final String SMYTH_SEWN_HARD_COVER_80_BUTTON = CoverSettingsPanel.class.getName() + ".smythSewnHardCover80Button";
  public static final String SMYTH_SEWN_HARD_COVER_100_BUTTON = CoverSettingsPanel.class.getName() + ".smythSewnHardCover100Button";

  /**
   * Titled Note panel that holds messageLabel; it stays hidden until setMessage receives a
   * non-null text.
   */
  private final JPanel messagePanel;
  private final JLabel messageLabel = new JLabel();

  private final JPanel coverPlanPanel;
  private final JRadioButton otherStockButton;
  private final JRadioButton dorvevoCustomButton;
  private final JRadioButton otherCustomButton;

  private final JPanel coverColorPanel;
  private final JRadioButton colorButton;
  private final JRadioButton blackAndWhiteButton;

  private final JPanel bindingPanel;
  private final JRadioButton softSaddleStapledButton;
  private final JRadioButton softPerfectBoundButton;
  private final JRadioButton standardHardCoverButton;
  private final JRadioButton smythSewnHardCoverButton;

  /**
   * Each of these options panels sits directly under its binding button and is visible only while
   * that binding is selected; see handleBindingSelection.
   */
  private final JPanel softSaddleStapledOptionsPanel;
  private final JLabel softSaddleStapledTemplateLabel;
  private final JComboBox softSaddleStapledTemplateCombo;

  private final JPanel softPerfectBoundPanel;
  private final JLabel softPerfectBoundTemplateLabel;
  private final JComboBox softPerfectBoundTemplateCombo;

  /**
   * The hard-cover panels add board-thickness and paper-weight groups to the page-count combo.
   * Standard and Smyth sewn each keep separate buttons, so each binding has its own registered
   * groups.
   */
  private final JPanel standardHardCoverPanel;
  private final JLabel standardHardCoverTemplateLabel;
  private final JComboBox standardHardCoverTemplateCombo;
  private final JLabel standardHardCoverBoardLabel;
  private final JRadioButton standardHardCover90Button;
  private final JRadioButton standardHardCover120Button;
  private final JLabel standardHardCoverPaperLabel;
  private final JRadioButton standardHardCover80Button;
  private final JRadioButton standardHardCover100Button;

  /**
   * Same controls as the standard hard cover, but with no brand-based hiding; its board and paper
   * buttons are visible whenever its panel is.
   */
  private final JPanel smythSewnHardCoverPanel;
  private final JLabel smythSewnHardCoverTemplateLabel;
  private final JComboBox smythSewnHardCoverTemplateCombo;
  private final JLabel smythSewnHardCoverBoardLabel;
  private final JRadioButton smythSewnHardCover90Button;
  private final JRadioButton smythSewnHardCover120Button;
  private final JLabel smythSewnHardCoverPaperLabel;
  private final JRadioButton smythSewnHardCover80Button;
  private final JRadioButton smythSewnHardCover100Button;

  /**
   * Builds the controls in a fixed order: message panel, cover plan, color, the four per-binding
   * options panels, the binding buttons, then the layouts. No binding button is preselected, so
   * every options panel starts hidden until a binding arrives.
   */
  public CoverSettingsPanel(DorveVoResources resources, Brand brand) {
    super(resources);

    MigLayout messageLayout = new MigLayout();
    messageLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
    messagePanel = new JPanel();
    messagePanel.setBorder(BorderFactory.createTitledBorder("Note"));
    messagePanel.setLayout(messageLayout);
    messagePanel.setVisible(false);
    messagePanel.add(messageLabel);

    otherStockButton = new JRadioButton("Stock Cover");
    otherStockButton.setName(OTHER_STOCK_BUTTON);
    // Each radio button carries its enum constant under the client property "value"; the getters
    // below cast the registered field values to these same enum types.
    otherStockButton.putClientProperty("value", CoverPlan.OTHER_STOCK);
    dorvevoCustomButton = new JRadioButton("Custom Cover");
    dorvevoCustomButton.setName(DORVEVO_CUSTOM_BUTTON);
    dorvevoCustomButton.putClientProperty("value", CoverPlan.DORVEVO_CUSTOM);
    // STAGES starts with the custom cover plan selected, while the cover plan panel below is shown
    // only for DORVEVO, so a STAGES user keeps this choice without seeing it.
    dorvevoCustomButton.setSelected(Brand.STAGES.equals(brand));
    otherCustomButton = new JRadioButton("My cover will be submitted separately");
    otherCustomButton.setName(OTHER_CUSTOM_BUTTON);
    otherCustomButton.putClientProperty("value", CoverPlan.OTHER_CUSTOM);
    NamedButtonGroup coverPlanGroup = new NamedButtonGroup(COVER_PLAN);
    coverPlanGroup.add(otherStockButton);
    coverPlanGroup.add(dorvevoCustomButton);
    coverPlanGroup.add(otherCustomButton);
    // The plan, color and binding groups are registered with true. The per-binding groups and
    // combos are registered with false and later switched with setFieldRequired.
    registerButtonGroup(coverPlanGroup, true);

    MigLayout coverPlanLayout = new MigLayout();
    coverPlanLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
    coverPlanPanel = new JPanel();
    coverPlanPanel.setBorder(BorderFactory.createTitledBorder("Cover Plan Options"));
    coverPlanPanel.setLayout(coverPlanLayout);
    // Both the cover plan and color panels are shown only for DORVEVO; the main layout puts them
    // side by side in one row.
    coverPlanPanel.setVisible(Brand.DORVEVO.equals(brand));
    coverPlanPanel.add(otherStockButton, new CC().wrap());
    coverPlanPanel.add(dorvevoCustomButton, new CC().wrap());
    coverPlanPanel.add(otherCustomButton, new CC().wrap());

    colorButton = new JRadioButton("Color");
    colorButton.setName(COLOR_BUTTON);
    colorButton.setActionCommand(COLOR_BUTTON);
    colorButton.putClientProperty("value", OutputColorFormat.COLOR);
    blackAndWhiteButton = new JRadioButton("Black and White");
    blackAndWhiteButton.setName(BLACK_AND_WHITE_BUTTON);
    blackAndWhiteButton.setActionCommand(BLACK_AND_WHITE_BUTTON);
    blackAndWhiteButton.putClientProperty("value", OutputColorFormat.BLACK_AND_WHITE);
    NamedButtonGroup coverFormatGroup = new NamedButtonGroup(COVER_COLOR_FORMAT);
    coverFormatGroup.add(colorButton);
    coverFormatGroup.add(blackAndWhiteButton);
    registerButtonGroup(coverFormatGroup, true);

    MigLayout poLayout = new MigLayout();
    poLayout.setLayoutConstraints(new LC().fillX().hideMode(3).insetsAll("4").debug(0));
    poLayout.setColumnConstraints(new AC().grow(0,0,1,2).grow(1,3));
    coverColorPanel = new JPanel();
    coverColorPanel.setLayout(poLayout);
    coverColorPanel.setBorder(BorderFactory.createTitledBorder("Color Settings"));
    coverColorPanel.setVisible(Brand.DORVEVO.equals(brand));
    coverColorPanel.add(colorButton, new CC().wrap());
    coverColorPanel.add(blackAndWhiteButton, new CC().wrap());

    softSaddleStapledTemplateLabel = new JLabel("Number of Pages");
    // Each binding gets its own combo filled only with templates of that binding. It starts
    // unrequired, and handleBindingSelection makes it required when its binding is chosen.
    softSaddleStapledTemplateCombo = newCoverTemplateComboBox(Binding.SOFT_SADDLE_STAPLED);
    softSaddleStapledTemplateCombo.setName(SOFT_SADDLE_STAPLED_TEMPLATE_COMBO);
    registerComboBox(softSaddleStapledTemplateCombo, softSaddleStapledTemplateLabel, false);
    MigLayout sstOptionsLayout = new MigLayout();
    // MigLayout insets run top, left, bottom, right, so the 32-pixel left inset indents these
    // options under their binding button.
    sstOptionsLayout.setLayoutConstraints(new LC().fillX().insets("4", "32", "4", "4"));
    softSaddleStapledOptionsPanel = new JPanel();
    softSaddleStapledOptionsPanel.setVisible(false);
    softSaddleStapledOptionsPanel.setLayout(sstOptionsLayout);
    softSaddleStapledOptionsPanel.add(softSaddleStapledTemplateLabel);
    softSaddleStapledOptionsPanel.add(softSaddleStapledTemplateCombo, new CC().wrap());

    softPerfectBoundTemplateLabel = new JLabel("Number of Pages");
    softPerfectBoundTemplateCombo = newCoverTemplateComboBox(Binding.SOFT_PERFECT_BOUND);
    softPerfectBoundTemplateCombo.setName(SOFT_PERFECT_BOUND_TEMPLATE_COMBO);
    registerComboBox(softPerfectBoundTemplateCombo, softPerfectBoundTemplateLabel, false);
    MigLayout softPerfectBoundLayout = new MigLayout();
    softPerfectBoundLayout.setLayoutConstraints(new LC().fillX().insets("4", "32", "4", "4"));
    softPerfectBoundPanel = new JPanel();
    softPerfectBoundPanel.setVisible(false);
    softPerfectBoundPanel.setLayout(softPerfectBoundLayout);
    softPerfectBoundPanel.add(softPerfectBoundTemplateLabel);
    softPerfectBoundPanel.add(softPerfectBoundTemplateCombo, new CC().wrap());

    standardHardCoverTemplateLabel = new JLabel("Number of Pages");
    standardHardCoverTemplateCombo = newCoverTemplateComboBox(Binding.STANDARD_HARD_COVER);
    standardHardCoverTemplateCombo.setName(STANDARD_HARD_COVER_TEMPLATE_COMBO);
    registerComboBox(standardHardCoverTemplateCombo, standardHardCoverTemplateLabel, false);
    standardHardCoverBoardLabel = new JLabel("Board Thickness");
    // For brands other than DORVEVO the board and paper controls of the standard hard cover are
    // hidden, but their groups keep the preselected 90 and 80 buttons. hideMode(3) on this panel
    // removes the hidden rows so no blank space is left.
    standardHardCoverBoardLabel.setVisible(Brand.DORVEVO.equals(brand));
    standardHardCover90Button = new JRadioButton("90 pt");
    // The 90 pt board and 80 pt paper buttons start selected in both hard-cover variants, so each
    // board and paper group has a value even if the user never opens that panel.
    standardHardCover90Button.setSelected(true);
    standardHardCover90Button.setName(STANDARD_HARD_COVER_90_BUTTON);
    standardHardCover90Button.putClientProperty("value", BoardThickness._90PT);
    standardHardCover90Button.setVisible(Brand.DORVEVO.equals(brand));
    standardHardCover120Button = new JRadioButton("120 pt");
    standardHardCover120Button.setName(STANDARD_HARD_COVER_120_BUTTON);
    standardHardCover120Button.putClientProperty("value", BoardThickness._120PT);
    standardHardCover120Button.setVisible(Brand.DORVEVO.equals(brand));
    NamedButtonGroup standardHardCoverBoardGroup = new NamedButtonGroup(STANDARD_HARD_COVER_BOARD);
    standardHardCoverBoardGroup.add(standardHardCover90Button);
    standardHardCoverBoardGroup.add(standardHardCover120Button);
    registerButtonGroup(standardHardCoverBoardGroup, false);
    standardHardCoverPaperLabel = new JLabel("Paper Weight");
    standardHardCoverPaperLabel.setVisible(Brand.DORVEVO.equals(brand));
    standardHardCover80Button = new JRadioButton("80 pt");
    standardHardCover80Button.setSelected(true);
    standardHardCover80Button.setName(STANDARD_HARD_COVER_80_BUTTON);
    standardHardCover80Button.putClientProperty("value", PaperWeight._80LB);
    standardHardCover80Button.setVisible(Brand.DORVEVO.equals(brand));
    standardHardCover100Button = new JRadioButton("100 pt");
    standardHardCover100Button.setName(STANDARD_HARD_COVER_100_BUTTON);
    standardHardCover100Button.putClientProperty("value", PaperWeight._100LB);
    standardHardCover100Button.setVisible(Brand.DORVEVO.equals(brand));
    NamedButtonGroup standardHardCoverPaperGroup = new NamedButtonGroup(STANDARD_HARD_COVER_PAPER);
    standardHardCoverPaperGroup.add(standardHardCover80Button);
    standardHardCoverPaperGroup.add(standardHardCover100Button);
    registerButtonGroup(standardHardCoverPaperGroup, false);
    MigLayout standardHardCoverLayout = new MigLayout();
    standardHardCoverLayout.setLayoutConstraints(new LC().fillX().insets("4", "32", "4", "4").hideMode(3));
    standardHardCoverPanel = new JPanel();
    standardHardCoverPanel.setVisible(false);
    standardHardCoverPanel.setLayout(standardHardCoverLayout);
    standardHardCoverPanel.add(standardHardCoverTemplateLabel);
    standardHardCoverPanel.add(standardHardCoverTemplateCombo, new CC().wrap());
    standardHardCoverPanel.add(standardHardCoverBoardLabel);
    standardHardCoverPanel.add(standardHardCover90Button);
    standardHardCoverPanel.add(standardHardCover120Button, new CC().wrap());
    standardHardCoverPanel.add(standardHardCoverPaperLabel);
    standardHardCoverPanel.add(standardHardCover80Button);
    standardHardCoverPanel.add(standardHardCover100Button, new CC().wrap());

    smythSewnHardCoverTemplateLabel = new JLabel("Number of Pages");
    smythSewnHardCoverTemplateCombo = newCoverTemplateComboBox(Binding.SMYTH_SEWN_HARD_COVER);
    smythSewnHardCoverTemplateCombo.setName(SMYTH_SEWN_HARD_COVER_TEMPLATE_COMBO);
    registerComboBox(smythSewnHardCoverTemplateCombo, smythSewnHardCoverTemplateLabel, false);
    smythSewnHardCoverBoardLabel = new JLabel("Board Thickness");
    smythSewnHardCover90Button = new JRadioButton("90 pt");
    smythSewnHardCover90Button.setSelected(true);
    smythSewnHardCover90Button.setName(SMYTH_SEWN_HARD_COVER_90_BUTTON);
    smythSewnHardCover90Button.putClientProperty("value", BoardThickness._90PT);
    smythSewnHardCover120Button = new JRadioButton("120 pt");
    smythSewnHardCover120Button.setName(SMYTH_SEWN_HARD_COVER_120_BUTTON);
    smythSewnHardCover120Button.putClientProperty("value", BoardThickness._120PT);
    NamedButtonGroup smythSewnHardCoverBoardGroup = new NamedButtonGroup(SMYTH_SEWN_HARD_COVER_BOARD);
    smythSewnHardCoverBoardGroup.add(smythSewnHardCover90Button);
    smythSewnHardCoverBoardGroup.add(smythSewnHardCover120Button);
    registerButtonGroup(smythSewnHardCoverBoardGroup, false);
    smythSewnHardCoverPaperLabel = new JLabel("Paper Weight");
    smythSewnHardCover80Button = new JRadioButton("80 pt");
    smythSewnHardCover80Button.setSelected(true);
    smythSewnHardCover80Button.setName(SMYTH_SEWN_HARD_COVER_80_BUTTON);
    smythSewnHardCover80Button.putClientProperty("value", PaperWeight._80LB);
    smythSewnHardCover100Button = new JRadioButton("100 pt");
    smythSewnHardCover100Button.setName(SMYTH_SEWN_HARD_COVER_100_BUTTON);
    smythSewnHardCover100Button.putClientProperty("value", PaperWeight._100LB);
    NamedButtonGroup smythSewnHardCoverPaperGroup = new NamedButtonGroup(SMYTH_SEWN_HARD_COVER_PAPER);
    smythSewnHardCoverPaperGroup.add(smythSewnHardCover80Button);
    smythSewnHardCoverPaperGroup.add(smythSewnHardCover100Button);
    registerButtonGroup(smythSewnHardCoverPaperGroup, false);
    MigLayout smythSewnHardCoverLayout = new MigLayout();
    smythSewnHardCoverLayout.setLayoutConstraints(new LC().fillX().insets("4", "32", "4", "4"));
    smythSewnHardCoverPanel = new JPanel();
    smythSewnHardCoverPanel.setVisible(false);
    smythSewnHardCoverPanel.setLayout(smythSewnHardCoverLayout);
    smythSewnHardCoverPanel.add(smythSewnHardCoverTemplateLabel);
    smythSewnHardCoverPanel.add(smythSewnHardCoverTemplateCombo, new CC().wrap());
    smythSewnHardCoverPanel.add(smythSewnHardCoverBoardLabel);
    smythSewnHardCoverPanel.add(smythSewnHardCover90Button);
    smythSewnHardCoverPanel.add(smythSewnHardCover120Button, new CC().wrap());
    smythSewnHardCoverPanel.add(smythSewnHardCoverPaperLabel);
    smythSewnHardCoverPanel.add(smythSewnHardCover80Button);
    smythSewnHardCoverPanel.add(smythSewnHardCover100Button, new CC().wrap());

    // For STAGES, three binding labels get a price or "Free" suffix; other brands show only the
    // plain binding name.
    softSaddleStapledButton = new JRadioButton("Soft Saddle-Stapled" + (Brand.STAGES.equals(brand) ? " - Free" : ""));
    softSaddleStapledButton.setName(SOFT_SADDLE_STAPLED_BUTTON);
    softSaddleStapledButton.putClientProperty("value", Binding.SOFT_SADDLE_STAPLED);
    softPerfectBoundButton = new JRadioButton("Soft Perfect-Bound" + (Brand.STAGES.equals(brand) ? " - $1.60 per book" : ""));
    softPerfectBoundButton.setName(SOFT_PERFECT_BOUND_BUTTON);
    softPerfectBoundButton.putClientProperty("value", Binding.SOFT_PERFECT_BOUND);
    standardHardCoverButton = new JRadioButton("Standard Hard Cover" + (Brand.STAGES.equals(brand) ? " - $4.25 per book" : ""));
    standardHardCoverButton.setName(STANDARD_HARD_COVER_BUTTON);
    standardHardCoverButton.putClientProperty("value", Binding.STANDARD_HARD_COVER);
    smythSewnHardCoverButton = new JRadioButton("Smyth Sewn Hard Cover");
    smythSewnHardCoverButton.setName(SMYTH_SEWN_HARD_COVER_BUTTON);
    smythSewnHardCoverButton.putClientProperty("value", Binding.SMYTH_SEWN_HARD_COVER);
    // The Smyth sewn option is offered only for DORVEVO. Its sub-panel needs no per-brand hiding
    // because the button that reveals it is hidden too.
    smythSewnHardCoverButton.setVisible(Brand.DORVEVO.equals(brand));
    NamedButtonGroup bindingGroup = new NamedButtonGroup(BINDING);
    bindingGroup.add(softSaddleStapledButton);
    bindingGroup.add(softPerfectBoundButton);
    bindingGroup.add(standardHardCoverButton);
    bindingGroup.add(smythSewnHardCoverButton);
    // Its key, BINDING, is also the property name this panel listens to once construction ends.
    registerButtonGroup(bindingGroup, true);

    MigLayout bindingLayout = new MigLayout();
    bindingLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
    bindingPanel = new JPanel();
    bindingPanel.setLayout(bindingLayout);
    bindingPanel.setBorder(BorderFactory.createTitledBorder("Binding Options"));
    // Each binding button is followed by its own options panel, so the visible options appear
    // directly beneath the chosen button; hideMode(3) collapses the hidden ones.
    bindingPanel.add(softSaddleStapledButton, new CC().wrap());
    bindingPanel.add(softSaddleStapledOptionsPanel, new CC().wrap());
    bindingPanel.add(softPerfectBoundButton, new CC().wrap());
    bindingPanel.add(softPerfectBoundPanel, new CC().wrap());
    bindingPanel.add(standardHardCoverButton, new CC().wrap());
    bindingPanel.add(standardHardCoverPanel, new CC().wrap());
    bindingPanel.add(smythSewnHardCoverButton, new CC().wrap());
    bindingPanel.add(smythSewnHardCoverPanel, new CC().wrap());

    MigLayout mainLayout = new MigLayout();
    mainLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
    setLayout(mainLayout);
    // The message spans the full width, cover plan and color share the next row, and binding
    // options span the row below. hideMode(3) keeps the panels hidden for non-DORVEVO brands from
    // leaving a gap.
    add(messagePanel, new CC().grow().spanX().wrap());
    add(coverPlanPanel, new CC().grow());
    add(coverColorPanel, new CC().grow().wrap());
    add(bindingPanel, new CC().grow().spanX().wrap());

    // Added last, after every field is assigned, so an arriving event never reaches
    // handleBindingSelection while a panel is still unset.
    addPropertyChangeListener(BINDING, this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // The name is checked again even though the listener was registered for BINDING only. The new
    // value is cast to Binding, and a null value hides all four options panels.
    if (BINDING.equals(event.getPropertyName())) {
      Binding binding = (Binding)event.getNewValue();
      handleBindingSelection(binding);
    }
  }

  /**
   * Iterators.filter is lazy, so the predicate runs while newVector drains the iterator.
   * setSelectedIndex(0) needs at least one matching template, because JComboBox throws
   * IllegalArgumentException on an empty list. So every binding passed here must have a template
   * besides the excluded ones.
   */
  private JComboBox newCoverTemplateComboBox(final Binding binding) {
    Vector<CoverTemplate> templates = newVector(Iterators.filter(Iterators.forArray(CoverTemplate.values()), new Predicate<CoverTemplate>() {
      @Override
      public boolean apply(CoverTemplate template) {
        // Drops NONE, HARD_BOUND_E and DELUXE_HARD_BOUND_E, and any template of another binding.
        // For example, for SOFT_PERFECT_BOUND only soft perfect-bound templates remain, in enum
        // declaration order.
        return !CoverTemplate.NONE.equals(template) && !CoverTemplate.HARD_BOUND_E.equals(template) && !CoverTemplate.DELUXE_HARD_BOUND_E.equals(template) && template.getBinding().equals(binding);
      }
    }));
    JComboBox combo = new JComboBox(templates);
    combo.setRenderer(new CoverTemplateRenderer());
    combo.setSelectedIndex(0);
    return combo;
  }

  /**
   * Copies the elements in iteration order into a new Vector, the type the JComboBox constructor
   * above accepts; an already exhausted iterator gives an empty Vector.
   */
  private <T> Vector<T> newVector(Iterator<T> iterator) {
    Vector<T> vector = new Vector<T>();
    while (iterator.hasNext()) {
      vector.add(iterator.next());
    }
    return vector;
  }

  /**
   * Reads the group through its key rather than from the buttons; the cast throws
   * ClassCastException if the stored value is not a CoverPlan.
   */
  public CoverPlan getCoverPlan() {
    return (CoverPlan)getFieldValue(COVER_PLAN);
  }

  /**
   * Each button is set from a comparison with the argument, so only the matching button is asked
   * to become selected. Null or an unknown plan sets none of them to true.
   */
  public void setCoverPlan(CoverPlan coverPlan) {
    otherStockButton.setSelected(CoverPlan.OTHER_STOCK.equals(coverPlan));
    dorvevoCustomButton.setSelected(CoverPlan.DORVEVO_CUSTOM.equals(coverPlan));
    otherCustomButton.setSelected(CoverPlan.OTHER_CUSTOM.equals(coverPlan));
  }

  public OutputColorFormat getCoverColorFormat() {
    return (OutputColorFormat)getFieldValue(COVER_COLOR_FORMAT);
  }

  /**
   * Same pattern as setCoverPlan: only the button whose value equals the argument is set to true.
   */
  public void setCoverColorFormat(OutputColorFormat coverColorFormat) {
    colorButton.setSelected(OutputColorFormat.COLOR.equals(coverColorFormat));
    blackAndWhiteButton.setSelected(OutputColorFormat.BLACK_AND_WHITE.equals(coverColorFormat));
  }

  public Binding getBinding() {
    return (Binding)getFieldValue(BINDING);
  }

  /**
   * handleBindingSelection is called directly, so the options panels and required flags follow the
   * new binding without depending on a BINDING property event. Null hides all four panels and
   * clears their required flags.
   */
  public void setBinding(Binding binding) {
    softSaddleStapledButton.setSelected(Binding.SOFT_SADDLE_STAPLED.equals(binding));
    softPerfectBoundButton.setSelected(Binding.SOFT_PERFECT_BOUND.equals(binding));
    standardHardCoverButton.setSelected(Binding.STANDARD_HARD_COVER.equals(binding));
    smythSewnHardCoverButton.setSelected(Binding.SMYTH_SEWN_HARD_COVER.equals(binding));
    handleBindingSelection(binding);
  }

  /**
   * The key comes from the current binding, so only the visible combo is read. Example: with
   * STANDARD_HARD_COVER selected, the standard hard-cover combo's value is returned and the other
   * three combos are ignored. A null binding makes the switch throw NullPointerException, so call
   * this only after a binding is chosen.
   */
  public CoverTemplate getCoverTemplate() {
    CoverTemplate template = null;
    switch (getBinding()) {
      case SOFT_SADDLE_STAPLED:
        template = (CoverTemplate)getFieldValue(SOFT_SADDLE_STAPLED_TEMPLATE_COMBO);
        break;
      case SOFT_PERFECT_BOUND:
        template = (CoverTemplate)getFieldValue(SOFT_PERFECT_BOUND_TEMPLATE_COMBO);
        break;
      case STANDARD_HARD_COVER:
        template = (CoverTemplate)getFieldValue(STANDARD_HARD_COVER_TEMPLATE_COMBO);
        break;
      case SMYTH_SEWN_HARD_COVER:
        template = (CoverTemplate)getFieldValue(SMYTH_SEWN_HARD_COVER_TEMPLATE_COMBO);
        break;
    }
    // Stays null when the binding matches none of the four cases.
    return template;
  }

  /**
   * Routes the template to the combo of its own binding, not the current one, so it can be set
   * before or after setBinding. A template absent from that combo, such as an excluded E template,
   * leaves it unchanged, since a non-editable JComboBox ignores items not in its list.
   */
  public void setCoverTemplate(CoverTemplate template) {
    Binding binding = (template != null ? template.getBinding() : null);
    if (template != null && Binding.SOFT_SADDLE_STAPLED.equals(binding)) {
      softSaddleStapledTemplateCombo.setSelectedItem(template);
    } else if (template != null && Binding.SOFT_PERFECT_BOUND.equals(binding)) {
      softPerfectBoundTemplateCombo.setSelectedItem(template);
    } else if (template != null && Binding.STANDARD_HARD_COVER.equals(binding)) {
      standardHardCoverTemplateCombo.setSelectedItem(template);
    } else if (template != null && Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {
      smythSewnHardCoverTemplateCombo.setSelectedItem(template);
    } else if (template == null) {
      softSaddleStapledTemplateCombo.setSelectedIndex(0);
      softPerfectBoundTemplateCombo.setSelectedIndex(0);
      standardHardCoverTemplateCombo.setSelectedIndex(0);
      smythSewnHardCoverTemplateCombo.setSelectedIndex(0);
    }
  }

  /**
   * Soft bindings have no board, so this returns null for them; otherwise it reads the group of
   * the active hard cover. As in getCoverTemplate, a null binding throws NullPointerException from
   * the switch.
   */
  public BoardThickness getCoverBoard() {
    BoardThickness coverBoard = null;
    switch(getBinding()) {
      case STANDARD_HARD_COVER:
        coverBoard = (BoardThickness)getFieldValue(STANDARD_HARD_COVER_BOARD);
        break;
      case SMYTH_SEWN_HARD_COVER:
        coverBoard = (BoardThickness)getFieldValue(SMYTH_SEWN_HARD_COVER_BOARD);
        break;
    }
    return coverBoard;
  }

  /**
   * Sets both hard-cover groups from one value, so switching between standard and Smyth sewn keeps
   * the same board choice; getCoverBoard reads only the group for the current binding.
   */
  public void setCoverBoard(BoardThickness coverBoard) {
    standardHardCover90Button.setSelected(BoardThickness._90PT.equals(coverBoard));
    standardHardCover120Button.setSelected(BoardThickness._120PT.equals(coverBoard));
    smythSewnHardCover90Button.setSelected(BoardThickness._90PT.equals(coverBoard));
    smythSewnHardCover120Button.setSelected(BoardThickness._120PT.equals(coverBoard));
  }

  /**
   * Mirrors getCoverBoard for paper weight: null for soft bindings, the active hard-cover group's
   * value otherwise, and NullPointerException on a null binding.
   */
  public PaperWeight getCoverPaper() {
    PaperWeight coverPaper = null;
    switch(getBinding()) {
      case STANDARD_HARD_COVER:
        coverPaper = (PaperWeight)getFieldValue(STANDARD_HARD_COVER_PAPER);
        break;
      case SMYTH_SEWN_HARD_COVER:
        coverPaper = (PaperWeight)getFieldValue(SMYTH_SEWN_HARD_COVER_PAPER);
        break;
    }
    return coverPaper;
  }

  /**
   * Mirrors setCoverBoard: both hard-cover paper groups receive the same value, and null sets no
   * button to true.
   */
  public void setCoverPaper(PaperWeight coverPaper) {
    standardHardCover80Button.setSelected(PaperWeight._80LB.equals(coverPaper));
    standardHardCover100Button.setSelected(PaperWeight._100LB.equals(coverPaper));
    smythSewnHardCover80Button.setSelected(PaperWeight._80LB.equals(coverPaper));
    smythSewnHardCover100Button.setSelected(PaperWeight._100LB.equals(coverPaper));
  }

  /**
   * Swing's setEnabled does not cascade to child components, so each button and combo is switched
   * explicitly; labels keep their state.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    otherStockButton.setEnabled(enabled);
    dorvevoCustomButton.setEnabled(enabled);
    otherCustomButton.setEnabled(enabled);
    colorButton.setEnabled(enabled);
    blackAndWhiteButton.setEnabled(enabled);
    softSaddleStapledTemplateCombo.setEnabled(enabled);
    softPerfectBoundTemplateCombo.setEnabled(enabled);
    standardHardCoverTemplateCombo.setEnabled(enabled);
    standardHardCover90Button.setEnabled(enabled);
    standardHardCover120Button.setEnabled(enabled);
    standardHardCover80Button.setEnabled(enabled);
    standardHardCover100Button.setEnabled(enabled);
    smythSewnHardCoverTemplateCombo.setEnabled(enabled);
    smythSewnHardCover90Button.setEnabled(enabled);
    smythSewnHardCover120Button.setEnabled(enabled);
    smythSewnHardCover80Button.setEnabled(enabled);
    smythSewnHardCover100Button.setEnabled(enabled);
    softSaddleStapledButton.setEnabled(enabled);
    softPerfectBoundButton.setEnabled(enabled);
    standardHardCoverButton.setEnabled(enabled);
    smythSewnHardCoverButton.setEnabled(enabled);
  }

  /**
   * A null message hides the Note panel; any non-null text, even an empty string, shows it.
   */
  public void setMessage(String message) {
    messageLabel.setText(message);
    messagePanel.setVisible(message != null);
  }

  /**
   * Keeps each binding's options panel visibility and its fields' required flags in step, so
   * hidden fields are never required. Example: STANDARD_HARD_COVER shows the standard hard-cover
   * panel and requires its template, board and paper keys. The other three panels hide and their
   * keys become unrequired. Null hides and unrequires everything.
   */
  private void handleBindingSelection(Binding binding) {
    boolean saddle = Binding.SOFT_SADDLE_STAPLED.equals(binding);
    softSaddleStapledOptionsPanel.setVisible(saddle);
    setFieldRequired(SOFT_SADDLE_STAPLED_TEMPLATE_COMBO, saddle);
    boolean perfect = Binding.SOFT_PERFECT_BOUND.equals(binding);
    softPerfectBoundPanel.setVisible(perfect);
    setFieldRequired(SOFT_PERFECT_BOUND_TEMPLATE_COMBO, perfect);
    boolean hard = Binding.STANDARD_HARD_COVER.equals(binding);
    standardHardCoverPanel.setVisible(hard);
    setFieldRequired(STANDARD_HARD_COVER_TEMPLATE_COMBO, hard);
    // Board and paper are required only for the two hard covers; the soft bindings require just
    // their template combo.
    setFieldRequired(STANDARD_HARD_COVER_BOARD, hard);
    setFieldRequired(STANDARD_HARD_COVER_PAPER, hard);
    boolean smyth = Binding.SMYTH_SEWN_HARD_COVER.equals(binding);
    smythSewnHardCoverPanel.setVisible(smyth);
    setFieldRequired(SMYTH_SEWN_HARD_COVER_TEMPLATE_COMBO, smyth);
    setFieldRequired(SMYTH_SEWN_HARD_COVER_BOARD, smyth);
    setFieldRequired(SMYTH_SEWN_HARD_COVER_PAPER, smyth);
  }
}

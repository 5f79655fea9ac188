/*
 * Builds a wizard form for stock cover choices: a design code typed after a fixed prefix, up to
 * three title imprint lines, and an imprint ink that is the brochure default, a coloured ink or a
 * metallic ink. The panel listens to its own INK_TYPE property. Each change shows the matching
 * colour sub-panel and switches which of the COLORED_INK and METALLIC_INK groups setFieldRequired
 * marks as required. StockCoverPanelDescriptor fills the form through the setters, which queue
 * their work through SwingHelper.runOnEdtLater, and reads it back through the getters, which read
 * the widgets at once. Ink choices travel as enum values stored under the "value" client property
 * of each radio button.
 */
package net.dorvevo.submission;

import com.google.common.base.Strings;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.CoverInkColor;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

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

public class StockCoverPanel extends FormPanel implements PropertyChangeListener {

  /**
   * Each key is this class's name plus a suffix. DESIGN and the IMPRINT_ line keys become the text
   * fields' component names, and INK_TYPE, COLORED_INK and METALLIC_INK name the three radio
   * button groups.
   */
  public static final String DESIGN = StockCoverPanel.class.getName() + ".design";
  public static final String IMPRINT = StockCoverPanel.class.getName() + ".imprint";
  public static final String IMPRINT_ONE = StockCoverPanel.class.getName() + ".imprinOnet";
  public static final String IMPRINT_TWO = StockCoverPanel.class.getName() + ".imprintTwo";
  public static final String IMPRINT_THREE = StockCoverPanel.class.getName() + ".imprintThree";
  public static final String INK_TYPE = StockCoverPanel.class.getName() + ".ink";
  public static final String COLORED_INK = StockCoverPanel.class.getName() + ".colorInk";
  public static final String METALLIC_INK = StockCoverPanel.class.getName() + ".metallicInk";

  /**
   * Created hidden and with no text, so it takes no room in the hideMode(3) layout unless
   * something makes it visible.
   */
  private JLabel descriptionLabel;

  private JPanel stylePanel;
  private JLabel styleLabel;
  private JTextField styleField;

  private JPanel imprintPanel;
  private JLabel firstLineLabel;
  private JTextField firstLineField;
  private JLabel secondLineLabel;
  private JTextField secondLineField;
  private JLabel thirdLineLabel;
  private JTextField thirdLineField;

  private JPanel inkPanel;
  private JRadioButton useDefaultInkButton;
  private JRadioButton useColoredInkButton;
  private JRadioButton useMetallicInkButton;

  private JPanel coloredInkPanel;
  private JRadioButton blueInkButton;
  private JRadioButton greenInkButton;
  private JRadioButton redInkButton;
  private JRadioButton whiteInkButton;
  private JRadioButton yellowInkButton;

  private JPanel metallicInkPanel;
  private JRadioButton goldInkButton;
  private JRadioButton silverInkButton;

  public StockCoverPanel(DorveVoResources resources) {
    super(resources, "Select Stock Cover Options");
    // Listens only for INK_TYPE changes, which is what lets propertyChange cast every new value to
    // InkType.
    super.addPropertyChangeListener(INK_TYPE, this);

    descriptionLabel = new JLabel();
    descriptionLabel.setVisible(false);

    stylePanel = createStylePanel();
    imprintPanel = createImprintPanel();
    inkPanel = createInkPanel();

    MigLayout centralLayout = new MigLayout();
    // hideMode(3) makes invisible children take no space, so the hidden description leaves no gap,
    // and fillX with one fill column stretches each section across the full width.
    centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
    centralLayout.setColumnConstraints(new AC().fill());

    JPanel centralPanel = new JPanel();
    centralPanel.setLayout(centralLayout);
    centralPanel.add(descriptionLabel, new CC().wrap());
    centralPanel.add(stylePanel, new CC().wrap());
    centralPanel.add(imprintPanel, new CC().wrap());
    centralPanel.add(inkPanel, new CC().wrap());

    setCentralComponent(centralPanel);
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // The cast holds because this listener is registered only for INK_TYPE, whose group buttons
    // carry InkType values.
    final InkType inkType = (InkType) event.getNewValue();
    SwingHelper.runOnEdtLater(new Runnable() {
      @Override
      public void run() {
        // Visibility and the required flag are set from the same boolean, so a hidden colour group
        // is not left required. For example, choosing Metallic shows metallicInkPanel, hides
        // coloredInkPanel, requires METALLIC_INK and releases COLORED_INK, while the brochure
        // default hides and releases both.
        boolean coloredInk = InkType.COLOR.equals(inkType);
        coloredInkPanel.setVisible(coloredInk);
        setFieldRequired(COLORED_INK, coloredInk);

        boolean metallicInk = InkType.METALLIC.equals(inkType);
        metallicInkPanel.setVisible(metallicInk);
        setFieldRequired(METALLIC_INK, metallicInk);
      }
    });
  }

  /**
   * Returns the field text as typed, without the "13-" prefix, which is only a label beside the
   * field.
   */
  public String getDesign() {
    return styleField.getText();
  }

  public void setDesign(final String design) {
    SwingHelper.runOnEdtLater(new Runnable() {
      @Override
      public void run() {
        styleField.setText(design);
      }
    });
  }

  /**
   * Returns null when the first line is null or empty, whatever the other lines hold. Otherwise it
   * returns a three-element array with blanks kept, e.g. first line "Spirit" with the rest empty
   * gives {"Spirit", "", ""}.
   */
  public String[] getImprint() {
    String[] imprint = null;
    if (!Strings.isNullOrEmpty(firstLineField.getText())) {
      imprint = new String[3];
      imprint[0] = firstLineField.getText();
      imprint[1] = secondLineField.getText();
      imprint[2] = thirdLineField.getText();
    }
    return imprint;
  }

  /**
   * Fills only as many lines as the array has and never clears the others. A one-element array
   * sets the first line and leaves the second and third with their current text, and null changes
   * nothing.
   */
  public void setImprint(final String[] imprint) {
    SwingHelper.runOnEdtLater(new Runnable() {
      @Override
      public void run() {
        if (imprint != null && imprint.length > 0) {
          firstLineField.setText(imprint[0]);
        }
        if (imprint != null && imprint.length > 1) {
          secondLineField.setText(imprint[1]);
        }
        if (imprint != null && imprint.length > 2) {
          thirdLineField.setText(imprint[2]);
        }
      }
    });
  }

  /**
   * Reads the INK_TYPE group first and then only the colour group it selects, so a leftover pick
   * in the hidden group is ignored. The brochure default, or no recognised type, yields null.
   */
  public CoverInkColor getImprintInk() {
    CoverInkColor imprintInk = null;

    InkType inkType = (InkType) getFieldValue(INK_TYPE);
    if (InkType.COLOR.equals(inkType)) {
      imprintInk = (CoverInkColor) getFieldValue(COLORED_INK);
    } else if (InkType.METALLIC.equals(inkType)) {
      imprintInk = (CoverInkColor) getFieldValue(METALLIC_INK);
    }
    return imprintInk;
  }

  /**
   * Each colour clicks its ink-type button before its colour button, so both groups end up
   * agreeing; e.g. GOLD selects Metallic Ink, then Gold. Null, or any colour with no button here,
   * falls through to the brochure default.
   */
  public void setImprintInk(final CoverInkColor ink) {
    SwingHelper.runOnEdtLater(new Runnable() {
      @Override
      public void run() {
        if (CoverInkColor.BLUE.equals(ink)) {
          useColoredInkButton.doClick();
          blueInkButton.doClick();

        } else if (CoverInkColor.GOLD.equals(ink)) {
          useMetallicInkButton.doClick();
          goldInkButton.doClick();

        } else if (CoverInkColor.GREEN.equals(ink)) {
          useColoredInkButton.doClick();
          greenInkButton.doClick();

        } else if (CoverInkColor.RED.equals(ink)) {
          useColoredInkButton.doClick();
          redInkButton.doClick();

        } else if (CoverInkColor.SILVER.equals(ink)) {
          useMetallicInkButton.doClick();
          silverInkButton.doClick();

        } else if (CoverInkColor.WHITE.equals(ink)) {
          useColoredInkButton.doClick();
          whiteInkButton.doClick();

        } else if (CoverInkColor.YELLOW.equals(ink)) {
          useColoredInkButton.doClick();
          yellowInkButton.doClick();

        } else {
          useDefaultInkButton.doClick();
        }
      }
    });
  }

  /**
   * Lays out the design row as label, fixed "13-" prefix, then field, with zero gaps on both sides
   * of the prefix so the typed code reads as its continuation.
   */
  private JPanel createStylePanel() {
    styleLabel = new JLabel("Design");
    styleField = new JTextField(10);
    styleField.setName(DESIGN);

    registerTextField(styleField, styleLabel, null, true);

    MigLayout styleLayout = new MigLayout();
    styleLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
    // Columns 0 and 1 keep their size and column 2, holding the field, takes the extra width. The
    // "0" gap between columns 1 and 2 keeps the prefix against the field.
    styleLayout.setColumnConstraints(new AC().grow(0f, 0, 1).grow(1f, 2).gap("0", 1));

    JPanel stylePanel = new JPanel();
    stylePanel.setLayout(styleLayout);
    stylePanel.setBorder(BorderFactory.createTitledBorder(""));
    stylePanel.add(styleLabel);
    stylePanel.add(new JLabel("13-"), new CC().gapAfter("0"));
    stylePanel.add(styleField, new CC().gapBefore("0"));

    return stylePanel;
  }

  /**
   * Only the first line passes true as the last registerTextField argument. This matches
   * getImprint, which treats an empty first line as no imprint at all.
   */
  private JPanel createImprintPanel() {
    firstLineLabel = new JLabel("First Line");
    firstLineField = new JTextField(30);
    firstLineField.setName(IMPRINT_ONE);
    registerTextField(firstLineField, firstLineLabel, null, true);

    secondLineLabel = new JLabel("Second Line");
    secondLineField = new JTextField(30);
    secondLineField.setName(IMPRINT_TWO);
    registerTextField(secondLineField, secondLineLabel, null, false);

    thirdLineLabel = new JLabel("Third Line");
    thirdLineField = new JTextField(30);
    thirdLineField.setName(IMPRINT_THREE);
    registerTextField(thirdLineField, thirdLineLabel, null, false);

    MigLayout imprintLayout = new MigLayout();
    imprintLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));
    imprintLayout.setColumnConstraints(new AC().grow(0f, 0).grow(1f, 1));

    JPanel imprintPanel = new JPanel();
    imprintPanel.setLayout(imprintLayout);
    imprintPanel.setBorder(BorderFactory.createTitledBorder("Title Imprint"));
    imprintPanel.add(firstLineLabel);
    imprintPanel.add(firstLineField, new CC().wrap());
    imprintPanel.add(secondLineLabel);
    // split lets the field share its cell with the "(If Applicable)" hint, so the hint needs no
    // column of its own.
    imprintPanel.add(secondLineField, new CC().split());
    imprintPanel.add(new JLabel("(If Applicable)"), new CC().wrap());
    imprintPanel.add(thirdLineLabel);
    imprintPanel.add(thirdLineField, new CC().split());
    imprintPanel.add(new JLabel("(If Applicable)"), new CC().wrap());

    return imprintPanel;
  }

  /**
   * The default button is preselected, so the ink type starts as the brochure default. Both colour
   * sub-panels start hidden and are revealed only through propertyChange.
   */
  private JPanel createInkPanel() {
    useDefaultInkButton = new JRadioButton("As Shown in Brochure");
    useDefaultInkButton.setSelected(true);
    useDefaultInkButton.putClientProperty("value", InkType.NONE);

    useColoredInkButton = new JRadioButton("Colored Ink");
    useColoredInkButton.putClientProperty("value", InkType.COLOR);

    useMetallicInkButton = new JRadioButton("Metallic Ink");
    useMetallicInkButton.putClientProperty("value", InkType.METALLIC);

    NamedButtonGroup inkGroup = new NamedButtonGroup(INK_TYPE);
    inkGroup.add(useDefaultInkButton);
    inkGroup.add(useColoredInkButton);
    inkGroup.add(useMetallicInkButton);
    // The ink-type group is registered with true and the colour groups with false. propertyChange
    // later switches the colour groups' required state through setFieldRequired.
    registerButtonGroup(inkGroup, true);

    coloredInkPanel = createColoredInkPanel();
    coloredInkPanel.setVisible(false);

    metallicInkPanel = createMetallicInkPanel();
    metallicInkPanel.setVisible(false);

    MigLayout inkLayout = new MigLayout();
    // hideMode(3) lets the hidden sub-panels collapse fully, so the ink-type buttons stay stacked
    // without empty rows.
    inkLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));

    JPanel inkPanel = new JPanel();
    inkPanel.setLayout(inkLayout);
    inkPanel.setBorder(BorderFactory.createTitledBorder("Title Imprint Ink"));
    inkPanel.add(useDefaultInkButton, new CC().wrap());
    inkPanel.add(useColoredInkButton, new CC().wrap());
    // Each sub-panel sits on the row right after its own ink-type button, indented 16 on both
    // sides.
    inkPanel.add(coloredInkPanel, new CC().gapLeft("16").gapRight("16").wrap());
    inkPanel.add(useMetallicInkButton, new CC().wrap());
    inkPanel.add(metallicInkPanel, new CC().gapLeft("16").gapRight("16"));

    return inkPanel;
  }

  /**
   * getImprintInk casts the COLORED_INK group value to CoverInkColor, which matches the values
   * stored on these buttons.
   */
  private JPanel createColoredInkPanel() {
    blueInkButton = new JRadioButton("Blue");
    blueInkButton.putClientProperty("value", CoverInkColor.BLUE);

    greenInkButton = new JRadioButton("Green");
    greenInkButton.putClientProperty("value", CoverInkColor.GREEN);

    redInkButton = new JRadioButton("Red");
    redInkButton.putClientProperty("value", CoverInkColor.RED);

    whiteInkButton = new JRadioButton("White");
    whiteInkButton.putClientProperty("value", CoverInkColor.WHITE);

    yellowInkButton = new JRadioButton("Yellow");
    yellowInkButton.putClientProperty("value", CoverInkColor.YELLOW);

    NamedButtonGroup coloredGroup = new NamedButtonGroup(COLORED_INK);
    coloredGroup.add(blueInkButton);
    coloredGroup.add(greenInkButton);
    coloredGroup.add(redInkButton);
    coloredGroup.add(whiteInkButton);
    coloredGroup.add(yellowInkButton);
    registerButtonGroup(coloredGroup, false);

    MigLayout coloredInkLayout = new MigLayout();
    coloredInkLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));

    JPanel coloredInkPanel = new JPanel();
    coloredInkPanel.setLayout(coloredInkLayout);
    coloredInkPanel.setBorder(BorderFactory.createTitledBorder("Select One"));
    coloredInkPanel.add(blueInkButton);
    coloredInkPanel.add(greenInkButton);
    coloredInkPanel.add(redInkButton);
    coloredInkPanel.add(whiteInkButton);
    coloredInkPanel.add(yellowInkButton);

    return coloredInkPanel;
  }

  /**
   * Same pattern as the coloured panel, with only GOLD and SILVER under METALLIC_INK.
   */
  private JPanel createMetallicInkPanel() {
    goldInkButton = new JRadioButton("Gold");
    goldInkButton.putClientProperty("value", CoverInkColor.GOLD);

    silverInkButton = new JRadioButton("Silver");
    silverInkButton.putClientProperty("value", CoverInkColor.SILVER);

    NamedButtonGroup metallicGroup = new NamedButtonGroup(METALLIC_INK);
    metallicGroup.add(goldInkButton);
    metallicGroup.add(silverInkButton);
    registerButtonGroup(metallicGroup, false);

    MigLayout metallicInkLayout = new MigLayout();
    metallicInkLayout.setLayoutConstraints(new LC().fillX().insetsAll("4"));

    JPanel metallicInkPanel = new JPanel();
    metallicInkPanel.setLayout(metallicInkLayout);
    metallicInkPanel.setBorder(BorderFactory.createTitledBorder("Select One"));
    metallicInkPanel.add(goldInkButton);
    metallicInkPanel.add(silverInkButton);

    return metallicInkPanel;
  }

  /**
   * NONE backs the brochure default button and COLOR and METALLIC the other two. It is private, so
   * only this panel's ink-type group and propertyChange use it.
   */
  private enum InkType {
    NONE, COLOR, METALLIC
  }
}

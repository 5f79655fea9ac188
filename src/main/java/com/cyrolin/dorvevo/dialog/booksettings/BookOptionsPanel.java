/*
 * Builds a single-column stack of boxed sections: a note that starts hidden, the master/satellite
 * choice, the color or black-and-white choice, and combo boxes for portrait font and size. Each
 * radio button stores the enum it stands for as its "value" client property, and each group is
 * registered under BOOK_ROLE or INTERIOR_FORMAT. The getters cast the field value for that key to
 * BookRole or OutputColorFormat. Both combo models start empty: setPortraitTypefaces and
 * setPortraitTextSizes must fill them before the typeface and size setters can select anything.
 * Callers then hide or show sections with the display methods, and the layout leaves no gap for a
 * hidden section.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Book settings: role (master or satellite), interior color format, and portrait typeface and
 * size. The interior format section is shown only for the DORVEVO brand.
 */
public class BookOptionsPanel extends SettingsPanel {

    /**
     * Keys are the class name plus a suffix. They are used as component names and as getFieldValue
     * keys, so each must match the matching setName call.
     */
    public static final String BOOK_ROLE = BookOptionsPanel.class.getName() +
            ".bookRole";
    public static final String INTERIOR_FORMAT = BookOptionsPanel.class.getName
            () + ".interiorFormat";
    public static final String PORTRAIT_TYPEFACE = BookOptionsPanel.class
            .getName() +
            ".portraitTypeface";
    public static final String PORTRAIT_TEXT_SIZE = BookOptionsPanel.class
            .getName() +
            ".portraitTextSize";
    public static final String MASTER_BUTTON = BookOptionsPanel.class.getName
            () + ".masterButton";
    public static final String SATELLITE_BUTTON = BookOptionsPanel.class
            .getName() +
            ".satelliteButton";
    public static final String COLOR_BUTTON = BookOptionsPanel.class.getName() +
            ".colorButton";
    public static final String BLACK_AND_WHITE_BUTTON = BookOptionsPanel.class
            .getName() + ".blackAndWhiteButton";

    /**
     * Fixed when the panel is built. checkNotNull throws on a null brand, so the equals checks in
     * the constructor and in displayInteriorFormatOptions always have a brand to compare.
     */
    private final Brand brand;
    private JPanel messagePanel;
    private JLabel messageLabel;
    private JPanel roleOptions;
    private JRadioButton masterButton;
    private JRadioButton satelliteButton;
    private JPanel pageOptions;
    private JRadioButton colorButton;
    private JRadioButton blackAndWhiteButton;
    private JPanel portraitOptions;
    private JLabel fontLabel;
    private DefaultComboBoxModel fontComboModel;
    private JComboBox fontCombo;
    private JLabel sizeLabel;
    private DefaultComboBoxModel sizeComboModel;
    private JComboBox sizeCombo;

    public BookOptionsPanel(DorveVoResources resources, Brand brand) {
        super(resources);

        this.brand = Preconditions.checkNotNull(brand);

        messageLabel = new JLabel();
        MigLayout messageLayout = new MigLayout();
        messageLayout.setLayoutConstraints(
                new LC().fillX().insetsAll("4"));
        messagePanel = new JPanel();
        messagePanel.setBorder(BorderFactory.createTitledBorder("Note"));
        messagePanel.setLayout(messageLayout);
        messagePanel.setVisible(false);
        messagePanel.add(messageLabel);

        masterButton = new JRadioButton("Master / Single Book");
        masterButton.setName(MASTER_BUTTON);
        // Stores the enum this button represents, which is the type getBookRole casts its field
        // value to.
        masterButton.putClientProperty("value", BookRole.MASTER);

        satelliteButton = new JRadioButton("Satellite Book");
        satelliteButton.setName(SATELLITE_BUTTON);
        satelliteButton.putClientProperty("value", BookRole.SATELLITE);

        NamedButtonGroup roleGroup = new NamedButtonGroup(BOOK_ROLE);
        roleGroup.add(masterButton);
        roleGroup.add(satelliteButton);
        registerButtonGroup(roleGroup, true);

        MigLayout roleLayout = new MigLayout();
        // hideMode(3) takes an invisible component out of the layout. Columns 0–2 get weight 0 and
        // column 3 gets weight 1, but the buttons use only column 0.
        roleLayout.setLayoutConstraints(
                new LC().fillX().hideMode(3).insetsAll("4").debug(0));
        roleLayout.setColumnConstraints(new AC().grow(0, 0, 1, 2).grow(1, 3));
        roleOptions = new JPanel();
        roleOptions.setLayout(roleLayout);
        roleOptions.setBorder(BorderFactory.createTitledBorder("Book Type " +
                "Settings"));
        roleOptions.add(masterButton, new CC().wrap());
        roleOptions.add(satelliteButton);

        colorButton = new JRadioButton("Color");
        colorButton.setName(COLOR_BUTTON);
        // The format buttons get action commands as well as names, while the role buttons get only
        // names.
        colorButton.setActionCommand(COLOR_BUTTON);
        colorButton.putClientProperty("value", OutputColorFormat.COLOR);
        // Color starts selected only for STAGES. Page options are hidden for STAGES, so that
        // default is never shown there. For DORVEVO nothing is selected until setInteriorFormat is
        // called.
        colorButton.setSelected(Brand.STAGES.equals(brand));

        blackAndWhiteButton = new JRadioButton("Black and White");
        blackAndWhiteButton.setName(BLACK_AND_WHITE_BUTTON);
        blackAndWhiteButton.setActionCommand(BLACK_AND_WHITE_BUTTON);
        blackAndWhiteButton.putClientProperty("value", OutputColorFormat
                .BLACK_AND_WHITE);

        NamedButtonGroup bodyFormatGroup = new NamedButtonGroup
                (INTERIOR_FORMAT);
        bodyFormatGroup.add(colorButton);
        bodyFormatGroup.add(blackAndWhiteButton);
        registerButtonGroup(bodyFormatGroup, true);

        MigLayout poLayout = new MigLayout();
        poLayout.setLayoutConstraints(
                new LC().fillX().hideMode(3).insetsAll("4").debug(0));
        poLayout.setColumnConstraints(new AC().grow(0, 0, 1, 2).grow(1, 3));
        pageOptions = new JPanel();
        pageOptions.setLayout(poLayout);
        pageOptions.setBorder(BorderFactory.createTitledBorder("Page Settings"));
        // The section can only be visible for DORVEVO; displayInteriorFormatOptions keeps the same
        // rule.
        pageOptions.setVisible(Brand.DORVEVO.equals(brand));
        pageOptions.add(colorButton, new CC().wrap());
        pageOptions.add(blackAndWhiteButton, new CC().wrap());

        fontLabel = new JLabel("Font");
        fontComboModel = new DefaultComboBoxModel();
        fontCombo = new JComboBox(fontComboModel);
        fontCombo.setName(PORTRAIT_TYPEFACE);
        fontCombo.setRenderer(new FontCellRenderer());
        registerComboBox(fontCombo, fontLabel, true);

        sizeLabel = new JLabel("Font Size");
        sizeComboModel = new DefaultComboBoxModel();
        sizeCombo = new JComboBox(sizeComboModel);
        sizeCombo.setName(PORTRAIT_TEXT_SIZE);
        registerComboBox(sizeCombo, sizeLabel, true);

        MigLayout portraitOptionsLayout = new MigLayout();
        portraitOptionsLayout.setLayoutConstraints(
                new LC().fillX().insetsAll("4").debug(0));
        // Columns 0 and 1 (label and combo) have weight 0 and only the unused column 2 grows, so
        // the combos keep their preferred width.
        portraitOptionsLayout.setColumnConstraints(new AC().grow(0, 0, 1)
                .grow(1, 2));
        portraitOptions = new JPanel();
        portraitOptions.setLayout(portraitOptionsLayout);
        portraitOptions.setBorder(BorderFactory.createTitledBorder("Portrait " +
                "Settings"));
        portraitOptions.add(fontLabel);
        portraitOptions.add(fontCombo, new CC().wrap());
        portraitOptions.add(sizeLabel);
        portraitOptions.add(sizeCombo, new CC().wrap());

        MigLayout centralLayout = new MigLayout();
        centralLayout.setLayoutConstraints(
                new LC().fillX().wrapAfter(1).insets("8", "16", "8",
                        "16").hideMode(3).debug(0));
        setLayout(centralLayout);
        add(messagePanel, new CC().growX());
        add(roleOptions, new CC().grow());
        add(pageOptions, new CC().grow());
        add(portraitOptions, new CC().grow());
    }

    public BookRole getBookRole() {
        return (BookRole) getFieldValue(BOOK_ROLE);
    }

    /**
     * Each button is selected only when the role equals its constant. Calling equals on the
     * constant means a null role gives false for both buttons rather than throwing.
     */
    public void setBookRole(BookRole role) {
        masterButton.setSelected(BookRole.MASTER.equals(role));
        satelliteButton.setSelected(BookRole.SATELLITE.equals(role));
    }

    public OutputColorFormat getInteriorFormat() {
        return (OutputColorFormat) getFieldValue(INTERIOR_FORMAT);
    }

    /**
     * Uses the same equals-on-constant pattern as setBookRole, so a null format gives false for
     * both buttons.
     */
    public void setInteriorFormat(OutputColorFormat interiorFormat) {
        colorButton.setSelected(OutputColorFormat.COLOR.equals(interiorFormat));
        blackAndWhiteButton.setSelected(OutputColorFormat.BLACK_AND_WHITE
                .equals(interiorFormat));
    }

    /**
     * Adds to the current items without clearing them first, so calling this twice lists every
     * typeface twice.
     */
    public void setPortraitTypefaces(Iterable<Typeface> portraitTypefaces) {
        for (Typeface typeface : portraitTypefaces) {
            fontComboModel.addElement(typeface);
        }
    }

    public Typeface getPortraitTypeface() {
        return (Typeface) getFieldValue(PORTRAIT_TYPEFACE);
    }

    /**
     * A null typeface selects index 0, the first one added. On an empty model JComboBox throws
     * IllegalArgumentException, so setPortraitTypefaces must run first. A non-null typeface not in
     * the list leaves the selection unchanged, because the combo is not editable.
     */
    public void setPortraitTypeface(Typeface portraitTypeface) {
        if (portraitTypeface != null) {
            fontCombo.setSelectedItem(portraitTypeface);
        } else {
            fontCombo.setSelectedIndex(0);
        }
    }

    /**
     * Adds to the current items, like setPortraitTypefaces, so repeated calls add duplicate sizes.
     */
    public void setPortraitTextSizes(Iterable<Integer> portraitTextSizes) {
        for (Integer portraitTextSize : portraitTextSizes) {
            sizeComboModel.addElement(portraitTextSize);
        }
    }

    public Integer getPortraitTextSize() {
        return (Integer) getFieldValue(PORTRAIT_TEXT_SIZE);
    }

    /**
     * Matches by equals, so Integer 12 selects any listed 12. A size not in the list leaves the
     * current selection in place.
     */
    public void setPortraitTextSize(Integer portraitTextSize) {
        sizeCombo.setSelectedItem(portraitTextSize);
    }

    public void displayPortraitOptions(boolean displayPortraitOptions) {
        portraitOptions.setVisible(displayPortraitOptions);
    }

    public void displayInteriorFormatOptions(boolean
                                                     displayInteriorFormatOptions) {
        // Passing true still shows nothing unless the brand is DORVEVO.
        pageOptions.setVisible(Brand.DORVEVO.equals(brand) &&
                displayInteriorFormatOptions);
    }

    /**
     * Only shows or hides the role section, whatever the parameter's name.
     */
    public void displayRoleOptions(boolean containsPeople) {
        roleOptions.setVisible(containsPeople);
    }

    /**
     * JPanel does not pass setEnabled on to its children, so each radio button and combo is set
     * one by one, even while its section is hidden.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        blackAndWhiteButton.setEnabled(enabled);
        colorButton.setEnabled(enabled);
        fontCombo.setEnabled(enabled);
        masterButton.setEnabled(enabled);
        satelliteButton.setEnabled(enabled);
        sizeCombo.setEnabled(enabled);
    }

    /**
     * A null message hides the note box, while an empty string shows an empty box.
     */
    public void setMessage(String message) {
        messageLabel.setText(message);
        messagePanel.setVisible(message != null);
    }
}

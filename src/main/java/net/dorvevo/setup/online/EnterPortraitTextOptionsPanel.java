/*
 * Builds a wizard form page with two combo boxes, one for the portrait typeface and one for the
 * portrait text size. Both are registered with FormPanel under the public name constants, and the
 * getters read the selected values back by those names. setPortraitTypefaces and
 * setPortraitTextSizes each sort the values they are given, refill their combo model in that order
 * and optionally select one, all inside a Runnable passed to SwingHelper.runOnEdtLater. The
 * constructor leaves both models empty, so a choice exists only after these setters have filled
 * them. A main method loads typefaces from a jar-backed data store and shows the page on its own
 * in a Wizard dialog.
 */
package net.dorvevo.setup.online;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.comparison.NamedResourceComparator;
import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.resources.NamedResource;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Asks the user for the portrait text typeface and size.
 * 
 */
public class EnterPortraitTextOptionsPanel extends FormPanel {

    public static final String PORTRAIT_TYPEFACE = EnterPortraitTextOptionsPanel.class.getName() + ".portraitTypeface";

    public static final String PORTRAIT_TEXT_SIZE = EnterPortraitTextOptionsPanel.class.getName() + ".portraitTextSize";

    /**
     * Starts with empty text and is hidden in the constructor; because both layouts use
     * hideMode(3), it then takes no space and its 16-pixel bottom gap is dropped too.
     */
    private JLabel descriptionLabel = new JLabel("");

    private JLabel portraitTypefaceLabel;

    private JComboBox portraitTypefaceCombo;

    private JLabel portraitTextSizeLabel;

    private JComboBox portraitTextSizeCombo;

    public EnterPortraitTextOptionsPanel(DorveVoResources resources) {
        super(resources, "Enter Portrait Text Options");

        // The description label is hidden.
        descriptionLabel.setVisible(false);

        portraitTypefaceLabel = new JLabel("Portrait Font");
        // The setters cast getModel() back to DefaultComboBoxModel, so the model must stay of that
        // type.
        portraitTypefaceCombo = new JComboBox<>(new DefaultComboBoxModel());
        portraitTypefaceCombo.setRenderer(new FontCellRenderer());
        portraitTypefaceCombo.setName(PORTRAIT_TYPEFACE);
        registerComboBox(portraitTypefaceCombo, portraitTypefaceLabel, true);

        portraitTextSizeLabel = new JLabel("Portrait Text Size");
        portraitTextSizeCombo = new JComboBox<>(new DefaultComboBoxModel());
        portraitTextSizeCombo.setName(PORTRAIT_TEXT_SIZE);
        registerComboBox(portraitTextSizeCombo, portraitTextSizeLabel, true);

        // Setup a layout for the options panel.
        MigLayout optionsLayout = new MigLayout();
        optionsLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(3));
        // Column 0 (labels) gets grow weight 0 and column 1 (combos) weight 1, so any extra width
        // goes to the combo column, while alignX left keeps each combo at its preferred width on
        // the left of that column.
        optionsLayout.setColumnConstraints(new AC().grow(0.0f, 0).grow(1.0f, 1));

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(optionsLayout);
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Portrait Text Options"));
        optionsPanel.add(portraitTypefaceLabel);
        optionsPanel.add(portraitTypefaceCombo, new CC().alignX("left").wrap());
        optionsPanel.add(portraitTextSizeLabel);
        optionsPanel.add(portraitTextSizeCombo, new CC().alignX("left").wrap());

        // Setup a layout for the central panel.
        MigLayout centralLayout = new MigLayout();
        centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(centralLayout);
        centralPanel.add(descriptionLabel, new CC().gapBottom("16").wrap());
        // The grow constraint lets the titled options panel stretch across the width that fillX
        // gives the central panel.
        centralPanel.add(optionsPanel, new CC().grow());

        setCentralComponent(centralPanel);
    }

    public Typeface getPortraitTypeface() {
        // The cast requires the selected combo item to be a Typeface.
        return (Typeface) getFieldValue(PORTRAIT_TYPEFACE);
    }

    public void setPortraitTypefaces(final Iterable<Typeface> typefaces, final Typeface selected) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                // Sort the typefaces by name.
                Ordering<NamedResource> ordering = Ordering.from(new NamedResourceComparator());
                // Sorts by NamedResourceComparator. Guava's immutableSortedCopy throws a
                // NullPointerException if typefaces or any element is null, and because the copy
                // is made inside the Runnable, the iterable is read when the Runnable runs rather
                // than when the setter is called.
                ImmutableList<Typeface> ordered = ordering.immutableSortedCopy(typefaces);
                int orderedSize = ordered.size();

                // Populate the typeface combo box.
                DefaultComboBoxModel model = (DefaultComboBoxModel) portraitTypefaceCombo.getModel();
                // removeAllElements also clears the selection, and insertElementAt, unlike
                // addElement, never selects a first item, so with a null selected argument the box
                // is left with nothing selected.
                model.removeAllElements();
                for (int index = 0; index < orderedSize; index++) {
                    model.insertElementAt(ordered.get(index), index);
                }

                // Optionally mark one of the typefaces as selected.
                if (selected != null) {
                    // DefaultComboBoxModel.setSelectedItem compares items by equals and does not
                    // check that the item is in the list.
                    model.setSelectedItem(selected);
                }
            }
        });
    }

    public Integer getPortraitTextSize() {
        return (Integer) getFieldValue(PORTRAIT_TEXT_SIZE);
    }

    public void setPortraitTextSizes(final Iterable<Integer> sizes, final Integer selected) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                // Sort the sizes.
                Ordering<Integer> ordering = Ordering.natural();
                // Natural integer order, e.g. sizes 12, 8, 10 become 8, 10, 12.
                ImmutableList<Integer> ordered = ordering.immutableSortedCopy(sizes);
                int orderedSize = ordered.size();

                // Populate the text size combo box.
                DefaultComboBoxModel model = (DefaultComboBoxModel) portraitTextSizeCombo.getModel();
                model.removeAllElements();
                for (int index = 0; index < orderedSize; index++) {
                    model.insertElementAt(ordered.get(index), index);
                }

                // Optionally mark one of the sizes as selected.
                if (selected != null) {
                    // An autoboxed Integer such as 10 matches the list entry 10 by equals.
                    model.setSelectedItem(selected);
                }
            }
        });
    }

    /**
     * The look and feel is set before any component exists, as in the activation page; the
     * typefaces, the selection named "Lynn" and the sizes mirror what
     * EnterPortraitTextOptionsPanelDescriptor.setupPanel supplies.
     */
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {

        if (ApplicationModel.IS_OSX) {
            UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
        }
        else if (ApplicationModel.IS_WINDOWS) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("TextArea.font", UIManager.get("Label.font"));
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DorveVoResources resources = new DorveVoResources();

                EnterPortraitTextOptionsPanel panel = new EnterPortraitTextOptionsPanel(resources);

                // Create a test attachment manager.
                DataStoreManager dataStoreManager = new DataStoreManager();
                // The jar source is the only one added, so the typefaces listed come from it
                // alone.
                dataStoreManager.addSource(new JarDataStoreSource());
                AttachmentManager attachments = new AttachmentManager(dataStoreManager);
                Iterable<Typeface> typefaces = attachments.listTypefacesWithTag("Portrait");
                Typeface selected = attachments.getTypefaceWithName(null, "Lynn");
                panel.setPortraitTypefaces(typefaces, selected);

                List<Integer> sizes = Lists.newArrayList();
                for (float s : ModelConstants.PORTRAIT_FONT_SIZES) {
                    // The cast truncates each float toward zero, e.g. 10.5f becomes 10, so two
                    // different float sizes can produce equal entries.
                    sizes.add((int) s);
                }
                panel.setPortraitTextSizes(sizes, 10);

                // Instantiate the primary wizard frame.
                Wizard wizard = new Wizard(null, new Insets(0, 0, 0, 0));
                wizard.registerWizardPanel(new WizardPanelDescriptor("", panel));
                wizard.setCurrentPanel("");

                wizard.getDialog().setPreferredSize(new Dimension(800, 600));
                wizard.getDialog().pack();
                wizard.setBackButtonEnabled(true);
                wizard.setNextFinishButtonEnabled(true);

                wizard.showModalDialog();
            }
        });
    }
}

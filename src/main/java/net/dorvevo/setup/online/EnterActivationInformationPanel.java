/*
 * Builds a wizard form page that collects a job number and an activation code. Each text field is
 * registered with FormPanel together with its label, a converter and a true flag. The getters read
 * converted values back from FormPanel by the names set on the components, so each name constant
 * must match the name given to its field. The setters write text into the fields from a Runnable
 * handed to SwingHelper.runOnEdtLater. A main method shows the page on its own inside a Wizard
 * dialog.
 */
package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.input.ActivationCodeConverter;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Creates a form that asks the user for the job number and activation code they need to activate their book.
 *
 * @see com.cyrolin.dorvevo.wizards2.FormPanel
 * 
 */
public class EnterActivationInformationPanel extends FormPanel {

    /**
     * Identifies the production id field.
     */
    private static final String PRODUCTION_ID_FIELD_NAME = EnterActivationInformationPanel.class.getName() + ".productionIdField";

    /**
     * Identifies the activation code field.
     */
    private static final String ACTIVATION_CODE_FIELD_NAME = EnterActivationInformationPanel.class.getName() + ".activationCode";

    private JTextField productionIdField;

    private JTextField activationCodeField;

    private JPanel activationPanel;

    /**
     * The labels are created first so each one can be registered with its field, then the fields
     * are placed in a nested MigLayout panel below the description.
     */
    public EnterActivationInformationPanel(DorveVoResources resources) {
        super(resources, "Activate Your Book");

        // The html wrapper lets the JLabel wrap its long text over several lines instead of
        // forcing one wide row.
        JLabel descriptionLabel = new JLabel("<html>A job number and activation code are required to start your online book. " +
            "If you do not have a job number and activation code contact your yearbook provider.</html>");

        JLabel productionIdLabel = new JLabel("Job Number");
        JLabel activationCodeLabel = new JLabel("Activation Code");

        // The column counts 10 and 40 only set the preferred widths of the fields; they do not
        // limit how many characters can be typed.
        productionIdField = new JTextField(10);
        productionIdField.setName(PRODUCTION_ID_FIELD_NAME);
        registerTextField(productionIdField, productionIdLabel, new PositiveIntegerConverter(), true);

        activationCodeField = new JTextField(40);
        activationCodeField.setName(ACTIVATION_CODE_FIELD_NAME);
        registerTextField(activationCodeField, activationCodeLabel, new ActivationCodeConverter(), true);

        activationPanel = new JPanel();
        MigLayout activationLayout = new MigLayout();
        activationLayout.setLayoutConstraints(new LC().insetsAll("4"));
        activationPanel.setLayout(activationLayout);
        activationPanel.add(productionIdLabel);
        // A wrap after each field ends the row, giving two rows of label followed by field.
        activationPanel.add(productionIdField, new CC().wrap());
        activationPanel.add(activationCodeLabel);
        activationPanel.add(activationCodeField, new CC().wrap());

        JPanel central = new JPanel();
        MigLayout centralLayout = new MigLayout();
        // With hideMode(3) an invisible child takes no cell and no gaps; fillX lets the content
        // span the panel width, and the insets give 8 at top and bottom and 16 at left and right.
        centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3).debug(0));
        central.setLayout(centralLayout);
        central.add(descriptionLabel, new CC().gapBottom("8").wrap());
        central.add(activationPanel, new CC().wrap());

        setCentralComponent(central);
    }

    public Integer getProductionId() {
        // The cast requires the converter registered for this field to produce an Integer; any
        // other value type ends in a ClassCastException.
        return (Integer) getFieldValue(PRODUCTION_ID_FIELD_NAME);
    }

    public void setProductionId(final Integer productionId) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                // A null id clears the field; otherwise an id such as 1234 is written as the text
                // "1234".
                productionIdField.setText(productionId != null ? String.valueOf(productionId) : null);
            }
        });
    }

    public UUID getActivationCode() {
        // The cast requires the activation code converter to produce a UUID.
        return (UUID) getFieldValue(ACTIVATION_CODE_FIELD_NAME);
    }

    public void setActivationCode(final UUID activationCode) {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                // UUID.toString writes the standard hyphenated form of five hex groups; a null
                // code clears the field.
                activationCodeField.setText(activationCode != null ? activationCode.toString() : null);
            }
        });
    }

    /**
     * The look and feel is set before any component is created, because Swing components take
     * their UI from the look and feel current when they are built; other platforms keep the
     * default.
     */
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {

        if (ApplicationModel.IS_OSX) {
            UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
        }
        else if (ApplicationModel.IS_WINDOWS) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            // On Windows, text areas are given the same font as labels.
            UIManager.put("TextArea.font", UIManager.get("Label.font"));
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                DorveVoResources resources = new DorveVoResources();

                // Instantiate the primary wizard frame.
                Wizard wizard = new Wizard(null, new Insets(0, 0, 0, 0));
                // The page is registered under the empty identifier, and setCurrentPanel must be
                // given that exact key to show it.
                wizard.registerWizardPanel(new WizardPanelDescriptor("", new EnterActivationInformationPanel(resources)));
                wizard.setCurrentPanel("");

                wizard.getDialog().setPreferredSize(new Dimension(800, 600));
                wizard.getDialog().pack();
                // With a single page there is nowhere to go back to, so back is disabled while
                // next/finish stays enabled.
                wizard.setBackButtonEnabled(false);
                wizard.setNextFinishButtonEnabled(true);

                wizard.showModalDialog();
            }
        });
    }
}

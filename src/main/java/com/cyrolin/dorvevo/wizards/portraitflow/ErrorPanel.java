package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Final panel shown if the wizard can't create the portrait flow.
 */
public class ErrorPanel extends WizardPanel {

    public static final String ERROR_PANEL_TITLE =
            "Unable To Create Portrait Flow";

    public static final String ERROR_PANEL_DESCRIPTION =
            "A problem has been found while attempting to create a new " +
                    "portrait flow.";

    public static final String ERROR_PANEL_FOOTER =
            "Click \"Finish\" To Exit The Wizard...";

    public static final String ERROR_DETAIL_PANEL_TITLE =
            "Problem Details";

    /**
     * This is needed to make the compiler happy because this class
     * is serializable.
     */
    private static final long serialVersionUID =
            -4404463748936901160L;

    /**
     * Initializes this panel.
     */
    public ErrorPanel() {
        super(ERROR_PANEL_TITLE, ERROR_PANEL_FOOTER);
        // The detail label is created here, before setErrorDetail can be called.
        setBodyComponent(getBodyComponent());
    }

    /**
     * Label contains the details about why the portrait flow could not be
     * created.
     */
    private JLabel errorDetailLabel = null;

    /**
     * Sets the text of the error detail label for this panel.  The label
     * is updated later on the event dispatch thread.
     *
     * @param errorDetail The error detail string to be displayed in the label.
     */
    public void setErrorDetail(final String errorDetail) {
        // Queued on the event dispatch thread so callers on any thread can set the text. The label
        // changes only after the current event finishes.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        errorDetailLabel.setText(errorDetail);
                    }
                }
                );
    }

    /**
     * Gets the content panel for this panel.
     */
    private JPanel getBodyComponent() {

        // Stays empty until setErrorDetail runs.
        errorDetailLabel = createBodyLabel("");

        JPanel errorDetailPanel = new JPanel();

        errorDetailPanel.setBorder(
                BorderFactory.createTitledBorder(ERROR_DETAIL_PANEL_TITLE)
                );

        errorDetailPanel.setLayout(new BorderLayout());
        errorDetailPanel.add(errorDetailLabel);

        JPanel bodyComponent = new JPanel();
        bodyComponent.setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill    = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;

        bodyComponent.add(createBodyLabel(ERROR_PANEL_DESCRIPTION), gbc);

        gbc.gridy   = 1;
        gbc.insets  = new Insets(12, 0, 0, 0);
        // The detail box takes all spare height and is pinned to the top left.
        gbc.weighty = 1;
        gbc.anchor  = GridBagConstraints.NORTHWEST;

        bodyComponent.add(errorDetailPanel, gbc);

        return(bodyComponent);
    }
}

package com.cyrolin.dorvevo.wizards2;

import com.cyrolin.dorvevo.ui.GridBagConstraintsBuilder;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.SwingHelper;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

/**
 * A Wizard is an easy way to show complex sequential tasks to end users.  The user interface
 * takes the form of a dialog.  The dialog contains a center panel which dynamically
 * changes to display the current screen shown to the end user.  A set of standard sized
 * and placed navigational buttons are shown at the bottom of the dialog.  The button text
 * changes automatically and the enabled feature and visibility of buttons in the set changes
 * depending on the current panel shown, as well as other conditions.
 * <p/>
 * <p/>
 * Wizard descriptors are linked together by their panel identifiers.  When you show a panel in
 * a Wizard you only need the WizardPanelDescriptor's identifier.  The Wizard uses this identifier
 * to capture the associated panel descriptor.
 * <p/>
 * <p/>
 * When the user presses the Finish or Cancel buttons the Wizard's dialog window is disposed and
 * the return code is set to Wizard.FINISH_RETURN_CODE or Wizard.CANCEL_RETURN_CODE.
 */
public class Wizard
        extends WindowAdapter
        implements PropertyChangeListener {
    /**
     * Return codes read through getReturnCode. ERROR_RETURN_CODE is set when navigation reaches a
     * null panel identifier.
     */
    public static final int FINISH_RETURN_CODE = 0;
    public static final int CANCEL_RETURN_CODE = 1;
    public static final int ERROR_RETURN_CODE = 2;
    /**
     * WizardController matches these strings against each button's action command.
     */
    public static final String NEXT_BUTTON_ACTION_COMMAND = "NextButtonActionCommand";
    public static final String BACK_BUTTON_ACTION_COMMAND = "BackButtonActionCommand";
    public static final String SKIP_BUTTON_ACTION_COMMAND = "SkipButtonActionCommand";
    public static final String CANCEL_BUTTON_ACTION_COMMAND = "CancelButtonActionCommand";
    public static final String FINISH_BUTTON_ACTION_COMMAND = "FinishButtonActionCommand";

    private WizardModel wizardModel;
    private WizardController wizardController;

    // This will be the dialog that everything is displayed on.
    private JDialog wizardDialog;

    // All the wizard panels (added to the wizard using WizardDescriptors)
    // will be added to this card panel
    private JPanel cardPanel;
    private CardLayout cardLayout;
    private JButton backButton;
    private JButton nextButton;
    private JButton cancelButton;
    private JButton finishButton;
    private JButton skipButton;

    // Desired size of this wizard
    private int width = -1;
    private int height = -1;

    private final Color backgroundColor;
    private final Color innerBorderColor;
    private final Color outerBorderColor;

    // Wizard Properties
    private Map<String, Object> wizardProperties = new HashMap<String, Object>();

    // =========================================================================
    // Constructors
    // =========================================================================
    public Wizard(Frame owner, Insets insets) {
        // No title and no background colour, so components keep their default background. The
        // button panel's lines are white inside and gray outside.
        this(owner, null, insets, null, Color.WHITE, Color.GRAY);
    }

    /**
     * The colour fields and the model must be set before initComponents, which reads the colours
     * and registers with the model.
     */
    public Wizard(Frame owner, String title, Insets insets, Color backgroundColor, Color innerBorderColor, Color outerBorderColor) {
        wizardModel = new WizardModel();
        wizardDialog = new JDialog(owner);
        wizardDialog.setTitle(title);

        this.backgroundColor = backgroundColor;
        this.innerBorderColor = innerBorderColor;
        this.outerBorderColor = outerBorderColor;

        initComponents(insets);
    }

    // =========================================================================
    // Dialog Modifiers
    // =========================================================================

    /**
     * Returns the dialog that will hold the Wizard panels.
     *
     * @return the dialog that will hold the Wizard panels.
     */
    public JDialog getDialog() {
        return wizardDialog;
    }

    /**
     * Get the Wizard's dialog's owner.
     *
     * @return returns the Wizard's dialog's owner
     */
    public Component getOwner() {
        return wizardDialog.getOwner();
    }

    /**
     * Sets the title of the Wizard's dialog.  This value can be null.
     *
     * @param s the string to be displayed in the dialog's title bar
     */
    public void setTitle(String s) {
        wizardDialog.setTitle(s);
    }

    /**
     * Returns the value displayed in the Wizard's dialog's title bar
     *
     * @return the value displayed in the Wizard's dialog's title bar
     */
    public String getTitle() {
        return wizardDialog.getTitle();
    }

    /**
     * Sets the modality of the dialog.
     *
     * @param b a boolean indicating whether the dialog shall be modal
     */
    public void setModal(boolean b) {
        wizardDialog.setModal(b);
    }

    /**
     * Return whether the dialog is modal
     *
     * @return a boolean indicating whether the dialog is modal
     */
    public boolean isModal() {
        return wizardDialog.isModal();
    }

    /**
     * Displays the wizard user interface and blocks until the wizard
     * user interface is hidden, then returns the return code.  This method works
     * by making the wizard's dialog visible and modal.
     * <p/>
     * When the user closes the wizard by pressing the Cancel or Finish buttons,
     * the wizard's dialog is disposed.  When you show the wizard again a new Wizard
     * object is generally created.
     *
     * @return the return code of the wizard experience
     */
    public int showModalDialog() {
        // The title-bar close button does not dispose the dialog by itself. The dialog ends
        // through close(), which records the return code first.
        wizardDialog.setModal(true);
        wizardDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        wizardDialog.pack();
        wizardDialog.setLocationRelativeTo(wizardDialog.getParent());
        // For a modal dialog this call blocks until the dialog is disposed. Only then is the
        // return code read.
        wizardDialog.setVisible(true);
        return wizardModel.getReturnCode();
    }

    // =========================================================================
    // Model, Controller, and Wizard Panels
    // =========================================================================

    /**
     * The Wizard Model used by this Wizard Experience
     *
     * @return the wizard model
     */
    public WizardModel getModel() {
        return wizardModel;
    }

    /**
     * The Wizard Controller used by this Wizard Experience
     *
     * @return the wizard controller
     */
    public WizardController getController() {
        return wizardController;
    }

    /**
     * Registers a WizardPanel Descriptor with the wizard.  The panel identifier should be unique for each
     * panel, else one of the panels won't show (or show the incorrect panel).
     *
     * @param id    a unique identifier for the panel
     * @param panel panel descriptor for wizard step
     */
    public void registerWizardPanel(Object id, WizardPanelDescriptor panel) {
        // The identifier's string form is used as the CardLayout constraint, which must be a
        // String. setCurrentPanel later shows the card by id.toString(), so the two must match.
        cardPanel.add(panel.getPanelComponent(), id.toString());
        panel.setWizard(this);
        wizardModel.registerPanelDescriptor(id, panel);
    }

    /**
     * An helper method which registers a WizardPanel Descriptor by using its identifier.
     *
     * @param descriptor The wizard panel to register
     */
    public void registerWizardPanel(WizardPanelDescriptor descriptor) {
        registerWizardPanel(descriptor.getPanelDescriptorIdentifier(), descriptor);
    }

    /**
     * Sets the current wizard panel.  This is the method used to "move" the wizard
     * to a new panel.  A null identifier closes the wizard with the error return code.
     *
     * @param id The identifier for the current panel
     */
    public void setCurrentPanel(Object id) {
        System.out.println("The current panel will be set to " + id);

        // A descriptor with no back or skip target leads here when Back or Skip is pressed, and
        // the wizard closes with the error code.
        if (id == null) {
            close(ERROR_RETURN_CODE);
        } else {
            WizardPanelDescriptor oldPanelDescriptor = wizardModel.getCurrentPanelDescriptor();
            // On the first call there is no current panel, so no hide notification is sent.
            if (oldPanelDescriptor != null) {
                // Tell the existing wizard panel that we are going to hide it.
                oldPanelDescriptor.aboutToHidePanel();
            }

            // Order of callbacks: the old panel is told it will be hidden. The new panel is told
            // before its card is shown, and displayingPanel runs after it is visible.
            wizardModel.setCurrentPanelDescriptorId(id);
            wizardModel.getCurrentPanelDescriptor().aboutToDisplayPanel();

            // Task listeners move the wizard from worker threads, so the card is shown on the EDT.
            try {
                SwingHelper.runOnEdtNow(() -> cardLayout.show(cardPanel, id.toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            wizardModel.getCurrentPanelDescriptor().displayingPanel();

            // Next is focused and made the default button on every panel change, so Enter triggers
            // Next.
            nextButton.requestFocusInWindow();
            wizardDialog.getRootPane().setDefaultButton(nextButton);
        }
    }

    // =========================================================================
    // PropertyChangeListener Implementation
    // =========================================================================
    public void propertyChange(PropertyChangeEvent evt) {
        // Maps model property names to button updates. The enabled and visible values are unboxed
        // from Boolean, so a null new value throws NullPointerException.
        String property = evt.getPropertyName();
        Object newValue = evt.getNewValue();

        if ("backButtonEnabledProperty".equals(property)) {
            setButtonEnabled(backButton, (Boolean) newValue);
        } else if ("backButtonTextProperty".equals(property)) {
            setButtonText(backButton, (String) newValue);
        } else if ("backButtonVisibleProperty".equals(property)) {
            setButtonVisible(backButton, (Boolean) newValue);
        } else if ("cancelButtonEnabledProperty".equals(property)) {
            setButtonEnabled(cancelButton, (Boolean) newValue);
        } else if ("cancelButtonTextProperty".equals(property)) {
            setButtonText(cancelButton, (String) newValue);
        } else if ("cancelButtonVisibleProperty".equals(property)) {
            setButtonVisible(cancelButton, (Boolean) newValue);
        } else if ("finishButtonEnabledProperty".equals(property)) {
            setButtonEnabled(finishButton, (Boolean) newValue);
        } else if ("finishButtonTextProperty".equals(property)) {
            setButtonText(finishButton, (String) newValue);
        } else if ("finishButtonVisibleProperty".equals(property)) {
            setButtonVisible(finishButton, (Boolean) newValue);
        } else if ("nextButtonEnabledProperty".equals(property)) {
            setButtonEnabled(nextButton, (Boolean) newValue);
        } else if ("nextButtonTextProperty".equals(property)) {
            setButtonText(nextButton, (String) newValue);
        } else if ("nextButtonVisibleProperty".equals(property)) {
            setButtonVisible(nextButton, (Boolean) newValue);
        } else if ("skipButtonEnabledProperty".equals(property)) {
            setButtonEnabled(skipButton, (Boolean) newValue);
        } else if ("skipButtonTextProperty".equals(property)) {
            setButtonText(skipButton, (String) newValue);
        } else if ("skipButtonVisibleProperty".equals(property)) {
            setButtonVisible(skipButton, (Boolean) newValue);
        } else if ("currentPanelDescriptorProperty".equals(property)) {
            // A new current panel re-derives every button from that panel's neighbours. This
            // overrides settings made for the previous panel.
            wizardController.resetButtonsToPanelRules();
        }
    }

    /**
     * Returns the wizard's return value when it was exited.  This method only makes sense to
     * be called when this wizard's dialog is modal, after the dialog has been closed.
     *
     * @return the return code of the wizard experience
     */
    public int getReturnCode() {
        return wizardModel.getReturnCode();
    }

    // =========================================================================
    // Wizard Modifiers
    // =========================================================================

    /**
     * Sets whether or not the back button is enabled.
     *
     * @param newValue a boolean indicating whether the back button should be enabled
     */
    public void setBackButtonEnabled(boolean newValue) {
        wizardModel.setBackButtonEnabled(newValue);
    }

    /**
     * Sets whether or not the Next and Finish buttons are enabled.
     *
     * @param newValue a boolean indicating whether the Next and Finish buttons should be enabled
     */
    @Deprecated
    public void setNextFinishButtonEnabled(boolean newValue) {
        // Sets both flags to the same value. The separate setters below allow them to differ.
        wizardModel.setNextButtonEnabled(newValue);
        wizardModel.setFinishButtonEnabled(newValue);
    }

    public void setNextButtonEnabled(boolean newValue) {
        wizardModel.setNextButtonEnabled(newValue);
    }

    public void setFinishButtonEnabled(boolean newValue) {
        wizardModel.setFinishButtonEnabled(newValue);
    }

    /**
     * Gets whether the Skip button is enabled.
     *
     * @return whether the Skip button is enabled
     */
    public boolean getSkipButtonEnabled() {
        return wizardModel.getSkipButtonEnabled();
    }

    /**
     * This method sets whether the Skip button is enabled for this step in the wizard.
     *
     * @param newValue a boolean indicating whether the Skip button should be enabled
     */
    public void setSkipButtonEnabled(boolean newValue) {
        wizardModel.setSkipButtonEnabled(newValue);
    }

    /**
     * Sets the text of the Next button.
     *
     * @param text the new text of the Next button.
     */
    public void setNextButtonText(String text) {
        wizardModel.setNextButtonText(text);
    }

    /**
     * Sets the text of the Finish button.
     *
     * @param text the new text of the Finish button.
     */
    public void setFinishButtonText(String text) {
        wizardModel.setFinishButtonText(text);
    }

    /**
     * Sets the text of the Cancel button.
     *
     * @param text the new text of the Cancel button.
     */
    public void setCancelButtonText(String text) {
        wizardModel.setCancelButtonText(text);
    }

    /**
     * Sets the text of the Skip button.
     *
     * @param text the new text of the Skip Button
     */
    public void setSkipButtonText(String text) {
        wizardModel.setSkipButtonText(text);
    }

    /**
     * Sets the text of the Back button.
     *
     * @param text the new text of the Back button
     */
    public void setBackButtonText(String text) {
        wizardModel.setBackButtonText(text);
    }

    /**
     * This method returns whether the Cancel button is enabled.
     *
     * @return a boolean indicating if the Cancel button is enabled.
     */
    public boolean getCancelButtonEnabled() {
        return wizardModel.getCancelButtonEnabled();
    }

    /**
     * Sets whether or not the Cancel button is enabled.
     *
     * @param newValue a boolean indicating whether the Cancel button should be enabled
     */
    public void setCancelButtonEnabled(boolean newValue) {
        wizardModel.setCancelButtonEnabled(newValue);
    }

    /**
     * Sets whether the Back button is visible.  If true the Back button will be made
     * visible, else the Back button on this panel will not be shown.
     *
     * @param newValue boolean indicating whether the Back button should be visible
     */
    public void setBackButtonVisible(boolean newValue) {
        wizardModel.setBackButtonVisible(newValue);
    }

    /**
     * Sets whether the Cancel button is visible.  If true the Cancel button will be made
     * visible, else the Cancel button on this panel will not be shown.
     *
     * @param newValue boolean indicating whether the Cancel button should be visible
     */
    public void setCancelButtonVisible(boolean newValue) {
        wizardModel.setCancelButtonVisible(newValue);
    }

    /**
     * Sets whether the Finish button is visible.  If true the Finish button will be made
     * visible, else the Finish button on this panel will not be shown.
     *
     * @param newValue boolean indicating whether the Finish button should be visible
     */
    public void setFinishButtonVisible(boolean newValue) {
        wizardModel.setFinishButtonVisible(newValue);
    }

    /**
     * Sets whether the Next button is visible.  If true the Next button will be made
     * visible, else the Next button on this panel will not be shown.
     *
     * @param newValue a boolean indicating whether the Next button should be visible
     */
    public void setNextButtonVisible(boolean newValue) {
        wizardModel.setNextButtonVisible(newValue);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    // =========================================================================
    // Internal Operations
    // =========================================================================

    /**
     * This method will dispose of the dialog and set the wizard's return
     * code.  The return code is retrieved using getReturnCode().
     *
     * @param code The return code for the wizard
     */
    protected void close(int code) {
        // The code is stored before dispose, because dispose releases the blocked showModalDialog,
        // which then reads it.
        wizardModel.setReturnCode(code);
        wizardDialog.dispose();
    }

    /**
     * Initializes all the Swing components for the wizard.  This method is
     * invoked from the Wizard constructor.
     */
    private void initComponents(Insets insets) {
        // The controller must exist before the buttons, since each button registers it as its
        // action listener.
        wizardController = new WizardController(this);

        backButton = new JButton();
        backButton.setName("Wizard.BackButton");
        backButton.setActionCommand(BACK_BUTTON_ACTION_COMMAND);
        backButton.addActionListener(wizardController);

        cancelButton = new JButton();
        cancelButton.setName("Wizard.CancelButton");
        cancelButton.setActionCommand(CANCEL_BUTTON_ACTION_COMMAND);
        cancelButton.addActionListener(wizardController);

        finishButton = new JButton();
        finishButton.setName("Wizard.FinishButton");
        finishButton.setActionCommand(FINISH_BUTTON_ACTION_COMMAND);
        finishButton.addActionListener(wizardController);

        nextButton = new JButton();
        nextButton.setName("Wizard.NextButton");
        nextButton.setActionCommand(NEXT_BUTTON_ACTION_COMMAND);
        nextButton.addActionListener(wizardController);

        skipButton = new JButton();
        skipButton.setName("Wizard.SkipButton");
        skipButton.setActionCommand(SKIP_BUTTON_ACTION_COMMAND);
        skipButton.addActionListener(wizardController);

        // Assemble the wizard's dialog layout
        wizardDialog.getContentPane().setLayout(new BorderLayout());
        wizardDialog.addWindowListener(this);

        // Add the bottom button dialog panel to the south part of
        // the wizard dialog's borderlayout
        JPanel buttonPanel = new JPanel();
        // With a null colour the panel keeps its look-and-feel background.
        if (backgroundColor != null) {
            buttonPanel.setOpaque(true);
            buttonPanel.setBackground(backgroundColor);
        }

        cardPanel = new JPanel();
        cardPanel.setBorder(new EmptyBorder(insets));
        if (backgroundColor != null) {
            cardPanel.setOpaque(true);
            cardPanel.setBackground(backgroundColor);
        }
        cardLayout = new CardLayout();
        cardPanel.setLayout(cardLayout);

        // Outer and inner line borders wrap an empty margin of 4 pixels top and bottom and 8
        // pixels left and right.
        CompoundBorder lines = BorderFactory.createCompoundBorder(new SimpleLineBorder(1, 0, 0, 0, outerBorderColor), new SimpleLineBorder(1, 0, 0, 0, innerBorderColor));
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(lines, BorderFactory.createEmptyBorder(4, 8, 4, 8)));

        // On Windows the leading glue pushes Back, Next, Cancel and Finish to the right. Elsewhere
        // Cancel sits at the left and the rest at the right.
        if (SystemUtils.IS_OS_WINDOWS) {
            // Assemble Layout for Windows Operating System
            buttonPanel.setLayout(new GridBagLayout());
            // The glue's weight of 1.0 takes all extra width. Buttons with weight 0.0 keep their
            // preferred size.
            buttonPanel.add(Box.createHorizontalGlue(), new GridBagConstraintsBuilder().setWeightX(1.0).build());
            buttonPanel.add(backButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
            buttonPanel.add(nextButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
            buttonPanel.add(cancelButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
            buttonPanel.add(finishButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
        } else {
            // Assemble Layout for Mac OSX and Linux Operating Systems
            buttonPanel.setLayout(new GridBagLayout());
            buttonPanel.add(cancelButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
            buttonPanel.add(Box.createHorizontalGlue(), new GridBagConstraintsBuilder().setWeightX(1.0).build());
            buttonPanel.add(backButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
            buttonPanel.add(nextButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
            buttonPanel.add(finishButton, new GridBagConstraintsBuilder().setWeightX(0.0).build());
        }
        wizardDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        wizardDialog.getContentPane().add(cardPanel, BorderLayout.CENTER);
        // Registered before the defaults below are set, so the change events those setters fire
        // reach the buttons.
        wizardModel.addPropertyChangeListener(this);

        // Button labels depend on the platform. Mac OS X gets its own wording.
        if (SystemUtils.IS_OS_MAC_OSX) {
            // Mac Wording
            wizardModel.setBackButtonText("Go Back");
            wizardModel.setNextButtonText("Continue");
            wizardModel.setFinishButtonText("Done");
            wizardModel.setSkipButtonText("Skip This Step");
            wizardModel.setCancelButtonText("Cancel");
        } else {
            // Non-Mac Wording
            wizardModel.setBackButtonText("Back");
            wizardModel.setNextButtonText("Next");
            wizardModel.setFinishButtonText("Finish");
            wizardModel.setSkipButtonText("Skip");
            wizardModel.setCancelButtonText("Cancel");
        }
        // Initial button state, used before any panel is shown.
        wizardModel.setBackButtonEnabled(true);
        wizardModel.setBackButtonVisible(true);
        wizardModel.setCancelButtonEnabled(true);
        wizardModel.setCancelButtonVisible(true);
        wizardModel.setFinishButtonEnabled(true);
        wizardModel.setFinishButtonVisible(true);
        wizardModel.setNextButtonEnabled(true);
        wizardModel.setFinishButtonVisible(true);
        wizardModel.setSkipButtonEnabled(true);
        wizardModel.setSkipButtonVisible(true);
    }

    /**
     * Hides the Skip, Back and Cancel buttons so the wizard behaves like a simple dialog.
     */
    public void changeToDialogMode() {
        // Changes the buttons directly rather than through the model. A later model visibility
        // update for Back or Cancel, such as resetButtonsToPanelRules, shows them again.
        skipButton.setVisible(false);
        backButton.setVisible(false);
        cancelButton.setVisible(false);
    }

    /**
     * Stores a value under the given key for use by the wizard panels.
     *
     * @param key   the property key
     * @param value the property value
     */
    public void setWizardProperty(String key, Object value) {
        // An existing value under the same key is replaced.
        wizardProperties.put(key, value);
    }

    /**
     * Returns the value stored under the given key.
     *
     * @param key the property key
     * @return the property value, or null if none is stored
     */
    public Object getWizardProperty(String key) {
        return wizardProperties.get(key);
    }

    /**
     * Button updates are queued for the event dispatch thread rather than applied on the caller's
     * thread.
     */
    private void setButtonText(JButton button, String text) {
        SwingHelper.runOnEdtLater(new SetButtonText(button, text));
    }

    private void setButtonEnabled(JButton button, boolean enabled) {
        SwingHelper.runOnEdtLater(new SetButtonEnabled(button, enabled));
    }

    private void setButtonVisible(JButton button, boolean enabled) {
        SwingHelper.runOnEdtLater(new SetButtonVisible(button, enabled));
    }

    /**
     * These runnables capture the value when the update is queued, not when it runs.
     */
    private static class SetButtonText implements Runnable {
        private final JButton button;
        private final String text;

        public SetButtonText(JButton button, String text) {
            this.button = button;
            this.text = text;
        }

        @Override
        public void run() {
            button.setText(text);
        }
    }

    private static class SetButtonEnabled implements Runnable {
        private final JButton button;
        private final boolean enabled;

        public SetButtonEnabled(JButton button, boolean enabled) {
            this.button = button;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            button.setEnabled(enabled);
        }
    }

    private static class SetButtonVisible implements Runnable {
        private final JButton button;
        private final boolean visible;

        public SetButtonVisible(JButton button, boolean visible) {
            this.button = button;
            this.visible = visible;
        }

        @Override
        public void run() {
            button.setVisible(visible);
        }
    }
}

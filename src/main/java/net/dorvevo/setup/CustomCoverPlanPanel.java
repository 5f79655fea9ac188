package net.dorvevo.setup;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Form page for choosing between the two custom cover plans. The choice is read back as a
 * CoverPlan from the group registered under COVER_PLAN.
 */
public class CustomCoverPlanPanel extends FormPanel {
    /**
     * Prefixed with the full class name to keep these keys apart from keys defined by other
     * classes.
     */
    private static final String COVER_PLAN = CustomCoverPlanPanel.class
            .getName()
            + ".coverPlan";
    private static final String OTHER_CUSTOM_PLAN_BUTTON_NAME = CustomCoverPlanPanel.class
            .getName()
            + ".otherCustomPlan";
    private static final String DORVEVO_CUSTOM_PLAN_BUTTON_NAME = CustomCoverPlanPanel.class
            .getName()
            + ".dorvevoCustomPlan";

    private JPanel coverPlanOptions;

    private JLabel descriptionLabel = new JLabel(
            "<html>Your yearbook is being created with a custom cover.  Select "
                    + "the options that describes how you plan to create the "
                    + "custom cover.  You can change this setting later.</html>");

    private JRadioButton otherCustomPlan;

    private JRadioButton dorvevoCustomPlan = new JRadioButton(
            "My cover will be created and submitted using DorveVo");

    public CustomCoverPlanPanel(DorveVoResources resources) {
        super(resources, "Select Custom Cover Plan");

        // Create a radio button to allow you to create your own custom cover and
        // submit it within the application for printing
        this.dorvevoCustomPlan.setName(DORVEVO_CUSTOM_PLAN_BUTTON_NAME);
        this.dorvevoCustomPlan
                .setActionCommand(DORVEVO_CUSTOM_PLAN_BUTTON_NAME);
        // getCoverPlan casts the group's value to CoverPlan, which is the type each button carries
        // here.
        this.dorvevoCustomPlan.putClientProperty("value",
                CoverPlan.DORVEVO_CUSTOM);

        // Create a radio button to allow you to create your own custom cover and
        // submit it outside of the application for printing
        this.otherCustomPlan = new JRadioButton(
                "My cover will be created with other software and submitted separately");
        this.otherCustomPlan.setName(OTHER_CUSTOM_PLAN_BUTTON_NAME);
        this.otherCustomPlan
                .setActionCommand(OTHER_CUSTOM_PLAN_BUTTON_NAME);
        this.otherCustomPlan.putClientProperty("value",
                CoverPlan.OTHER_CUSTOM);

        // Add the radio buttons to the button group and register the group so
        // selected value of the group can be retrieved
        NamedButtonGroup planGroup = new NamedButtonGroup(COVER_PLAN);
        planGroup.add(this.dorvevoCustomPlan);
        planGroup.add(this.otherCustomPlan);
        // getCoverPlan reads the selection back under COVER_PLAN, which is the group's name.
        this.registerButtonGroup(planGroup, true);

        // Create layout for the cover plan options
        MigLayout coverOptionsLayout = new MigLayout();
        // MigLayout insets are top, left, bottom, right: 8 px above and below, 16 px at the sides.
        coverOptionsLayout.setLayoutConstraints(new LC().fillX().insets("8",
                "16", "8", "16").debug(0));
        // Column 0 never takes extra width. Column 1 takes all of it.
        coverOptionsLayout.setColumnConstraints(new AC().grow(0.0f, 0).grow(1.0f, 1));

        // Setup the main panel components
        this.coverPlanOptions = new JPanel();
        this.coverPlanOptions.setLayout(coverOptionsLayout);
        // Every component wraps, so each one sits on its own row.
        this.coverPlanOptions.add(this.descriptionLabel, new CC().gapBottom("8").wrap());
        this.coverPlanOptions.add(this.dorvevoCustomPlan, new CC().wrap());
        this.coverPlanOptions.add(this.otherCustomPlan, new CC().wrap());

        // Add the cover plan options to the central component
        this.setCentralComponent(this.coverPlanOptions);
    }

    /**
     * Get the selected custom cover plan.
     *
     * @return The selected custom cover plan.
     */
    public CoverPlan getCoverPlan() {
        // A value of any type other than CoverPlan fails here with ClassCastException.
        return (CoverPlan) this.getFieldValue(COVER_PLAN);
    }

    /**
     * Standalone preview of the panel in an 800x600 dialog, built on the Swing event thread.
     */
    public static void main(String[] args) {
        SwingHelper.runOnEdtLater(new Runnable() {
            public void run() {
                JDialog dialog = new JDialog();
                dialog.setPreferredSize(new Dimension(800, 600));
                dialog.setContentPane(new CustomCoverPlanPanel(new DorveVoResources()));
                dialog.pack();
                dialog.setVisible(true);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        });
    }
}

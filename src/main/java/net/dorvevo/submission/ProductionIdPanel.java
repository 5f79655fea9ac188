/*
 * Builds a form page that shows a short note above one labelled job-number field, and exposes that
 * field's value as an Integer. The field is registered with the FormPanel base together with a
 * PositiveIntegerConverter. Reads therefore go through getFieldValue under the PRODUCTION_ID key,
 * while setProductionId writes the raw text directly. The page's descriptor fills the field when
 * the page is shown and reads it back on commit.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.PositiveIntegerConverter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ProductionIdPanel extends FormPanel {

    /**
     * The field is both named and looked up under this key, so the setName call and
     * getProductionId must keep using the same constant.
     */
    public static final String PRODUCTION_ID = ProductionIdPanel.class
            .getName() + ".productionId";

    private JLabel descriptionLabel;
    private JLabel productionIdLabel;
    private JTextField productionIdField;

    private JPanel jobInformationPanel;

    public ProductionIdPanel(DorveVoResources resources) {
        super(resources, "Confirm Job Information");
        this.descriptionLabel = new JLabel("<html>Your book must have an assigned job number " +
                "in order to be submitted for publishing.</html>");
        this.productionIdLabel = new JLabel("Job Number");
        this.productionIdField = new JTextField(10);
        productionIdField.setName(PRODUCTION_ID);
        registerTextField(productionIdField, productionIdLabel,
                new PositiveIntegerConverter(), true);
        MigLayout jobInformationLayout = new MigLayout();
        jobInformationLayout.setLayoutConstraints(
                new LC().fillX().insetsAll("4").hideMode(3).wrapAfter(2));
        // Column 0 keeps the label at its preferred width and column 1 takes all extra width, so
        // the field stretches. wrapAfter(2) keeps each label and field pair on one row.
        jobInformationLayout.setColumnConstraints(
                new AC().grow(0.0f, 0).grow(1.0f, 1));
        this.jobInformationPanel = new JPanel();
        jobInformationPanel.setLayout(jobInformationLayout);
        jobInformationPanel.add(productionIdLabel);
        jobInformationPanel.add(productionIdField);

        MigLayout centralLayout = new MigLayout();
        centralLayout.setLayoutConstraints(
                new LC().fillX().insets("8", "16", "8", "16").wrapAfter(1));
        centralLayout.setColumnConstraints(new AC().fill());
        JPanel centralPanel = new JPanel();
        centralPanel.setLayout(centralLayout);
        centralPanel.add(descriptionLabel, new CC().gapBottom("16"));
        centralPanel.add(jobInformationPanel, new CC());
        setCentralComponent(centralPanel);
    }

    public Integer getProductionId() {
        return (Integer) getFieldValue(PRODUCTION_ID);
    }

    public void setProductionId(final Integer productionId) {
        // Null clears the field; a number is written as its decimal text for the converter to read
        // back.
        productionIdField.setText(productionId != null ?
                String.valueOf(productionId) : null);
    }
}

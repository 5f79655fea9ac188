/*
 * Final wizard page with a description and two rows, one for saving a preview and one for saving a
 * production form, each a button paired with a progress bar that starts hidden. The buttons get no
 * text at construction. Callers supply Actions through the setters, and Swing's setAction takes
 * each button's text and enabled state from its Action. Callers also fetch the progress bars
 * through the getters to show and drive them.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.wizards2.WizardPanel;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SubmissionConclusionPanel extends WizardPanel {

  public static final String SAVE_PREVIEW_ACTION = SubmittedByMailConclusionPanel.class.getName() + ".savePreviewAction";
  public static final String SAVE_PRODUCTION_FORM_ACTION = SubmittedByMailConclusionPanel.class.getName() + ".saveProductionForm";

  private JLabel descriptionLabel;

  private JButton savePreviewButton;
  private JProgressBar savePreviewProgressBar;

  private JButton saveProductionFormButton;
  private JProgressBar saveProductionFormProgressBar;

  public SubmissionConclusionPanel(String titleLabelText, String descriptionLabelText) {
    super(titleLabelText);

    descriptionLabel = new JLabel(descriptionLabelText);

    savePreviewButton = new JButton();
    savePreviewProgressBar = new JProgressBar();
    savePreviewProgressBar.setVisible(false);

    saveProductionFormButton = new JButton();
    saveProductionFormProgressBar = new JProgressBar();
    saveProductionFormProgressBar.setVisible(false);

    MigLayout centralLayout = new MigLayout();
    // hideMode(2) gives hidden progress bars zero size but keeps their gaps. Column 0 keeps the
    // buttons' width and column 1, holding the bars, takes the extra width.
    centralLayout.setLayoutConstraints(new LC().fillX().hideMode(2));
    centralLayout.setColumnConstraints(new AC().grow(0f, 0).grow(1f, 1));

    JPanel centralPanel = new JPanel();
    centralPanel.setLayout(centralLayout);
    // spanX lets the description run across both columns above the button rows, with 32 pixels of
    // space below it.
    centralPanel.add(descriptionLabel, new CC().spanX().gapBottom("32").wrap());
    // sizeGroupX("button") gives both buttons the width of the wider one, so the two progress bars
    // start at the same x.
    centralPanel.add(savePreviewButton, new CC().sizeGroupX("button"));
    centralPanel.add(savePreviewProgressBar, new CC().growX().wrap());
    centralPanel.add(saveProductionFormButton, new CC().sizeGroupX("button"));
    centralPanel.add(saveProductionFormProgressBar, new CC().growX().wrap());

    setCentralComponent(centralPanel);
  }

  public JProgressBar getSavePreviewProgressBar() {
    return savePreviewProgressBar;
  }

  public JProgressBar getSaveProductionFormProgressBar() {
    return saveProductionFormProgressBar;
  }

  public void setDescriptionLabelText(String text) {
    descriptionLabel.setText(text);
  }

  public void setSavePreviewAction(Action action) {
    savePreviewButton.setAction(action);
  }

  public void setSaveProductionFormAction(Action action) {
    saveProductionFormButton.setAction(action);
  }
}

/*
 * Wizard step descriptor for the stock cover page. On setup it copies the stock cover design,
 * imprint and ink from the wizard's ExportProperties into StockCoverPanel. On commit it copies
 * them back, then updates and commits the DataStore. Back goes to the shipping step, and next goes
 * to the hard cover or soft cover features step, chosen by the binding held in the same
 * ExportProperties.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class StockCoverPanelDescriptor extends AbstractFormPanelDescriptor {

  public static final String IDENTIFIER = StockCoverPanelDescriptor.class.getName();
  private final DataStore store;

  public StockCoverPanelDescriptor(StockCoverPanel panel, DataStore store) {
    super(IDENTIFIER, panel);
    // Guava's checkNotNull throws NullPointerException for a null store, so commitPanel uses the
    // store without its own check.
    this.store = Preconditions.checkNotNull(store);
  }

  @Override
  public Object getBackPanelDescriptor() {
    // Returns the shipping step whatever the binding.
    return ShippingPanelDescriptor.IDENTIFIER;
  }

  /**
   * Returns null when there is no wizard or the binding is none of the four listed. For example,
   * SMYTH_SEWN_HARD_COVER leads to the hard cover step and SOFT_PERFECT_BOUND to the soft cover
   * step.
   */
  @Override
  public Object getNextPanelDescriptor() {
    Object nextPanelDescriptor = null;

    Wizard wizard = getWizard();
    if (wizard != null) {
      // EXPORT_PROPERTIES from SubmissionConstants is the key under which this descriptor reads
      // and writes its ExportProperties.
      ExportProperties properties = (ExportProperties) wizard.getWizardProperty(
          SubmissionConstants.EXPORT_PROPERTIES);

      Binding binding = properties.getBinding();
      if (Binding.STANDARD_HARD_COVER.equals(binding) || Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) {
        nextPanelDescriptor = HardCoverFeaturesPanelDescriptor.IDENTIFIER;
      } else if (Binding.SOFT_SADDLE_STAPLED.equals(binding) || Binding.SOFT_PERFECT_BOUND.equals(binding)) {
        nextPanelDescriptor = SoftCoverFeaturesPanelDescriptor.IDENTIFIER;
      }
    }
    return nextPanelDescriptor;
  }

  /**
   * All three buttons are enabled on entry; the forward target still comes from
   * getNextPanelDescriptor, which can be null.
   */
  @Override
  protected boolean enableBackButtonWhenShown() {
    return true;
  }

  @Override
  protected boolean enableCancelButtonWhenShown() {
    return true;
  }

  @Override
  protected boolean enableNextButtonWhenShown() {
    return true;
  }

  /**
   * Does nothing without a wizard. Each panel setter queues its widget update, so the stored
   * values appear once those tasks run.
   */
  @Override
  protected void setupPanel(Wizard wizard) {
    if (wizard != null) {
      ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);

      StockCoverPanel panel = (StockCoverPanel) getPanelComponent();
      panel.setDesign(properties.getStockCoverDesign());
      panel.setImprint(properties.getStockCoverImprint());
      panel.setImprintInk(properties.getStockCoverImprintColor());
    }
  }

  /**
   * Reads all three values into the properties before touching the store, and calls update before
   * commit so the commit covers the changed properties.
   */
  @Override
  protected void commitPanel(Wizard wizard) {
    if (wizard != null) {
      StockCoverPanel panel = (StockCoverPanel) getPanelComponent();

      ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
      properties.setStockCoverDesign(panel.getDesign());
      properties.setStockCoverImprint(panel.getImprint());
      properties.setStockCoverImprintColor(panel.getImprintInk());

      store.update(properties);
      store.commit();
    }
  }
}

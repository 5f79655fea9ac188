/*
 * Drives the hard-cover features step of the submission wizard for one book section. setupPanel
 * copies the shared ExportProperties, taken from the wizard under
 * SubmissionConstants.EXPORT_PROPERTIES, into the HardCoverFeaturesPanel. commitPanel copies the
 * panel's choices back and saves them through the DataStore. Navigation depends on the section
 * given at construction, and the back step also depends on the stored cover plan.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

public class HardCoverFeaturesPanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = HardCoverFeaturesPanelDescriptor.class.getName();

	/**
	 * Set at construction and never null. COVER selects the proof and special-instructions
	 * neighbours; any other section takes the personalization path.
	 */
	private final BookSection section;
	private final DataStore store;

	public HardCoverFeaturesPanelDescriptor(final HardCoverFeaturesPanel panel, final BookSection section,
			final DataStore store) {
		super(IDENTIFIER, panel);

		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public Object getBackPanelDescriptor() {
		// Outside the COVER section this stays null when no wizard is attached. Otherwise, for
		// example, a non-COVER section with plan OTHER_STOCK goes back to the stock-cover step,
		// and any other plan, including a null plan, goes back to shipping.
		Object backPanelDescriptor = null;
		if (BookSection.COVER.equals(section)) {
			backPanelDescriptor = ProofPanelDescriptor.IDENTIFIER;
		} else {
			final Wizard wizard = getWizard();
			if (wizard != null) {
				final ExportProperties properties = (ExportProperties) wizard
						.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
				final CoverPlan plan = properties.getCoverPlan();
				if (CoverPlan.OTHER_STOCK.equals(plan)) {
					backPanelDescriptor = StockCoverPanelDescriptor.IDENTIFIER;
				} else {
					backPanelDescriptor = ShippingPanelDescriptor.IDENTIFIER;
				}
			}
		}
		return backPanelDescriptor;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return BookSection.COVER.equals(section) ? SpecialInstructionsPanelDescriptor.IDENTIFIER
				: PersonalizationPanelDescriptor.IDENTIFIER;
	}

	@Override
	protected void commitPanel(final Wizard wizard) {
		if (wizard != null) {
			final HardCoverFeaturesPanel panel = (HardCoverFeaturesPanel) getPanelComponent();
			final ExportProperties properties = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);

			// Spine text counts only when printing on the spine is chosen.
			properties.setSpineText(Boolean.TRUE.equals(panel.getPrintOnSpine())
					? panel.getSpineText() : null);
			properties.setCoverFeature(panel.getCoverFeature());
			properties.setStockEndsheetDesign(panel.getStockEndsheetDesign());
			properties.setCustomEndsheetColorFormat(panel.getCustomEndsheetColor());
			properties.setCustomEndsheetPlacement(panel.getCustomEndsheetPlacement());

			// The properties object is handed to update and then to commit, in that order, every
			// time this panel commits.
			store.update(properties);
			store.commit();
		}
	}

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

	@Override
	protected void setupPanel(final Wizard wizard) {
		if (wizard != null) {
			final ExportProperties properties = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			final int numberOfPages = properties.getNumberOfPages();
			final CoverPlan coverPlan = properties.getCoverPlan();
			final Binding binding = properties.getBinding();
			final HardCoverFeaturesPanel panel = (HardCoverFeaturesPanel) getPanelComponent();
			// Spine text options show only for plan OTHER_STOCK with a standard or Smyth-sewn hard
			// cover binding and at least 80 pages; for example, 79 pages hides them and 80 shows
			// them.
			panel.setShowSpineTextOptions(
					CoverPlan.OTHER_STOCK.equals(coverPlan)
					&& (Binding.STANDARD_HARD_COVER.equals(binding) || Binding.SMYTH_SEWN_HARD_COVER.equals(binding)) && numberOfPages >= 80);
			// Stored values are pushed into the panel even when the spine options are hidden.
			panel.setSpineText(properties.getSpineText());
			panel.setCoverFeature(properties.getCoverFeature());
			panel.setStockEndsheetDesign(properties.getStockEndsheetDesign());
			panel.setCustomEndsheetColor(properties.getCustomEndsheetColorFormat());
			panel.setCustomEndsheetPlacement(properties.getCustomEndsheetPlacement());
		}
	}
}

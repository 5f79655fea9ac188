/*
 * Drives the soft cover feature page of the submission wizard. It picks the back and next pages
 * from the book section and the cover plan. setupPanel copies the stored inside-cover color and
 * placement from the wizard's ExportProperties into the panel. commitPanel writes the panel's
 * choices back to those properties and commits them to the DataStore.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.CoverFeature;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CustomInsideCoverPlacement;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

public class SoftCoverFeaturesPanelDescriptor extends AbstractFormPanelDescriptor {
	public static final String IDENTIFIER = SoftCoverFeaturesPanelDescriptor.class.getName();
	private final BookSection section;
	private final DataStore store;
	
	public SoftCoverFeaturesPanelDescriptor(final FormPanel panelComponent,
			final BookSection section,
			final DataStore store) {
		super(IDENTIFIER, panelComponent);
		// checkNotNull throws NullPointerException here, at construction, rather than later during
		// navigation.
		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
	}

	/**
	 * A COVER section goes back to the proof page. Other sections go back to the stock cover page
	 * under OTHER_STOCK and to shipping for any other plan. Without an attached wizard they get
	 * null.
	 */
	public Object getBackPanelDescriptor() {
		Object backPanelDescriptor = null;
		
		if (BookSection.COVER.equals(section)) {
			backPanelDescriptor = ProofPanelDescriptor.IDENTIFIER;
		} else {
			Wizard wizard = this.getWizard();
			if (wizard != null) {
				ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
				CoverPlan plan = properties.getCoverPlan();
				
				if (CoverPlan.OTHER_STOCK.equals(plan)) {
					backPanelDescriptor = StockCoverPanelDescriptor.IDENTIFIER;
				} else {
					backPanelDescriptor = ShippingPanelDescriptor.IDENTIFIER;
				}
			}
		}
		
		return backPanelDescriptor;
	}

	/**
	 * INTERIOR goes on to personalization and COVER to special instructions; any other section
	 * gets null.
	 */
	public Object getNextPanelDescriptor() {
		Object nextPanelDescriptor = null;
		
		if (BookSection.INTERIOR.equals(section)) {
			nextPanelDescriptor = PersonalizationPanelDescriptor.IDENTIFIER;
		} else if (BookSection.COVER.equals(section)) {
			nextPanelDescriptor = SpecialInstructionsPanelDescriptor.IDENTIFIER;
		}
		
		return nextPanelDescriptor;
	}

	protected boolean enableBackButtonWhenShown() {
		return true;
	}

	protected boolean enableCancelButtonWhenShown() {
		return true;
	}

	protected boolean enableNextButtonWhenShown() {
		return true;
	}

	protected void setupPanel(Wizard wizard) {
		if (wizard != null) {
			final ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			
			/* Get values from properties */
			OutputColorFormat format = properties.getCustomInsideCoverColorFormat();
			CustomInsideCoverPlacement placement = properties.getCustomInsideCoverPlacement();
			
			/* Update panel with properties */
			final SoftCoverFeaturesPanel panel = (SoftCoverFeaturesPanel) this.getPanelComponent();
			// Print is set TRUE only when both values were stored. Otherwise null is passed, which
			// clicks nothing. For example, format COLOR with a null placement still clicks the
			// color button but leaves the print choice as it was.
			panel.setPrintOnInsideCover((format != null && placement != null) ? true : null);
			panel.setCustomInsideCoverColorFormat(format);
			panel.setCustomInsideCoverPlacement(placement);
		}
	}

	protected void commitPanel(Wizard wizard) {
		if (wizard != null) {
			final SoftCoverFeaturesPanel panel = (SoftCoverFeaturesPanel) this.getPanelComponent();
			
			/* Update properties with values from panel */
			ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			
			// Color and placement count only when printing on the inside cover is chosen.
			boolean print = Boolean.TRUE.equals(panel.getPrintOnInsideCover());
			CustomInsideCoverPlacement placement = print ? panel.getCustomInsideCoverPlacement() : null;
			OutputColorFormat format = print ? panel.getCustomInsideCoverColorFormat() : null;
			
			// The cover feature is set only when both choices are made, and cleared otherwise.
			if (placement != null && format != null) {
				properties.setCoverFeature(CoverFeature.CUSTOM_INSIDE_COVER);
			} else {
				properties.setCoverFeature(null);
			}
			
			properties.setCustomInsideCoverColorFormat(format);
			properties.setCustomInsideCoverPlacement(placement);
			
			/* Save properties */
			store.update(properties);
			store.commit();
		}
	}
}

/*
 * Wizard step for reviewing the layouts about to be exported. On entry it hands the panel three
 * wizard properties: the export properties, the list of containers to export and a list of per-box
 * warning maps. Back always leads to the book set-up options step. Next depends on the brand fixed
 * at construction. Leaving the step commits nothing.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.util.ArrayList;
import java.util.Map;

public class ApproveLayoutsPanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = ApproveLayoutsPanelDescriptor.class.getName();
	
	private final Brand brand;
	
	public ApproveLayoutsPanelDescriptor(ApproveLayoutsPanel approveLayoutsPanel, Brand brand) {
		super(IDENTIFIER, approveLayoutsPanel);
		// A null brand fails here, so getNextPanelDescriptor never compares against null.
		this.brand = Preconditions.checkNotNull(brand);
	}

	@Override
	public Object getBackPanelDescriptor() {
		
		return ApproveBookSetupOptionsPanelDescriptor.IDENTIFIER;
		
	}

	@Override
	public Object getNextPanelDescriptor() {
		// Only the DORVEVO brand goes to contacts. Every other brand goes to payment method.
		return Brand.DORVEVO.equals(brand) ? ContactsPanelDescriptor.IDENTIFIER : PaymentMethodPanelDescriptor.IDENTIFIER;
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
	protected void setupPanel(Wizard wizard) {
		if (wizard != null) {
			
			ExportProperties properties = (ExportProperties)wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			// These are unchecked casts, so the properties must hold ArrayList instances, not just
			// any List, or a ClassCastException is thrown.
			ArrayList<BoxContainer> containers = (ArrayList<BoxContainer>)wizard.getWizardProperty(SubmissionConstants.CONTAINERS_TO_EXPORT);
			ArrayList<Map<Box,ExportWarnings>> warnings = (ArrayList<Map<Box,ExportWarnings>>)wizard.getWizardProperty(SubmissionConstants.CONTAINERS_EXPORT_WARNINGS);
			
			ApproveLayoutsPanel panel = (ApproveLayoutsPanel) getPanelComponent();
			
			panel.setContainers(properties, containers, warnings);
		}
		
	}

	/**
	 * This step only displays data, so no wizard property is written when the user moves on.
	 */
	@Override
	protected void commitPanel(Wizard wizard) {
		
	}

}

/*
 * Connects the payment-method panel to the wizard between the approve-layouts and contacts steps.
 * setupPanel restores the method and purchase-order number from the shared ExportProperties.
 * commitPanel writes both back and saves through the DataStore with update, then commit.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class PaymentMethodPanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = PaymentMethodPanelDescriptor.class.getName();

	private DataStore store;
	
	public PaymentMethodPanelDescriptor(final PaymentMethodPanel panel, final DataStore store) {
		super(IDENTIFIER, panel);
		this.store = Preconditions.checkNotNull(store);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return ApproveLayoutsPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return ContactsPanelDescriptor.IDENTIFIER;
	}

	@Override
	protected void commitPanel(final Wizard wizard) {
		if (wizard != null) {
			final PaymentMethodPanel panel = (PaymentMethodPanel) getPanelComponent();
			final ExportProperties export = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);

			export.setPaymentMethod(panel.getPaymentMethod());
			// The purchase-order number is stored whatever method is chosen, so a number typed
			// before switching away from purchase order is kept.
			export.setPurchaseOrderNumber(panel.getPurchaseOrderNumber());
			
			store.update(export);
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
			final ExportProperties export = (ExportProperties) wizard
					.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);

			final PaymentMethodPanel panel = (PaymentMethodPanel) getPanelComponent();
			// The method is set before the number, and both setters queue their work through
			// SwingHelper.runOnEdtLater.
			panel.setPaymentMethod(export.getPaymentMethod());
			panel.setPurchaseOrderNumber(export.getPurchaseOrderNumber());
		}
	}
}

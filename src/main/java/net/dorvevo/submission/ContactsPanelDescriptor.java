/*
 * Wizard step that shows the primary and secondary contacts held in the shared export properties
 * and writes the edited contacts back. setupPanel copies both contacts from the EXPORT_PROPERTIES
 * wizard property into the panel. commitPanel reads them back from the panel, sets them on that
 * same properties object and saves it through the data store with an update followed by a commit.
 * The back target depends on the brand given at construction, while the next target is always the
 * school panel.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class ContactsPanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = ContactsPanelDescriptor.class.getName();
	private final Brand brand;
	private final DataStore store;

	public ContactsPanelDescriptor( ContactsPanel contactsPanel,
			Brand brand,
			DataStore store )
	{
		super( IDENTIFIER, contactsPanel );
		this.brand = Preconditions.checkNotNull( brand );
		this.store = Preconditions.checkNotNull( store );
	}

	@Override
	public Object getBackPanelDescriptor() {
		// Books of the DORVEVO brand go back to the layout approval panel. Every other brand goes
		// back to the payment method panel.
		return Brand.DORVEVO.equals( brand ) ? ApproveLayoutsPanelDescriptor.IDENTIFIER : PaymentMethodPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return SchoolPanelDescriptor.IDENTIFIER;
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
		// Next is enabled as soon as the panel shows, and nothing here checks the contacts before
		// commitPanel runs, so empty contacts can be committed.
		return true;
	}

	@Override
	protected void setupPanel( Wizard wizard ) {
		// With no wizard there are no export properties to read, so the panel keeps whatever it
		// showed before.
		if( wizard != null ) {
			// The wizard must already hold an ExportProperties under EXPORT_PROPERTIES, because
			// neither this cast nor the getters below handle a missing value.
			final ExportProperties properties = ( ExportProperties ) wizard.getWizardProperty( SubmissionConstants.EXPORT_PROPERTIES );
			final Contact firstContact = properties.getPrimaryContact();
			final Contact secondContact = properties.getSecondaryContact();
			final ContactsPanel panel = ( ContactsPanel ) getPanelComponent();

			panel.setFirstContact( firstContact );
			panel.setSecondContact( secondContact );
		}
	}

	@Override
	protected void commitPanel( Wizard wizard ) {
		if( wizard != null ) {
			final ContactsPanel panel = ( ContactsPanel ) getPanelComponent();

			final Contact firstContact = panel.getFirstContact();
			final Contact secondContact = panel.getSecondContact();
			final ExportProperties properties = ( ExportProperties ) wizard.getWizardProperty( SubmissionConstants.EXPORT_PROPERTIES );
			properties.setPrimaryContact( firstContact );
			properties.setSecondaryContact( secondContact );

			// Both calls run on every commit of this panel, even when the contacts did not change.
			store.update( properties );
			store.commit();
		}
	}

}

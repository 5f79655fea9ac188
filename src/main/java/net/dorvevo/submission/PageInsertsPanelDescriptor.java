/*
 * Handles the page-inserts step, reached from personalization and leading to special instructions.
 * setupPanel passes the binding, plus any stored autograph and current-events inserts, from the
 * shared ExportProperties into the PageInsertsPanel. commitPanel copies the panel's four insert
 * values back and saves them through the DataStore with update, then commit.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.CurrentEventsInsert;
import com.cyrolin.dorvevo.enumerations.InsertPlacement;
import com.cyrolin.dorvevo.enumerations.StockAutographInsert;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards2.Wizard;

public class PageInsertsPanelDescriptor extends AbstractFormPanelDescriptor {

	public static final String IDENTIFIER = PageInsertsPanelDescriptor.class.getName();
	
	private final DataStore store;
		
	public PageInsertsPanelDescriptor(final PageInsertsPanel panel, final DataStore store) {
		super(IDENTIFIER, panel);
		this.store = Preconditions.checkNotNull(store);
	}
	
	@Override
	public Object getBackPanelDescriptor() {
		return PersonalizationPanelDescriptor.IDENTIFIER;
	}
	
	@Override
	public Object getNextPanelDescriptor() {
		return SpecialInstructionsPanelDescriptor.IDENTIFIER;
	}
	
	@Override
	protected void commitPanel(final Wizard wizard) {
		if(wizard != null) {
			final PageInsertsPanel panel = (PageInsertsPanel) getPanelComponent();
			final ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			
			// All four values are written as the panel reports them, so an insert and its
			// placement are stored independently here, even though setupPanel restores them only
			// as a pair.
			properties.setStockAutographInsert(panel.getStockAutographInsert());
			properties.setStockAutographInsertPlacement(panel.getAutographInsertPlacement());
			properties.setCurrentEventsInsert(panel.getCurrentEventsInsert());
			properties.setCurrentEventsInsertPlacement(panel.getCurrentEventsInsertPlacement());
			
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
		if(wizard != null) {
			final ExportProperties properties = (ExportProperties) wizard.getWizardProperty(SubmissionConstants.EXPORT_PROPERTIES);
			final PageInsertsPanel panel = (PageInsertsPanel) getPanelComponent();
			
			// The binding goes to the panel on every setup, whether or not any insert is stored.
			panel.setBinding(properties.getBinding());

			final StockAutographInsert ai = properties.getStockAutographInsert();
			final InsertPlacement ap = properties.getStockAutographInsertPlacement();
			// An insert is restored only together with its placement. If either is null, for
			// example an insert stored without a placement, the panel keeps its current selection
			// for that insert.
			if(ai != null && ap != null) {
				panel.setStockAutographInsert(ai);
				panel.setAutographInsertPlacement(ap);
			}
			
			final CurrentEventsInsert ci = properties.getCurrentEventsInsert();
			final InsertPlacement cp = properties.getCurrentEventsInsertPlacement();
			if(ci != null && cp != null) {
				panel.setCurrentEventsInsert(ci);
				panel.setCurrentEventsInsertPlacement(cp);
			}
		}
	}
}

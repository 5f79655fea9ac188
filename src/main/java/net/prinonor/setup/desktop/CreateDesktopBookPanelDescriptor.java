/*
 * Runs the wizard step that creates a new desktop book as an SQLite data store in a temporary
 * file, reporting progress while it works. initTask reads the yearbook properties and cover
 * template from wizard properties and builds a CreateNewDesktopBook task. That task validates the
 * properties, stores them, and then adds one page per expected page, an optional custom cover, a
 * Default tag, one category per picture role and a Template category, each with a fresh handle in
 * the new store. On success the store becomes a wizard property and the wizard moves to FINISH. On
 * failure the cause and a message go to the failure page.
 */
package net.prinonor.setup.desktop;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.util.FileUtil;
import com.cyrolin.dorvevo.wizards2.AbstractErrorPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.AbstractProgressPanelDescriptor;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.wizards2.WizardPanelDescriptor;

import java.util.UUID;

import net.dorvevo.setup.SetupConstants;
import net.dorvevo.setup.desktop.CreateDesktopBookPanel;

public class CreateDesktopBookPanelDescriptor
	extends AbstractProgressPanelDescriptor<SQLiteDataStore, Void> {
	
	public static final String IDENTIFIER = CreateDesktopBookPanelDescriptor.class.getName();
	
	
	
	public CreateDesktopBookPanelDescriptor(
			CreateDesktopBookPanel panel) {
		
		super(IDENTIFIER, panel);
		
	}
		
	
	
	@Override
	protected SwingTask<SQLiteDataStore, Void> initTask() {

		// Stays null when no wizard is attached, so no task is built.
		CreateNewDesktopBook task = null;
		
		Wizard wizard = getWizard();
		if (null != wizard) {
			
			YearbookProperties properties =
					(YearbookProperties)wizard.
						getWizardProperty(SetupConstants.YEARBOOK_PROPERTIES_PROPERTY);
			
			CoverTemplate template =
					(CoverTemplate)wizard.
						getWizardProperty(SetupConstants.COVER_TEMPLATE_PROPERTY);
			
			task = new CreateNewDesktopBook(
					properties, template);
			
		}
		
		return task;
		
	}
	
	
	
/**
 * Fills the new store in a fixed order and reports progress after each unit of work, so the
 * percentage rises from creation of the store to the final Template category.
 */
private static final class CreateNewDesktopBook
	extends SwingTask<SQLiteDataStore, Void> {
	
	private final YearbookProperties properties;
	
	private final CoverTemplate template;
	
	public CreateNewDesktopBook(
			YearbookProperties properties,
			CoverTemplate template) {
		
		// Properties are required here. The template may be null unless the cover plan is
		// DORVEVO_CUSTOM, which doInBackground checks.
		this.properties = Preconditions.checkNotNull(properties);
		
		this.template = template;
		
	}

	@Override
	protected SQLiteDataStore doInBackground() throws Exception {
		
		int expectedPageCount = properties.getExpectedPageCount();
		// A count of zero or below fails with IllegalStateException before any file is created.
		Preconditions.checkState(expectedPageCount > 0);
		
		PageSize interiorSize = properties.getBodySize();
		Preconditions.checkState(null != interiorSize);
		
		CoverPlan coverPlan = properties.getCoverPlan();
		// Amounts to this rule: when the plan is DORVEVO_CUSTOM, a template must be present. A null
		// plan or any other plan passes.
		Preconditions.checkState(null == coverPlan
				|| (null != coverPlan
					&& (! CoverPlan.DORVEVO_CUSTOM.equals(coverPlan)
						|| CoverPlan.DORVEVO_CUSTOM.equals(coverPlan)
						&& null != template)));
		
		float step = 0;
		// Example: 20 pages with a custom cover and n picture roles give 1 + 20 + 1 + 1 + n + 1 =
		// 24 + n steps.
		float steps = (1) //yearbook properties
				+ expectedPageCount
				+ ((CoverPlan.DORVEVO_CUSTOM.equals(coverPlan)) ? 1 : 0)
				+ (1) //"Default" tag
				+ (PictureRole.values().length) //person categories
				+ (1); //cover template category
		
		SQLiteDataStore store = new SQLiteDataStore(
				FileUtil.getTemporaryFile(), UUID.randomUUID());
		
		setStep(++step, steps);
		
		ResourceHandle handle = new ResourceHandle(
				store.getHandle(),
				UUID.randomUUID());
		
		// The properties get a handle inside the new store before they are put, so their stored
		// record is addressed within that store.
		properties.setResourceHandle(handle);
		
		store.put(properties);
		
		setStep(++step, steps);
		
		// Pages are numbered from 1 up to the expected count, and every page uses the body size.
		for (int number = 1; number <= expectedPageCount; number ++) {
			
			Page page = new Page(
					new ResourceHandle(
							store.getHandle(),
							UUID.randomUUID()),
					number, interiorSize);
			
			store.put(page);
			
			setStep(++step, steps);
			
		}
		
		if (CoverPlan.DORVEVO_CUSTOM.equals(coverPlan)) {
			
			Cover cover = new Cover(new ResourceHandle(
							store.getHandle(),
							UUID.randomUUID()),
					interiorSize,
					template);
			
			store.put(cover);
			
			setStep(++step, steps);
			
		}
		
		Tag tag = new Tag(new ResourceHandle(
				store.getHandle(),
				UUID.randomUUID()),
				"Default");
		
		store.put(tag);
		
		setStep(++step, steps);
		
		for (PictureRole role : PictureRole.values()) {
			
			Category category = new Category(
					new ResourceHandle(
							store.getHandle(),
							UUID.randomUUID()),
					role.name());
			
			store.put(category);
			
			// Each role category is linked to the Default tag. The Template category gets the same
			// link below.
			store.putRelation(tag, category);
			
			setStep(++step, steps);
			
		}
		
		Category templateCategory = new Category(
				new ResourceHandle(
						store.getHandle(),
						UUID.randomUUID()),
				"Template");
		
		store.put(templateCategory);
		
		store.putRelation(tag, templateCategory);
		
		setStep(++step, steps);
		
		return store;
		
	}
	
	private void setStep(float step, float steps) {
		
		// Rounds to the nearest whole percent: step 12 of 24 gives 12/24*100 = 50. Calls after
		// creating the store and after storing the properties together run one more time than
		// steps counts, so the last ratio passes 1 and Math.min keeps the value at 100.
		setProgress(
				Math.min(
						100, Math.round(((step / steps) * 100f))));
		
	}
	
}
	
	
	
	@Override
	protected void taskStarted(
			SwingTask<SQLiteDataStore, Void> task) {
		
		//NO-OP
		
	}


	@Override
	protected void taskFinished(Wizard wizard,
			SwingTask<SQLiteDataStore, Void> task, SQLiteDataStore value) {
		
		// Without a wizard the store is not recorded and the page does not advance.
		if (null != wizard) {
			
			wizard.setWizardProperty(
					SetupConstants.DATA_STORE_PROPERTY,
					value);
			
			// The store reaches later wizard code through DATA_STORE_PROPERTY, set before
			// finishing.
			advanceToNextPanel(WizardPanelDescriptor.FINISH);
			
		}
		
	}

	@Override
	protected void taskFailed(Wizard wizard,
			SwingTask<SQLiteDataStore, Void> task, Throwable cause) {
		
		if (null != wizard) {
			
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE, cause);
			
			wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
					"An error occured while creating the new book.");
			
			// The throwable and its message are set as wizard properties before moving, for the
			// error page descriptor to read.
			advanceToNextPanel(WizardFailurePanelDescriptor.IDENTIFIER);
			
		}

	}
	
}

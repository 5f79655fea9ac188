package net.dorvevo.setup.desktop;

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

/**
 * Runs the book-creation task behind a progress page. On success it stores the new SQLiteDataStore
 * as a wizard property and finishes. On failure it records the cause and shows the failure page.
 */
public class CreateDesktopBookPanelDescriptor extends
        AbstractProgressPanelDescriptor<SQLiteDataStore, Void> {
    /**
     * The identifier of this panel descriptor.
     */
    public static final String IDENTIFIER = CreateDesktopBookPanelDescriptor.class
            .getName();

    public CreateDesktopBookPanelDescriptor(CreateDesktopBookPanel panel) {
        super(CreateDesktopBookPanelDescriptor.IDENTIFIER, panel);
    }

    @Override
    protected SwingTask<SQLiteDataStore, Void> initTask() {
        CreateNewDesktopBook task = null;

        // With no wizard attached, no task is built and null is returned.
        Wizard wizard = getWizard();
        if (wizard != null) {
            YearbookProperties properties = (YearbookProperties) wizard
                    .getWizardProperty(StartDesktopBookWizard.YEARBOOK_PROPERTIES_PROPERTY);
            CoverTemplate template = (CoverTemplate) wizard
                    .getWizardProperty(StartDesktopBookWizard.COVER_TEMPLATE_PROPERTY);
            // The constructor rejects null properties. The template may be null unless the plan is
            // DORVEVO_CUSTOM, which is checked when the task runs.
            task = new CreateNewDesktopBook(properties, template);
        }

        return task;
    }

    @Override
    protected void taskStarted(SwingTask<SQLiteDataStore, Void> task) {
    }

    @Override
    protected void taskFinished(Wizard wizard,
                                SwingTask<SQLiteDataStore, Void> task, SQLiteDataStore value) {
        if (wizard != null) {
            // The store is set before advancing, so later steps can find it.
            wizard.setWizardProperty(StartDesktopBookWizard.DATA_STORE_PROPERTY,
                    value);
            advanceToNextPanel(WizardPanelDescriptor.FINISH);
        }
    }

    @Override
    protected void taskFailed(Wizard wizard,
                              SwingTask<SQLiteDataStore, Void> task, Throwable cause) {
        if (wizard != null) {
            // The cause and message are set before advancing, so the failure page has them to
            // show.
            wizard.setWizardProperty(AbstractErrorPanelDescriptor.THROWABLE,
                    cause);
            wizard.setWizardProperty(
                    AbstractErrorPanelDescriptor.THROWABLE_MESSAGE,
                    "An error occured while creating the new book.");
            advanceToNextPanel(WizardFailurePanelDescriptor.IDENTIFIER);
        }
    }

    /**
     * Builds a fresh book in a temporary SQLite store and reports progress after each resource is
     * written.
     */
    private static final class CreateNewDesktopBook extends
            SwingTask<SQLiteDataStore, Void> {
        private final YearbookProperties properties;

        private final CoverTemplate template;

        public CreateNewDesktopBook(YearbookProperties properties,
                                    CoverTemplate template) {
            this.properties = Preconditions.checkNotNull(properties);
            this.template = template;
        }

        @Override
        protected SQLiteDataStore doInBackground() throws Exception {
            final int expectedPageCount = this.properties
                    .getExpectedPageCount();
            // A book needs at least one page and a body size. A failed check throws
            // IllegalStateException before any store is created.
            Preconditions.checkState(expectedPageCount > 0);

            PageSize interiorSize = this.properties.getBodySize();
            Preconditions.checkState(interiorSize != null);

            CoverPlan coverPlan = this.properties.getCoverPlan();
            // Only DORVEVO_CUSTOM requires a template. A null plan, or any other plan, passes
            // without one.
            Preconditions
                    .checkState(coverPlan == null
                            || (coverPlan != null && (!CoverPlan.DORVEVO_CUSTOM
                            .equals(coverPlan) || (CoverPlan.DORVEVO_CUSTOM
                            .equals(coverPlan) && this.template != null))));

            float step = 0;
            // One step per write: store, properties, each page, the cover if any, the tag, one
            // category per PictureRole and the template category. Example: 20 pages, DORVEVO_CUSTOM
            // and 3 roles give 1+20+1+1+3+1 = 27.
            final float steps = (1 + expectedPageCount
                    + (CoverPlan.DORVEVO_CUSTOM.equals(coverPlan) ? 1 : 0) + 1 + PictureRole
                    .values().length + 1);

            // Create the data store for book resources on the file system
            SQLiteDataStore store = new SQLiteDataStore(
                    FileUtil.getTemporaryFile(), UUID.randomUUID());
            this.setStep(++step, steps);

            // Give the book properties a handle in the new store
            this.properties.setResourceHandle(new ResourceHandle(store
                    .getHandle(), UUID.randomUUID()));
            store.put(this.properties);
            this.setStep(++step, steps);

            // Create the interior pages of the book without pictures
            for (int number = 1; number <= expectedPageCount; ++number) {
                Page page = new Page(new ResourceHandle(store.getHandle(),
                        UUID.randomUUID()), number, interiorSize);
                store.put(page);
                this.setStep(++step, steps);
            }

            // Create a cover when one will be created in DorveVo
            if (CoverPlan.DORVEVO_CUSTOM.equals(coverPlan)) {
                // Uses the interior size. The template is non-null here because of the earlier
                // check.
                Cover cover = new Cover(new ResourceHandle(store.getHandle(),
                        UUID.randomUUID()), interiorSize, this.template);
                store.put(cover);
                this.setStep(++step, steps);
            }

            Tag tag = new Tag(new ResourceHandle(store.getHandle(),
                    UUID.randomUUID()), "Default");
            store.put(tag);
            this.setStep(++step, steps);

            // Create a category for each picture role under the default tag
            for (PictureRole role : PictureRole.values()) {
                Category category = new Category(new ResourceHandle(store
                        .getHandle(), UUID.randomUUID()), role.name());
                store.put(category);
                // Links each category to the default tag, so the tag has to be stored first.
                store.putRelation(tag, category);
                this.setStep(++step, steps);
            }

            // Create a category for template pictures under the default tag
            Category category = new Category(new ResourceHandle(
                    store.getHandle(), UUID.randomUUID()), "Template");
            store.put(category);
            store.putRelation(tag, category);
            this.setStep(++step, steps);

            return store;
        }

        /**
         * Set the amount of progress made.
         *
         * @param step  The current step.
         * @param steps The number of steps.
         */
        private void setStep(float step, float steps) {
            // Converts to a whole percent, capped at 100. Example: step 1 of 27 gives round(3.70)
            // = 4, and step 27 of 27 gives 100.
            this.setProgress(Math.min(100, Math.round((step / steps) * 100)));
        }
    }
}

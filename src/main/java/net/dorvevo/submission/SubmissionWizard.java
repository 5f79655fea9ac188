/*
 * Assembles the book submission wizard. It registers one descriptor per step, each paired with a
 * new panel and given only the shared services it needs: resources, data store, attachments,
 * brand, section and network destination. Steps name each other through their IDENTIFIER
 * constants, and the flow starts at export information collection. The HTTP messenger is kept so
 * that it can be shut down once the modal dialog ends, whether it returns or throws. main is a
 * standalone launcher: it sets a platform look and feel, asks for a book file, builds the services
 * around a SQLite store and shows the wizard.
 */
package net.dorvevo.submission;

import ch.randelshofer.quaqua.QuaquaManager;

import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.Wizard;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.UIManager;

import org.apache.http.impl.client.DefaultHttpClient;

public class SubmissionWizard extends
		Wizard {
	/**
	 * Kept only so that showModalDialog can shut it down.
	 */
	private final HttpMessenger messenger;

	public SubmissionWizard(Frame owner, ApplicationSettings applicationSettings,
		AttachmentManager attachmentManager, DataStoreManager dataStoreManager, DorveVoResources resources,
		DialogServices dialogs, HttpMessenger remoteStore, DataStore store, URL networkDestination,
		Brand brand, BookSection section) {
		// Zero insets give the step panels the dialog's whole content area.
		super(owner, new Insets(0, 0, 0, 0));
		this.messenger = remoteStore;
		// Preparation steps: collecting export data, reporting problems, production id and
		// unflowed people.
		registerWizardPanel(new CollectExportInformationPanelDescriptor(new CollectExportInformationPanel(), applicationSettings, attachmentManager, section, store));
		registerWizardPanel(new ExportProblemPanelDescriptor(new ExportProblemPanel()));
		registerWizardPanel(new ProductionIdPanelDescriptor(new ProductionIdPanel(resources), store));
		registerWizardPanel(new ApproveUnflowedPeoplePanelDescriptor(new ApproveUnflowedPeoplePanel(resources)));

		// Review and order-option steps, ending with the approval page that
		// SubmissionMethodPanelDescriptor returns to on Back.
		registerWizardPanel(new ApproveBookSetupOptionsPanelDescriptor(new ApproveSetupOptionsPanel(resources, brand, section), section));
		registerWizardPanel(new ApproveLayoutsPanelDescriptor(new ApproveLayoutsPanel(store, resources, section, SubmissionConstants.PREVIEW_IMAGE_DPI), brand));
		registerWizardPanel(new PaymentMethodPanelDescriptor(new PaymentMethodPanel(resources), store));
		registerWizardPanel(new ContactsPanelDescriptor(new ContactsPanel(resources), brand, store));
		registerWizardPanel(new SchoolPanelDescriptor(new SchoolPanel(resources, brand), section, store));
		registerWizardPanel(new BookQuantityPanelDescriptor(new BookQuantityPanel(resources), store));
		registerWizardPanel(new ProofPanelDescriptor(new ProofPanel(resources, brand, section), section, brand, store));
		registerWizardPanel(new ShippingPanelDescriptor(new ShippingPanel(resources, brand), brand, store));
		registerWizardPanel(new StockCoverPanelDescriptor(new StockCoverPanel(resources), store));
		registerWizardPanel(new HardCoverFeaturesPanelDescriptor(new HardCoverFeaturesPanel(resources), section, store));
		registerWizardPanel(new SoftCoverFeaturesPanelDescriptor(new SoftCoverFeaturesPanel(resources), section, store));
		registerWizardPanel(new PersonalizationPanelDescriptor(new PersonalizationPanel(resources, attachmentManager, brand), brand, store));
		registerWizardPanel(new PageInsertsPanelDescriptor(new PageInsertsPanel(resources, brand), store));
		registerWizardPanel(new SpecialInstructionsPanelDescriptor(new SpecialInstructionsPanel(resources), section, store));
		registerWizardPanel(new ApproveBookSubmissionPanelDescriptor(new ApproveBookSubmissionPanel(resources, section, brand), store));

		// Submission steps: online or offline routing, export file creation, upload with retry and
		// cancel, and the conclusion and error pages.
		registerWizardPanel(new UploadOnlineBookPanelDescriptor(new UploadOnlineBookPanel(), store, remoteStore, networkDestination));
		// Routes to MediaHandlingPanelDescriptor or CreateExportFilePanelDescriptor, depending on
		// the stored method and the section.
		registerWizardPanel(new SubmissionMethodPanelDescriptor(new SubmissionMethodPanel(resources), section, store));
		registerWizardPanel(new MediaHandlingPanelDescriptor(new MediaHandlingPanel(resources), store));
		registerWizardPanel(new CreateExportFilePanelDescriptor(new CreateExportFilePanel(), store));
		// No DataStore is passed here; this descriptor takes the exported store from a wizard
		// property when it is displayed.
		registerWizardPanel(new SubmittedByMailConclusionPanelDescriptor(new SubmittedByMailConclusionPanel(), attachmentManager, section, dataStoreManager, dialogs, resources));
		registerWizardPanel(new UploadDesktopBookPanelDescriptor(new UploadDesktopBookPanel(), remoteStore, networkDestination));
		registerWizardPanel(new WaitForUploadRetryPanelDescriptor(new WaitForUploadRetryPanel()));
		registerWizardPanel(new CancelUploadPanelDescriptor(new CancelUploadPanel()));
		registerWizardPanel(new SubmittedOnlineConclusionPanelDescriptor(new SubmittedOnlineConclusionPanel(), attachmentManager, section, store, dataStoreManager, dialogs, resources));
		registerWizardPanel(new CancelledSubmissionConclusionPanelDescriptor(new CancelledSubmissionConclusionPanel(resources), attachmentManager, section, dataStoreManager, dialogs, resources));
		registerWizardPanel(new ExportErrorPanelDescriptor(new ExportErrorPanel()));

		// The wizard opens on the export information step.
		setCurrentPanel(CollectExportInformationPanelDescriptor.IDENTIFIER);

		JDialog dialog = getDialog();
		dialog.setTitle("Submit Your Book");
		// The preferred size is set before pack, so pack sizes the dialog to 800 by 600.
		dialog.setPreferredSize(new Dimension(800, 600));
		dialog.pack();
	}

	@Override
	public int showModalDialog() {
		// If the base call throws, the exception is printed, not rethrown, and 1 is returned.
		int returnCode = 1;
		try {
			returnCode = super.showModalDialog();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The messenger is shut down in finally, so this happens after a normal close and
			// after an exception alike.
			if (messenger != null) {
				messenger.shutdown();
			}
		}
		return returnCode;
	}

	/**
	 * args[0] must be the exact name of a BookSection constant. If it is missing or does not
	 * match, the failure is rethrown from the event thread, and the store opened before it is
	 * still closed.
	 */
	public static void main(String[] args) {
		try {
			if (ApplicationModel.IS_OSX) {
				// Quaqua is told to skip its RootPane UI before being installed as the look and
				// feel.
				QuaquaManager.setExcludedUIs(Sets.newHashSet("RootPane"));
				UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
			} else if (ApplicationModel.IS_WINDOWS) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				// On Windows, text areas are given the label font.
				UIManager.put("TextArea.font", UIManager.get("Label.font"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SwingHelper.runOnEdtLater(
			new Runnable() {
				@Override
				public void run() {
					SQLiteDataStore store = null;
					try {
						DialogServices ds = new DialogServices(null, new DorveVoResources());
						File file = ds.displayFileOpenDialog(null, DialogServices.EZB_EZX_FILE_FILTER);
						// The chosen file is opened as the working store, under a freshly
						// generated random UUID.
						store = new SQLiteDataStore(file, UUID.randomUUID());
						JarDataStoreSource source = new JarDataStoreSource();

						DataStoreManager dataStoreManager = new DataStoreManager();
						dataStoreManager.addSource(source);
						dataStoreManager.putDataStore(store);
						AttachmentManager am = new AttachmentManager(dataStoreManager);
						ApplicationSettings settings = new ApplicationSettings(new ApplicationProperties());
						// The messenger uses a DefaultHttpClient with JSON message conversion. It
						// is passed to the wizard, which shuts it down after the dialog.
						HttpMessenger messenger = new HttpMessenger(new DefaultHttpClient(), new JSONMessageConverterService(new JSONConverterService()));
						URL destination = settings.getPublicOnlineServerAddress();
						// No owner frame is given. The brand comes from ApplicationProperties and
						// the destination comes from the application settings.
						SubmissionWizard wizard = new SubmissionWizard(null, settings, am, dataStoreManager, new DorveVoResources(), new DialogServices(null, new DorveVoResources()), messenger, store, destination, ApplicationProperties.BRAND, BookSection.valueOf(args[0]));
						wizard.showModalDialog();
					} catch (Exception e) {
						// Throwables.propagate rethrows unchecked exceptions as they are and wraps
						// checked ones in a RuntimeException.
						throw Throwables.propagate(e);
					} finally {
						// store is still null if the file dialog or the store constructor failed,
						// so only an opened store is closed.
						if (store != null) {
							store.close();
						}
					}
				}
			});
	}
}

/*
 * Builds the modal wizard that starts an online book, and provides a standalone launcher for it.
 * The constructor creates one HttpMessenger from the supplied factory, registers every step
 * descriptor with its panel, makes the activation step the first page and sizes the dialog. The
 * string constants are property keys for values shared through the wizard, and main reads
 * DATA_STORE afterwards to close the store. showModalDialog turns any exception from the base
 * dialog into a cancel result. main sets the look and feel on the calling thread, then builds all
 * dependencies and shows the wizard on the event thread.
 */
package net.dorvevo.setup.online;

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
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.cyrolin.dorvevo.storage.remote.SimpleMessageRetryHandler;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.ErrorPanel;
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

import net.dorvevo.setup.CustomCoverPlanPanel;

public class StartOnlineBookWizard extends Wizard {
   // Wizard property keys
   public static final String DATA_STORE_HANDLE = StartOnlineBookWizard.class.getName() + ".dataStoreHandle";
   /**
    * After the dialog returns, main casts the value under this key to HttpDataStore and closes it.
    */
   public static final String DATA_STORE = StartOnlineBookWizard.class.getName() + ".dataStore";

   public static final String ADVISER_EXISTS = StartOnlineBookWizard.class.getName() + ".adviserExists";
   public static final String ADVISER_USERNAME = StartOnlineBookWizard.class.getName() + "adviserUsername";
   public static final String ADVISER_PASSWORD = StartOnlineBookWizard.class.getName() + "adviserPassword";
   public static final String ADVISER_FIRST_NAME = StartOnlineBookWizard.class.getName() + "adviserFirstName";
   public static final String ADVISER_LAST_NAME = StartOnlineBookWizard.class.getName() + "adviserLastName";
   public static final String ADVISER_EMAIL_ADDRESS = StartOnlineBookWizard.class.getName() + "adviserEmailAddress";
   public static final String CREATED_USERS = StartOnlineBookWizard.class.getName() + "createdUsers";

   public static final String PERMISSIONS = StartOnlineBookWizard.class.getName() + ".permissions";

   public StartOnlineBookWizard(Frame owner, ApplicationSettings settings, AttachmentManager attachmentManager,
                                Brand brand, DorveVoResources resources, HttpMessengerSupplier messengerSupplier,
                                URL serverURL) {
      super(owner, new Insets(0, 0, 0, 0));

      // Five descriptors share this one messenger, while CreateAdviserPanelDescriptor receives the
      // supplier itself instead.
      HttpMessenger messenger = messengerSupplier.newMessenger();
      registerWizardPanel(new EnterActivationInformationPanelDescriptor(new EnterActivationInformationPanel(resources),
                                                                        messenger, serverURL));
      registerWizardPanel(new AdviserCreationPanelDescriptor(new AdviserCreationPanel(resources), messenger, serverURL));
      registerWizardPanel(new CreateAdviserPanelDescriptor(new CreateAdviserPanel(), settings, brand,
                                                           messengerSupplier, serverURL));
      registerWizardPanel(new CustomCoverPlanPanelDescriptor(new CustomCoverPlanPanel(resources)));
      registerWizardPanel(new EnterPortraitTextOptionsPanelDescriptor(new EnterPortraitTextOptionsPanel(resources),
                                                                      attachmentManager));
      registerWizardPanel(new EnterUserAccountInformationPanelDescriptor(new EnterUserAccountInformationPanel(resources),
                                                                         messenger, serverURL));
      registerWizardPanel(new AccountPermissionsPanelDescriptor(new AccountPermissionsPanel(resources), messenger,
                                                                serverURL));
      registerWizardPanel(new CreatePermissionsPanelDescriptor(new CreatePermissionsPanel(), messenger, serverURL));
      // The error step registers under ErrorPanelDescriptor.IDENTIFIER, and its Back button
      // returns to the identifier stored under ErrorPanelDescriptor.RECOVERY_PANEL_DESCRIPTOR.
      registerWizardPanel(new ErrorPanelDescriptor(new ErrorPanel("There Has Been A Problem While Starting Your Book")));

      // This is called after all registrations, so the identifier names a descriptor the wizard
      // already knows.
      setCurrentPanel(EnterActivationInformationPanelDescriptor.IDENTIFIER);

      JDialog dialog = getDialog();
      dialog.setTitle("Start Your Online Book");
      // pack sizes the dialog from its preferred size, so the 800 by 600 preference must be set
      // before pack runs.
      dialog.setPreferredSize(new Dimension(800, 600));
      dialog.pack();
   }

   /**
    * @see com.cyrolin.dorvevo.wizards2.Wizard#showModalDialog()
    */
   @Override
   public int showModalDialog() {
      // CANCEL_OPTION is the result when the base dialog throws, so callers see a cancel instead
      // of the exception, which is only printed.
      int returnCode = JFileChooser.CANCEL_OPTION;

      try {
         returnCode = super.showModalDialog();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return returnCode;
   }

   /**
    * Standalone launcher that targets the configured public online server, with the look and feel
    * chosen per platform.
    */
   public static void main(String[] args) {
      try {
         // macOS gets the Quaqua look and feel with its RootPane UI excluded. Windows gets the
         // system look and feel, with text areas using the label font so they match labels. Other
         // platforms keep the default, and any failure is printed without stopping startup.
         if (ApplicationModel.IS_OSX) {
            QuaquaManager.setExcludedUIs(Sets.newHashSet("RootPane"));
            UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
         } else if (ApplicationModel.IS_WINDOWS) {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("TextArea.font", UIManager.get("Label.font"));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The dependencies and the dialog are created on the Swing event thread, as Swing components
      // require.
      SwingHelper.runOnEdtLater(new Runnable() {
         @Override
         public void run() {
            StartOnlineBookWizard wizard = null;

            try {
               // Storage resolves through a JarDataStoreSource, and the attachment manager is
               // built on that store manager.
               DataStoreManager dsm = new DataStoreManager();
               dsm.addSource(new JarDataStoreSource());
               AttachmentManager at = new AttachmentManager(dsm);
               ApplicationSettings settings = new ApplicationSettings(new ApplicationProperties());
               // The supplier is built from proxy services tied to the settings, a simple retry
               // handler and JSON message conversion.
               HttpMessengerSupplier supplier = new HttpMessengerSupplier(new ProxyServices(settings),
                                                                          new SimpleMessageRetryHandler(),
                                                                          new JSONMessageConverterService(new JSONConverterService()));
               URL serverURL = settings.getPublicOnlineServerAddress();

               wizard = new StartOnlineBookWizard(null, settings, at, ApplicationProperties.BRAND, new DorveVoResources(),
                                                  supplier, serverURL);

               wizard.showModalDialog();
            } catch (Exception e) {
               // Throwables.propagate rethrows runtime exceptions unchanged and wraps checked ones
               // in a RuntimeException, so a failure leaves run() as an unchecked exception.
               Throwables.propagate(e);
            } finally {
               // Closes any HttpDataStore a step left under DATA_STORE once the dialog has
               // returned.
               HttpDataStore store = (HttpDataStore) wizard.getWizardProperty(DATA_STORE);
               if (store != null) store.close();
            }
         }
      });
   }
}

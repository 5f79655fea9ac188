/*
 * A Swing wizard dialog for starting a new book. Its constructor registers one descriptor per
 * step: role selection, option panels, activation request and failure, custom cover plan, book
 * creation and a failure panel, and then opens on role selection. Steps pass data to each other as
 * wizard properties under the string keys declared here. Each key is this class's name plus a
 * suffix, so it cannot clash with keys built the same way from other classes. main runs the wizard
 * on its own: it sets the look and feel, builds storage and an HTTP messenger on the event thread,
 * shows the dialog, and afterwards closes any book a step stored under DATA_STORE_PROPERTY.
 */
package net.dorvevo.setup.desktop;

import ch.randelshofer.quaqua.QuaquaManager;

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
import javax.swing.UIManager;

import net.dorvevo.setup.CustomCoverPlanPanel;

public class StartDesktopBookWizard extends Wizard
{
// START OF DATA FIELDS

	public static final String BOOK_ROLE_PROPERTY = StartDesktopBookWizard.class.getName() + ".bookRole";

	public static final String PAGE_QUANTITY_PROPERTY = StartDesktopBookWizard.class.getName() + ".pageQuantity";

	public static final String PAGE_SIZE_PROPERTY = StartDesktopBookWizard.class.getName() + ".pageSize";

	public static final String PAGE_SIZE_PASSWORD_PROPERTY = StartDesktopBookWizard.class.getName() + ".pageSizePassword";

	/**
	 * main reads this key once the dialog returns and closes the DataStore stored under it, so a
	 * step that opens a book should store it here.
	 */
	public static final String DATA_STORE_PROPERTY = StartDesktopBookWizard.class.getName() + ".dataStore";

	public static final String PRODUCTION_ID_PROPERTY = StartDesktopBookWizard.class.getName() + ".productionId";

	public static final String ACTIVATION_CODE_PROPERTY = StartDesktopBookWizard.class.getName() + ".activationCode";

	public static final String BODY_COLOR_PROPERTY = StartDesktopBookWizard.class.getName() + ".bodyColor";

	public static final String COVER_PLAN_PROPERTY = StartDesktopBookWizard.class.getName() + ".coverPlan";

	public static final String BINDING_PROPERTY = StartDesktopBookWizard.class.getName() + ".binding";

	/**
	 * This key and THROWABLE_MESSAGE hold the exception and the text shown for a failure that a
	 * step records.
	 */
	public static final String THROWABLE = StartDesktopBookWizard.class.getName() + ".throwable";

	public static final String THROWABLE_MESSAGE = StartDesktopBookWizard.class.getName() + ".throwableMessage";

	public static final String COVER_TEMPLATE_PROPERTY = StartDesktopBookWizard.class.getName() + ".coverTemplate";

	public static final String COVER_BOARD_PROPERTY = StartDesktopBookWizard.class.getName() + ".coverBoard";

	public static final String COVER_PAPER_PROPERTY = StartDesktopBookWizard.class.getName() + ".coverPaper";

	public static final String PORTRAIT_TYPEFACE_PROPERTY = StartDesktopBookWizard.class.getName() + ".portraitTypeface";

	public static final String PORTRAIT_TEXT_SIZE_PROPERTY = StartDesktopBookWizard.class.getName() + ".portraitTextSize";

	public static final String YEARBOOK_PROPERTIES_PROPERTY = StartDesktopBookWizard.class.getName() + ".yearbookProperties";

// START OF CONSTRUCTORS

	public StartDesktopBookWizard(Frame owner, DorveVoResources resources, AttachmentManager attachmentManager, HttpMessenger messenger,
			URL destination, Brand brand)
	{
		// Zero insets let the registered panels reach the dialog's edges.
		super(owner, new Insets(0, 0, 0, 0));

		// Each panel is wrapped in a descriptor and registered with the wizard; registration makes
		// the descriptor's identifier available for navigation.
		SelectBookRolePanel sbrp = new SelectBookRolePanel(resources);
		SelectBookRolePanelDescriptor sbrpd = new SelectBookRolePanelDescriptor(sbrp);
		registerWizardPanel(sbrpd);

		SatelliteOptionsPanel sop = new SatelliteOptionsPanel(resources, attachmentManager, brand);
		SatelliteOptionsPanelDescriptor sopd = new SatelliteOptionsPanelDescriptor(sop);
		registerWizardPanel(sopd);

		EnterActivationInformationPanel eaip = new EnterActivationInformationPanel(resources);
		EnterActivationInformationPanelDescriptor eaipd = new EnterActivationInformationPanelDescriptor(eaip);
		registerWizardPanel(eaipd);

		SendActivationRequestPanel sarp = new SendActivationRequestPanel();
		// Only this descriptor receives the messenger and destination URL, so of the steps
		// registered here it alone talks to the server.
		SendActivationRequestPanelDescriptor sarpd = new SendActivationRequestPanelDescriptor(sarp, brand, messenger, destination);
		registerWizardPanel(sarpd);

		ActivationFailurePanel afp = new ActivationFailurePanel();
		ActivationFailurePanelDescriptor afpd = new ActivationFailurePanelDescriptor(afp);
		registerWizardPanel(afpd);

		CustomCoverPlanPanel ccpp = new CustomCoverPlanPanel(resources);
		registerWizardPanel(new CustomCoverPlanPanelDescriptor(ccpp));

		PortraitOptionsPanel pop = new PortraitOptionsPanel(resources, attachmentManager);
		PortraitOptionsPanelDescriptor popd = new PortraitOptionsPanelDescriptor(pop);
		registerWizardPanel(popd);

		StandardOptionsPanel stop = new StandardOptionsPanel(resources, brand, attachmentManager);
		StandardOptionsPanelDescriptor stopd = new StandardOptionsPanelDescriptor(stop, brand);
		registerWizardPanel(stopd);

		SelectCoverOptionsPanel scop = new SelectCoverOptionsPanel(resources, brand);
		SelectCoverOptionsPanelDescriptor scopd = new SelectCoverOptionsPanelDescriptor(scop);
		registerWizardPanel(scopd);

		CreateDesktopBookPanel cdbp = new CreateDesktopBookPanel();
		CreateDesktopBookPanelDescriptor cdbpd = new CreateDesktopBookPanelDescriptor(cdbp);
		registerWizardPanel(cdbpd);

		// The title passed to ErrorPanel is the heading shown when the wizard ends on its failure
		// step.
		ErrorPanel ep = new ErrorPanel("Unable To Start Desktop Book");
		WizardFailurePanelDescriptor wfpd = new WizardFailurePanelDescriptor(ep);
		registerWizardPanel(wfpd);

		// Every run starts at role selection; the identifier refers to the descriptor registered
		// first above.
		setCurrentPanel(SelectBookRolePanelDescriptor.IDENTIFIER);

		JDialog dialog = getDialog();

		dialog.setTitle("Start A New Book");
		// The preferred size is set before pack(), so pack() sizes the dialog to 800 by 600 rather
		// than to the panels' own preferred sizes.
		dialog.setPreferredSize(new Dimension(800, 600));
		dialog.pack();
	}

// START OF METHODS

	public static void main(String[] args)
	{
		// The look and feel is installed before the event-thread task creates any component, so
		// every component of the wizard picks it up.
		try
		{
			if (ApplicationModel.IS_OSX)
			{
				// Quaqua is told to leave the root pane UI alone, so the root pane keeps the
				// default UI.
				QuaquaManager.setExcludedUIs(Sets.newHashSet("RootPane"));
				UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
			}
			else if (ApplicationModel.IS_WINDOWS)
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				// Text areas are given the label font so their text matches the labels beside
				// them.
				UIManager.put("TextArea.font", UIManager.get("Label.font"));
			}
		}
		catch (Exception e)
		{
			// A look-and-feel failure is only printed, and the wizard still opens with whatever
			// look and feel is current.
			e.printStackTrace();
		}

		// All construction and the dialog itself run later on the event dispatch thread.
		SwingHelper.runOnEdtLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The data store manager gets a single source, which reads data stores packaged in
				// the jar.
				JarDataStoreSource source = new JarDataStoreSource();

				DataStoreManager dsm = new DataStoreManager();
				dsm.addSource(source);

				AttachmentManager am = new AttachmentManager(dsm);

				// Settings are built from a fresh ApplicationProperties; the proxy services, the
				// messenger and the server address below all come from them.
				ApplicationSettings settings = new ApplicationSettings(new ApplicationProperties());
				ProxyServices proxyServices = new ProxyServices(settings);
				HttpMessengerSupplier httpMessengerSupplier = new HttpMessengerSupplier(proxyServices, new SimpleMessageRetryHandler(),
						new JSONMessageConverterService(new JSONConverterService()));
				HttpMessenger messenger = httpMessengerSupplier.newMessenger();

				// A null owner makes the dialog stand alone, and the destination is the public
				// online server address from the settings.
				StartDesktopBookWizard wizard = new StartDesktopBookWizard(null, new DorveVoResources(), am, messenger, settings
						.getPublicOnlineServerAddress(), ApplicationProperties.BRAND);
				wizard.showModalDialog();

				// The property is null unless a step stored a book, so the null check lets the
				// dialog be cancelled before any book exists.
				DataStore book = (DataStore) wizard.getWizardProperty(DATA_STORE_PROPERTY);

				if (book != null)
					book.close();
			}
		});
	}
}

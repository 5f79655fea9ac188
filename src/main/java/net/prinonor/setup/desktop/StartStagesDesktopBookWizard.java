/*
 * Builds and runs a modal Swing wizard that walks the user through starting a new desktop book.
 * The constructor registers each step's descriptor with its panel and hands the shared resources,
 * attachment manager, HTTP messenger and destination URL to the steps that use them. It then opens
 * on the book-role step, and each descriptor's next and back identifiers decide the order after
 * that. Steps pass results to each other as wizard properties keyed by strings, such as the
 * yearbook properties written by the standard-options step. The main method builds these
 * collaborators from a jar-backed data store source and default application properties, shows the
 * wizard, and reports the book found in the data-store property.
 */
package net.prinonor.setup.desktop;

import ch.randelshofer.quaqua.QuaquaManager;

import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.Page;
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
import com.cyrolin.dorvevo.wizards2.Wizard;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.UIManager;

import net.dorvevo.setup.SetupConstants;
import net.dorvevo.setup.desktop.ActivationFailurePanel;
import net.dorvevo.setup.desktop.CreateDesktopBookPanel;
import net.dorvevo.setup.desktop.EnterActivationInformationPanel;
import net.dorvevo.setup.desktop.PortraitOptionsPanel;
import net.dorvevo.setup.desktop.SelectBookRolePanel;
import net.dorvevo.setup.desktop.SendActivationRequestPanel;

public class StartStagesDesktopBookWizard extends Wizard {

	/**
	 * Each key is the class name plus a suffix, which keeps these property names distinct from
	 * keys defined by other classes.
	 */
	public static final String BOOK_ROLE_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".bookRole";
	public static final String PAGE_QUANTITY_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".pageQuantity";
	public static final String PAGE_SIZE_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".pageSize";
	public static final String PAGE_SIZE_PASSWORD_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".pageSizePassword";
	public static final String DATA_STORE_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".dataStore";
	public static final String PRODUCTION_ID_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".productionId";
	public static final String ACTIVATION_CODE_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".activationCode";
	public static final String BODY_COLOR_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".bodyColor";
	public static final String COVER_PLAN_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".coverPlan";
	public static final String BINDING_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".binding";
	public static final String THROWABLE = StartStagesDesktopBookWizard.class.getName() + ".throwable";
	public static final String THROWABLE_MESSAGE = StartStagesDesktopBookWizard.class.getName() + ".throwableMessage";
	public static final String COVER_TEMPLATE_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".coverTemplate";
	public static final String COVER_BOARD_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".coverBoard";
	public static final String COVER_PAPER_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".coverPaper";
	public static final String PORTRAIT_TYPEFACE_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".portraitTypeface";
	public static final String PORTRAIT_TEXT_SIZE_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".portraitTextSize";
	public static final String YEARBOOK_PROPERTIES_PROPERTY = StartStagesDesktopBookWizard.class.getName() + ".yearbookProperties";
	
	public StartStagesDesktopBookWizard(Frame owner,DorveVoResources resources,AttachmentManager attachmentManager,HttpMessenger messenger,URL destination) {
		// Zero insets leave the panels flush with the dialog edges.
		super(owner,new Insets(0,0,0,0));
		registerWizardPanel(new SelectBookRolePanelDescriptor(new SelectBookRolePanel(resources)));
		registerWizardPanel(new SatelliteOptionsPanelDescriptor(new SatelliteOptionsPanel(resources,attachmentManager)));
		registerWizardPanel(new EnterActivationInformationPanelDescriptor(new EnterActivationInformationPanel(resources)));
		registerWizardPanel(new SendActivationRequestPanelDescriptor(new SendActivationRequestPanel(),messenger,destination));
		registerWizardPanel(new ActivationFailurePanelDescriptor(new ActivationFailurePanel()));
		registerWizardPanel(new PortraitOptionsPanelDescriptor(new PortraitOptionsPanel(resources,attachmentManager)));		
		registerWizardPanel(new StandardOptionsPanelDescriptor(new StandardOptionsPanel(resources,attachmentManager)));
		registerWizardPanel(new SelectCoverOptionsPanelDescriptor(new SelectCoverOptionsPanel(resources)));
		registerWizardPanel(new CreateDesktopBookPanelDescriptor(new CreateDesktopBookPanel()));		
		// The starting panel must be one of the identifiers registered above; its descriptor
		// decides where Next goes from here.
		setCurrentPanel(SelectBookRolePanelDescriptor.IDENTIFIER);		
		JDialog dialog = getDialog();
		dialog.setTitle("Start A New Book");
		// The preferred size is set before pack, so pack sizes the dialog to 800 by 600 rather
		// than to the panels' own preferred sizes.
		dialog.setPreferredSize(new Dimension(800,600));
		dialog.pack();
	} // constructor
	
	public static void main(final String[] args)
    {			    	
    	try {    		    		        		        		        		        		       		        		
    		// Look-and-feel setup runs before any Swing component is created, so every window uses
    		// it; when neither platform flag is set, the current look and feel stays.
    		if ( ApplicationModel.IS_OSX == true ) {
    			// Quaqua is told not to style root panes before it is installed as the look and
    			// feel.
    			QuaquaManager.setExcludedUIs(Sets.newHashSet("RootPane"));
    			UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");   		        		    		    
    		} else if ( ApplicationModel.IS_WINDOWS == true ) {
    			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    			// On Windows, text areas take the label font so their text matches the rest of the
    			// dialog.
    			UIManager.put("TextArea.font",UIManager.get("Label.font"));    			    			    			    			    			
    		} // if    		
    	} catch ( Exception exception ) {
    		exception.printStackTrace();
    	} // try    	        
		// All data store, messenger and wizard construction is deferred to the Swing event thread,
		// where Swing components are meant to be built.
		SwingHelper.runOnEdtLater(new Runnable() {public void run() {
			JarDataStoreSource source = new JarDataStoreSource();
			DataStoreManager dsm = new DataStoreManager();
			dsm.addSource(source);
			AttachmentManager am = new AttachmentManager(dsm);
			ApplicationSettings settings = new ApplicationSettings(new ApplicationProperties());
			ProxyServices proxyServices = new ProxyServices(settings);
			// The supplier combines proxy settings taken from the default application settings, a
			// simple retry handler and JSON conversion of messages.
			HttpMessengerSupplier httpMessengerSupplier = new HttpMessengerSupplier(proxyServices,new SimpleMessageRetryHandler(),new JSONMessageConverterService(new JSONConverterService()));		
			HttpMessenger messenger = httpMessengerSupplier.newMessenger();			
			URL destination = null;
			try {
				destination = new URL("http://localhost:8080/dorvevo13");
			} catch ( Exception exception ) {
				// Throwables.propagate rethrows the URL failure as an unchecked exception, so the
				// Runnable stops here instead of building a wizard with a null destination.
				Throwables.propagate(exception);
			} // try
			StartStagesDesktopBookWizard wizard = new StartStagesDesktopBookWizard(null,new DorveVoResources(),am,messenger,destination);
			// The modal dialog blocks until it closes, so the property read below sees the
			// wizard's final state.
			wizard.showModalDialog();
			DataStore book = (DataStore)wizard.getWizardProperty(SetupConstants.DATA_STORE_PROPERTY);
			System.out.println("The current book is " + book);
			// The data-store property may be null if no step stored a book; only a present book
			// has its pages counted and is then closed.
			if ( book != null ) {
				System.out.println("Found " + book.list(Page.class).size() + " pages");
				book.close();
			} // if
		}});
    }	
	
} // StartStagesDesktopBookWizard

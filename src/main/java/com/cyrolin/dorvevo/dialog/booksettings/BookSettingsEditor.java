package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.TreeBasedTable;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.DorveVoResources.DorveVoIcon;
import com.cyrolin.dorvevo.DorveVoResources.IconSize;
import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.comparison.AccountNameComparator;
import com.cyrolin.dorvevo.comparison.BoxContainerComparator;
import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.enumerations.Binding;
import com.cyrolin.dorvevo.enumerations.BoardThickness;
import com.cyrolin.dorvevo.enumerations.BookRole;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.enumerations.CoverPlan;
import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PaperWeight;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.UnhandledMessageException;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.predicates.IsPartner;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpDataStore;
import com.cyrolin.dorvevo.storage.remote.HttpMessenger;
import com.cyrolin.dorvevo.storage.remote.message.ExceptionReply;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.GetDataStorePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.GetUsersReply;
import com.cyrolin.dorvevo.storage.remote.message.GetUsersRequest;
import com.cyrolin.dorvevo.storage.remote.message.ListResourcePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.ListResourcePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.Message;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutDataStorePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsReply;
import com.cyrolin.dorvevo.storage.remote.message.PutResourcePermissionsRequest;
import com.cyrolin.dorvevo.storage.remote.message.Reply;
import com.cyrolin.dorvevo.storage.remote.message.UpdateUserReply;
import com.cyrolin.dorvevo.storage.remote.message.UpdateUserRequest;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.workflow.BookSection;
import com.cyrolin.dorvevo.workflow.OutputColorFormat;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingWorker;

import net.dorvevo.submission.ExportPropertiesByCreationDate;
import net.dorvevo.submission.SectionFilter;

/**
 * The BookSettingsEditor provides the user interface for editing the book settings 
 * stored in an DorveVo model.
 *
 */
public class BookSettingsEditor implements ActionListener, PropertyChangeListener
{
	/** The identifier for the book options settings panel */
	private static final String BOOK_OPTIONS = "book_options";
	/** The identifier for the cover options settings panel */
	private static final String COVER_OPTIONS = "cover_options";
	/** The identifier for the user options settings panel */
	private static final String USER_OPTIONS = "user_options";
	/** The identifier for the permissions panel */
	private static final String PERMISSION_OPTIONS = "permission_options";
	/** The identifier for the export information panel */
	private static final String EXPORT_INFORMATION = "export_information";
	
	/** The AttachmentManager for the DorveVo application */
	private final AttachmentManager attachmentManager;
	/** The PageEditorModel representing the book */
	private final PageEditorModel pageEditorModel;
	/** The BoxContainerManager for the DorveVo application */
	private final BoxContainerManager containerManager;
	/** The DataStore for the DorveVo application */
	private final DataStore store;
	/** The Messenger for communicating with the remote server */
	private final HttpMessenger messenger;
	/** The UndoModel to manage in-memory changes to book data */
	private final UndoModel undoModel;
	
	// Icons used throughout the book settings editor tabs
	private final Icon bookOptionsIcon;
	private final Icon coverOptionsIcon;
	private final Icon exportInformationIcon;
	
	// Panels displayed in the book settings editor tabs
	private final BookOptionsPanel bookOptionsPanel;
	private final CoverSettingsPanel coverOptionsPanel;
	private final ManageUserAccountsPanel manageUserAccountsPanel;
	private final AccountPermissionsPanel accountPermissionsPanel;
	private final ExportInformationPanel exportInformationPanel;
	
	/** The settings panel displayed by the book settings editor */
	private final BookSettingsEditorPanel settingsPanel;
	/** The dialog containing the book settings editor */
	private final JDialog dialog;

	/** The Messenger's destination */
	private URL destination;
	/** The ManageUserAccountsPanelController controlling data on the ManageUserAccountsPanel */
	private ManageUserAccountsPanelController userAccountsPanelController;
	/** A boolean flag indicating whether to check in from the editor's DataStore */
	private boolean checkInDataStore;
	
	/** 
	 * Creates a new BookSettingsEditor with the specified components
	 * 
	 * @param parent the parent of the dialog
	 * @param resources the DorveVoResources containing application elements
	 * @param attachmentManager the AttachmentManager containing application attachments
	 * @param pageEditorModel the PageEditorModel containing the open pages
	 * @param containerManager the BoxContainerManager used to save changed pages
	 * @param store the active DataStore
	 * @param messenger the messenger used for online services
	 * @param dialogs the DialogServices used by the export information panel
	 * @param brand the brand to apply to the book settings UI
	 * @param undoModel the UndoModel containing in-memory book data
	 */
	public BookSettingsEditor(Frame parent, DorveVoResources resources, 
			AttachmentManager attachmentManager, PageEditorModel pageEditorModel,
			BoxContainerManager containerManager, DataStore store, HttpMessenger messenger, 
			DialogServices dialogs, Brand brand, UndoModel undoModel)
	{
		// Check the resources
		this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
		this.pageEditorModel = Preconditions.checkNotNull(pageEditorModel);
		this.containerManager = Preconditions.checkNotNull(containerManager);
		this.store = Preconditions.checkNotNull(store);
		this.messenger = Preconditions.checkNotNull(messenger);
		this.undoModel = Preconditions.checkNotNull(undoModel);
		
		// Set up the book options settings panel
		this.bookOptionsIcon = resources.getIcon(DorveVoIcon.BookSettings,IconSize.ExtraLarge);
		this.bookOptionsPanel = new BookOptionsPanel(resources,brand);
		this.bookOptionsPanel.addPropertyChangeListener(this);
		
		// Set up the cover options settings panel
		this.coverOptionsIcon = resources.getIcon(DorveVoIcon.CoverSettings,IconSize.ExtraLarge);
		this.coverOptionsPanel = new CoverSettingsPanel(resources,brand);
		
		// Set up the export information panel
		this.exportInformationIcon = resources.getIcon(DorveVoIcon.ExportInformation,IconSize.ExtraLarge);
		this.exportInformationPanel = new ExportInformationPanel(resources,attachmentManager,brand,store,dialogs);
		
		// Set up the global settings editor panel
		this.settingsPanel = new BookSettingsEditorPanel();
		this.settingsPanel.addActionListener(this);
		this.settingsPanel.addPropertyChangeListener(this);
		this.settingsPanel.addSettingsPanel(BOOK_OPTIONS,bookOptionsIcon,bookOptionsPanel);
		this.settingsPanel.addSettingsPanel(COVER_OPTIONS,coverOptionsIcon,coverOptionsPanel);
		// Exact class match: only an HttpDataStore itself, not a subclass, gets the user and
		// permission panels. Both are added hidden and are shown only after SetupEditor decides
		// whether this account may see them.
		if (HttpDataStore.class.equals(store.getClass()))
		{
			this.manageUserAccountsPanel = new ManageUserAccountsPanel(resources);
			this.settingsPanel.addSettingsPanel(USER_OPTIONS, 
					resources.getIcon(DorveVoIcon.UserSettings,IconSize.ExtraLarge), 
					this.manageUserAccountsPanel);
			this.settingsPanel.setPanelVisible(USER_OPTIONS, false);
			
			this.accountPermissionsPanel = new AccountPermissionsPanel(resources);
			this.settingsPanel.addSettingsPanel(PERMISSION_OPTIONS, 
					resources.getIcon(DorveVoIcon.PermissionSettings,IconSize.ExtraLarge), 
					this.accountPermissionsPanel);
			this.settingsPanel.setPanelVisible(PERMISSION_OPTIONS, false);
		}
		else
		{
			// For any other store these stay null, and every later use checks for null first.
			this.manageUserAccountsPanel = null;
			this.accountPermissionsPanel = null;
		}
		// The cover panel stays hidden until the book role is known. Only a MASTER book shows it.
		this.settingsPanel.setPanelVisible(COVER_OPTIONS,false);
		this.settingsPanel.addSettingsPanel(EXPORT_INFORMATION, this.exportInformationIcon, this.exportInformationPanel);
		
		// Set up the book settings editor dialog 
		this.dialog = new JDialog(parent,"Book Settings");
		this.dialog.setContentPane(this.settingsPanel);
		this.dialog.setModal(true);
		// Closing the window disposes the dialog without saving, the same as discarding changes.
		this.dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.dialog.setPreferredSize(new Dimension(800,600));
		this.dialog.pack();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();
		if (BookSettingsEditorPanel.SAVE_CHANGES_ACTION.equals(cmd))
		{
			saveChanges();
		}
		else if (BookSettingsEditorPanel.DISCARD_CHANGES_ACTION.equals(cmd))
		{
			discardChanges();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		String property = event.getPropertyName();
		Object newValue = event.getNewValue();
		
		if ("progress".equals(property))
		{
			// SwingWorker progress values are Integers from 0 to 100.
			this.settingsPanel.getProgressPanel().setProgress((Integer)newValue);
		}
		else if (BookOptionsPanel.BOOK_ROLE.equals(property))
		{
			// The book role has changed, update the settings panel components
			displayComponents((BookRole)newValue);
		}
		else if (BookSettingsEditorPanel.CURRENT_PANEL_PROPERTY.equals(property))
		{
			// Validate the settings panel that was previously displayed
			String oldValue = (String)event.getOldValue();
			// No panel may be registered under the previous name, for example on the first
			// selection, so null is possible.
			SettingsPanel panel = this.settingsPanel.getSettingsPanel(oldValue);
			if (panel != null) 
			{
				panel.validateForm();
			}
		}
	}
	
	/**
	 * Shows the BookSettingsEditor as a modal dialog
	 */
	public void showModalDialog()
	{
		SetupEditor task = null;
		try
		{
			// Create the SetupEditor task
			task = new SetupEditor(this.attachmentManager,this,store);
			// The listener is attached before execute so that the STARTED and DONE state events
			// are not missed.
			task.addPropertyChangeListener(new EditorSetUpListener(this.accountPermissionsPanel,this.bookOptionsPanel,
					this,this.settingsPanel,this.coverOptionsPanel,this.exportInformationPanel,
					this.manageUserAccountsPanel,this.store,this.messenger));
			// The task is started before setVisible because a modal setVisible does not return
			// until the dialog closes.
			task.execute();
			
			// Open the settings dialog
			this.dialog.setLocationRelativeTo(this.dialog.getParent());
			this.dialog.setVisible(true);
		}
		finally
		{
			// This runs only after the modal dialog closes, because setVisible blocks until then.
			// The flag is true only when SetupEditor's checkOut returned normally, so a book is
			// never checked in unless this editor checked it out. The setup task may still be
			// running if the dialog was closed early, so it is awaited before the flag is read.
			if (task != null)
			{
				try
				{
					task.get();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				catch (ExecutionException e)
				{
					// Setup failures are reported by the EditorSetUpListener.
				}
			}
			if (this.checkInDataStore) this.store.checkIn();
		}
	}
	
	/**
	 * Checks the components to be displayed in the settings editor based on 
	 * the given BookRole
	 * 
	 * @param bookRole the BookRole to test the SettingsEditorPanel's components aganist 
	 */
	private void displayComponents(BookRole bookRole)
	{
		// Check which format options to enable
		this.bookOptionsPanel.displayInteriorFormatOptions(BookRole.MASTER.equals(bookRole));
		
		// Check which portrait options to enable
		this.bookOptionsPanel.displayPortraitOptions(BookRole.MASTER.equals(bookRole));
		
		// Check which cover options to enable
		this.settingsPanel.setPanelVisible(COVER_OPTIONS,BookRole.MASTER.equals(bookRole));
	}
	
	/**
	 * Ends the BookSettingsEditor, discarding all changes made through the interaction
	 */
	private void discardChanges()
	{
		// Nothing has been written yet, because all writes happen in CommitChanges, so disposing
		// the dialog is enough to discard. Disposal also lets showModalDialog return and check in.
		this.dialog.dispose();
	}
	
	/**
	 * Ends the BookSettingsEditor, commiting all changes made through the interaction
	 */
	private void saveChanges()
	{
		// Create the CommitChanges task
		new CommitChanges().execute();
	}
	
	/**
	 * Sends the given Message to the given destination URL and waits for the expected Reply.
	 * 
	 * @param destination the URL of the message's destination
	 * @param message the Message to be sent
	 * @param expectedReply the Class of the expected Reply
	 * @return the expected Reply after it is received
	 * @throws Exception the exception carried by an ExceptionReply, or an
	 *         UnhandledMessageException if an unexpected reply is received
	 */
	private <T extends Reply> T sendMessageAndWaitForReply(URL destination, Message message,
			Class<T> expectedReply) throws Exception
	{
		// Check the message and expected reply
		Preconditions.checkNotNull(message);
		Preconditions.checkNotNull(expectedReply);
		
		// Send the message and wait for a reply
		Reply reply = this.messenger.deliverMessageAndWaitForReply(destination, message);
	
		// Verify the expected reply or throw the received exception
		Class<?> replyClass = reply.getClass();
		// The reply must be exactly the expected class, not a subclass. That exact match is what
		// makes the unchecked cast on the next line hold.
		if (expectedReply.equals(replyClass))
		{
			return (T)reply;
		}
		else if (ExceptionReply.class.equals(replyClass))
		{
			// The server's exception is rethrown as it is, so callers see the same exception types
			// as a local failure.
			throw ((ExceptionReply)reply).getException();
		}
		else
		{
			// Any other reply type is an error, even if it is also a Reply.
			throw new UnhandledMessageException("Received unexpected reply "+replyClass.getName());
		}
	}

	/** 
	 * SetupEditor is a SwingTask that copies the existing settings from the active DataStore. When it
	 * is finished, the settings dialog's panels can be initialized.
	 */
	private static class SetupEditor extends SwingTask<Void,Void>
	{
		/** The EXPORTED_DATA_STORE_WARNING message */
		public static final String EXPORTED_DATA_STORE_WARNING = "<html>Your book has been exported. Further changes to"+
				" the book settings are not allowed.</html>";
		/** The EXPORTED_COVER_WARNING message */
		public static final String EXPORTED_COVER_WARNING = "<html>Your cover has been exported. Further changes to"+
				" the cover settings are not allowed.</html>";
		/** The LOCKED_DATA_STORE_WARNING message */
		public static final String LOCKED_DATA_STORE_WARNING = "<html>Your book is locked. The book settings cannot"+
				" be changed at this time.</html>";
		/** The DATA_STORE_IN_USE_WARNING message */
		public static final String DATA_STORE_IN_USE_WARNING = "<html>Book settings cannot be changed while other users"+
				" are logged in to the book.</html>";
		/** The DATA_STORE_PERMISSION_WARNING message */
		public static final String DATA_STORE_PERMISSION_WARNING = "<html>Your account is not allowed to change these"+
				" settings.</html>";
		
		/** The AttachmentManager for the DorveVo application */
		private final AttachmentManager attachments;
		/** The SettingsEditor to be modified */
		private final BookSettingsEditor editor;
		/** The data store to be used */
		private final DataStore store;
	
		/** Boolean flag indicating if the save button is enabled */
		private boolean enableSaveButton;
		/** The validity of the account permissions panel */
		private boolean enableAccountPermissionsPanel;
		/** A boolean flag indicating whether to show the account permissions panel */
		private boolean showAccountPermissionsPanel;
		/** The validity of the book options panel */
		private boolean enableBookOptionsPanel;
		/** The validity of the cover options panel */
		private boolean enableCoverSettingsPanel;
		/** The validity of the manage user accounts panel */
		private boolean enableManageUserAccountsPanel;
		/** A boolean flag indicating whether to show the manage user accounts panel */
		private boolean showManageUserAccountsPanel;
		/** A boolean flag indicating whether to show the edit user account controls */
		private boolean showEditUserAccountControls;
		/** The validity of the export information panel */
		private boolean enableExportInformationPanel;
		/** The message to display in the account permission panel */
		private String accountPermissionsPanelMessage;
		/** The message to display in the book options panel */
		private String bookOptionsPanelMessage;
		/** The message to display in the cover settings panel */
		private String coverSettingsPanelMessage;
		/** The message to display in the manage user accounts panel */
		private String manageUserAccountsPanelMessage;
		/** The YearbookProperties loaded from the active data store */
		private YearbookProperties yearbookProperties;
		/** The BookRole loaded from the active data store */
		private BookRole bookRole;
		/** The interior color format loaded from the active data store */
		private OutputColorFormat interiorColorFormat;
		/** The portrait typeface loaded from the data store */
		private Typeface portraitTypeface;
		/** The portrait text size loaded from the data store */
		private Float portraitTextSize;
		/** The cover plan loaded from the active data store */
		private CoverPlan coverPlan;
		/** The cover color format loaded from the active datastore */
		private OutputColorFormat coverColorFormat;
		/** The binding loaded from the active datastore */
		private Binding binding;
		/** The cover board thickness loaded from the active datastore */
		private BoardThickness coverBoard;
		/** The cover paper weight loaded from the active datastore */
		private PaperWeight coverPaper;
		/** The CoverTemplate loaded from the active data store */
		private CoverTemplate coverTemplate;
		/** The available Typefaces loaded from the data store */
		private List<Typeface> portraitTypefaces;
		/** The selected portrait Typeface */
		private Typeface selectedPortraitTypeface;
		/** The available Portrait text sizes loaded from the data store */
		private List<Integer> portraitTextSizes;
		/** The portrait text size loaded from the data store */
		private Integer selectedPortraitTextSize;
		/** The ExportProperties exported for the cover */
		private ExportProperties coverExportProperties;
		/** The ExportProperties exported for the interior */
		private ExportProperties bookExportProperties;
		/** The boolean indicating whether or not people are in the book */
		private boolean containsPeople;
		/** The User currently logged in to the data store */
		private User sessionUser;
		/** The DataStorePermissions of the active User */
		private DataStorePermissions sessionPerms;
		/** The DataStorePermissions of each account read from the server */
		private Map<User,DataStorePermissions> permissions;
		/** The ResourcePermissions of the accounts in the data store */
		private TreeBasedTable<User,BoxContainer,Boolean> containerPermissions;
	
		/**
		 * Creates a new SetupEditor with the given parameters
		 *
		 * @param attachments the active AttachmentManager
		 * @param editor the BookSettingsEditor to be modified
		 * @param store the data store to be used 
		 */
		public SetupEditor(AttachmentManager attachments, BookSettingsEditor editor, DataStore store)
		{
			this.attachments = Preconditions.checkNotNull(attachments);
			this.editor = Preconditions.checkNotNull(editor);
			this.store = Preconditions.checkNotNull(store);
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Void doInBackground() throws Exception
		{
			// Determine if this is an online book
			boolean isOnline = HttpDataStore.class.equals(this.store.getClass());
			
			// Create the default editor and datastore properties
			this.editor.checkInDataStore = false;
			this.enableAccountPermissionsPanel = false;
			this.showAccountPermissionsPanel = false;
			this.enableBookOptionsPanel = false;
			this.enableCoverSettingsPanel = false;
			this.enableManageUserAccountsPanel = false;
			this.enableExportInformationPanel = false;
			this.showManageUserAccountsPanel = false;
			this.showEditUserAccountControls = false;
			this.enableSaveButton = false;
			
			// Check for people in the data store
			this.containsPeople = this.store.count(Person.class) > 0;
		
			// Read the yearbook properties from the data store
			this.yearbookProperties = Iterables.getOnlyElement(
					this.store.list(YearbookProperties.class), null);
			
			// Read the book role from the yearbook properties
			this.bookRole = this.yearbookProperties.getBookRole();
			
			// Read the interior color format from the yearbook properties
			this.interiorColorFormat = this.yearbookProperties.getBodyFormat();
			
			// Read the portrait typeface and portrait text size from the yearbook properties
			ResourceHandle portraitTypefaceHandle = this.yearbookProperties.getPortraitTypeface();
			if (portraitTypefaceHandle != null) 
			{
				// The typeface is read from the data store that owns its handle, which need not be
				// the active store.
				this.portraitTypeface = this.attachments.getDataStore(portraitTypefaceHandle.getDSHandle()).get(Typeface.class,portraitTypefaceHandle);
			}
			this.portraitTextSize = this.yearbookProperties.getPortraitTextSize();
			
			// Read the cover plan from the active data store
			this.coverPlan = this.yearbookProperties.getCoverPlan();
			
			// Read the cover color format from the active data store
			this.coverColorFormat = this.yearbookProperties.getCoverFormat();
			
			// Read the binding from the active data store
			this.binding = this.yearbookProperties.getBinding();
			
			// Read the cover board from the active data store
			this.coverBoard = this.yearbookProperties.getCoverBoard();
			
			// Read the cover paper from the active data store
			this.coverPaper = this.yearbookProperties.getCoverPaper();
			
			// Read the cover template from the active data store
			Cover cover = Iterables.getOnlyElement(this.store.list(Cover.class), null);
			this.coverTemplate = cover != null ? cover.getTemplate() : null;
			
			// Read the available Typefaces from the attachment manager
			this.portraitTypefaces = this.attachments.listTypefacesWithTag("Portrait");
			// The default named typeface is used only when the book stores none.
			Typeface defaultPortraitTypeface = this.attachments.getTypefaceWithName(null, "Lynn");
			this.selectedPortraitTypeface = this.portraitTypeface != null ? this.portraitTypeface : defaultPortraitTypeface;
			
			// Read the available portrait text sizes
			this.portraitTextSizes = Lists.newArrayList();
			for(float portraitFontSize : ModelConstants.PORTRAIT_FONT_SIZES)
			{
				// Sizes are truncated to whole points, so 10.5 becomes 10. Values that truncate to
				// the same number are both kept.
				this.portraitTextSizes.add((int)portraitFontSize);
			}
			Collections.sort(this.portraitTextSizes);
			
			// Read the default and selected portrait text size
			int defaultPortraitTextSize = 10;
			// With no stored size, the default is 10. A stored 9.5 is truncated to 9.
			this.selectedPortraitTextSize = (int)(this.portraitTextSize  != null ? this.portraitTextSize : defaultPortraitTextSize);
			
			// Read the most recent export information
			Iterable<ExportProperties> exports = Iterables.filter(this.store.list(ExportProperties.class), 
					new Predicate<ExportProperties>()
					{
						public boolean apply(ExportProperties export)
						{
							// Only submitted exports count. Null entries are dropped as well.
							return export != null && export.getSubmitted() != null;
						};
					});
			// exports is a lazy filtered view, so each mostRecent call walks the stored list
			// again.
			this.coverExportProperties = mostRecent(exports,BookSection.COVER);
			this.bookExportProperties = mostRecent(exports,BookSection.INTERIOR);
			
			// If this is an online book, read the session information
			if (isOnline)
			{
				this.showManageUserAccountsPanel = true;
				Session session = ((HttpDataStore)this.store).getSession();
				this.sessionUser = session.getUser();
				// Set on the worker thread. The listener reads it on the event thread after DONE,
				// when it is passed to the controller.
				this.editor.destination = ((HttpDataStore)this.store).getServiceUrl();
				
				// Read the permissions of the logged in user from the server
				String username = ((HttpDataStore)this.store).getUsername();
				String password = ((HttpDataStore)this.store).getPassword();
				GetDataStorePermissionsReply sessionPermsReply = this.editor.sendMessageAndWaitForReply(
						this.editor.destination,
						new GetDataStorePermissionsRequest(this.store.getHandle(), this.sessionUser),
						GetDataStorePermissionsReply.class);
				this.sessionPerms = sessionPermsReply.getPermissions();
				
				List<User> users = Lists.newArrayList();
				// Only administrators and advisers get the other accounts. For anyone else, users
				// stays empty, permissions holds only the session user, and containerPermissions
				// stays an empty table.
				if (this.sessionUser.isAdministrator() || (this.sessionPerms != null && this.sessionPerms.getIsAdviser()))
				{
					this.showAccountPermissionsPanel = true;
					this.showEditUserAccountControls = true;
					GetUsersReply reply = this.editor.sendMessageAndWaitForReply(
							this.editor.destination, 
							new GetUsersRequest(username,password,this.store.getHandle()),
							GetUsersReply.class);
					// Filter out the logged in user
					for(User replyUser : reply.getUsers())
						if (!this.sessionUser.equals(replyUser)) users.add(replyUser);	
				}
				
				this.permissions = Maps.newHashMap();
				// sessionPerms may be null, and HashMap accepts a null value.
				this.permissions.put(this.sessionUser,this.sessionPerms);
				for (User user : users)
				{
					GetDataStorePermissionsReply userPermsReply = this.editor.sendMessageAndWaitForReply(
							this.editor.destination,
							new GetDataStorePermissionsRequest(this.store.getHandle(), user),
							GetDataStorePermissionsReply.class);
					this.permissions.put(user,userPermsReply.getPermissions());
				}
				
				// Read all pages
				List<Page> pages = this.store.list(Page.class);
				
				// Create map of all user/boxcontainer permissions
				this.containerPermissions = TreeBasedTable.create(
						new AccountNameComparator(), 
						new BoxContainerComparator());
				
				// Read all the resource permissions
				for (User user : users)
				{
					// Read the resource permissions for the current user account
					ListResourcePermissionsReply reply = this.editor.sendMessageAndWaitForReply(
							this.editor.destination,
							new ListResourcePermissionsRequest(this.store.getHandle(),user),
							ListResourcePermissionsReply.class);
					
					List<ResourcePermissions> perms = reply.getPermissions();
					
					if (cover != null)
					{
						ResourcePermissions rp = Iterables.find(perms, new HasHandle(cover.getHandle()), null);
						if (rp != null)
						{
							// If an account has no ResourcePermissions record for the cover, it is
							// treated as allowed to edit it.
							this.containerPermissions.put(user,cover,rp.getAllowEditing());
						}
						else
						{
							this.containerPermissions.put(user,cover,true);
						}
					}
					
					for (Page page : pages)
					{
						ResourcePermissions rp = Iterables.find(perms, new HasHandle(page.getHandle()), null);
						if (rp != null)
						{
							this.containerPermissions.put(user,page,rp.getAllowEditing());
						}
						else
						{
							// A page with no permission record for this account defaults to
							// editable, the same as the cover.
							this.containerPermissions.put(user,page,true);
						}
					}
				}
				
				// Check for internal accounts to enable editing of everything
				boolean isInternalAccount = this.sessionUser.isAdministrator() ||
						this.sessionUser.isProductionSupport() || 
						this.sessionUser.isTechnicalSupport(); 
				// Internal accounts can edit everything without checking the book out, so
				// checkInDataStore stays false for them.
				if (isInternalAccount) 
				{
					this.enableAccountPermissionsPanel = true;
					this.enableBookOptionsPanel = true;
					this.enableCoverSettingsPanel = true;
					this.enableManageUserAccountsPanel = true;
					this.enableSaveButton = true;
				}
				// Check if the book has been exported 
				else
				{
					// An exported interior skips the checkout attempt and leaves every editing
					// panel disabled.
					if (this.bookExportProperties == null)
					{
						// Check if the data store can be checked out
						try 
						{
							this.store.checkOut();
							// Set only after checkOut returns. If checkOut throws, the flag stays
							// false and showModalDialog will not check in a data store it never
							// held.
							this.editor.checkInDataStore = true;
							
							this.enableAccountPermissionsPanel = true;
							this.enableBookOptionsPanel = true;
							this.enableCoverSettingsPanel = true;
							this.enableManageUserAccountsPanel = true;
							this.enableSaveButton = true;
						}
						catch (DataStoreIsExportedException e)
						{
							this.accountPermissionsPanelMessage = EXPORTED_DATA_STORE_WARNING;
							this.bookOptionsPanelMessage = EXPORTED_DATA_STORE_WARNING;
							this.coverSettingsPanelMessage = EXPORTED_DATA_STORE_WARNING;
							this.manageUserAccountsPanelMessage = EXPORTED_DATA_STORE_WARNING;
						}
						catch (DataStoreIsLockedException e)
						{
							this.accountPermissionsPanelMessage = LOCKED_DATA_STORE_WARNING;
							this.bookOptionsPanelMessage = LOCKED_DATA_STORE_WARNING;
							this.coverSettingsPanelMessage = LOCKED_DATA_STORE_WARNING;
							this.manageUserAccountsPanelMessage = LOCKED_DATA_STORE_WARNING;
						}
					    catch (DataStoreInUseException e)
					    {
					        // While others are logged in, book and cover settings stay locked, but
					        // accounts, permissions and saving remain available.
					        this.bookOptionsPanelMessage = DATA_STORE_IN_USE_WARNING;
					        this.coverSettingsPanelMessage = DATA_STORE_IN_USE_WARNING;
							this.enableAccountPermissionsPanel = true;
							this.enableManageUserAccountsPanel = true;
							this.enableSaveButton = true;
					    }
					    catch (DataStorePermissionException e)
					    {
					        // Without the data store permission, only account management and
					        // saving are enabled. The account permissions panel stays disabled.
					        this.bookOptionsPanelMessage = DATA_STORE_PERMISSION_WARNING;
					        this.coverSettingsPanelMessage = DATA_STORE_PERMISSION_WARNING;
							this.enableManageUserAccountsPanel = true;
							this.enableSaveButton = true;
					    }
					}
					else
					{
						this.accountPermissionsPanelMessage = EXPORTED_DATA_STORE_WARNING;
						this.bookOptionsPanelMessage = EXPORTED_DATA_STORE_WARNING;
						this.coverSettingsPanelMessage = EXPORTED_DATA_STORE_WARNING;
						this.manageUserAccountsPanelMessage = EXPORTED_DATA_STORE_WARNING;
					}
					
					// Check if the cover has been exported
					if (this.enableCoverSettingsPanel && this.coverExportProperties != null)
					{
						this.enableCoverSettingsPanel = false;
						this.coverSettingsPanelMessage = EXPORTED_COVER_WARNING;
					}
				}
			
			}
			// Otherwise, this is a local book
			else
			{
				// Local books need no checkout or session, so every panel and the save button are
				// enabled.
				this.enableAccountPermissionsPanel = true;
				this.enableBookOptionsPanel = true;
				this.enableCoverSettingsPanel = true;
				this.enableManageUserAccountsPanel = true;
				this.enableSaveButton = true;
			}
			
			return null;
		}
	
		/**
		 * Retrieves the most recent submitted export for the given section of the book. If 
		 * there are no submitted exports for the given section, then the method will return 
		 * null.
		 * 
		 * @param exports the submitted exports of the book
		 * @param section the section of the book
		 * @return the most recent ExportProperties for the given section of the book
		 */
		private ExportProperties mostRecent(Iterable<ExportProperties> exports, BookSection section)
		{
			Iterable<ExportProperties> filtered = Iterables.filter(exports,new SectionFilter(section));
			Ordering<ExportProperties> ordering = new ExportPropertiesByCreationDate();
			// Ordering.max throws on an empty input, so the emptiness check returns null instead.
			return !Iterables.isEmpty(filtered) ? ordering.max(filtered) : null; 
		}
	}
		
	/**
	 * EditorSetUpListener listens for changes to the SetupEditor so that the 
	 * editor panels can be adjusted for the setting present in the active 
	 * data store 
	 */
	private static class EditorSetUpListener implements PropertyChangeListener
	{
		/** The panel managing configuring account permissions for the book */
		private final AccountPermissionsPanel accountPermissionsPanel;
		/** The panel to be initialized after loading the book options */
		private final BookOptionsPanel bookOptionsPanel;
		/** The BookSettingsEditor to be modified */
		private final BookSettingsEditor bookSettingsEditor;
		/** The panel managing and containing the BookSettingsEditor panels */
		private final BookSettingsEditorPanel bookSettingsEditorPanel;
		/** The panel to be initialized after loading the book options */
		private final CoverSettingsPanel coverSettingsPanel;
		/** The panel containing export information for the cover and book */ 
		private final ExportInformationPanel exportInformationPanel;
		/** The panel to be initialized after loading the book options */
		private final ManageUserAccountsPanel manageUserAccountsPanel;
		/** The DataStore of the book */
		private final DataStore store;
		/** The HttpMessenger for communicating with the server */
		private final HttpMessenger messenger;
		
		/**
		 * Creates a new EditorSetUpListener with the specified panels
		 * 
		 * @param accountPermissionsPanel the account permissions panel, used for managing account permissions for book elements
		 * @param bookOptionsPanel the book options panel to be set up
		 * @param bookSettingsEditor the BookSettingsEditor to be modified
		 * @param bookSettingsEditorPanel the panel to be initialized, containing the settings components
		 * @param coverSettingsPanel the book cover settings panel to be set up
		 * @param exportInformationPanel the panel containing export information for the cover and book
		 * @param manageUserAccountsPanel the manage user accounts panel to be set up, may be null
		 * @param store the active DataStore
		 * @param messenger the messenger to use for online services, may be null
		 */
		public EditorSetUpListener(AccountPermissionsPanel accountPermissionsPanel, 
				BookOptionsPanel bookOptionsPanel, BookSettingsEditor bookSettingsEditor, 
				BookSettingsEditorPanel bookSettingsEditorPanel, CoverSettingsPanel coverSettingsPanel, 
				ExportInformationPanel exportInformationPanel, ManageUserAccountsPanel manageUserAccountsPanel, 
				DataStore store, HttpMessenger messenger)
		{
			// This panel may be null when the store is not an HttpDataStore.
			this.accountPermissionsPanel = accountPermissionsPanel;
			this.bookOptionsPanel = Preconditions.checkNotNull(bookOptionsPanel);
			this.bookSettingsEditor = Preconditions.checkNotNull(bookSettingsEditor);
			this.bookSettingsEditorPanel = Preconditions.checkNotNull(bookSettingsEditorPanel);
			this.coverSettingsPanel = Preconditions.checkNotNull(coverSettingsPanel);
			this.exportInformationPanel = Preconditions.checkNotNull(exportInformationPanel);
			this.manageUserAccountsPanel = manageUserAccountsPanel;
			this.store = Preconditions.checkNotNull(store);
			this.messenger = messenger;
		}
		
		/**
		 * {@inheritDoc}
		 */
		public void propertyChange(PropertyChangeEvent event)
		{
			String property = event.getPropertyName();
			if ("progress".equals(property))
			{
				updateEditorProgress(((Integer)event.getNewValue()));
			}
			else if ("state".equals(property) && SwingWorker.StateValue.STARTED.equals(event.getNewValue()))
			{
				switchToProgressPanel();
			}
			else if ("state".equals(property) && SwingWorker.StateValue.DONE.equals(event.getNewValue()))
			{
				// The source of the event is the SetupEditor task that fired it.
				initializeEditorPanels((SetupEditor)event.getSource());
			}
		}
		
		/**
		 * Copies the given progress value to the progress panel
		 * 
		 * @param progress the new progress value
		 */
		private void updateEditorProgress(int progress)
		{
			this.bookSettingsEditorPanel.getProgressPanel().setProgress(progress);
		}

		/**
		 * Sets up the book settings editor to display the progress panel
		 */
		private void switchToProgressPanel()
		{
			this.bookSettingsEditorPanel.getProgressPanel().setDescription("Loading book information.  This may take a few moments.");
			this.bookSettingsEditorPanel.showProgressPanel();
		}
		
	    /**
		 * Initializes the editor panels with the values loaded from the 
		 * current data store
		 * 
		 * @param setup the finished SetupEditor task
		 */
		private void initializeEditorPanels(SetupEditor setup)
		{
			try
			{
				// Verify the the editor set up succeeded
				setup.get();
			
				// Initialize the account permissions panel
				initializeAccountPermissionsPanel(setup);
				
				// Initialize the book options panel
				initializeBookOptionsPanel(setup);
				
				// Initialize the cover settings panel
				initializeCoverSettingsPanel(setup);
				
				// Initialize the export information panel
				initializeExportInformationPanel(setup);
				
				// Initialize the manage user accounts panel
				initializeManageUserAccountsPanel(setup);
				
				// Initialize the settings editor panel
				initializeBookSettingsEditorPanel(setup);
			}
			catch (InterruptedException e)
			{
				// Throwables.propagate wraps a checked exception in a RuntimeException, which is
				// then thrown on the event thread.
				Throwables.propagate(e);
			}
			catch (ExecutionException e)
			{
				Throwables.propagate(e);
			}
		}
		
		/**
		 * Sets up the account permissions panel
		 * 
		 * @param setup the finished SetupEditor
		 */
		private void initializeAccountPermissionsPanel(SetupEditor setup)
		{
			if (this.accountPermissionsPanel != null) 
			{
				// On a non-admin online book, or when the book is local, this table may be empty
				// or null.
				this.accountPermissionsPanel.setPermissions(setup.containerPermissions);
				this.accountPermissionsPanel.setEnabled(setup.enableAccountPermissionsPanel);
				this.accountPermissionsPanel.setMessage(setup.accountPermissionsPanelMessage);
			}
		}
		
		/**
		 * Sets up the book options panel
		 * 
		 * @param setup the finished SetupEditor
		 */
		private void initializeBookOptionsPanel(SetupEditor setup)
		{
			this.bookOptionsPanel.setBookRole(setup.bookRole);
			this.bookOptionsPanel.setPortraitTypefaces(setup.portraitTypefaces);
			this.bookOptionsPanel.setPortraitTypeface(setup.selectedPortraitTypeface);
			this.bookOptionsPanel.setPortraitTextSizes(setup.portraitTextSizes);
			this.bookOptionsPanel.setPortraitTextSize(setup.selectedPortraitTextSize);
			this.bookOptionsPanel.setInteriorFormat(setup.interiorColorFormat);
			this.bookOptionsPanel.displayInteriorFormatOptions(BookRole.MASTER.equals(setup.bookRole));
			this.bookOptionsPanel.displayPortraitOptions(BookRole.MASTER.equals(setup.bookRole));
			// Choosing a role is offered only for a local SQLite book that has no people and no
			// cover template.
			this.bookOptionsPanel.displayRoleOptions(!setup.containsPeople && setup.coverTemplate == null && SQLiteDataStore.class.equals(this.store.getClass()));
			this.bookOptionsPanel.setEnabled(setup.enableBookOptionsPanel);
			this.bookOptionsPanel.setMessage(setup.bookOptionsPanelMessage);
		}
		
		/**
		 * Sets up the cover settings panel
		 * 
		 * @param setup the finished SetupEditor
		 */
		private void initializeCoverSettingsPanel(SetupEditor setup)
		{
			this.coverSettingsPanel.setCoverPlan(setup.coverPlan);
			this.coverSettingsPanel.setCoverColorFormat(setup.coverColorFormat);
			this.coverSettingsPanel.setBinding(setup.binding);
			this.coverSettingsPanel.setCoverTemplate(setup.coverTemplate);
			this.coverSettingsPanel.setCoverBoard(setup.coverBoard);
			this.coverSettingsPanel.setCoverPaper(setup.coverPaper);
			this.coverSettingsPanel.setEnabled(setup.enableCoverSettingsPanel);
			this.coverSettingsPanel.setMessage(setup.coverSettingsPanelMessage);
		}
			
		/**
		 * Sets up the export information panel
		 * 
		 * @param setup the finished SetupEditor
		 */
		private void initializeExportInformationPanel(SetupEditor setup)
		{
			this.exportInformationPanel.setCoverExport(setup.coverExportProperties);
			this.exportInformationPanel.setInteriorExport(setup.bookExportProperties);
			this.exportInformationPanel.setEnabled(setup.enableExportInformationPanel);
		}
		
		/**
		 * Sets up the manage user accounts panel
		 * 
		 * @param setup the finished SetupEditor
		 */
		private void initializeManageUserAccountsPanel(SetupEditor setup)
		{
			if (this.manageUserAccountsPanel != null) 
			{
				this.manageUserAccountsPanel.setEnabled(setup.enableManageUserAccountsPanel);
				this.manageUserAccountsPanel.setEditAccountControlsVisible(setup.showEditUserAccountControls);
				// The controller exists only once setup has finished. For an online book,
				// CommitChanges reads userAccountsPanelController, so saving depends on this
				// having run first.
				this.bookSettingsEditor.userAccountsPanelController = new ManageUserAccountsPanelController(this.manageUserAccountsPanel,
						this.accountPermissionsPanel,this.store, this.messenger,this.bookSettingsEditor.destination,
						setup.sessionUser,setup.sessionPerms,setup.permissions);
				this.manageUserAccountsPanel.setMessage(setup.manageUserAccountsPanelMessage);
			}
		}
		
		/**
		 * Sets up the book settings editor panel
		 * 
		 * @param setup the finished SetupEditor
		 */
		private void initializeBookSettingsEditorPanel(SetupEditor setup)
		{
			if (this.accountPermissionsPanel != null) 
			{
				// PERMISSION_OPTIONS is registered only for an HttpDataStore, which is why
				// visibility is set only when the panel exists.
				this.bookSettingsEditorPanel.setPanelVisible(PERMISSION_OPTIONS, setup.showAccountPermissionsPanel);
			}
			// This matches displayComponents: the cover tab is shown only for a MASTER book.
			this.bookSettingsEditorPanel.setPanelVisible(COVER_OPTIONS, BookRole.MASTER.equals(setup.bookRole));
			if (this.manageUserAccountsPanel != null) 
			{
				this.bookSettingsEditorPanel.setPanelVisible(USER_OPTIONS, setup.showManageUserAccountsPanel);
			}
			this.bookSettingsEditorPanel.setSaveButtonEnabled(setup.enableSaveButton);
			// Replaces the progress panel with the book options panel.
			this.bookSettingsEditorPanel.showSettingsPanel(BOOK_OPTIONS);
		}	
	}
	
	/** 
	 * CommitChanges is a SwingTask that copies the selections from the settings dialog to
	 * the active datastore. It then applies the portrait settings to all existing portrait
	 * groups and, for an online book, sends the edited accounts and permissions to the server. 
	 */
	private class CommitChanges extends SwingTask<Void,Void>
	{
		/** The YearbookProperties read from the active data store */
		private YearbookProperties yearbookProperties;
		/** The Cover taken from the active data store */
		private Cover cover;
		/** The BookRole copied from the settings dialog */
		private BookRole bookRole;
		/** The OutputColorFormat copied from the settings dialog */
		private OutputColorFormat interiorColorFormat;
		/** The Typeface copied from the settings dialog */
		private Typeface portraitTypeface;
		/** The Portrait text size copied from the settings dialog */
		private Float portraitTextSize;
		/** The CoverPlan copied from the settings dialog */
		private CoverPlan coverPlan;
		/** The cover color format copied from the settings dialog */
		private OutputColorFormat coverColorFormat;
		/** The binding copied from the settings dialog */
		private Binding binding;
		/** The CoverTemplate copied from the settings dialog */
		private CoverTemplate coverTemplate;
		/** The cover board copied from the settings dialog */
		private BoardThickness coverBoard;
		/** The cover paper copied from the settings dialog */
		private PaperWeight coverPaper;
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Void doInBackground() throws Exception
		{
			// Verify that each panel contains the required fields
			if (!BookSettingsEditor.this.bookOptionsPanel.validateForm())
			{
				// Validation runs on the worker thread. To show the errors, the event thread
				// switches to the failing panel and validates it again.
				SwingHelper.runOnEdtLater(new Runnable()
				{
					public void run()
					{
						BookSettingsEditor.this.settingsPanel.showSettingsPanel(BOOK_OPTIONS);
						BookSettingsEditor.this.bookOptionsPanel.validateForm();
					}
				});
				
				// A cancelled task makes done() skip disposal, so the dialog stays open for
				// corrections.
				cancel(true);
			}
			else if (!BookSettingsEditor.this.coverOptionsPanel.validateForm())
			{
				SwingHelper.runOnEdtLater(new Runnable()
				{
					public void run()
					{
						BookSettingsEditor.this.settingsPanel.showSettingsPanel(COVER_OPTIONS);
						BookSettingsEditor.this.coverOptionsPanel.validateForm();
					}
				});
				
				cancel(true);
			}
			else if (BookSettingsEditor.this.manageUserAccountsPanel != null && !BookSettingsEditor.this.manageUserAccountsPanel.validateDisplayedPanel())
			{
				SwingHelper.runOnEdtLater(new Runnable()
				{
					public void run()
					{
						BookSettingsEditor.this.settingsPanel.showSettingsPanel(USER_OPTIONS);
						BookSettingsEditor.this.manageUserAccountsPanel.validateDisplayedPanel();
					}
				});
				
				cancel(true);
			}
			else
			{
				// Update the settings panel's progress panel
				SwingHelper.runOnEdtLater(new Runnable()
				{
					public void run()
					{
						BookSettingsEditor.this.settingsPanel.getProgressPanel().setDescription("Saving book information.  This may take a few moments.");
						BookSettingsEditor.this.settingsPanel.showProgressPanel();
					}
				});
							
				// Read the currently open page containers
				BoxContainer left = BookSettingsEditor.this.pageEditorModel.getLeftPage();
				BoxContainer right = BookSettingsEditor.this.pageEditorModel.getRightPage();
				
				// Read the YearbookProperties object from the active data store
				this.yearbookProperties = Iterables.getOnlyElement(BookSettingsEditor.this.store.list(YearbookProperties.class), null);
		
				// Read the Cover object, preferring the open one
				this.cover = left != null && Cover.class.equals(left.getClass()) ? (Cover)left :
					Iterables.getOnlyElement(BookSettingsEditor.this.store.list(Cover.class), null);
		
				// Copy the book role selection from the settings dialog
				this.bookRole = BookSettingsEditor.this.bookOptionsPanel.getBookRole();
				
				// Copy the interior format selection from the settings dialog
				this.interiorColorFormat = BookSettingsEditor.this.bookOptionsPanel.getInteriorFormat();
				
				// Copy the portrait typeface selection from the settings dialog
				this.portraitTypeface = BookSettingsEditor.this.bookOptionsPanel.getPortraitTypeface();
				
				// Copy the portrait text size selection from the settings dialog
				Integer panelTextSize = BookSettingsEditor.this.bookOptionsPanel.getPortraitTextSize();
				// The panel's whole number becomes a float, for example 12 becomes 12.0f, and null
				// stays null.
				this.portraitTextSize = panelTextSize != null ? (float)panelTextSize : null;
				
				// Copy the cover plan selection from the settings dialog
				this.coverPlan = BookSettingsEditor.this.coverOptionsPanel.getCoverPlan();
				
				// Copy the cover format selection from the settings dialog
				this.coverColorFormat = BookSettingsEditor.this.coverOptionsPanel.getCoverColorFormat();
				
				// Copy the binding selection from the settings dialog
				this.binding = BookSettingsEditor.this.coverOptionsPanel.getBinding();
			
				// Copy the cover template selection from the settings dialog
				this.coverTemplate = BookSettingsEditor.this.coverOptionsPanel.getCoverTemplate();
				
				// Copy the cover board selection from the settings dialog
				this.coverBoard = BookSettingsEditor.this.coverOptionsPanel.getCoverBoard();
				
				// Copy the cover paper selection from the settings dialog
				this.coverPaper = BookSettingsEditor.this.coverOptionsPanel.getCoverPaper();
				
				// Book settings are written only if the book options panel is enabled
				boolean bookEditable = BookSettingsEditor.this.bookOptionsPanel.isEnabled();
				
				// Modify the active data store's YearbookProperties object
				if (bookEditable) this.yearbookProperties.setBookRole(this.bookRole);
				
				if (bookEditable && BookRole.MASTER.equals(this.bookRole))
				{
					// Copy the master book settings
					this.yearbookProperties.setBodyFormat(this.interiorColorFormat);
					// A MASTER book must have a portrait typeface selected at this point, because
					// getHandle is called on it.
					this.yearbookProperties.setPortraitTypeface(this.portraitTypeface.getHandle());
					this.yearbookProperties.setPortraitTextSize(this.portraitTextSize);
					this.yearbookProperties.setCoverPlan(this.coverPlan);
					this.yearbookProperties.setCoverFormat(this.coverColorFormat);
					this.yearbookProperties.setBinding(this.binding);	
					this.yearbookProperties.setCoverBoard(this.coverBoard);
					this.yearbookProperties.setCoverPaper(this.coverPaper);
							
					// Only commit cover changes if the cover settings panel is enabled 
					if (BookSettingsEditor.this.coverOptionsPanel.isEnabled())
					{
						// Check if a Cover should be added to the data store
						if (CoverPlan.DORVEVO_CUSTOM.equals(this.coverPlan) && this.cover == null)
						{
							// The new Cover gets a fresh random handle in the active store and
							// takes the body size from the yearbook properties.
							this.cover = new Cover(
									new ResourceHandle(BookSettingsEditor.this.store.getHandle(),UUID.randomUUID()),
									this.yearbookProperties.getBodySize(),
									this.coverTemplate);
							BookSettingsEditor.this.store.put(this.cover);
						}
						// Check if the Cover template should be updated
						else if (CoverPlan.DORVEVO_CUSTOM.equals(this.coverPlan) && this.cover != null)
						{
							this.cover.setTemplate(this.coverTemplate);
							BookSettingsEditor.this.store.update(this.cover);
						}
						// Otherwise, remove the cover from the active data store
						else if ((CoverPlan.OTHER_STOCK.equals(this.coverPlan) || CoverPlan.OTHER_CUSTOM.equals(this.coverPlan)) && this.cover != null)
						{	
							BookSettingsEditor.this.store.remove(this.cover);
						}
					}
			
					// Read all the pages in the book, using the open instances where available
					List<Page> pages = BookSettingsEditor.this.store.list(Page.class);
					if (left != null && Page.class.equals(left.getClass()))
					{
						// Removing and re-adding swaps the stored copy for the open instance,
						// which then moves to the end of the list.
						pages.remove(left);
						pages.add((Page)left);
					}
					if (right != null && Page.class.equals(right.getClass()))
					{
						pages.remove(right);
						pages.add((Page)right);
					}
					
					// Apply the portrait settings to every portrait group
					for (Page page : pages)
					{
						boolean pageChanged = false;
						for (Box box : page.getContents())
						{
							// Exact class match: subclasses of PortraitGroupBox are left
							// unchanged.
							if (PortraitGroupBox.class.equals(box.getClass())) 
							{
								((PortraitGroupBox)box).setTypeface(this.portraitTypeface);
								((PortraitGroupBox)box).setTextSize(this.portraitTextSize);
								pageChanged = true;
							}
						}
					
						// Commit the changes made to the page
						if (pageChanged)
						{
							// Save the page together with its partner page, if any
							BookSettingsEditor.this.containerManager.saveContainer(
									BookSettingsEditor.this.store, 
									page,
									page.getPartner() != null ? Iterables.find(pages, new IsPartner(page), null) : null);
							// Whenever an open page is rewritten here, the undo history is
							// cleared.
							if (page.equals(left) || page.equals(right))
							{
							    BookSettingsEditor.this.undoModel.clearStacks();
							}
						}
					}
				}
				else if (bookEditable && BookRole.SATELLITE.equals(this.bookRole))
				{
					// Turning a book into a SATELLITE clears all master settings and removes any
					// cover, whether or not the cover panel is enabled. Any other role changes
					// only the role.
					this.yearbookProperties.setBodyFormat(null);
					this.yearbookProperties.setPortraitTypeface(null);
					this.yearbookProperties.setPortraitTextSize(null);
					this.yearbookProperties.setCoverPlan(null);
					this.yearbookProperties.setCoverFormat(null);
					this.yearbookProperties.setBinding(null);
					this.yearbookProperties.setCoverBoard(null);
					this.yearbookProperties.setCoverPaper(null);
				
					// Remove the book cover from the active data store
					if (this.cover != null)
					{
						BookSettingsEditor.this.store.remove(this.cover);
					}
				}
				
				// Update the YearbookProperties in the active data store immediately
				if (bookEditable) BookSettingsEditor.this.store.update(this.yearbookProperties);
				
				if (HttpDataStore.class.equals(BookSettingsEditor.this.store.getClass()))
				{
					// Edited accounts go first, then data store permissions, then resource
					// permissions. Each request waits for its reply before the next one is sent.
					for (User user : BookSettingsEditor.this.userAccountsPanelController.getEditedUsers())
					{
						updateUser(user);
					}
						
					for (DataStorePermissions permissions : BookSettingsEditor.this.userAccountsPanelController.getEditedPermissions())
					{
						updateDataStorePermissions(permissions);
					}
						
					TreeBasedTable<User,BoxContainer,Boolean> permissions = BookSettingsEditor.this.accountPermissionsPanel.getPermissions();
					
					// Every non-null cell is sent, not only the edited ones, so this makes one
					// request per user and container pair. For example, 3 accounts and 40 pages
					// plus a cover make 123 sequential requests. A failed request stops the loop,
					// and the requests sent before it stay applied on the server.
					for (User user : permissions.rowKeySet())
					{
						for (BoxContainer container : permissions.columnKeySet())
						{
							Boolean allowEditing = permissions.get(user, container);
							// Cells the table does not hold are skipped rather than sent.
							if (allowEditing != null)
							{
								ResourcePermissions rp = new ResourcePermissions(container.getHandle(),user,allowEditing);
								updateResourcePermissions(rp);
							}
						}
					}
				}
			}
		
			return null;
		}
		
		/**
		 * Sends an UpdateUserRequest to the application server to update the given
		 * User's information. 
		 * 
		 * @param user the User to be updated on the server
		 * @throws Exception if an unexpected exception occurs
		 */
		private void updateUser(User user) throws Exception
		{
			BookSettingsEditor.this.sendMessageAndWaitForReply(BookSettingsEditor.this.destination,
					new UpdateUserRequest(user),UpdateUserReply.class);
		}
		
		/**
		 * Sends a PutDataStorePermissionsRequest to the application server to update the
		 * given DataStorePermissions information.
		 * 
		 * @param permissions the DataStorePermissions to be updated on the server
		 * @throws Exception if an unexpected exception occurs
		 */
		private void updateDataStorePermissions(DataStorePermissions permissions) throws Exception
		{
			BookSettingsEditor.this.sendMessageAndWaitForReply(BookSettingsEditor.this.destination,
					new PutDataStorePermissionsRequest(permissions),PutDataStorePermissionsReply.class);
		}
		
		/**
		 * Sends a PutResourcePermissionsRequest to the application server to update the
		 * given ResourcePermissions information. 
		 * 
		 * @param permissions the ResourcePermissions to be updated on the server
		 * @throws Exception if an unexpected exception occurs
		 */
		private void updateResourcePermissions(ResourcePermissions permissions) throws Exception
		{
			BookSettingsEditor.this.sendMessageAndWaitForReply(BookSettingsEditor.this.destination,
					new PutResourcePermissionsRequest(permissions),PutResourcePermissionsReply.class);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void done() 
		{
			// A cancelled task means validation failed, so the dialog is kept open.
			if (!isCancelled())
			{
				try 
				{
					// Verify that the settings were saved
					get();
					
					// Dispose of the settings editor
					BookSettingsEditor.this.dialog.dispose();
				} 
				catch (Exception e) 
				{
					Throwables.propagate(e);
				}
			}
		}
	}
	
	private static class HasHandle implements Predicate<ResourcePermissions>
	{
		private final ResourceHandle handle;
		
		public HasHandle(ResourceHandle handle)
		{
			// The handle must be non-null. A permission record with a null handle never matches.
			this.handle = Preconditions.checkNotNull(handle);
		}
		
		public boolean apply(ResourcePermissions permissions)
		{
			// Iterables.find returns the first record whose handle matches.
			return this.handle.equals(permissions.getHandle());
		}
	}
}

package com.cyrolin.dorvevo.wizards.personeditor;

import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.wizards.ErrorWizardPanel;
import com.cyrolin.dorvevo.wizards.Wizard;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

/**
 * This class is designed to allow a user to edit portraits and people stored in a data store by providing a graphical
 * user interface, progress when updating the data store and error handling.
 */
public class PersonEditorWizard extends Wizard
{
	/** This constant identifies the data store whose portraits and people will be edited. */
	public static final String DATA_STORE_PROPERTY = "PersonEditorWizard.data_store_property";
	/** 
	 * This constant identifies the manager that will be used to create, open, read, and write attachments from
	 * data stores.
	 */
	public static final String DATA_STORE_SERVICES_PROPERTY = "PersonEditorWizard.data_store_services_property";
	/** This constant identifies the parent frame of the person editor wizard. */
	public static final String PARENT_FRAME_PROPERTY = "PersonEditorWizard.parent_frame_property";
	/**
	 * This constant identifies the resources of the data store.
	 */
	public static final String RESOURCES_PROPERTY = "PersonEditorWizard.resources_property";
	/**
	 * This constant identifies the pictures that may be associated with portraits in the data store
	 */
	public static final String PICTURES_PROPERTY = "pictures_property";
	
	/** This constant identifies an exception that may have occurred while attempting to edit a data store. */
	public static final String EXCEPTION_PROPERTY = "PersonEditorWizard.exception";
	/** This constant identifies a flag indicating whether the data store was open in read only mode. */
	public static final String READ_ONLY = "PersonEditorWizard.read_only";
	/**
	 * This constant identifies the pages and portraits in the user interface (as opposed to the edited data store).
	 */
	public static final String PAGE_EDITOR_MODEL = "PersonEditorWizard.page_editor_model";
	/** This constant identifies a list of pages obtained from the current data store being edited. */
	public static final String PAGES_LIST = "PersonEditorWizard.pages_list";
	/** This constant identifies a map of people obtained from the current data store being edited. */
	public static final String PEOPLE_MAP = "PersonEditorWizard.people_list";
	/** This constant identifies the portrait groups contained inside a data store. */
	public static final String PORTRAIT_GROUP_LIST = "PersonEditorWizard.portrait_group_map";
	/** This constant identifies a list of new people to be added to the data store. */
	public static final String NEW_PEOPLE_LIST = "PersonEditorWizard.new_people_list";
	/**
	 * This constant identifies a map of people being edited that existed previously. The key contains the person
	 * as it was before being edited and the value contains the person after being edited.
	 */
	public static final String UPDATED_PEOPLE_MAP =
		"PersonEditorWizard.updated_people_map";
	/** This constant identifies a list of people that existed previously but are being deleted. */
	public static final String DELETED_PEOPLE_LIST =
		"PersonEditorWizard.deleted_people_list";
	/** This constant identifies a map of person resource handles onto pages that have them. */
	public static final String PEOPLE_FLOWED_MAP =
		"PersonEditorWizard.user_def_map";
	/**
	 * This constant identifies a map that connects portrait group boxes to pages in the user interface.
	 */
	public static final String PORTRAIT_BOXES_MAP =
		"PersonEditorWizard.portrait_boxes_map";
	
	/** This constant represents the minimum and preferred dimensions of the person editor wizard. */
	private static final Dimension WIZARD_SIZE = new Dimension(760, 700);
	/** This constant represents the title of the person editor wizard. */
	private static final String WIZARD_TITLE = "People Editor Wizard";

	/**
	 * This constructor builds a person editor wizard using the parameters passed to it.
	 * 
	 * @param parent
	 *        the parent frame of this wizard 
	 * @param target
	 *        the data store whose portraits and pages with portraits need to be edited
	 * @param checkedOut
	 *        whether the data store is checked out or not
	 * @param dsServices
	 *        a component that is used to create, open, read, write and close attachments within a data store
	 * @param editorModel
	 *        the object that represents the page editor properties
	 * @param dsManager
	 *        the manager for supporting elements of data stores.
	 * @param appModel
	 *        the object that contains the application's current properties
	 * @param bcm
	 *        the manager for portrait group box containers
	 */
	public PersonEditorWizard(
		Frame parent, DataStore target, boolean checkedOut, AttachmentManager dsServices,
		PageEditorModel editorModel, DataStoreManager dsManager, ApplicationModel appModel,
		BoxContainerManager bcm)
	{
		// The superclass builds the dialog that getDialog returns below, so the dialog setup at
		// the end of this constructor depends on this call.
		super(parent);
	
		// These values are stored as wizard properties so panel descriptors can read them through
		// getWizardProperty; UpdatingPeoplePanelDescriptor, for example, reads the data store
		// under DATA_STORE_PROPERTY.
		setWizardProperty(PARENT_FRAME_PROPERTY, parent);
		setWizardProperty(DATA_STORE_PROPERTY, target);
		setWizardProperty(DATA_STORE_SERVICES_PROPERTY, dsServices);
		setWizardProperty(PAGE_EDITOR_MODEL, editorModel);
		
		registerWizardPanel(new LoadingPeoplePanelDescriptor());
		// The editor panel is handed the check-out flag and managers directly rather than reading
		// them from wizard properties.
		registerWizardPanel(
			new PersonEditorPanelDescriptor(parent, target, checkedOut, dsServices, dsManager, appModel));
		// The box container manager goes only to the updating panel, which passes it on when the
		// page flows are updated.
		registerWizardPanel(
			new UpdatingPeoplePanelDescriptor(bcm));
		// This is the ErrorPanelDescriptor of this package, not the portrait CD one, and
		// UpdatingPeoplePanelDescriptor sends the wizard to its IDENTIFIER when the update fails.
		registerWizardPanel(
			new ErrorPanelDescriptor(
				new ErrorWizardPanel(
					"Unable To Edit The Portrait Database",
					"Problem Details",
					"An error has occured that prevented the program from editing the portrait database.",
					"")));
		
		// This comes after the registrations, so the loading panel it names is already registered
		// and the wizard opens on it.
		setCurrentPanel(LoadingPeoplePanelDescriptor.IDENTIFIER);
		
		Dialog dialog = getDialog();
		dialog.setTitle(WIZARD_TITLE);
		// The dialog is packed to its contents first. Because a window smaller than its minimum
		// size is enlarged, it ends up at least 760 x 700 even when the packed size is smaller.
		dialog.pack();
		dialog.setMinimumSize(WIZARD_SIZE);
		dialog.setPreferredSize(WIZARD_SIZE);
	}
}

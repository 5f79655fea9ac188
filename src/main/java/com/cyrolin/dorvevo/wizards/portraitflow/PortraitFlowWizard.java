/*
 * Sets up the portrait flow wizard dialog and its shared property keys. The constructor puts the
 * data store, the attachment manager and the resources into the wizard properties, registers the
 * eight step panels, and starts on the category step. The steps then pass data to each other by
 * reading and writing properties under the string keys declared here, such as the flowed group,
 * the member lists and the box list.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.wizards.Wizard;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

public class PortraitFlowWizard extends Wizard {
	
	/**
	 * Each key is a value in the wizard's property store, and every step must use the same
	 * constant to find what an earlier step stored.
	 */
	public static final String DATA_STORE_PROPERTY = "data_store_property";
	
	public static final String DATA_STORE_SERVICES_PROPERTY = "data_store_services_property";
	
	public static final String CATEGORY_PROPERTY = "category_property";
	
	public static final String GROUP_LIST_PROPERTY = "group_list_property";
	
	public static final String FLOWED_GROUP_PROPERTY = "flowed_group_property";
	
	public static final String MULTI_PAGE_FLOW_PROPERTY = "multi_page_flow_property";
	
	public static final String TEACHER_POSITION_PROPERTY = "teacher_position_property";
	
	public static final String ASSISTANT_POSITION_PROPERTY = "assistant_position_property";
	
	public static final String ALL_MEMBERS_PROPERTY = "all_members_property";
	
	public static final String UNUSED_MEMBERS_PROPERTY = "unused_list_property";
	
	public static final String ERROR_PROPERTY = "error_property";
	
	public static final String RESOURCES_PROPERTY = "resources_property";
	
	public static final String BOX_LIST_PROPERTY = "box_list_property";
	
	public static final String MEMBER_PICTURES_PROPERTY = "member_pictures_property";
  
	private static final Dimension WIZARD_SIZE = new Dimension(800, 600);
	
	private static final String WIZARD_TITLE = "Portrait Flow Wizard";
  
	public PortraitFlowWizard(Frame parent, DataStore target, AttachmentManager dsServices, DorveVoResources resources, 
			PageEditorModel editorModel, PageEditorServices editorServices, UndoModel undoModel, BoxContainerManager bcm) {
		super(parent);
		
		// These three are stored before the panels are registered, so every step can read them
		// from the start.
		setWizardProperty(DATA_STORE_PROPERTY, target);
		setWizardProperty(DATA_STORE_SERVICES_PROPERTY, dsServices);
		setWizardProperty(RESOURCES_PROPERTY, resources);
		
		// Each panel is registered under its own identifier, which the steps return from their
		// back and next methods to move between them.
		registerWizardPanel(new CategoryPanelDescriptor());
		registerWizardPanel(new GroupLoadingPanelDescriptor());
		registerWizardPanel(new GroupSelectionPanelDescriptor(dsServices));
		registerWizardPanel(new PreviewLoadingPanelDescriptor());
		registerWizardPanel(new SortOrderSelectionPanelDescriptor());
		registerWizardPanel(new LayoutSelectionPanelDescriptor(resources, editorModel));
		registerWizardPanel(new FlowCreationPanelDescriptor(target, editorModel, editorServices, undoModel, bcm, dsServices));
		registerWizardPanel(new ErrorPanelDescriptor());
		// The wizard opens on the category step.
		setCurrentPanel(CategoryPanelDescriptor.IDENTIFIER);

		Dialog dialog = getDialog();
		dialog.setTitle(WIZARD_TITLE);
		// The dialog is packed first, and only then are the minimum and preferred sizes set to 800
		// by 600.
		dialog.pack();
		dialog.setMinimumSize(WIZARD_SIZE);
		dialog.setPreferredSize(WIZARD_SIZE);
	}
}

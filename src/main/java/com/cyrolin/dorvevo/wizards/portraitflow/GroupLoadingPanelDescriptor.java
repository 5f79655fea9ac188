/*
 * Loads the portrait groups for the category chosen earlier in the wizard, using a background task
 * shown on a progress panel, and then moves on to group selection. The task finds the Category
 * resource whose name matches the enum constant and lists its related portrait groups. It keeps
 * only groups that still have unused members in a role that is placed, and sorts them by name.
 * taskFinished stores the list under group_list_property; a failure jumps to the error panel, and
 * cancellation closes the wizard.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.comparison.NamedResourceComparator;
import com.cyrolin.dorvevo.enumerations.PortraitGroupCategory;
import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class GroupLoadingPanelDescriptor extends WizardPanelDescriptor implements
		TaskLifeCycleListener {
	public static final String IDENTIFIER = GroupLoadingPanelDescriptor.class
			.getName();

	public static final String GROUP_LOADING_PANEL_TITLE = "Loading Group Information";

	public static final String GROUP_LOADING_PANEL_DESCRIPTION = "<html>"
			+ ApplicationProperties.APPLICATION_NAME
			+ " is loading information.  Please Wait...</html>";

	private final WizardProgressPanel panel = new WizardProgressPanel(
			GROUP_LOADING_PANEL_TITLE, GROUP_LOADING_PANEL_DESCRIPTION, null);

	private MonitoredFutureTask<List<PortraitGroup>> future;

	public GroupLoadingPanelDescriptor() {
		super();
		super.setPanelDescriptorIdentifier(IDENTIFIER);
		super.setPanelComponent(panel);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return CategoryPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return GroupSelectionPanelDescriptor.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = getWizard();
		if (wizard != null) {
			wizard.setBackButtonEnabled(false);
			wizard.setNextFinishButtonEnabled(false);
			wizard.setCancelButtonEnabled(false);
		}
	}

	@Override
	public void displayingPanel() {
		Wizard wizard = getWizard();
		if (wizard != null) {
			// A missing data store or category makes the GroupLoadingTask constructor throw
			// NullPointerException here, before any task runs.
			DataStore target = (DataStore) wizard
					.getWizardProperty("data_store_property");
			PortraitGroupCategory category = (PortraitGroupCategory) wizard
					.getWizardProperty("category_property");
			GroupLoadingTask task = new GroupLoadingTask(target, category);
			future = panel.setTask(task);
			future.addTaskLifeCycleListener(this);
			panel.executeTask();
		}
	}

	@Override
	public void taskCancelled(TaskProgressEvent event) {
		Wizard wizard = getWizard();
		if (wizard != null) {
			// Cancelling closes the whole wizard rather than going back to an earlier panel.
			wizard.getController().closeWizard(1);
		}
	}

	@Override
	public void taskFinished(TaskProgressEvent event) {
		Wizard wizard = getWizard();
		if (wizard != null) {
			List<PortraitGroup> groups = null;
			try {
				// An interrupted get is retried until a result arrives. On an ExecutionException
				// the error panel is shown.
				while (groups == null) {
					try {
						// call never returns null, so the loop ends at the first get that is not
						// interrupted.
						groups = future.get();
						wizard.setWizardProperty(
								"group_list_property",
								groups);
					} catch (InterruptedException interrupted) {
						// Keep trying
					}
				}
			} catch (ExecutionException execution) {
				execution.printStackTrace();
				wizard.setWizardProperty("error_property",
						"Unable to load group information.");
				// Jumps straight to the error panel, and the return skips displayNextPanel, which
				// would otherwise move on to group selection.
				wizard.setCurrentPanel(ErrorPanelDescriptor.IDENTIFIER);
				return;
			}
			wizard.getController().displayNextPanel();
		}
	}

	@Override
	public void taskPaused(TaskProgressEvent event) {
	}

	@Override
	public void taskResumed(TaskProgressEvent event) {
	}

	@Override
	public void taskStarted(TaskProgressEvent event) {
	}

	@Override
	public void taskUpdated(TaskProgressEvent event) {
	}

	private class GroupLoadingTask extends
			MonitoredCallable<List<PortraitGroup>> {
		private final DataStore target;

		private final PortraitGroupCategory category;

		public GroupLoadingTask(DataStore target,
			PortraitGroupCategory category) {
			super("Loading Portrait Groups");
			if (target == null)
				throw new NullPointerException(
						"The target argument can not be null.");
			this.target = target;
			if (category == null)
				throw new NullPointerException(
						"The category argument can not be null.");
			this.category = category;
		}

		@Override
		public List<PortraitGroup> call() throws Exception {
			super.fireTaskUpdated(null, null, 0, 0, 0);

			Map<String, Object> map = new HashMap<String, Object>();
			// The Category resource is matched by the enum constant's name(); if none is found, an
			// empty list is returned unsorted.
			map.put("name_property", category.name());
			List<Category> categories = target.list(Category.class, map);

			Category catRes = (categories.size() > 0) ? categories.get(0)
					: null;

			List<PortraitGroup> groups = new LinkedList<PortraitGroup>();
			if (catRes != null) {
				List<PortraitGroup> allGroups = target.listParentRelations(
						catRes, PortraitGroup.class);
				// A group is kept if it has unused students, or unused teachers with a teacher
				// position other than NOT_USED, or unused assistants with an assistant position
				// other than NOT_USED. For example, a group with no unused students, teacher
				// position NOT_USED and 2 unused teachers is left out unless its assistants
				// qualify.
				for (PortraitGroup group : allGroups) {
					if (group.getUnusedStudents() > 0) {
						groups.add(group);
					} else if (!group.getTeacherPosition().equals(
							StaffPosition.NOT_USED)
							&& group.getUnusedTeachers() > 0) {
						groups.add(group);
					} else if (!group.getAssistantPosition().equals(
							StaffPosition.NOT_USED)
							&& group.getUnusedAssistants() > 0) {
						groups.add(group);
					}
				}
				Collections.sort(groups, new NamedResourceComparator());
			}
			return groups;
		}
	}

}

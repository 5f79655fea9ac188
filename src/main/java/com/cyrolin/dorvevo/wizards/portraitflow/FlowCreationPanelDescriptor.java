/*
 * Runs the last step of the portrait-flow wizard. When the panel is shown, it reads the chosen
 * boxes, the flowed group and all group members from wizard properties and runs a background task
 * on the progress panel. The task places one box on each of a run of consecutive pages, starting
 * at the focused page. It loads or creates those pages, checks them out, saves them and records a
 * single undo group. It then moves the placed people from the group's unused list to its used
 * list, recounts members per role, stores the group, and refreshes resource usage and flows. When
 * the task ends, taskFinished turns any failure into a message and picks the finish or error panel
 * as next.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.undo.UndoGroup;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.util.DatabaseUpdateUtil;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registers itself as a listener on its own task future, so taskFinished drives navigation once
 * flow creation ends; the other lifecycle callbacks do nothing.
 */
public class FlowCreationPanelDescriptor extends WizardPanelDescriptor implements
		TaskLifeCycleListener {
	public static final String IDENTIFIER = FlowCreationPanelDescriptor.class
			.getName();

	public static final String FLOW_CREATION_PANEL_TITLE = "Flowing Portraits";

	public static final String FLOW_CREATION_PANEL_DESCRIPTION = ApplicationProperties.APPLICATION_NAME
			+ " is flowing portraits on to the selected pages.";

	private DataStore dataStore;

	private PageEditorModel editorModel;

	private UndoModel undoModel;

	private PageEditorServices editorServices;

	private WizardProgressPanel panel = new WizardProgressPanel(
			FLOW_CREATION_PANEL_TITLE, FLOW_CREATION_PANEL_DESCRIPTION, null);

	private MonitoredFutureTask<Boolean> future;

	/**
	 * Stays null until taskFinished sets it to FINISH or to the error panel identifier.
	 */
	private Object nextPanelDescriptor;

	private Logger logger = Logger.getLogger(FlowCreationPanelDescriptor.class
			.getName());

    private BoxContainerManager bcm;

	private AttachmentManager dsServices;

	/**
	 * Every argument except dsServices is checked for null; dsServices is only used later, when
	 * the task lists portrait pictures.
	 */
	public FlowCreationPanelDescriptor(DataStore dataStore,
			PageEditorModel editorModel, PageEditorServices editorServices,
			UndoModel undoModel, BoxContainerManager bcm,
			AttachmentManager dsServices) {
		if (dataStore == null)
			throw new NullPointerException(
					"The dataStore argument can not be null.");
		this.dataStore = dataStore;
		if (editorModel == null)
			throw new NullPointerException(
					"The editorModel argument can not be null.");
		this.editorModel = editorModel;
		if (editorServices == null)
			throw new NullPointerException(
					"The editorServices argument can not be null.");
		this.editorServices = editorServices;
		if (undoModel == null)
			throw new NullPointerException(
					"The undoModel argument can not be null.");
		this.undoModel = undoModel;
		this.dsServices = dsServices;
        if (bcm == null)
            throw new NullPointerException(
                    "The bcm argument can not be null.");
        this.bcm = bcm;

		super.setPanelComponent(panel);
		super.setPanelDescriptorIdentifier(IDENTIFIER);
	}

	@Override
	public Object getBackPanelDescriptor() {
		return LayoutSelectionPanelDescriptor.IDENTIFIER;
	}

	@Override
	public Object getNextPanelDescriptor() {
		return nextPanelDescriptor;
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
			// The order of the box list decides which page each box lands on: the first box goes
			// on the focused page, the next on the following page, and so on.
			@SuppressWarnings("unchecked")
			List<PortraitGroupBox> boxes = (List<PortraitGroupBox>) wizard
					.getWizardProperty("box_list_property");

			PortraitGroup group = (PortraitGroup) wizard
					.getWizardProperty("flowed_group_property");

			@SuppressWarnings("unchecked")
			List<Person> members = (List<Person>) wizard
					.getWizardProperty("all_members_property");

			FlowCreationTask task = new FlowCreationTask(dataStore, editorModel,
					editorServices, boxes, group, members, bcm);
			// The listener is attached to the returned future before executeTask starts the work.
			future = panel.setTask(task);
			future.addTaskLifeCycleListener(this);
			panel.executeTask();
		}
	}

	@Override
	public void taskCancelled(TaskProgressEvent event) {
	}

	@Override
	public void taskFinished(TaskProgressEvent event) {
		// The task returns a non-null Boolean, so the loop ends after one successful get. Its
		// value does not affect navigation: only errorMessage decides whether the next panel is
		// FINISH or the error panel.
		Boolean result = null;
		String errorMessage = null;
		try {
			while (result == null) {
				result = future.get();
			}
		} catch (InterruptedException interrupted) {
			logger.log(Level.WARNING,
					"Interrupted while waiting for results.", interrupted);
			errorMessage = "An unexpected exception has occured.";
		} catch (ExecutionException execution) {
			/*
			 * Any exception will be reported as an ExecutionException. Test to
			 * determine what happened, and why.
			 */
			Throwable cause = execution.getCause();
			// Classes are compared exactly with equals, so a subclass of one of these exceptions
			// gets the generic message rather than its parent's message.
			if (cause instanceof Exception) {
				logger.log(Level.INFO, "", cause);
				Class<?> exClass = cause.getClass();
				if (DataStoreInUseException.class.equals(exClass)) {
					errorMessage = "The book has been reserved for another user and can not be changed.";
				} else if (DataStoreIsLockedException.class.equals(exClass)) {
					errorMessage = "The book has been marked complete.  No further changes can be made.";
				} else if (ResourceInUseException.class.equals(exClass)) {
					errorMessage = "One of the pages that where portraits would be flowed is in use by another and can not be edited.";
				} else if (ResourceIsLockedException.class.equals(exClass)) {
					errorMessage = "One of the pages that would be used has been marked complete.  No further changes are allowed.";
				} else if (ResourcePermissionException.class.equals(exClass)) {
					errorMessage = "Your user account does not have permission to change all of the pages where portraits would be flowed.";
				} else {
					errorMessage = "An unexpected exception has occured.";
				}
			} else {
				logger.log(Level.WARNING, "", cause);
				errorMessage = "An unexpected exception has occured.";
			}
		}
		Wizard wizard = getWizard();
		if (wizard != null) {
			if (errorMessage == null) {
				nextPanelDescriptor = WizardPanelDescriptor.FINISH;
			} else {
				// The message is stored under error_property before the error panel becomes the
				// next panel.
				wizard.setWizardProperty(
						"error_property", errorMessage);
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;
			}
			System.out.println("Next panel: " + nextPanelDescriptor);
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

	/**
	 * An inner class, so it uses the outer undoModel and dsServices directly rather than taking
	 * them as constructor arguments.
	 */
	private class FlowCreationTask extends MonitoredCallable<Boolean> {
		private DataStore dataStore;

		private PageEditorModel editorModel;

		private PageEditorServices editorServices;

		private List<PortraitGroupBox> boxes;

		private PortraitGroup group;

		private List<Person> members;

        private BoxContainerManager bcm;

		public FlowCreationTask(DataStore dataStore,
                                PageEditorModel editorModel,
                                PageEditorServices editorServices,
                                List<PortraitGroupBox> boxes,
                                PortraitGroup group,
                                List<Person> members,
                                BoxContainerManager bcm) {
			super("Placing Portrait Flows");
			this.dataStore = dataStore;
			this.editorModel = editorModel;
			this.editorServices = editorServices;
			this.boxes = boxes;
			this.group = group;
			this.members = members;
            this.bcm = bcm;
		}

		@Override
		public Boolean call() throws DataStoreInUseException,
				DataStoreIsLockedException, ResourceInUseException,
				ResourceIsLockedException, ResourcePermissionException,
				Exception {
			// Never changed, so call returns false even when every step succeeds.
			Boolean finishedOk = false;

			// All pages are resolved first and then checked out. A checkOut that throws one of the
			// declared exceptions therefore stops the task before any box is added to a page.
			List<Integer> targetPageNumbers = getTargetPages();
			List<Page> targetPages = new LinkedList<Page>();
			for (int i = 0; i < targetPageNumbers.size(); i++) {
				targetPages.add(getOrCreatePage(targetPageNumbers.get(i)));
			}
			for (Page targetPage : targetPages) {
				dataStore.checkOut(targetPage);
			}

			// The total counts one step per page for placing boxes, one per box for the used list,
			// and one per page for the usage update. For example, 3 boxes on 3 pages gives 3*2+3 =
			// 9 steps.
			int totalSize = targetPages.size() * 2 + boxes.size();
			int current = 0;
			fireTaskUpdated("Creating Portrait Flows", null, 0, 0, totalSize);

			UndoGroup undoGroup = new UndoGroup();
			// Page i gets box i; both lists have the same length because the page numbers are
			// derived from boxes.size().
			for (int i = 0; i < targetPages.size(); i++) {
				Page targetPage = targetPages.get(i);
				PortraitGroupBox box = boxes.get(i);
				undoGroup.addOperation(new PageChangeOperation(undoModel,
						editorModel, targetPage));
				System.out.println("Adding portrait flow to page "
						+ targetPage.getNumber());
				// The box's z is set to the page's current maximum before it is added and the page
				// container is saved.
				box.setZ(editorServices.getMaxZ(targetPage));
                targetPage.addBox(box);
                bcm.saveContainer(dataStore,targetPage,null);
				current++;
				fireTaskUpdated("Creating Portrait Flows", null, 0, current,
						totalSize);
			}
			// The undo group is registered once after the loop, so one undo step covers every page
			// changed by this flow.
			undoModel.addUndoState(undoGroup);

			/*
			 * Add portraits to the Used list.
			 */
			List<ResourceHandle> used = group.getUsed();
			List<ResourceHandle> unused = group.getUnused();
			for (PortraitGroupBox box : boxes) {
				for (Person person : box.getPeople()) {
					unused.remove(person.getHandle());
					// The contains check keeps a person from appearing twice in the used list when
					// they sit in more than one box.
					if (!used.contains(person.getHandle()))
						used.add(person.getHandle());
				}
				current++;
				fireTaskUpdated("Creating Portrait Flows", null, 0, current,
						totalSize);
			}
			// The counts are rebuilt over all members, not just the people placed now. ASSISTANT
			// and STAFF both count as assistants, and roles not listed in the switch are not
			// counted.
			int usedStudents = 0;
			int unusedStudents = 0;
			int usedTeachers = 0;
			int unusedTeachers = 0;
			int usedAssistants = 0;
			int unusedAssistants = 0;
			for (Person person : members) {
				PersonRole role = person.getRole();
				if (used.contains(person.getHandle())) {
					switch (role) {
					case STUDENT:
						usedStudents++;
						break;
					case TEACHER:
						usedTeachers++;
						break;
					case ASSISTANT:
					case STAFF:
						usedAssistants++;
						break;
					}
				} else {
					switch (role) {
					case STUDENT:
						unusedStudents++;
						break;
					case TEACHER:
						unusedTeachers++;
						break;
					case ASSISTANT:
					case STAFF:
						unusedAssistants++;
						break;
					}
				}
			}
			group.setUsed(used);
			group.setUnused(unused);
			group.setUsedStudents(usedStudents);
			group.setUsedTeachers(usedTeachers);
			group.setUsedAssistants(usedAssistants);
			group.setUnusedStudents(unusedStudents);
			group.setUnusedTeachers(unusedTeachers);
			group.setUnusedAssistants(unusedAssistants);
			dataStore.update(group);
			dataStore.checkIn(group);

			// The group's usage is recorded against each target page, one progress step per page.
			for (Page targetPage : targetPages) {
			    new UpdateResourceUsage(dataStore,group.getHandle(),targetPage.getHandle(),false).call();
				current++;
				fireTaskUpdated("Creating Portrait Flows", null, 0, current,
						totalSize);
			}
			// Flows for the group are then refreshed against all portrait pictures, with this task
			// passed along.
			DatabaseUpdateUtil dbUtil = new DatabaseUpdateUtil(dataStore);
			List<Picture> pictures = dsServices
					.listPictures(PictureRole.Portrait, null);
			dbUtil.updateFlowsForGroup(group, bcm, pictures, this);
            return finishedOk;
		}

		/**
		 * Builds consecutive page numbers from the focused page, one per box. For example, focused
		 * page 12 with 3 boxes gives 12, 13, 14. The do-while always adds the first number.
		 */
		private List<Integer> getTargetPages() {
			List<Integer> targets = new LinkedList<Integer>();
			Page focused = (Page) editorModel.getFocusedPage();
			int first = focused.getNumber();
			int last = first + (boxes.size() - 1);
			do {
				targets.add(first);
			} while (++first <= last);
			for (int i : targets) {
				System.out.println("Will flow on page " + i);
			}
			return targets;
		}

		/**
		 * A left or right page shown in the editor is used directly when its number matches.
		 * Otherwise the data store is queried by page number and the first match is taken. If
		 * there is none, a page is created with a random UUID handle and the body size from the
		 * first YearbookProperties, and the instance returned by put is used.
		 */
		private Page getOrCreatePage(int number) {
			Page page = null;
			BoxContainer left = editorModel.getLeftPage();
			BoxContainer right = editorModel.getRightPage();
			if (left != null && left instanceof Page
					&& ((Page) left).getNumber() == number) {
				page = (Page) left;
				logger.fine("Flowing on to left displayed page.");
			} else if (right != null && right instanceof Page
					&& ((Page) right).getNumber() == number) {
				page = (Page) right;
				logger.fine("Flowing on to right displayed page.");
			} else {
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("page_number_property", number);
				List<Page> pages = dataStore.list(Page.class, props);
				System.out.println("Found pages: " + pages.size());
				if (!pages.isEmpty()) {
					page = pages.get(0);
				}
			}
			if (page == null) {
				List<YearbookProperties> ybpList = dataStore
						.list(YearbookProperties.class);
				// The assert only runs with assertions enabled; without them, an empty list makes
				// get(0) throw.
				assert !ybpList.isEmpty();
				YearbookProperties ybp = ybpList.get(0);
				Page newPage = new Page(new ResourceHandle(
						dataStore.getHandle(), UUID.randomUUID()), number, ybp
						.getBodySize());
				page = dataStore.put(newPage);
			}
			logger.fine(String.format("Using page %s.", page.getHandle()
					.getUUID()));
			return page;
		}

		@SuppressWarnings("unused")
		private boolean isDisplayed(BoxContainer container) {
			boolean result = false;
			BoxContainer left = editorModel.getLeftPage();
			BoxContainer right = editorModel.getRightPage();
			if (container.equals(left)) {
				result = true;
			} else if (container.equals(right)) {
				result = true;
			}
			return result;
		}
	}
}

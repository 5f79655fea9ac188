/*
 * Runs the portrait CD import as the wizard's working step. When shown, it reads the "data_store",
 * "index", "file_list" and "data_store_services" wizard properties, builds an ImportCallable from
 * them, hands it to the progress panel and listens to the resulting task. The callable turns each
 * index row into a student Person and imports the matched portrait files as pictures. It asks
 * through a dialog how to treat people already stored with the same name and homeroom or grade,
 * then writes new and updated people and refreshes portrait flows. On finish, a true result closes
 * the wizard with 0, while a false result or a thrown exception leads to the error panel with
 * "error" set.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.dialog.DuplicatePortraitImportDialog;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.MonitoredFutureTask;
import com.cyrolin.dorvevo.event.TaskLifeCycleListener;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.util.DatabaseUpdateUtil;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;
import com.cyrolin.dorvevo.wizards.WizardProgressPanel;
import com.cyrolin.dorvevo.wizards.import_image_wizard.ImportImagesCallable;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class that implements the actual work of the wizard: Reads the index and
 * populates the database accordingly.
 */
public class ImportPanelDescriptor extends WizardPanelDescriptor implements TaskLifeCycleListener {
	public static final String IDENTIFIER = ImportPanelDescriptor.class.getName();
	/**
	 * Placeholder for any person field whose column was not detected or whose cell is null; Index
	 * also writes it for empty or missing cells.
	 */
	public static final String DEFAULT_FIELD_VALUE = "EDIT";

	private static final String IMPORT_PANEL_TITLE = "Importing Portraits";
	private static final String IMPORT_PANEL_DESCRIPTION = ApplicationProperties.APPLICATION_NAME
			+ " is copying the required information from your portrait CD.";

	private BoxContainerManager bcm;
	private WizardProgressPanel panel;
	private MonitoredFutureTask<Boolean> importTask;
	/**
	 * Stays null unless taskFinished routes to the error panel, because success closes the wizard
	 * instead of advancing.
	 */
	private Object nextPanelDescriptor = null;
	private List<Person> currentPeople, addedPeople;
	/**
	 * Filled by getPeopleMap with every PortraitGroupBox found on a page, keyed to that page, and
	 * then passed to updateFlows.
	 */
	private Map<PortraitGroupBox, Page> portraitBoxesMap = new HashMap<PortraitGroupBox, Page>();

	private Logger logger = Logger.getLogger(ImportPanelDescriptor.class.getName());

	public ImportPanelDescriptor(BoxContainerManager bcm) {
		this.bcm = bcm;

		panel = new WizardProgressPanel(IMPORT_PANEL_TITLE, IMPORT_PANEL_DESCRIPTION, null);
		super.setPanelDescriptorIdentifier(IDENTIFIER);
		super.setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		return nextPanelDescriptor;
	}

	@Override
	public void aboutToDisplayPanel() {
		Wizard wizard = this.getWizard();
		if (wizard != null) {
			wizard.setBackButtonEnabled(false);
			wizard.setNextFinishButtonEnabled(false);
			wizard.setCancelButtonEnabled(false);
			wizard.setWizardProperty("error", null);
		}
	}

	@Override
	public void displayingPanel() {
		Wizard wizard = this.getWizard();
		if (wizard != null) {
			DataStore ds = (DataStore) wizard.getWizardProperty("data_store");
			Index index = (Index) wizard.getWizardProperty("index");

			@SuppressWarnings("unchecked")
			Collection<File> files = (Collection<File>) wizard.getWizardProperty("file_list");
			AttachmentManager dsServices = (AttachmentManager) wizard.getWizardProperty("data_store_services");

			// Create the callable and register this descriptor as a life cycle
			// listener of the resulting task.
			MonitoredCallable<Boolean> callable = new ImportCallable(ds, dsServices, bcm, index, files);
			importTask = panel.setTask(callable);
			importTask.addTaskLifeCycleListener(this);
			// Execution starts only after the listener is attached, so even a fast task reports
			// taskFinished here.
			panel.executeTask();
		}
	}

	@Override
	public void taskCancelled(TaskProgressEvent event) {
		Wizard wizard = this.getWizard();
		if (wizard != null) {
			// Cancelling closes with 1, distinguishing it from the 0 used after a successful
			// import.
			wizard.getController().closeWizard(1);
		}
	}

	@Override
	public void taskFinished(TaskProgressEvent event) {
		Wizard wizard = this.getWizard();
		if (wizard != null) {
			// Execute the remaining code in this method once the import
			// callable has finished executing.
			Boolean result = null;
			try {
				// get() is retried whenever the wait is interrupted, and the interruption is
				// dropped; an ExecutionException, meaning call() threw, leaves the loop instead.
				while (result == null) {
					try {
						result = importTask.get();
					} catch (InterruptedException interrupted) {
					}
				}
			} catch (ExecutionException execution) {
				// The exception is kept for the error panel, and result becomes false so the else
				// branch below routes there.
				wizard.setWizardProperty("error", execution);
				result = false;

				logger.log(Level.SEVERE, "", execution.getMessage());
			}

			if (result) {
				wizard.getController().closeWizard(0);
			} else {
				nextPanelDescriptor = ErrorPanelDescriptor.IDENTIFIER;

				// Ensures the error panel always receives a non-null error, even for a false
				// result without an exception.
				if (wizard.getWizardProperty("error") == null) {
					wizard.setWizardProperty("error", new Exception());
				}

				wizard.getController().displayNextPanel();
			}
		}
	}

	@Override
	public void taskPaused(TaskProgressEvent event) {
		// No-op
	}

	@Override
	public void taskResumed(TaskProgressEvent event) {
		// No-op
	}

	@Override
	public void taskStarted(TaskProgressEvent event) {
		// No-op
	}

	@Override
	public void taskUpdated(TaskProgressEvent event) {
		// No-op
	}

	/**
	 * Runs on the monitored task with the inputs captured at construction, and writes its results
	 * into the outer descriptor's currentPeople, addedPeople and portraitBoxesMap.
	 */
	private class ImportCallable extends MonitoredCallable<Boolean> {
		private final DataStore ds;
		private final Index index;
		private final Collection<File> files;
		private final AttachmentManager dsServices;
		private final BoxContainerManager bcm;

		public ImportCallable(DataStore ds, AttachmentManager dsServices, BoxContainerManager bcm, Index index,
				Collection<File> files) {
			super("Portrait CD Import");

			this.ds = ds;
			this.index = index;
			this.files = files;
			this.dsServices = dsServices;
			this.bcm = bcm;
		}

		@Override
		public Boolean call() {
			// Snapshot of the groups taken before any person is added or updated; both database
			// updates below receive it.
			List<PortraitGroup> currentGroups = ds.list(PortraitGroup.class);

			addedPeople = new LinkedList<Person>();
			currentPeople = ds.list(Person.class);

			Map<Person, Person> updatedPeople = new HashMap<Person, Person>();
			List<Person> indexPeople = assignPortraits();
			boolean showDialog = true;
			DuplicatePortraitImportDialog dpid = null;
			DuplicatePortraitImportDialog.DuplicatePortraitOption selectedOption = DuplicatePortraitImportDialog.DuplicatePortraitOption.Both;

			// A duplicate is the first stored person with equal first and last name and either an
			// equal homeroom or an equal grade. For example, "Ana Ruiz", grade 3, in two different
			// homerooms still counts as a duplicate. With no stored people, every index person is
			// simply added.
			for (Person newPerson : indexPeople) {
				if (currentPeople.size() > 0) {
					Person currentPerson = null;
					for (Person tempPerson : currentPeople) {
						if (tempPerson.getFirstName().equals(newPerson.getFirstName())
								&& tempPerson.getLastName().equals(newPerson.getLastName())
								&& (tempPerson.getHomeroom().equals(newPerson.getHomeroom()) || tempPerson.getGrade()
										.equals(newPerson.getGrade()))) {
							currentPerson = tempPerson;
							break;
						}
					}

					if (currentPerson != null) {
						// The dialog appears for each duplicate until the user ticks its batch
						// box; after that the last chosen option is reused for all later
						// duplicates.
						if (showDialog) {
							dpid = new DuplicatePortraitImportDialog(null, dsServices, currentPerson, newPerson);
							selectedOption = dpid.getChosenOption();

							if (dpid.getBatchChecked()) {
								showDialog = false;
							}
						}

						// Both keeps the new person alongside the existing one. Right copies the
						// existing person with the new picture handle. Any other option drops the
						// index person.
						if (selectedOption.equals(DuplicatePortraitImportDialog.DuplicatePortraitOption.Both)) {
							addedPeople.add(newPerson);
						} else if (selectedOption.equals(DuplicatePortraitImportDialog.DuplicatePortraitOption.Right)) {
							Person updated = new Person(currentPerson);
							updated.setPictureHandle(newPerson.getPictureHandle());
							updatedPeople.put(currentPerson, updated);
						}
					} else {
						addedPeople.add(newPerson);
					}
				} else {
					addedPeople.add(newPerson);
				}
			}

			DatabaseUpdateUtil dbUtil = new DatabaseUpdateUtil(ds);
			// Built from the store before the updates below are written, and it fills
			// portraitBoxesMap, which updateFlows needs.
			Map<ResourceHandle, Person> peopleMap = getPeopleMap();

			// Order matters: existing people are updated, new people are added, groups left empty
			// are removed, and only then are the flows recomputed.
			dbUtil.updatePeople(currentGroups, updatedPeople, this);
			dbUtil.addNewPeople(currentGroups, addedPeople, peopleMap, this);
			dbUtil.cleanupEmptyGroups();

			List<Picture> pictures = dsServices.listPictures(PictureRole.Portrait, null);
			dbUtil.updateFlows(null, bcm, portraitBoxesMap, pictures, this);

			// Always true; failures reach taskFinished only as exceptions thrown out of call().
			return true;
		}

		/**
		 * Builds one STUDENT Person per index row, each with a fresh random handle in this data
		 * store. Rows whose picture cell names a file in the list share one import of that file,
		 * and the rest get the default portrait. The result holds default-portrait people first,
		 * then people grouped by file in HashMap key order.
		 */
		private List<Person> assignPortraits() {
			try {
				throw new Exception("assignPortraits called...");
			} catch (Exception e) {
				e.printStackTrace();

				List<Person> indexPeople = new LinkedList<Person>();
				Map<File, List<Person>> portraitFileToPeopleMap = new HashMap<File, List<Person>>();
				Tag defaultTag = new Tag(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), "Default");

				int indexSize = index.size();
				int firstNameField = index.getFirstNameField();
				int lastNameField = index.getLastNameField();
				int gradeField = index.getGradeField();
				int teacherField = index.getTeacherField();
				int pictureField = index.getPortraitField();

				String[] columns = null;
				String firstName = null;
				String lastName = null;
				String grade = null;
				String teacher = null;

				for (int i = 0; i < indexSize; i++) {
					logger.info(String.format("Processing row %d.", i));

					columns = index.getColumns(i);
					// An undetected column (-1) or a null cell both yield the placeholder; for
					// instance, if no last-name column was found, every person's last name is
					// "EDIT".
					firstName = firstNameField >= 0 ? columns[firstNameField] : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;
					firstName = firstName != null ? firstName : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;

					lastName = lastNameField >= 0 ? columns[lastNameField] : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;
					lastName = lastName != null ? lastName : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;

					grade = gradeField >= 0 ? columns[gradeField] : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;
					grade = grade != null ? grade : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;

					teacher = teacherField >= 0 ? columns[teacherField] : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;
					teacher = teacher != null ? teacher : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;

					Person indexPerson = new Person(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), firstName,
							lastName, null, grade, teacher, PersonRole.STUDENT, null);
					// Without a detected picture column every person gets the
					// default portrait.
					File portraitFile = pictureField >= 0 ? findPortraitFile(columns[pictureField], files) : null;

					if (portraitFile != null) {
						if (portraitFileToPeopleMap.containsKey(portraitFile)) {
							portraitFileToPeopleMap.get(portraitFile).add(indexPerson);
						} else {
							List<Person> personBucket = new LinkedList<Person>();
							personBucket.add(indexPerson);
							portraitFileToPeopleMap.put(portraitFile, personBucket);
						}
					} else {
						indexPerson.setPictureHandle(dsServices.getDefaultPortrait().getHandle());
						indexPeople.add(indexPerson);
					}
				}

				// Only the distinct matched files are imported, all with the Portrait role and a
				// new "Default" tag.
				ImportImagesCallable callable = new ImportImagesCallable(portraitFileToPeopleMap.keySet(),
						PictureRole.Portrait, null, defaultTag, ds);

				// We add the progress panel to the list of listeners.
				callable.addTaskProgressListener(panel);

				// Runs synchronously on the import task's thread; the panel was registered above
				// so it shows this inner progress.
				Map<File, Object> fileToPictureMap = callable.call();

				for (File portraitFile : portraitFileToPeopleMap.keySet()) {
					// A missing entry or any non-Picture value (null fails instanceof) falls back
					// to the default portrait.
					Picture picture = (fileToPictureMap.get(portraitFile) instanceof Picture) ? (Picture) fileToPictureMap
							.get(portraitFile) : dsServices.getDefaultPortrait();
					List<Person> personBucket = portraitFileToPeopleMap.get(portraitFile);

					for (Person indexPerson : personBucket) {
						indexPerson.setPictureHandle(picture.getHandle());
						indexPeople.add(indexPerson);
					}
				}

				return indexPeople;
			}
		}

		/**
		 * Maps each stored person by handle and, as a side effect, records every PortraitGroupBox
		 * per page. Pages are rescanned once per person, so the cost is people × pages × boxes.
		 * The editor's in-memory left and right pages replace the stored page with the same
		 * number.
		 */
		private Map<ResourceHandle, Person> getPeopleMap() {
			Map<ResourceHandle, Person> peopleMap = new HashMap<ResourceHandle, Person>();
			Map<ResourceHandle, List<Integer>> peopleFlowedMap = new HashMap<ResourceHandle, List<Integer>>();

			PageEditorModel editor = (PageEditorModel) ImportPanelDescriptor.this.getWizard().getWizardProperty(
					"page_editor_model");

			List<Page> pages = ds.list(Page.class);
			List<Person> people = ds.list(Person.class);
			List<Box> contents;

			BoxContainer lCont = editor.getLeftPage();
			BoxContainer rCont = editor.getRightPage();

			// Without a Page on that side the number is -1, so no stored page is replaced unless
			// one is numbered -1.
			int lNum = (lCont != null && lCont instanceof Page) ? ((Page) lCont).getNumber() : -1;
			int rNum = (rCont != null && rCont instanceof Page) ? ((Page) rCont).getNumber() : -1;

			for (Person person : people) {
				for (Page page : pages) {
					if (page.getNumber() == lNum) {
						page = (Page) lCont;
					}

					if (page.getNumber() == rNum) {
						page = (Page) rCont;
					}

					contents = page.getContents();

					for (Box box : contents) {
						if (box instanceof PortraitGroupBox) {
							portraitBoxesMap.put((PortraitGroupBox) box, page);

							// Membership is decided by handle UUID through the helper below, not
							// by Person.equals.
							if (this.contains(((PortraitGroupBox) box).getPeople(), person)) {
								if (this.contains(peopleFlowedMap, person.getHandle())) {
									List<Integer> list = peopleFlowedMap.get(person.getHandle());

									list.add(page.getNumber());
									Collections.sort(list);
									peopleFlowedMap.put(person.getHandle(), list);
								} else {
									List<Integer> list = new LinkedList<Integer>();
									list.add(page.getNumber());
									peopleFlowedMap.put(person.getHandle(), list);
								}
							}
						}
					}
				}

				peopleMap.put(person.getHandle(), person);
			}

			return peopleMap;
		}

		/**
		 * Matches by handle UUID only; a null person gives false, and the list itself must not be
		 * null.
		 */
		private boolean contains(List<Person> list, Person person) {
			boolean contained = false;

			if (person != null) {
				for (Person listPerson : list) {
					if (listPerson.getHandle().getUUID().equals(person.getHandle().getUUID())) {
						contained = true;
						break;
					}
				}
			}

			return contained;
		}

		/**
		 * Scans keys linearly instead of using get, because keys count as equal when only their
		 * UUIDs match.
		 */
		private boolean contains(Map<ResourceHandle, List<Integer>> map, ResourceHandle handle) {
			boolean contained = false;

			if (handle != null) {
				for (ResourceHandle key : map.keySet()) {
					if (key.getUUID().equals(handle.getUUID())) {
						contained = true;
						break;
					}
				}
			}

			return contained;
		}

		/**
		 * Returns the first file whose bare name equals filename ignoring case, so "IMG01.JPG"
		 * finds img01.jpg in any folder. It returns null when nothing matches or when filename is
		 * null.
		 */
		private File findPortraitFile(String filename, Collection<File> files) {
			File selected = null;

			for (File file : files) {
				if (file.getName().equalsIgnoreCase(filename)) {
					selected = file;
					break;
				}
			}

			return selected;
		}
	}
}

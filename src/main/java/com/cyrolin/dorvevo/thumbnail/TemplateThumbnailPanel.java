package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.dragndrop.PageEditorTransferHandler;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

/**
 * A custom {@code ResourceThumbnailPanel} to allow {@link Template} objects to be dragged into the page editor.
 * 
 * @see Template
 * @see ThumbnailTile
 * @see ResourceThumbnailPanel
 * @see TemplateTile
 */
public class TemplateThumbnailPanel extends ResourceThumbnailPanel implements MouseMotionListener {

	/** The generated serial version UID for this class. */
	private static final long serialVersionUID = -8594087457778868912L;

	/**
	 * Never null, because the constructor throws on a null handler.
	 */
	private final PageEditorTransferHandler editorHandler;

	private Logger logger = Logger.getLogger(PictureThumbnailPanel.class.getName());

	/**
	 * Constructor that passes the shared services to its superclass constructor and stores the page editor transfer
	 * handler.
	 * 
	 * @throws NullPointerException if the editorHandler argument is null
	 */
	public TemplateThumbnailPanel(DorveVoResources resources, AttachmentManager atManager, ApplicationModel appModel,
			DialogServices dServices, PageEditorModel editorModel, Action createGroupAction,
			PageEditorTransferHandler editorHandler, BoxContainerManager bcm) {
		super(resources, atManager, appModel, dServices, editorModel, createGroupAction, bcm);

		// This check has to follow the super call, so the superclass is already built when a null
		// handler is rejected.
		if (editorHandler == null) {
			throw new NullPointerException("The editorHandler argument can not be null.");
		}
		this.editorHandler = editorHandler;
	}

	/**
	 * Called when a relation is added in the data store. A template tagged with the active tag gets a new tile; a new
	 * tag in the template category refreshes the tag display and selects the new tag.
	 */
	public void relationAdded(Resource primary, Resource secondary) {

		// If primary class matches Template class, process.
		if (Template.class.equals(primary.getClass())) {
			Template template = (Template) primary;

			// Implement relation bubble logic, add relation.
			if (Tag.class.equals(secondary.getClass())) {
				Tag tag = (Tag) secondary;
				// Tags are matched by name rather than by identity. Any tag sharing the active
				// name adds the template, as in loadTaggedThumbnails.
				if (tag.getName().equals(this.activeTag)) {
					// Create a new template tile for the new relationship.
					ThumbnailTile tile = new TemplateTile(template);
					// Each tile needs this panel as its listener and the editor handler, because
					// mouseDragged casts the tile's handler to PageEditorTransferHandler.
					tile.addMouseMotionListener(this);
					tile.setTransferHandler(editorHandler);
					this.container.addTile(tile);
					this.container.updateTile(tile);
				}
			}
		}

		// If the primary class matches Tag class, process.
		else if (Tag.class.equals(primary.getClass())) {
			// The secondary of a Tag relation is cast to Category without a check. Any other type
			// throws ClassCastException here.
			if (((Category) secondary).getName().equals("Template")) {
				populateTagDisplay();
				// populateTagDisplay clears the combo box, so the new tag is selected only after
				// the list is rebuilt.
				this.groupBox.setSelectedItem(((Tag) primary).getName());
			}
		}

	}

	/**
	 * Called when a relation is removed in the data store. When a template loses the active tag, its thumbnail tile
	 * is removed.
	 */
	public void relationRemoved(Resource primary, Resource secondary) {

		// If primary class matches Template class, process.
		if (Template.class.equals(primary.getClass())) {
			Template template = (Template) primary;

			// Implement relation bubble logic, remove relation.
			if (Tag.class.equals(secondary.getClass())) {
				Tag tag = (Tag) secondary;
				if (tag.getName().equals(this.activeTag)) {
					// getTile can return null when the template has no tile shown, and removal is
					// then skipped.
					ThumbnailTile toRemove = getTile(template);
					if (toRemove != null) {
						this.container.removeTile(toRemove);
					}
				}
			}
		}
	}

	/**
	 * Attachment events are not used by this panel.
	 */
	public void attachmentAdded(Resource resource, String identifier) {
		// Attachment logic not used.
	}

	/**
	 * Attachment events are not used by this panel.
	 */
	public void attachmentRemoved(Resource resource, String identifier) {
		// Attachment logic not used.
	}

	/**
	 * Replaces the displayed tiles with tiles for the templates tagged with the given tag name, if the tag differs
	 * from the active tag.
	 * 
	 * @param tag The tag name query.
	 */
	@Override
	public void loadTaggedThumbnails(String tag) {
		// A reload happens only for a non-null tag that differs from the active one. A null tag or
		// the same tag leaves the tiles as they are.
		if ((this.activeTag == null && tag != null)
				|| (this.activeTag != null && tag != null && !this.activeTag.equals(tag))) {

			this.activeTag = tag;
			this.container.cancelAll();
			this.container.removeTiles();

			// Collect the templates of every tag with the given name.
			List<Template> resources = new LinkedList<Template>();
			// Several tags can share a name, so the templates of all of them are collected into
			// one list.
			for (Tag t : manager.listTagsWithName(null, tag)) {
				resources.addAll(manager.listTemplates(t.getHandle().getDSHandle(), t));
			}
			for (Resource resource : resources) {

				// Create a new template tile for each Template object.
				ThumbnailTile tile = new TemplateTile((Template) resource);
				tile.addMouseMotionListener(this);
				tile.setTransferHandler(this.editorHandler);

				this.container.addTile(tile);
				this.container.updateTile(tile);
			}
		}
	}

	/**
	 * Delete the active template tab after confirmation, together with all templates it contains. The Default tab can
	 * not be deleted.
	 */
	@Override
	public void deleteGroup() {
		// The comparison is case-sensitive, so only the exact name "Default" is protected.
		if (this.activeTag.equals("Default")) {
			dServices.displayInformationMessageDialog("The Default tab can not be deleted.", "Unable To Delete Tab");
		} else {
			DataStore ds = appModel.getCurrentDataStore();
			Tag match = null;

			Map<String, Object> tagMap = new HashMap<String, Object>();
			tagMap.put("name_property", this.activeTag);
			List<Tag> matchingTagList = ds.list(Tag.class, tagMap);
			List<Tag> tags = new LinkedList<Tag>();
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("name_property", "Template");
			for (Category c : ds.list(Category.class, props)) {
				tags.addAll(ds.listParentRelations(c, Tag.class));
			}

			if (matchingTagList.size() > 0) {
				// This keeps the Template-category tag whose handle matches a tag with the active
				// name. When several match, the last one found wins.
				for (Tag matchingTag : matchingTagList) {
					for (Tag tag : tags) {
						if (tag.getHandle().equals(matchingTag.getHandle())) {
							match = tag;
						}
					}
				}
			}

			List<Template> templates = manager.listTemplates(match.getHandle().getDSHandle(), match);

			int dialogAnswer;
			// The confirmation is worded more strongly when the tab still holds templates, since
			// they are deleted with it.
			if (templates.size() > 0) {
				dialogAnswer = dServices.displayYesNoDialog(
						"This tab is not empty! \n Are you sure you want to delete it and all templates it contains?",
						"Confirm Group Deletion");
			} else {
				dialogAnswer = dServices.displayYesNoDialog("Are you sure you want to delete this tab?",
						"Confirm Group Deletion");
			}
			if (dialogAnswer == JOptionPane.YES_OPTION) {
				try {
					// The store is checked out before any removal, and the finally block checks it
					// in on every path, including failures.
					ds.checkOut();

					// Remove all template objects in the group.
					for (Template template : templates) {
						ds.remove(template);

						ThumbnailTile tile = null;
						if (template instanceof Template) {
							tile = (TemplateTile) this.getTile(template);
						}
						container.removeTile(tile);
					}

					// Remove the group tag, then repopulate the tag display.
					Map<String, Object> categoryMap = new HashMap<String, Object>();
					categoryMap.put("name_property", "Template");
					// This assumes a "Template" category exists. An empty list throws
					// IndexOutOfBoundsException, which is handled by the generic catch below.
					Category category = ds.list(Category.class, categoryMap).get(0);

					// The relation to the category is removed before the tag itself.
					ds.removeRelation(match, category);
					ds.remove(match);

					populateTagDisplay();
					this.groupBox.setSelectedItem("Default");
					// This branch never runs with "Default" active, so the tag differs and
					// loadTaggedThumbnails always reloads the tiles.
					this.loadTaggedThumbnails("Default");

				} catch (DataStoreInUseException dataStorePermission) {
					logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
					dServices.displayDataStoreExceptionMessage("Unable To Delete Group", ds, dataStorePermission);
				} catch (DataStoreIsLockedException dataStoreIsLocked) {
					logger.log(Level.INFO, "Could not check out data store.", dataStoreIsLocked);
					dServices.displayDataStoreExceptionMessage("Unable To Delete Group", ds, dataStoreIsLocked);
				} catch (DataStorePermissionException dataStorePermission) {
					logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
					dServices.displayDataStoreExceptionMessage("Unable To Delete Group", ds, dataStorePermission);
				} catch (Exception generic) {
					logger.log(Level.WARNING, "Could not check out data store.", generic);
					dServices.displayErrorMessage("There was an unexpected error while accessing your book.",
							"Unable To Delete Group");
				} finally {
					ds.checkIn();
				}
			}
		}
	}

	/**
	 * Fills the group box with the unique, sorted names of the tags in the template category.
	 */
	@Override
	public void populateTagDisplay() {

		List<Tag> tags = manager.listTags(null, "Template");
		// The TreeSet drops duplicate names and sorts them case-sensitively, so "Zoo" sorts before
		// "apple".
		Set<String> uniqueNames = new TreeSet<String>();
		for (Tag tag : tags) {
			uniqueNames.add(tag.getName());
		}

		// The box is emptied first, so repeated calls do not stack duplicate items.
		this.groupBox.removeAllItems();

		int index = 0;
		for (String param : uniqueNames) {
			// Inserting at the running index appends, which keeps the TreeSet's sorted order.
			this.groupBox.insertItemAt(param, index);
			index++;
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		JComponent comp = (JComponent) e.getSource();
		PageEditorTransferHandler handler = (PageEditorTransferHandler) comp.getTransferHandler();
		handler.exportAsDrag(comp, e, TransferHandler.COPY);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Not used.
	}
}

/*
 * Shows thumbnails of the pictures for one PictureRole that carry the tag chosen in the group box,
 * and keeps them in step with tag relation events. Tiles get this panel as mouse motion listener
 * and the editor's transfer handler, so dragging a tile copies the picture into the page editor.
 * deleteGroup removes a whole tag for this role: it checks out the data store and every cover or
 * page using the tag's pictures, strips those pictures from all covers and pages, deletes the
 * pictures and their usage records, unlinks the role category from the tag, and deletes the tag
 * when no other category uses it. Check-ins run in finally blocks so locks are released on every
 * path.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.dragndrop.PageEditorTransferHandler;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.predicates.ContainerUsesPicture;
import com.cyrolin.dorvevo.predicates.HasName;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class PictureThumbnailPanel extends ResourceThumbnailPanel implements MouseMotionListener {

	private static final long serialVersionUID = -5148301354444005437L;
	
	/**
	 * Fixed at construction; it selects which pictures, tags and category this panel works with.
	 */
	private PictureRole role;
	private final PageEditorTransferHandler editorHandler;
	
	private Logger logger = Logger.getLogger(PictureThumbnailPanel.class.getName());

	public PictureThumbnailPanel(DorveVoResources resources, 
					AttachmentManager atManager, ApplicationModel appModel, 
					DialogServices dServices, PageEditorModel editorModel,
					Action createGroupAction, PictureRole role, 
					PageEditorTransferHandler editorHandler, 
					BoxContainerManager boxContainerManager) {
		super(resources, atManager, appModel, dServices, editorModel, createGroupAction, boxContainerManager);
		this.role = Preconditions.checkNotNull(role, "The role argument can not be null.");
		this.editorHandler = Preconditions.checkNotNull(editorHandler, "The editorHandler argument can not be null.");
	}

	@Override
	public void loadTaggedThumbnails(String tag) {
		// Reloads only when a non-null tag differs from the active one; a null tag or the same tag
		// leaves the current tiles untouched.
		if ((activeTag == null && tag != null) 
				|| (activeTag != null && tag != null && !activeTag.equals(tag))) {
			activeTag = tag;
			// Pending loads are cancelled before the tiles are cleared, so none can finish against
			// a removed tile.
			container.cancelAll();
			container.removeTiles();
			List<Picture> resources = manager.listPictures(role, tag);
			Resource resource = null;
			for (Iterator<Picture> iterator = resources.iterator(); iterator.hasNext();) {
				resource = iterator.next();
				addPictureTile((Picture) resource);
			}
		}
	}

	@Override
	public void deleteGroup() {
		// The tab named "Default" is protected and is never deleted.
		if (activeTag.equals("Default")) {
			dServices.displayInformationMessageDialog("The Default tab can not be deleted.", 
					"Unable To Delete Tab");
		} else {
			DataStore ds = appModel.getCurrentDataStore();
			// Lookup by name with a null default: no match gives null, and more than one match
			// makes Guava throw.
			Tag tag = Iterables.getOnlyElement(ds.list(Tag.class, new SearchPair("name_property", activeTag)), null);
			List<Category> categories = null;
			if (tag != null) {
				categories = ds.listChildRelations(tag, Category.class);
			}
			// The role's category is matched by the role's enum name, so for this panel only the
			// link to that one category is removed.
			Category roleCategory = categories != null
					? Iterables.find(categories, new HasName<Category>(role.name()), null) : null;
			// Nothing is done unless the store, tag, its categories and this role's category were
			// all found.
			if (ds != null && tag != null && categories != null && categories.size() > 0 && roleCategory != null) {
				try {
					// The whole data store is checked out for the entire deletion, and the outer
					// finally always checks it back in.
					ds.checkOut();
					
					List<Picture> pictures = manager.listPictures(ds.getHandle(), role, activeTag);
					List<BoxContainer> containers = new LinkedList<BoxContainer>();
					containers.addAll(ds.list(Cover.class));
					containers.addAll(ds.list(Page.class));
					
					// The pages open in the editor replace their stored copies
					BoxContainer left = model.getLeftPage();
					// Removing before adding keeps the list free of a duplicate when the editor's
					// page equals a stored one.
					if (left != null) {
						containers.remove(left);
						containers.add(left);
					}
					
					BoxContainer right = model.getRightPage();
					if (right != null) {
						containers.remove(right);
						containers.add(right);
					}
					
					// A set, so a container that uses several of the tag's pictures is checked out
					// and counted only once.
					Set<BoxContainer> usingPictures = new HashSet<BoxContainer>();
					for (Picture picture : pictures) {
						Iterables.addAll(usingPictures, Iterables.filter(containers, new ContainerUsesPicture(picture)));
					}
					
					logger.info(String.format("Pictures tagged with %s are in use on %d containers", activeTag, Iterables.size(usingPictures)));
					
					List<BoxContainer> checkedOut = new LinkedList<BoxContainer>();
					try {
						boolean allCheckedOut = true;
						// Each container is tried in turn even after a failure, and only the ones
						// that succeeded are recorded, so the finally below checks in exactly
						// those.
						for (BoxContainer usingPicture : usingPictures) {
							try {
								ds.checkOut(usingPicture);
								checkedOut.add(usingPicture);
							} catch (ResourceIsExportedException e) {
								allCheckedOut = false;
							} catch (ResourcePermissionException e) {
								allCheckedOut = false;
							} catch (ResourceIsLockedException e) {
								allCheckedOut = false;
							} catch (ResourceInUseException e) {
								allCheckedOut = false;
							}
						}
						
						logger.info(String.format("Checked out %d containers", checkedOut.size()));
						
						// Any one of the four caught check-out failures blocks the whole deletion
						// and leads to the error message in the else branch.
						if (allCheckedOut) {
							// 0 is also the value used when no question is asked, so a tab with no
							// pictures is deleted without a prompt.
							int selectedOption = 0;
							if (pictures.size() > 0 && usingPictures.size() > 0) {
								selectedOption = dServices.displayYesNoDialog("This tab contains images that are currently on "+
											"a page.  If the tab is deleted all images in the tab will be removed " + 
											"from the page and will be deleted.\n\nDo you want to continue?", "Confirm Tab Delete");
							} else if (pictures.size() > 0) {
								selectedOption = dServices.displayYesNoDialog("This tab contains images.  If the tab is deleted " +
										"all images in the tab will be permanently deleted.\n\nDo you want to continue?", 
										"Confirm Tab Delete");
							}
							if (selectedOption == 0) {
								for (Picture picture : pictures) {
									// Every container is scanned, not only those in the in-use
									// set, and only ones actually changed are saved.
									for (BoxContainer container : containers) {
										boolean removedPicture = removePicture(container, picture);
										if (removedPicture) {
											updateContainer(ds, container, containers);
										}
									}
									// Usage records for the picture are removed before the picture
									// itself.
									List<ResourceUsage> usageList = ds.list(ResourceUsage.class, 
											new SearchPair("resource_handle_property", picture.getHandle()));
									for (ResourceUsage usage : usageList) {
										ds.remove(usage);
									}
									ds.remove(picture);
									logger.info(String.format("Removed picture %s (%s)", picture.getName(), picture.getRole()));
								}
								ds.removeRelation(roleCategory, tag);
								logger.info(String.format("Removed relationship between %s and %s", 
									roleCategory.getName(), tag.getName()));
								// A tag linked to a single category is linked only to this role's
								// category, so after unlinking it is deleted; otherwise other
								// roles still use it.
								if (categories.size() == 1) {
									ds.remove(tag);
									logger.info(String.format("Removed unused tag %s", tag.getName()));
								}
								// The tag list is rebuilt from the store and the first remaining
								// tab is selected.
								populateTagDisplay();
								groupBox.setSelectedIndex(0);
							}
						} else {
							dServices.displayErrorMessage("Images in this tab are being used on a cover or page that "+
								"has been exported.  It can not be deleted.", "Unable To Delete Tab");
						}				
					} finally {
						for (BoxContainer bc : checkedOut) {
							ds.checkIn(bc);
						}
					}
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
	 * Returns true when the picture was removed as the container's background or from at least one
	 * box.
	 */
	private boolean removePicture(BoxContainer container, Picture picture) {
		boolean found = false;
		if (container != null && picture != null) {
			Picture background = container.getBackground();
			if (picture.equals(background)) {
				container.setBackground(null);
				found = true;
			}
			for (Box box : container.getContents()) {
				// Only boxes whose class is exactly PictureBox are checked, so subclasses are left
				// in place.
				if (PictureBox.class.equals(box.getClass()) && picture.equals(((PictureBox) box).getPicture())) {
					found = true;
					// Selected boxes that match are dropped from the editor selection first, so
					// the selection holds no box that is no longer on the page.
					Iterable<Box> matches = Iterables.filter(model.getSelectionList(), 
						new IsSameBox(box));
					for (Box match : matches) {
						model.removeFromSelection(match);
					}
					container.removeBox(box);
				}
			}
		}
		return found;
	}
	
	private void updateContainer(DataStore store, BoxContainer container, List<BoxContainer> containers) {
		// A plain Page is saved together with its partner page, looked up by handle among the same
		// containers (null when absent); any other container is saved alone.
		if (Page.class.equals(container.getClass())) {
			bcm.saveContainer(store, container, Iterables.find(containers, 
				new IsPartner((Page) container), null));
		} else {
			bcm.saveContainer(store, container, null);
		}
	}
	
	/**
	 * Matches boxes by sameBox instead of equals; a null box matches nothing.
	 */
	private class IsSameBox implements Predicate<Box> {
		
		private final Box box;
		
		public IsSameBox(Box box) {
			this.box = box;
		}
		
		@Override
		public boolean apply(Box other) {
			return (box != null && box.sameBox(other));
		}
	}
	
	/**
	 * Matches the container whose handle equals the primary page's partner handle; any null along
	 * the way gives false.
	 */
	private class IsPartner implements Predicate<BoxContainer> {
		
		private final Page primary;
		
		public IsPartner(Page primary) {
			this.primary = primary;
		}
		
		@Override
		public boolean apply(BoxContainer other) {
			ResourceHandle partner = (primary != null) ? primary.getPartner() : null;
			return (partner != null && other != null && partner.equals(other.getHandle()));
		}
	}
	
	@Override
	public void relationAdded(Resource primary, Resource secondary) {
		Class<? extends Resource> primaryClass = primary.getClass();
		Class<? extends Resource> secondaryClass = secondary.getClass();
		if (Picture.class.equals(primaryClass) && Tag.class.equals(secondaryClass)) {
			Picture picture = (Picture) primary;
			Tag tag = (Tag) secondary;
			// Only a picture of this panel's role newly tagged with the active tag gets a tile;
			// addPictureTile skips it if a tile already exists.
			if (picture.getRole().equals(role) && tag.getName().equals(activeTag)) {
				addPictureTile(picture);
			}
		} else if (Tag.class.equals(primaryClass) && Category.class.equals(secondaryClass) && ((Category) secondary).getName().equals(role.name())) {
			populateTagDisplay();
			groupBox.setSelectedItem(((Tag) primary).getName());
		}
	}

	@Override
	public void relationRemoved(Resource primary, Resource secondary) {
		if (Picture.class.equals(primary.getClass())) {
			Picture picture = (Picture) primary;
			// The tile is removed only when a picture of this role loses the tag currently shown.
			if (role.equals(picture.getRole()) && Tag.class.equals(secondary.getClass())) {
				Tag tag = (Tag) secondary;
				if (tag.getName().equals(activeTag)) {
					ThumbnailTile toRemove = getTile(picture);
					if (toRemove != null) {
						container.removeTile(toRemove);
					}
				}
			}
		}
	}

	@Override
	public void attachmentAdded(Resource resource, String identifier) {
	}

	@Override
	public void attachmentRemoved(Resource resource, String identifier) {
	}

	@Override
	public void populateTagDisplay() {
		List<Tag> tags = manager.listTags(null, role.name());
		// A TreeSet drops duplicate names and keeps them in natural string order, for example
		// "Beach", "City", "beach".
		Set<String> uniqueNames = new TreeSet<String>();
		for (Tag tag : tags) {
			uniqueNames.add(tag.getName());
		}
		groupBox.removeAllItems();
		Iterator<String> iterator = uniqueNames.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			// Inserting at increasing indexes keeps the combo box items in the set's sorted order.
			groupBox.insertItemAt(iterator.next(), index);
			index++;
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		JComponent comp = (JComponent) e.getSource();
		// The dragged tile's handler is the editor handler set in addPictureTile; COPY leaves the
		// picture in this panel.
		PageEditorTransferHandler handler = (PageEditorTransferHandler) comp.getTransferHandler();
		handler.exportAsDrag(comp, e, TransferHandler.COPY); 
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
	
	private void addPictureTile(Picture picture) {
		// A picture that already has a tile is skipped, so repeated relation events add no
		// duplicates.
		if (getTile(picture) == null) {
			ThumbnailTile tile = new PictureTile(picture, manager, appModel, resources);
			// Registering this panel as motion listener is what lets mouseDragged start a drag
			// from the tile.
			tile.addMouseMotionListener(this);
			tile.setTransferHandler(editorHandler);
			container.addTile(tile);
			container.updateTile(tile);
		}
	}
}

package com.cyrolin.dorvevo.controller;

import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.TextMode;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailPanel;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoModel;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The page display controller handles the loading and display of pages and
 * their contents. It is also responsible for the checking out of pages when a
 * page to display is requested. It interacts heavily with the page editor model
 * and does not contain any UI components.
 * 
 */
public class PageDisplayController implements PropertyChangeListener,
        DataStoreListener {
    /**
     * Application model
     */
    private ApplicationModel applicationModel;

    /**
     * Page editor model
     */
    private PageEditorModel editorModel;

    /**
     * Dialog services
     */
    private DialogServices dialogServices;

    /**
     * The undo model for tracking the current undo queue size. Mainly just used
     * to determine whether or not to ask the user whether to save or not when
     * loading a page.
     */
    private UndoModel undoModel;

    /**
     * The previous mode of page-viewing for the editor model. This is used by
     * this objects to keep track of what mode the model was previously in so
     * that it can return to that mode when transitioning between single-paged
     * and double-paged spreads. That is, if we are on the first page in
     * two-page mode and we transition to the cover page, we can go back to
     * two-page mode if we keep track of the fact that we were already in
     * two-page mode.
     */
    private EditorViewMode previousViewMode = EditorViewMode.SINGLE_PAGE;

    /**
     * Logger
     */
    private final Logger logger = Logger.getLogger(PageDisplayController.class
            .getName());

    /**
     * Thumbnail panel
     */
    private PageThumbnailPanel thumbPanel;
    
    /**
     * The attachment manager
     */
    private AttachmentManager attManager;

    /**
     * Constructs the controller with references to major entities in the
     * application space.
     *
     * @param applicationModel
     *            the application model
     * @param editorModel
     *            the page editor model
     * @param dialogServices
     *            the dialog services
     * @param attManager
     *            the attachment manager
     */
    public PageDisplayController(ApplicationModel applicationModel,
            PageEditorModel editorModel, DialogServices dialogServices, AttachmentManager attManager) {
        this.applicationModel = applicationModel;
        // Only the current document property is observed. The handler moves this controller's data
        // store listener to the new document.
        this.applicationModel
                .addPropertyChangeListener(
                        "com.cyrolin.dorvevo.model.current_document_property", this);
        this.editorModel = editorModel;
        this.dialogServices = dialogServices;
        this.attManager = attManager;
    }

    /**
     * Sets the undo model.
     *
     * @param undoModel
     *            the undo model for checking the state of the stacks.
     */
    public void setUndoModel(UndoModel undoModel) {
        this.undoModel = undoModel;
    }

    /**
     * Sets the thumbnail panel.
     *
     * @param thumbPanel
     *            the thumbnail panel for updating thumbnails.
     */
    public void setThumbnailPanel(PageThumbnailPanel thumbPanel) {
        this.thumbPanel = thumbPanel;
    }

    /**
     * Returns the page containing the supplied page number in the current page
     * list.
     *
     * @param pageNumber
     *            the page to retrieve within the current document.
     * @return the desired page or {@code null} if the page is not found.
     */
    public Page retrievePage(int pageNumber) {
        Page page = null;
        // Page numbers are 1-based. Zero, negative or too-large numbers return null without
        // querying the store.
        if (pageNumber > 0 && pageNumber <= getNumberOfPages()) {
            Map<String, Object> pageMap = new HashMap<String, Object>();
            pageMap.put("page_number_property", Integer.valueOf(pageNumber));
            page = applicationModel.getCurrentDataStore().list(Page.class,
                    pageMap).get(0);
        }
        return page;
    }

    /**
     * Refreshes the current page(s) in the editor. It reloads the page(s) based
     * on the current view mode.
     */
    public void refresh() {
        BoxContainer left = editorModel.getLeftPage();
        EditorViewMode mode = editorModel.getViewMode();
        // A spread mode whose left page is not a spread is reloaded through loadPage, which
        // restores previousViewMode.
        if (mode.equals(EditorViewMode.TWO_PAGE_SPREAD) && !isSpread(left)) {
            loadPage(left, true);
        } else if (mode.equals(EditorViewMode.TWO_PAGE_SPREAD)) {
            // isSpread is true only for a Page, so the cast holds on this branch.
            loadPages(left, getPartnerPage((Page) left));
        } else if (left != null) {
            loadPage(left, false);
        } else {
            // With no left page (page 1 shown on the right), the right page is used. With neither
            // page, loadPage(null, false) clears the display.
            BoxContainer right = editorModel.getRightPage();
            if (right != null) {
                loadPage(right, false);
            } else {
                loadPage(null, false);
            }
        }
    }
    
    /**
     * Reloads the page from the store. This is called to refresh the UI to
     * match the state from the underlying data store.
     */
    public void reload() {
        BoxContainer left = editorModel.getLeftPage();
        BoxContainer right = editorModel.getRightPage();
        
        // Clear the displayed pages before redisplaying them.
        editorModel.setLeftPage(null);
        editorModel.setRightPage(null);
        
        if (EditorViewMode.SINGLE_PAGE.equals(editorModel.getViewMode())) {
            // The pages are fetched again from the current store, so the editor shows the stored
            // state rather than the in-memory copies.
            left = left != null ? applicationModel.getCurrentDataStore().get(
                    left) : null;
            displaySinglePage(left);
        } else {
            left = left != null ? applicationModel.getCurrentDataStore().get(
                    left) : null;
            right = right != null ? applicationModel.getCurrentDataStore().get(
                    right) : null;
            displayTwoPages(left, right);
        }
    }

    /**
     * Loads the current document's cover if it exists. This is for a document
     * which has not been loaded yet.
     */
    public void loadCover() {
        if (hasCover()) {
            loadPage(retrieveCover(), false);
        }
    }

    /**
     * Loads the page from the current data store corresponding to the page in
     * the page list at the given index. If the page occurs within a spread,
     * then the spread will be displayed. If this method is called when a
     * two-page spread is already displayed, it will display the specified page
     * regardless of whether it is on the left or right side of the spread.
     *
     * @param pageNumber
     *            index of the page to load.
     */
    public void loadPage(int pageNumber) {
        // An out-of-range number gives null. isSpread(null) is false, so the display is then
        // cleared.
        Page page = retrievePage(pageNumber);
        if (isSpread(page)) {
            if (!editorModel.getViewMode()
                    .equals(EditorViewMode.TWO_PAGE_SPREAD)) {
                // The mode is recorded only when leaving a non-spread mode. This keeps
                // previousViewMode from ever becoming TWO_PAGE_SPREAD, so there is always a
                // non-spread mode to return to.
                previousViewMode = editorModel.getViewMode();
            }
            editorModel.setViewMode(EditorViewMode.TWO_PAGE_SPREAD);
            loadPages(page, getPartnerPage(page));
        } else {
            loadPage(page, false);
        }
    }

    /**
     * Loads the first page in the document: the cover if it exists, otherwise
     * page 1.
     */
    public void loadFirstPage() {
        if (hasCover()) {
            loadPage(retrieveCover(), false);
        } else {
            loadPage(retrievePage(1), false);
        }
    }

    /**
     * Loads the final page in the document.
     */
    public void loadLastPage() {
        // With zero pages, retrievePage(0) returns null and the display is cleared.
        int maxPage = getNumberOfPages();
        loadPage(retrievePage(maxPage), false);
    }

    /**
     * Loads the next page after the current page(s). This is determined by the
     * rightmost page if there are two pages displayed and does not operate all
     * that differently in two-page view mode than it does in single-page view
     * mode. It is possible to load a double-page spread for next spreads that
     * occur in the document.
     */
    public void loadNextPage() {
        // The rightmost shown page decides the next page. Nothing happens on the last page or when
        // nothing is shown.
        BoxContainer currentPage = getCurrentMaxPage();
        if (currentPage instanceof Cover) {
            loadPage(retrievePage(1), false);
        } else if (currentPage instanceof Page) {
            Page page = (Page) currentPage;
            int pageNum = page.getNumber();
            if (pageNum < getNumberOfPages()) {
                Page nextPage = retrievePage(pageNum + 1);
                if (isSpread(nextPage)) {
                    if (!editorModel.getViewMode().equals(
                            EditorViewMode.TWO_PAGE_SPREAD)) {
                        previousViewMode = editorModel.getViewMode();
                    }
                    editorModel.setViewMode(EditorViewMode.TWO_PAGE_SPREAD);
                    loadPages(nextPage, getPartnerPage(nextPage));
                } else {
                    loadPage(nextPage, false);
                }
            }
        }
    }

    /**
     * Loads the page before the current page(s). This is determined by the
     * leftmost page if there are two pages displayed and does not operate all
     * that differently in two-page view mode than it does in single-page view
     * mode. It is possible to load a double-page spread for previous spreads
     * that occur in the document.
     */
    public void loadPreviousPage() {
        // The leftmost shown page decides the previous page. On the cover, which is not a Page,
        // nothing happens.
        BoxContainer currentPage = getCurrentMinPage();
        if (currentPage instanceof Page) {
            Page page = (Page) currentPage;
            int pageNum = page.getNumber();
            if (pageNum > 1) {
                Page prevPage = retrievePage(pageNum - 1);
                if (isSpread(prevPage)) {
                    if (!editorModel.getViewMode().equals(
                            EditorViewMode.TWO_PAGE_SPREAD)) {
                        previousViewMode = editorModel.getViewMode();
                    }
                    editorModel.setViewMode(EditorViewMode.TWO_PAGE_SPREAD);
                    loadPages(prevPage, getPartnerPage(prevPage));
                } else {
                    loadPage(prevPage, false);
                }
            } else if (hasCover()) {
                loadPage(retrieveCover(), false);
            }
        }
    }

    /**
     * Returns {@code true} if the supplied page belongs to a spread.
     *
     * @param container
     *            the page to inspect for spread status
     * @return {@code true} if the supplied page belongs to a spread
     *         relationship between two pages.
     */
    public boolean isSpread(BoxContainer container) {
        boolean isSpread = false;
        // Covers and null are never spreads.
        if (container instanceof Page) {
            isSpread = ((Page) container).getPartner() != null;
        }
        return isSpread;
    }

    /**
     * The page display controller keeps track of what the previous view mode
     * was before it switches to two-page spread mode from single or two-page
     * mode. This allows the editor to keep track of the mode that should be
     * returned to when transitioning between those modes. It is a bit of a
     * hack, but it makes the transitioning between modes easier to implement.
     *
     * @return the view mode to return to when transitioning between spread and
     *         non-spread cases.
     */
    public EditorViewMode getPreviousViewMode() {
        return previousViewMode;
    }

    /**
     * Returns the partner page relative to the supplied page. The partner page
     * is defined by the page number of the supplied page: an even page pairs
     * with the following page, an odd page with the preceding one.
     *
     * @param page
     *            the supplied page that is part of a spread
     * @return the partner paired with the supplied page in a two-page spread.
     */
    public Page getPartnerPage(Page page) {
        int pageNum = page.getNumber();
        Page partner = null;
        // Example: page 4 pairs with 5, and page 5 pairs with 4. Page 1 maps to page 0, and an
        // even last page maps past the end. retrievePage returns null for both.
        if (pageNum != 1 || pageNum != getNumberOfPages() && pageNum % 2 != 0) {
            partner = (pageNum % 2 == 0) ? retrievePage(pageNum + 1)
                    : retrievePage(pageNum - 1);
        }
        return partner;
    }

    /**
     * Loads the supplied container into the first displayed page. The container
     * is checked out. If the supplied container is already loaded, it is not
     * reloaded.
     *
     * @param container
     *            the container to be loaded.
     * @param reload
     *            {@code true} if the supplied container should be loaded even
     *            if it is currently loaded.
     */
    private void loadPage(BoxContainer container, boolean reload) {
        if (editorModel.getViewMode().equals(EditorViewMode.TWO_PAGE_SPREAD)
                && !isSpread(container)) {
            // Showing a non-spread container leaves spread mode for the mode recorded before it.
            editorModel.setViewMode(previousViewMode);
        }
        // The current pages are checked in first. If the user cancels the save prompt, the current
        // pages stay shown.
        boolean wasCancelled = checkInCurrentPages();
        if (!wasCancelled) {
            if (container != null) {
                if (editorModel.getViewMode().equals(EditorViewMode.SINGLE_PAGE)) {
                    // The same container is not redisplayed unless reload is requested.
                    if (!container.equals(editorModel.getLeftPage()) || reload) {
                        displaySinglePage(container);
                    }
                } else if (editorModel.getViewMode().equals(
                        EditorViewMode.TWO_PAGE)) {
                    // Spread mode has no branch in this method; spreads are shown through
                    // loadPages.
                    if (container instanceof Page) {
                        int pageNum = ((Page) container).getNumber();
                        Page page2 = null;
                        // Example with 6 pages: page 4 pairs with 5, and page 6 is shown alone.
                        // Page 1 gets no partner and ends up on the right with the left side
                        // empty.
                        if (pageNum % 2 == 0 && pageNum < getNumberOfPages()) {
                            page2 = retrievePage(pageNum + 1);
                        } else if (pageNum % 2 != 0 && pageNum != 1) {
                            page2 = retrievePage(pageNum - 1);
                        }
                        loadPages(container, page2);
                    } else if (container instanceof Cover) {
                        displaySinglePage(container);
                    }
                }
            } else {
                // A null container clears both sides and the focus.
                editorModel.setLeftPage(null);
                editorModel.setRightPage(null);
                editorModel.setFocusedPage(null);
            }
        }
    }

    /**
     * Loads the supplied containers into the first two displayed pages in
     * order. The containers are checked out. If the supplied containers are
     * already loaded, they are not reloaded.
     *
     * @param page1
     *            the first page in two-page view.
     * @param page2
     *            the second page in two page-view.
     */
    private void loadPages(BoxContainer page1, BoxContainer page2) {
        // Single-page mode ignores this call.
        if (editorModel.getViewMode().equals(EditorViewMode.TWO_PAGE)
                || editorModel.getViewMode().equals(
                        EditorViewMode.TWO_PAGE_SPREAD)) {
            boolean wasCancelled = checkInCurrentPages();
            if (!wasCancelled) {
                // page1 must be a Page. A cover here throws ClassCastException.
                Page page = (Page) page1;
                // The even page always goes on the left. Example: loadPages(5, 4) shows 4 left and
                // 5 right.
                if (page.getNumber() % 2 == 0) {
                    // A missing partner always forces a redisplay.
                    if (page2 == null
                            || !page.equals(editorModel.getLeftPage())
                            || !page2.equals(editorModel.getRightPage())) {
                        displayTwoPages(page, page2);
                    }
                } else {
                    if (page2 == null
                            || !page2.equals(editorModel.getLeftPage())
                            || !page.equals(editorModel.getRightPage())) {
                        displayTwoPages(page2, page);
                    }
                }
            }
        }
    }

    /**
     * Displays the supplied container as the current page in the left-page
     * position.
     *
     * @param container
     *            the container to be displayed.
     */
    private void displaySinglePage(BoxContainer container) {
        // The selection is cleared before the page is swapped, so it never refers to boxes of the
        // previous page.
        editorModel.clearSelection();
        // The page is checked out before it is set, so the read-only flag is already correct when
        // the page appears.
        checkOutPage(container);
        editorModel.setLeftPage(container);
        editorModel.setRightPage(null);
        editorModel.setFocusedPage(container);
    }

    /**
     * Displays the supplied containers as the current pages in the left and
     * right page positions.
     *
     * @param left
     *            page to be displayed on left side
     * @param right
     *            page to be displayed on right side
     */
    private void displayTwoPages(BoxContainer left, BoxContainer right) {
        editorModel.clearSelection();
        checkOutPages(left, right);
        editorModel.setLeftPage(left);
        editorModel.setRightPage(right);
        // The focus falls back to the right page when the left side is empty, as with page 1 in
        // two-page mode.
        editorModel.setFocusedPage(left != null ? left : right);
    }

    /**
     * Checks out the supplied container. If the supplied container cannot be
     * checked out, a message is displayed and the left page is marked read
     * only.
     *
     * @param container
     *            the container to be checked out.
     */
    private void checkOutPage(BoxContainer container) {
        boolean checkedOut = checkOutContainer(container);
        editorModel.setLeftPageReadOnly(!checkedOut);
    }

    /**
     * Checks out the supplied containers. If the containers cannot be checked
     * out, a message is displayed and the pages are marked read only.
     *
     * @param left
     *            the left page
     * @param right
     *            the right page
     */
    private void checkOutPages(BoxContainer left, BoxContainer right) {
        DataStore dataStore = applicationModel.getCurrentDataStore();
        boolean leftCheckedOut = false;
        boolean rightCheckedOut = false;
        try {
            if (left != null) {
                leftCheckedOut = checkOutContainer(left);
            }
            if (right != null) {
                rightCheckedOut = checkOutContainer(right);
            }
        } finally {
            // Unless every non-null side was checked out, each side whose check-out succeeded is
            // checked in again and treated as not checked out. The finally block also runs if a
            // check-out throws.
            if (!((left == null || leftCheckedOut) && (right == null || rightCheckedOut))) {
                // One or both of the pages were not checked out.
                if (leftCheckedOut) {
                    dataStore.checkIn(left);
                    leftCheckedOut = false;
                }
                if (rightCheckedOut) {
                    dataStore.checkIn(right);
                    rightCheckedOut = false;
                }
            }
        }
        // A side that was not checked out, including an empty side, is marked read only.
        editorModel.setLeftPageReadOnly(!leftCheckedOut);
        editorModel.setRightPageReadOnly(!rightCheckedOut);
    }

    /**
     * Checks out the supplied container. If the supplied container cannot be
     * checked out, the failure is logged and a message is displayed.
     * 
     * @param container
     *            the container to be checked out.
     * @return {@code true} if the container could be checked out, {@code false}
     *         otherwise.
     */
    private boolean checkOutContainer(BoxContainer container) {
        final DataStore dataStore = applicationModel.getCurrentDataStore();

        boolean checkedOut = false;

        // The title is built before the attempt so it is ready for the dialog. getContainerName
        // treats anything that is not a Cover as a Page, so container must be a non-null Cover or
        // Page.
        final String errorTitle = String.format("Unable To Check Out %s",
                getContainerName(container));

        Exception exception = null;
        try {
            dataStore.checkOut(container);
            logger.info(String.format("Checked out %s",
                    getContainerName(container)));
            checkedOut = true;
        } catch (DataStoreInUseException dataStoreInUse) {
            logger.log(Level.INFO, "Unable to check out resource.",
                    dataStoreInUse);
            exception = dataStoreInUse;
        } catch (DataStoreIsLockedException dataStoreIsLocked) {
            logger.log(Level.INFO, "Unable to check out resource.",
                    dataStoreIsLocked);
            exception = dataStoreIsLocked;
        } catch (ResourceInUseException resourceInUse) {
            logger.log(Level.INFO, "Unable to check out resource.",
                    resourceInUse);
            exception = resourceInUse;
        } catch (ResourceIsLockedException resourceIsLocked) {
            logger.log(Level.INFO, "Unable to check out resource.",
                    resourceIsLocked);
            exception = resourceIsLocked;
        } catch (ResourcePermissionException resourcePermission) {
            logger.log(Level.INFO, "Unable to check out resource.",
                    resourcePermission);
            exception = resourcePermission;
        } catch (Exception generic) {
            logger.log(Level.WARNING, "Unable to check out resource.", generic);
            exception = generic;
        }
        if (exception != null) {
            final Exception fException = exception;
            // The dialog is posted to the event dispatch thread after the current event, so
            // check-out returns without waiting on the user.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    dialogServices.displayDataStoreExceptionMessage(errorTitle,
                            dataStore, fException);
                }
            });
        }
        return checkedOut;
    }

    /**
     * Returns a human-readable name of the paged container for logging and
     * messaging.
     *
     * @param container
     *            the container to get the name for
     * @return the name for the supplied page container.
     */
    private String getContainerName(BoxContainer container) {
        return container instanceof Cover ? "Cover" : String.format("Page %d",
                ((Page) container).getNumber());
    }

    /**
     * Checks in the left and right pages currently loaded into the page editor.
     * Pages that are read only, which results from not being able to check out
     * a page, are neither saved nor checked in. Otherwise the pages are saved
     * when needed and checked back in with the data store.
     *
     * @return {@code true} if the user chose to cancel the check in process to
     *         keep the current page loaded.
     */
    public boolean checkInCurrentPages() {
        boolean needToUpdate = true;
        boolean isCancelled = false;
        DataStore dataStore = applicationModel.getCurrentDataStore();
        // Without a current store there is nothing to check in, and false is returned.
        if (dataStore != null) {
            BoxContainer left = editorModel.getLeftPage();
            BoxContainer right = editorModel.getRightPage();
            /*
             * If the data store does not support rolling back changes, ask the
             * user whether to save any pending changes. Without pending changes
             * there is nothing to update.
             */
            if (!dataStore.supportsRollback() && undoModel.getUndoStackSize() > 0) {
                int option = dialogServices
                        .displayYesNoCancelDialog(
                                "The current page has been changed.\nDo you want to save the changes?",
                                "Save Changes");
                // Yes saves and then checks in. No skips the save but still checks in. Cancel
                // returns true, leaves the pages checked out and keeps the undo stacks.
                isCancelled = option == JOptionPane.CANCEL_OPTION;
                needToUpdate = option == JOptionPane.YES_OPTION;
                if (!isCancelled) {
                    undoModel.clearStacks();
                }
            } else if (dataStore != null && !dataStore.supportsRollback()
                    && undoModel.getUndoStackSize() == 0) {
                // With no pending changes there is nothing to save, but the pages are still
                // checked in.
                needToUpdate = false;
            }

            if (!isCancelled && needToUpdate) {
                // Leave text mode before saving the containers.
                editorModel.setTextMode(TextMode.NORMAL);
                // A read-only page was never checked out here, so it is neither saved nor checked
                // in. thumbPanel must be set before any page is saved.
                if (left != null && !editorModel.leftPageReadOnly()) {
                    dataStore.update(left);
                    logger.info(String
                            .format("Saved %s state",
                                    Page.class.equals(left.getClass()) ? "page "
                                            + ((Page) left).getNumber()
                                            : "cover"));
                    // Save the thumbnail for the page/cover.
                    BufferedImage thumbnail = attManager.saveContainerThumbnail(dataStore, left, right);
                    thumbPanel.updateThumbnailImage(left, thumbnail);
                }
                if (right != null && !editorModel.rightPageReadOnly()) {
                    dataStore.update(right);
                    logger.info(String
                            .format("Saved %s state",
                                    Page.class.equals(right.getClass()) ? "page "
                                            + ((Page) right).getNumber()
                                            : "cover"));
                    // Save the thumbnail for the page/cover.
                    BufferedImage thumbnail = attManager.saveContainerThumbnail(dataStore, right, left);
                    thumbPanel.updateThumbnailImage(right, thumbnail);
                }
            }

            // Check-in runs whether or not the user chose to save.
            if (left != null && !editorModel.leftPageReadOnly()) {
                dataStore.checkIn(left);
                logger.info(String
                        .format("Checked in %s",
                                left instanceof Cover ? "Cover"
                                        : ((Page) left).getNumber()));
            }
            if (right != null && !editorModel.rightPageReadOnly()) {
                dataStore.checkIn(right);
                logger.info(String.format("Checked in %s",
                        left instanceof Cover ? "Cover" : ((Page) right)
                                .getNumber()));
            }
        }

        return isCancelled;
    }

    /**
     * Returns the page nearest the beginning of the book that is currently
     * displayed with the selected view mode.
     *
     * @return the current page closest to the beginning of the book.
     */
    private BoxContainer getCurrentMinPage() {
        BoxContainer page = null;
        switch (editorModel.getViewMode()) {
        case SINGLE_PAGE: {
            page = editorModel.getLeftPage();
            break;
        }

        case TWO_PAGE: {
            // In two-page mode the left side is empty when page 1 is shown, so the right page is
            // used.
            page = editorModel.getLeftPage() != null ? editorModel
                    .getLeftPage() : editorModel.getRightPage();
            break;
        }

        case TWO_PAGE_SPREAD: {
            page = editorModel.getLeftPage();
            break;
        }
        }
        return page;
    }

    /**
     * Returns the page nearest the end of the book that is currently displayed
     * with the selected view mode.
     *
     * @return the current page closest to the end of the book.
     */
    private BoxContainer getCurrentMaxPage() {
        BoxContainer page = null;
        switch (editorModel.getViewMode()) {
        case SINGLE_PAGE: {
            page = editorModel.getLeftPage();
            break;
        }

        case TWO_PAGE: {
            // In two-page mode the right side is empty when an even last page is shown alone, so
            // the left page is used.
            page = editorModel.getRightPage() != null ? editorModel
                    .getRightPage() : editorModel.getLeftPage();
            break;
        }

        case TWO_PAGE_SPREAD: {
            page = editorModel.getRightPage();
            break;
        }
        }
        return page;
    }

    /**
     * Returns the number of pages in the current document.
     *
     * @return the number of pages in the current document.
     */
    private int getNumberOfPages() {
        // This needs a current data store. retrievePage, hasCover and the navigation methods all
        // depend on it.
        return applicationModel.getCurrentDataStore().count(Page.class);
    }

    /**
     * Returns {@code true} if the current document has a cover.
     * 
     * @return {@code true} if the current document has a cover.
     */
    private boolean hasCover() {
        return applicationModel.getCurrentDataStore().count(Cover.class) >= 1;
    }

    /**
     * Returns the current cover in the current document.
     * 
     * @return the current cover.
     */
    public Cover retrieveCover() {
        // This returns the first cover listed and expects the document to have one.
        return applicationModel.getCurrentDataStore().list(Cover.class).get(0);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
     * )
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        if (pce.getPropertyName().equals(
                "com.cyrolin.dorvevo.model.current_document_property")) {
            // Detaching from the old store stops its events from reaching this controller once
            // another document is current.
            if (pce.getOldValue() != null) {
                ((DataStore) pce.getOldValue()).removeDataStoreListener(this);
            }

            if (pce.getNewValue() != null) {
                DataStore dataStore = (DataStore) pce.getNewValue();
                dataStore.addDataStoreListener(this);
                // A newly opened document starts at its cover, or at page 1 when there is no
                // cover.
                loadFirstPage();
            } else {
                // Closing the document clears the display.
                loadPage(null, false);
            }
        }
    }

    @Override
    public void relationAdded(Resource primary, Resource secondary) {
    }

    @Override
    public void relationRemoved(Resource primary, Resource secondary) {
    }

    @Override
    public void attachmentAdded(Resource primary, String identifier) {
    }

    @Override
    public void attachmentRemoved(Resource primary, String identifier) {
    }

    /**
     * Loads a newly added page into the editor when it comes before the
     * displayed pages or when no page is displayed.
     */
    @Override
    public void resourceAdded(Resource resource) {
        if (resource instanceof Page) {
            Page newPage = (Page) resource;
            int pageNum = newPage.getNumber();
            EditorViewMode currViewMode = editorModel.getViewMode();
            Page leftPage = null;
            Page rightPage = null;
            if (editorModel.getLeftPage() instanceof Page) {
                leftPage = (Page) editorModel.getLeftPage();
            }
            if (editorModel.getRightPage() instanceof Page) {
                rightPage = (Page) editorModel.getRightPage();
            }
            // Only two-page and spread modes react here. Single-page mode keeps its current page.
            if (leftPage != null && leftPage.getNumber() > pageNum) {
                // The new page occurs before the currently loaded page. Display
                // the newly added page.
                if (currViewMode.equals(EditorViewMode.TWO_PAGE)) {
                    loadPages(newPage, leftPage);

                } else if (currViewMode
                        .equals(EditorViewMode.TWO_PAGE_SPREAD)) {
                    // In spread mode the page list is rebuilt according to the mode recorded
                    // before the spread.
                    if (previousViewMode.equals(EditorViewMode.SINGLE_PAGE)) {
                        loadPage(leftPage, true);
                    } else if (previousViewMode
                            .equals(EditorViewMode.TWO_PAGE)) {
                        loadPages(newPage, leftPage);
                    }
                }
            } else if (rightPage != null && rightPage.getNumber() > pageNum) {
                // The new page occurs before the currently loaded right page.
                // Display the newly added page.
                if (currViewMode.equals(EditorViewMode.TWO_PAGE)) {
                    loadPages(leftPage, newPage);

                } else if (currViewMode
                        .equals(EditorViewMode.TWO_PAGE_SPREAD)) {
                    if (previousViewMode.equals(EditorViewMode.SINGLE_PAGE)) {
                        loadPage(leftPage, true);
                    } else if (previousViewMode
                            .equals(EditorViewMode.TWO_PAGE)) {
                        loadPages(leftPage, newPage);
                    }
                }
            } else if (leftPage == null && rightPage == null) {
                // No page is displayed. Display the newly added page.
                loadPage(newPage, false);
            }
        }
    }

    @Override
    public void resourceRemoved(Resource resource) {
    }

    /**
     * Replaces a read-only page shown in the editor with its updated version
     * from the data store.
     */
    @Override
    public void resourceUpdated(Resource resource) {
        BoxContainer left = editorModel.getLeftPage();
        BoxContainer right = editorModel.getRightPage();
        // Only read-only pages are replaced, since they were not checked out here and the store
        // holds their current state. If the left page matches, the right page is not checked.
        if (left != null && editorModel.leftPageReadOnly()
                && left.equals(resource)) {
            // Setting null first makes the model register a change even though the new object
            // equals the shown page.
            editorModel.setLeftPage(null);
            editorModel.setLeftPage((BoxContainer) resource);
        } else if (right != null && editorModel.rightPageReadOnly()
                && right.equals(resource)) {
            editorModel.setRightPage(null);
            editorModel.setRightPage((BoxContainer) resource);
        }
    }
}

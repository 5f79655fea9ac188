/*
 * Moves the selected pages of the open book to the first position, the last position or a typed
 * page number. Each page whose number changes is renumbered and saved through BoxContainerManager.
 * reorderPages does the work inside a data store checkOut/checkIn pair: it rebuilds the ordered
 * page list, splices the selected pages in before the target, saves the changed numbers, then
 * unlinks partner pages that no longer sit as a spread. Afterwards it clears the editor's left and
 * right pages and reloads the target through PageDisplayController. Data store errors are logged
 * and shown through DialogServices rather than thrown.
 */
package com.cyrolin.dorvevo.util;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.comparison.PageNumberComparator;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.predicates.IsPartner;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class PageMoveUtil {

    private static final long serialVersionUID = 1539564931198490810L;

    private Logger logger = Logger.getLogger(PageMoveUtil.class.getName());

    private static final String DIALOG_TITLE = "Move To Page";

    private static final String DIALOG_MESSAGE = "Enter the page number.";

    private ApplicationModel appModel;

    private PageEditorModel editorModel;

    private SelectedPages selectedPages;

    private DialogServices dServices;

    private PageDisplayController pdController;

    private BoxContainerManager bcm;

    public PageMoveUtil(ApplicationModel appModel, PageEditorModel editorModel, SelectedPages selectedPages, DialogServices dServices, PageDisplayController pdController, BoxContainerManager bcm) {
        super();
        this.appModel = appModel;
        this.editorModel = editorModel;
        this.selectedPages = selectedPages;
        this.dServices = dServices;
        this.pdController = pdController;
        this.bcm = bcm;

    }

    /**
     * The target is page 1. The pages moved are all those in selectedPages, taken inside
     * reorderPages; the first selected page is only passed along.
     */
    public void moveToFirst() {
        Page pageDragged = selectedPages.getSelectedPages().get(0);
        Page dropTarget = pdController.retrievePage(1);

        reorderPages(pageDragged, dropTarget);
    }

    public void moveToLast() {
        Page pageDragged = selectedPages.getSelectedPages().get(0);
        // The page count of the current data store is the number of the last page.
        Page dropTarget = pdController.retrievePage(appModel.getCurrentDataStore().count(Page.class));
        reorderPages(pageDragged, dropTarget);
    }

    public void moveToOther() {
        // Cancelling returns null and does nothing. Non-numeric input is logged at INFO, and
        // numbers outside 1..page count are ignored without a message.
        String pageNumberStr = JOptionPane.showInputDialog(null, DIALOG_MESSAGE, DIALOG_TITLE, JOptionPane.QUESTION_MESSAGE);

        if (pageNumberStr != null) {
            try {
                int pageNumber = Integer.parseInt(pageNumberStr.trim());
                // Make sure page number is valid
                if (pageNumber > 0 && pageNumber <= appModel.getCurrentDataStore().count(Page.class)) {
                    Page pageDragged = selectedPages.getSelectedPages().get(0);
                    Page dropTarget = pdController.retrievePage(pageNumber);
                    reorderPages(pageDragged, dropTarget);
                }
            } catch (NumberFormatException e) {
                logger.log(Level.INFO, "", e);
            }
        }
    }

    /**
     * The pages moved come from selectedPages; dropTarget supplies only the target number. The
     * selected pages are inserted, in page order, just before the page that held targetNumber
     * among the remaining pages. For example, with pages 1–5, page 4 selected and target 2, the
     * result is 1,4,2,3,5.
     */
    public void reorderPages(BoxContainer pageDragged, BoxContainer dropTarget) {
        // Retrieve page being dropped upon

        DataStore ds = appModel.getCurrentDataStore();

        // Read before any renumbering, so the page reloaded at the end is the position the pages
        // were moved to.
        int targetNumber = ((Page) dropTarget).getNumber();
        try {
            ds.checkOut();

            BoxContainer leftContainer = editorModel.getLeftPage();
            BoxContainer rightContainer = editorModel.getRightPage();

            // Pages open in the editor are swapped for the editor's own instances, so unsaved
            // edits to them survive renumbering. This relies on remove matching by equals.
            List<Page> allPages = ds.list(Page.class);

            // Remove the left and right from set, but add new
            // versions to end. This will ensure any changes made
            // to the currently selected pages are re-ordered.

            if (leftContainer != null && leftContainer instanceof Page) {
                allPages.remove(leftContainer);
                allPages.add((Page) leftContainer);
            }
            if (rightContainer != null && rightContainer instanceof Page) {
                allPages.remove(rightContainer);
                allPages.add((Page) rightContainer);
            }

            PageNumberComparator pnc = new PageNumberComparator();
            Collections.sort(allPages, pnc);

            // Map selected pages to pages in allPages such that if
            // you make a change to selectedPages, allPages is
            // immediately updated
            List<Page> tempPages = this.selectedPages.getSelectedPages();
            List<Page> selectedPages = new LinkedList<Page>();

            for (Page tempPage : tempPages) {
                // Index number − 1 assumes the sorted pages are numbered 1..n without gaps, so
                // that each selected page maps to the list's own instance.
                Page selectedPage = allPages.get(tempPage.getNumber() - 1);
                selectedPages.add(selectedPage);
            }

            Collections.sort(selectedPages, pnc);

            allPages.removeAll(selectedPages);

            List<Page> reorderedPages = new LinkedList<Page>();

            if (targetNumber == 1) {

                reorderedPages.addAll(selectedPages);
                reorderedPages.addAll(allPages);

            } else {
                int i;

                // Copies the first targetNumber − 1 remaining pages, capped at the list size, so a
                // target past the end appends the selection last.
                for (i = 0; i <= (targetNumber - 2) && i < allPages.size(); i++) {
                    reorderedPages.add(allPages.get(i));
                }
                reorderedPages.addAll(selectedPages);
                for (; i < allPages.size(); i++) {
                    reorderedPages.add(allPages.get(i));
                }
            }

            for (int i = 0; i < reorderedPages.size(); i++) {
                Page page = reorderedPages.get(i);
                if (page.getNumber() != (i + 1)) {
                    page.setNumber(i + 1);
                    // Only pages whose number changed are saved. Each is saved with its partner
                    // found in the reordered list, or with null when no page matches.
                    bcm.saveContainer(ds, page, (BoxContainer) Iterables.find(reorderedPages, new IsPartner(page), null));
                }
            }

            // Handling the situation when someone dragged and
            // dropped a partner page

            List<Page> spreads = new LinkedList<Page>();

            for (Page page : reorderedPages) {
                if (page.getPartner() != null) {
                    Page partner = ds.get(Page.class, page.getPartner());

                    int pageNumber = page.getNumber();
                    int partnerNumber = partner.getNumber();

                    // A spread pairs an even page with the following odd page, such as 2 and 3. An
                    // odd page whose partner is not one lower, or an even page whose partner is
                    // not one higher, has had its spread split.
                    if (((pageNumber % 2 != 0) && (partnerNumber != pageNumber - 1)) || ((pageNumber % 2 == 0) && (partnerNumber != pageNumber + 1))) {
                        if (!spreads.contains(page)) {
                            spreads.add(page);
                        }
                    }

                }
            }

            removeSpreads(ds, spreads);

        } catch (DataStoreInUseException dataStorePermission) {
            logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
            dServices.displayDataStoreExceptionMessage("Unable To Move Pages", ds, dataStorePermission);
        } catch (DataStoreIsLockedException dataStoreIsLocked) {
            logger.log(Level.INFO, "Could not check out data store.", dataStoreIsLocked);
            dServices.displayDataStoreExceptionMessage("Unable To Move Pages", ds, dataStoreIsLocked);
        } catch (DataStorePermissionException dataStorePermission) {
            logger.log(Level.INFO, "Could not check out data store.", dataStorePermission);
            dServices.displayDataStoreExceptionMessage("Unable To Move Pages", ds, dataStorePermission);
        } catch (Exception generic) {
            logger.log(Level.WARNING, "Could not check out data store.", generic);
            dServices.displayErrorMessage("There was an unexpected error while accessing your book.", "Unable To Move Pages");
        } finally {
            // Runs even if checkOut itself threw, so every path ends with checkIn.
            ds.checkIn();
        }

        // Cleared after the store is checked in, so the editor reloads fresh copies for the target
        // page.
        editorModel.setLeftPage(null);
        editorModel.setRightPage(null);
        pdController.loadPage(targetNumber);
    }

    /**
     * For each split spread, clears partner and background on the page and on its partner, then
     * saves each one, passing the other page alongside.
     */
    private void removeSpreads(DataStore ds, List<Page> spreads) {
        for (Page spread : spreads) {
            Page partner = pdController.getPartnerPage(spread);

            spread.setPartner(null);
            spread.setBackground(null);

            bcm.saveContainer(ds, spread, partner);

            if (partner != null) {
                partner.setPartner(null);
                partner.setBackground(null);
                bcm.saveContainer(ds, partner, spread);
            }

        }
    }

}

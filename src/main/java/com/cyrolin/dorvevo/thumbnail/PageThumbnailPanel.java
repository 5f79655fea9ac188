/*
 * Shows a data store's cover and interior pages as a zoomable, scrolling grid of thumbnail tiles,
 * and keeps that grid and the page selection in step with the store and the editor. A
 * property-change listener moves this panel's data-store listener registration to each newly
 * opened store and rebuilds the grid through load. Resource additions and removals change tiles at
 * once. Updates go through a delay queue drained by a background thread, which calls updatePage.
 * Clicks, shift-ranges, the context menu and drags all go through selectTile and unselectTile,
 * which keep selectedTiles and the shared SelectedPages model together and always bring in a
 * page's spread partner.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.actions.CreateSpreadAction;
import com.cyrolin.dorvevo.actions.DeletePageAction;
import com.cyrolin.dorvevo.actions.InsertPageAction;
import com.cyrolin.dorvevo.comparison.PageNumberComparator;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.dragndrop.PageThumbnailTransferHandler;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.ui.ButtonFactory;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.util.PageMoveUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class PageThumbnailPanel extends JPanel implements ActionListener, PropertyChangeListener, DataStoreListener, MouseMotionListener {

    /**
     * One shared filler tile, added by load as the first tile of the page grid before any real
     * page tile.
     */
    private static final EmptyThumbnailTile FillTile = new EmptyThumbnailTile();
    
    private final DorveVoResources resources;
    private PageEditorModel editorModel;
    private ApplicationModel appModel;
    private UndoModel undoModel;
    private AttachmentManager attachmentManager;
    private PageDisplayController pdController;
    private InsertPageAction insertPageAction;
    private CreateSpreadAction createSpreadAction;
    private SelectedPages selectedPages;
    private DeletePageAction deletePageAction;
    private PageThumbnailTransferHandler transferHandler;
    /**
     * Last page received through the focused-page property; set only in propertyChange.
     */
    private BoxContainer focusedPage;
    private PageMoveUtil pageMoveUtil;
    
    /**
     * Index into zoomLevels for both containers; 0 is the 0.5 scale the constructor applies, and
     * the zoom buttons clamp it to 0..2.
     */
    private int zoomIndex = 0;
    private double[] zoomLevels = new double[] {0.50D, 0.75D, 1.0D};
    private JScrollPane scrollPane = null;
    /**
     * Holds the cover and page containers and is the scroll pane's view; getSqueezePanel builds
     * its layout.
     */
    private JPanel squeezePanel = null;
    private ThumbnailContainer coverContainer = new ThumbnailContainer();
    private ThumbnailContainer pageContainer = new ThumbnailContainer();
    
    private JButton zoomInButton = null;
    private JButton zoomOutButton = null;

    /**
     * Tiles currently highlighted as selected. Every path that changes it also changes the shared
     * selectedPages model, so both name the same pages.
     */
    private List<InteriorPageThumbnailTile> selectedTiles = new LinkedList<InteriorPageThumbnailTile>();
    /**
     * Background thread that runs EventDispatcher, which drains waitQueue and applies delayed
     * updates.
     */
    private Thread eventDispatchThread = null;
    
    private Logger logger = Logger.getLogger(PageThumbnailPanel.class.getName());
    
    /**
     * Shared timer for autoscroll ticks; its monitor also guards autoscrollTask.
     */
    private Timer autoscrollTimer = new Timer();
    /**
     * Non-null only while an autoscroll task is scheduled.
     */
    private TimerTask autoscrollTask = null;
    
    private final ApplicationSettings appSettings;

    private final DialogServices dialogServices;

    private BoxContainerManager boxContainerManager;
    
    /**
     * Collaborators that can only be set later (transfer handler, insert and delete actions, move
     * helper, container manager) are dereferenced by tile creation, the popup menu and locking, so
     * set them before those paths run.
     */
    public PageThumbnailPanel(ApplicationSettings appSettings, DorveVoResources resources, PageEditorModel editorModel, ApplicationModel appModel, UndoModel undoModel,
                              AttachmentManager attachmentManager, PageDisplayController pdController, CreateSpreadAction createSpreadAction,
                              SelectedPages selectedPages, DialogServices dialogServices) {
        super();
        this.appSettings = appSettings;
        this.resources = resources;
        this.editorModel = editorModel;
        this.appModel = appModel;
        this.undoModel = undoModel;
        this.attachmentManager = attachmentManager;
        this.pdController = pdController;
        this.createSpreadAction = createSpreadAction;
        this.selectedPages = selectedPages;
        this.dialogServices = dialogServices;

        GridBagConstraints gbc = new GridBagConstraints();
        
        // Both containers start at zoomLevels[0] so their scale matches the initial zoomIndex of
        // 0.
        coverContainer.setContainerScale(zoomLevels[0]);
        coverContainer.setDefaultMouseListener(new CoverContainerMouseAdapter());
        coverContainer.startProcessing();
        
        pageContainer.setContainerScale(zoomLevels[0]);
        // Keeps at least two columns so facing pages can sit side by side even in a narrow
        // viewport.
        pageContainer.setMinimumColumns(2);
        pageContainer.setDefaultMouseListener(new PageContainerMouseAdapter());
        pageContainer.startProcessing();
        
        squeezePanel = getSqueezePanel();
        
        scrollPane = new JScrollPane(squeezePanel);
        // An always-present vertical scrollbar keeps the viewport width fixed whether or not the
        // grid overflows, so the width passed to resizeContainer does not jump when content grows.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.addComponentListener(new ScrollPaneComponentListener());
        
        zoomInButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoResources.DorveVoIcon.ZoomIn, DorveVoResources.IconSize.Small));
        zoomInButton.setName("PTP.ZoomInButton");
        zoomInButton.setActionCommand("ZoomIn");
        zoomInButton.addActionListener(this);
        
        zoomOutButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoResources.DorveVoIcon.ZoomOut, DorveVoResources.IconSize.Small));
        zoomOutButton.setName("PTP.ZoomOutButton");
        zoomOutButton.setActionCommand("ZoomOut");
        zoomOutButton.addActionListener(this);
        // Zoom-out starts disabled because index 0 is already the smallest level.
        zoomOutButton.setEnabled(false);
        
        
        JToolBar zoomBar = new JToolBar();
        zoomBar.setBorderPainted(false);
        zoomBar.setFloatable(false);
        zoomBar.add(zoomInButton);
        zoomBar.add(zoomOutButton);
        
        Box bottomPanel = Box.createHorizontalBox();
        bottomPanel.setBorder(new SimpleLineBorder(1, 0, 1, 0, Color.lightGray));
        bottomPanel.add(zoomBar);
        bottomPanel.add(Box.createHorizontalGlue());
        
        // Row 0 holds the scroll pane with full weight, so it takes all spare space. Row 1 holds
        // the zoom bar with zero vertical weight, so it keeps its preferred height.
        setLayout(new GridBagLayout());
        
        gbc.fill = GridBagConstraints.BOTH;
        
        gbc.gridy = 0;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        add(scrollPane, gbc);
        
        gbc.gridy = 1;
        gbc.weighty = 0.0D;
        add(bottomPanel, gbc);
        
        // Minimum priority and daemon status keep this endless dispatcher from competing with the
        // UI or holding the JVM open. updatePage therefore runs on this thread, not on the Swing
        // event thread.
        eventDispatchThread = new Thread(new EventDispatcher());
        eventDispatchThread.setPriority(Thread.MIN_PRIORITY);
        eventDispatchThread.setDaemon(true);
        eventDispatchThread.setName("PageEventDispatchThread");
        eventDispatchThread.start();
    }

    /**
     * Setters for collaborators that are created after the panel; until they are called, the
     * matching fields are null.
     */
    public void setBoxContainerManager(BoxContainerManager boxContainerManager) {
        this.boxContainerManager = boxContainerManager;
    }

    public void setPageMoveUtil(PageMoveUtil pageMoveUtil) {
        this.pageMoveUtil = pageMoveUtil;
    }
    
    public void setPagePanelHandler(PageThumbnailTransferHandler transferHandler) {
        this.transferHandler = transferHandler;
    }

    public void setDeletePageAction(DeletePageAction deletePageAction) {
        this.deletePageAction = deletePageAction;
    }
    
    public void setInsertPageAction(InsertPageAction insertPageAction) {
        this.insertPageAction = insertPageAction;
    }

    /**
     * Replaces the action passed to the constructor.
     */
    public void setCreateSpreadAction(CreateSpreadAction createSpreadAction) {
        this.createSpreadAction = createSpreadAction;
    }
    
    /**
     * Clears the selection before removing tiles so borders and the shared model are reset while
     * the tiles still exist.
     */
    public void clearPanel() {
        clearSelectedPages();
        coverContainer.removeTiles();
        pageContainer.removeTiles();
    }
    
    public void refreshPanel() {
        coverContainer.refresh();
        pageContainer.refresh();
    }
    
    /**
     * Does nothing when no tile matches the container or the image is null. The log message names
     * the cover or the page number.
     */
    public void updateThumbnailImage(BoxContainer container, BufferedImage image) {
        ThumbnailTile tile = getTile(container);
        
        if (tile != null && image != null) {
            tile.setThumbnail(image);
            tile.repaint();
            logger.info(String.format("Updated %s thumbnail.", container instanceof Cover ? "cover" : "page " + ((Page) container).getNumber()));
        }
    }
    
    /**
     * Matches the exact runtime class, so a subclass of Cover or Page yields null. update() runs
     * before reading so the returned image reflects the tile's current contents.
     */
    public BufferedImage getThumbnail(BoxContainer container) {
        BufferedImage thumbnail = null;
        Class<? extends BoxContainer> containerClass = container.getClass();
        
        if (Cover.class.equals(containerClass)) {
            CoverThumbnailTile tile = findCoverTile(container);
            
            if (tile != null) {
                tile.update();
                thumbnail = tile.getThumbnail();
            }
        }
        else if (Page.class.equals(containerClass)) {
            InteriorPageThumbnailTile tile = findPageTile(container);
            
            if (tile != null) {
                tile.update();
                thumbnail = tile.getThumbnail();
            }
        }
        
        return thumbnail;
    }
    
    /**
     * Only an exact Cover class goes to the cover search. Every other container is looked up in
     * the page grid by handle.
     */
    public ThumbnailTile getTile(BoxContainer container) {
        ThumbnailTile tile = null;
        
        if (Cover.class.equals(container.getClass())) {
            tile = findCoverTile(container);
        }
        else {
            tile = findPageTile(container);
        }
        
        return tile;
    }
    
    /**
     * The duplicate check searches only the page grid, by handle.
     */
    public void addPage(BoxContainer container) {
        if (findPageTile(container) == null) {
            if (container instanceof Cover) {
                coverContainer.addTile(new CoverThumbnailTile((Cover) container, appModel, attachmentManager, resources));
                
                // Shows the cover row again if load hid it because the store had no cover.
                if (!coverContainer.isVisible()) {
                    coverContainer.setVisible(true);
                }
            }
            else if (container instanceof Page) {
                // The new tile gets the drag transfer handler and this panel as its motion
                // listener, so dragging it reaches mouseDragged; load wires its tiles the same
                // way.
                InteriorPageThumbnailTile pageTile = new InteriorPageThumbnailTile((Page) container, appModel, attachmentManager, pdController, editorModel, resources);
                pageTile.setTransferHandler(transferHandler);
                pageTile.addMouseMotionListener(this);
                pageContainer.addTile(pageTile);
            }
        }
    }
    
    /**
     * Called from the delay-queue thread through EventDispatcher. It replaces a tile's data with
     * the updated container and re-lays the page grid so numbering and spread pairing are redrawn.
     */
    public void updatePage(BoxContainer container) {
        if (container instanceof Cover) {
            // getTile routes a Cover to findCoverTile, so this cast is on a cover tile or null.
            CoverThumbnailTile tile = (CoverThumbnailTile) getTile(container);

            if (tile != null) {
                tile.setCover((Cover) container);
                coverContainer.updateTile(tile);
            }
        }
        else if (container instanceof Page) {
            InteriorPageThumbnailTile tile = findPageTile((Page) container);
            
            if (tile != null) {
                tile.setPage((Page) container);
                pageContainer.updateTile(tile);
                
                // A changed page can change its spread partner's display too, so the partner tile
                // is refreshed with it.
                ResourceHandle partner = ((Page) container).getPartner();
                
                if (partner != null) {
                    // The partner is taken from the editor's displayed left or right page when it
                    // is one of them, and otherwise fetched from the current data store by handle.
                    BoxContainer left = editorModel.getLeftPage();
                    BoxContainer right = editorModel.getRightPage();
                    
                    Page partnerPage = null;
                    
                    if (left != null && partner.equals(left.getHandle())) {
                        partnerPage = (Page) left;
                    }
                    else if (right != null && partner.equals(right.getHandle())) {
                        partnerPage = (Page) right;
                    }
                    else {
                        partnerPage = appModel.getCurrentDataStore().get(Page.class, partner);
                    }

                    if (partnerPage != null) {
                        InteriorPageThumbnailTile partnerTile = findPageTile(partnerPage);

                        if (partnerTile != null) {
                            partnerTile.setPage(partnerPage);
                            pageContainer.updateTile(partnerTile);
                        }
                    }
                }

                // Refreshing after both tiles are updated lets the grid re-lay and re-number once
                // for the pair.
                pageContainer.refresh();
                pageContainer.refreshLabels();
            }
        }
    }
    
    /**
     * For a cover, every tile in the cover grid is removed, not only the matching one. The cover
     * container's visibility is left as it was.
     */
    public void removePage(BoxContainer container) {
        if (container instanceof Cover) {
            coverContainer.removeTiles();
        }
        else if (container instanceof Page) {
            InteriorPageThumbnailTile tile = findPageTile((Page) container);
            
            if (tile != null) {
                pageContainer.removeTile(tile);
            }
        }
    }
    
    /**
     * Null-tolerant wrapper that looks a container up by its handle.
     */
    private InteriorPageThumbnailTile findPageTile(BoxContainer page) {
        InteriorPageThumbnailTile foundTile = null;
        
        if (page != null) {
            foundTile = findPageTile(page.getHandle());
        }
        
        return foundTile;
    }
    
    /**
     * Linear scan of the page grid that returns the first interior tile whose handle equals the
     * given one. A null handle, or no match, gives null; the filler tile is skipped by the type
     * check.
     */
    private InteriorPageThumbnailTile findPageTile(ResourceHandle handle) {
        InteriorPageThumbnailTile foundTile = null;
        InteriorPageThumbnailTile pageTile = null;
        
        if (handle != null) {
            Iterator<ThumbnailTile> iterator = pageContainer.getThumbnailTiles().iterator();
            
            while (iterator.hasNext()) {
                ThumbnailTile tile = iterator.next();
                
                if (tile instanceof InteriorPageThumbnailTile) {
                    pageTile = (InteriorPageThumbnailTile) tile;
                    
                    if (pageTile.getHandle().equals(handle)) {
                        foundTile = pageTile;
                        break;
                    }
                }
            }
        }
        
        return foundTile;
    }

    /**
     * Compares covers with equals, not by handle. With no break, the last matching tile in the
     * list is the one returned.
     */
    private CoverThumbnailTile findCoverTile(BoxContainer cover) {
        CoverThumbnailTile found = null;
        
        List<ThumbnailTile> tiles = coverContainer.getThumbnailTiles();
        
        for (ThumbnailTile tile : tiles) {
            if (tile instanceof CoverThumbnailTile && ((CoverThumbnailTile) tile).getCover().equals(cover)) {
                found = (CoverThumbnailTile) tile;
            }
        }
        
        return found;
    }
    
    /**
     * A null store leaves the panel unchanged. Otherwise the selection and all tiles are cleared,
     * then the grid is rebuilt from the store.
     */
    public void load(DataStore dataStore) {
        if (dataStore != null) {
            clearSelectedPages();
            coverContainer.removeTiles();
            pageContainer.removeTiles();
            
            InteriorPageThumbnailTile newTile = null;
            
            // Only the first cover in the list is shown. A failure while loading the cover is
            // printed and ignored, so pages still load.
            try {
                List<Cover> coverList = dataStore.list(Cover.class);
                
                if (coverList.size() > 0) {
                    Cover cover = coverList.get(0);
                    coverContainer.addTile(new CoverThumbnailTile(cover, appModel, attachmentManager, resources));
                    coverContainer.setVisible(true);
                }
                else {
                    coverContainer.setVisible(false);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // The filler tile is added before any page tile, so it always occupies the first cell
            // of the page grid.
            pageContainer.addTile(FillTile);

            List<Page> pages = dataStore.list(Page.class);
            
            // Sorting by page number fixes the tile order, so the grid is in page order whatever
            // order the store lists pages in.
            Collections.sort(pages, new PageNumberComparator());
            
            Iterator<Page> pageIterator = pages.iterator();
            
            Page page = null;
            
            InteriorPageThumbnailTile select = null;
            
            while (pageIterator.hasNext()) {
                page = pageIterator.next();
                
                newTile = new InteriorPageThumbnailTile(page, appModel, attachmentManager, pdController, editorModel, resources);
                newTile.setTransferHandler(transferHandler);
                newTile.addMouseMotionListener(this);
                pageContainer.addTile(newTile);
                
                // Remembers the first page tile in page order, used below when there is no cover.
                if (select == null) {
                    select = newTile;
                }
            }
            
            // A visible cover wins the initial selection; otherwise the lowest-numbered page is
            // selected. With neither, select is null and selectTile does nothing.
            if (coverContainer.isVisible()) {
                setCoverSelected(true);
            }
            else {
                selectTile(select);
            }
        }
    }
    
    /**
     * Looks only at the first cover tile; with no cover tile this does nothing. Selecting the
     * cover clears every page selection, so cover and pages are never highlighted together.
     * Deselecting only resets the border.
     */
    public void setCoverSelected(boolean isSelected) {
        List<ThumbnailTile> tiles = coverContainer.getThumbnailTiles();
        CoverThumbnailTile coverTile = null;
        
        if (tiles.size() > 0) {
            coverTile = (CoverThumbnailTile) tiles.get(0);
            
            if (isSelected) {
                coverTile.setBorderColor(PageThumbnailTile.SelectedBorderColor);
                clearSelectedPages();
            }
            else {
                coverTile.setBorderColor(PageThumbnailTile.UnselectedBorderColor);
            }
        }
    }
    
    /**
     * Adds to the current selection without clearing it. Through selectTile, the page's spread
     * partner is added too. A page with no tile is ignored.
     */
    public void addSelectedPage(BoxContainer pageData) {
        InteriorPageThumbnailTile tile = findPageTile(pageData);
        
        if (tile != null) {
            selectTile(tile);
        }
    }
    
    /**
     * Returns a new list built from selectedTiles, in the same order, with any spread partners
     * that selection added.
     */
    public List<BoxContainer> getSelectedPages() {
        List<BoxContainer> selectedPages = new LinkedList<BoxContainer>();
        
        Iterator<InteriorPageThumbnailTile> iterator = selectedTiles.iterator();
        
        while (iterator.hasNext()) {
            selectedPages.add(iterator.next().getPage());
        }
        
        return selectedPages;
    }
    
    /**
     * Resets the borders first, then empties both the tile list and the shared model, so they stay
     * equal.
     */
    public void clearSelectedPages() {
        Iterator<InteriorPageThumbnailTile> iterator = selectedTiles.iterator();
        
        while (iterator.hasNext()) {
            iterator.next().setBorderColor(InteriorPageThumbnailTile.UnselectedBorderColor);
        }
        
        selectedTiles.clear();
        selectedPages.clear();
    }
    
    /**
     * Marks a tile and its spread partner, if any, as selected in both selectedTiles and the
     * shared model, then deselects the cover. A null tile or a tile without a page is skipped. The
     * partner tile is found by handle before anything is marked.
     */
    private void selectTile(InteriorPageThumbnailTile tile) {
        InteriorPageThumbnailTile partnerTile = null;
        
        if (tile != null) {
            Page page = (Page) tile.getPage();
            Page partner = null;
            
            if (page != null && page.getPartner() != null) {
                partnerTile = findPageTile(((Page) tile.getPage()).getPartner());
            }
            
            if (page != null) {
                tile.setBorderColor(InteriorPageThumbnailTile.SelectedBorderColor);
                selectedTiles.add(tile);
                selectedPages.addPage(page);
            }
            
            if (partnerTile != null) {
                partner = (Page) partnerTile.getPage();
                
                if (partner != null) {
                    partnerTile.setBorderColor(InteriorPageThumbnailTile.SelectedBorderColor);
                    selectedTiles.add(partnerTile);
                    selectedPages.addPage(partner);
                }
            }
            
            setCoverSelected(false);
        }
    }
    
    /**
     * Reverses selectTile: the tile and its spread partner are both removed, so a pair is always
     * deselected together.
     */
    private void unselectTile(InteriorPageThumbnailTile tile) {
        tile.setBorderColor(InteriorPageThumbnailTile.UnselectedBorderColor);
        selectedTiles.remove(tile);
        selectedPages.removePage((Page) tile.getPage());
        
        if (((Page) tile.getPage()).getPartner() != null) {
            InteriorPageThumbnailTile partnerTile = findPageTile(((Page) tile.getPage()).getPartner());
            partnerTile.setBorderColor(InteriorPageThumbnailTile.UnselectedBorderColor);
            selectedTiles.remove(partnerTile);
            selectedPages.removePage((Page) partnerTile.getPage());
        }
    }
    
    /**
     * Selects a contiguous run of page numbers between the current selection and the clicked page.
     * Nothing happens when pageData is null or no data store is open.
     */
    public void setSelectedRange(BoxContainer pageData) {
        DataStore dataStore = appModel.getCurrentDataStore();
        
        if (pageData != null && dataStore != null) {
            int rangeStart = 0, rangeEnd = 0;
            // After sorting, the code takes the first and last tiles as the lowest and highest
            // selected numbers.
            Collections.sort(selectedTiles);
            
            // A cover counts as page 0. With nothing selected, start and end both equal the
            // clicked number, so the range is just that page.
            int selectedPage = pageData instanceof Page ? ((Page) pageData).getNumber() : 0;
            int selectionStart = selectedPage;
            int selectionEnd = selectedPage;
            
            if (!selectedTiles.isEmpty()) {
                selectionStart = ((Page) selectedTiles.get(0).getPage()).getNumber();
                selectionEnd = ((Page) selectedTiles.get(selectedTiles.size() - 1).getPage()).getNumber();
            }
            
            // With a selection of 3–6: clicking 5 gives 3–5, so the range shrinks to the click;
            // clicking 1 gives 1–6; clicking 9 gives 3–9.
            if (selectedPage >= selectionStart && selectedPage <= selectionEnd) {
                rangeStart = selectionStart;
                rangeEnd = selectedPage;
            }
            else if (selectedPage <= selectionStart) {
                rangeStart = selectedPage;
                rangeEnd = selectionEnd;
            }
            else if (selectedPage >= selectionEnd) {
                rangeStart = selectionStart;
                rangeEnd = selectedPage;
            }
            
            clearSelectedPages();
            selectedPages.clear();
            
            // Each page is fetched by number through the display controller and added with its
            // partner. The contains check skips pages a partner already brought in. A page that
            // fails to load is logged and skipped, and the loop goes on.
            for (int page = rangeStart; page <= rangeEnd; page++) {
                try {
                    BoxContainer rangePage = pdController.retrievePage(page);
                    
                    if (!selectedTiles.contains(findPageTile(rangePage))) {
                        addSelectedPage(rangePage);
                    }
                }
                catch (Exception e) {
                    logger.log(Level.WARNING, "", e);
                }
            }
        }
    }
    
    /**
     * Steps zoomIndex one level and applies the same scale to both containers. Each button is
     * disabled at its end of the range. For example, zooming in from index 1 reaches 2, the last
     * index: the scale becomes 1.0, zoom-in is disabled, and zoom-out is enabled.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        
        if (source.equals(zoomOutButton)) {
            zoomIndex = Math.max(zoomIndex - 1, 0);
            coverContainer.setContainerScale(zoomLevels[zoomIndex]);
            pageContainer.setContainerScale(zoomLevels[zoomIndex]);
            
            if (zoomIndex == 0) {
                zoomOutButton.setEnabled(false);
            }
            
            zoomInButton.setEnabled(true);
        }
        else if (source.equals(zoomInButton)) {
            zoomIndex = Math.min(zoomIndex + 1, zoomLevels.length - 1);
            coverContainer.setContainerScale(zoomLevels[zoomIndex]);
            pageContainer.setContainerScale(zoomLevels[zoomIndex]);

            if (zoomIndex == zoomLevels.length - 1) {
                zoomInButton.setEnabled(false);
            }
            
            zoomOutButton.setEnabled(true);
        }
    }
    
    /**
     * Removes any pending event for an equal container before adding a fresh one. The 500 ms delay
     * therefore restarts, and a burst of updates to one page results in one updatePage, 500 ms
     * after the last update in the burst.
     */
    private void addToQueue(BoxContainer container) {
        Iterator<DelayedPageChangeEvent> iterator = waitQueue.iterator();
        DelayedPageChangeEvent waiting = null;
        
        while (iterator.hasNext()) {
            waiting = iterator.next();
            
            if (waiting.getEvent().equals(container)) {
                iterator.remove();
            }
        }
        
        waitQueue.add(new DelayedPageChangeEvent(container));
    }
    
    /**
     * On a document change, the listener registration moves from the old store to the new one
     * before load, so this panel receives the new store's resource events.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.current_document_property")) {
            if (event.getOldValue() != null) {
                ((DataStore) event.getOldValue()).removeDataStoreListener(this);
            }
            
            if (event.getNewValue() != null) {
                ((DataStore) event.getNewValue()).addDataStoreListener(this);
                load((DataStore) event.getNewValue());
            }
            else {
                // With no document open, pending delayed updates and the containers' in-flight
                // work are cancelled before all tiles are removed.
                cancelDelayedUpdates();
                coverContainer.cancelAll();
                pageContainer.cancelAll();
                coverContainer.removeTiles();
                pageContainer.removeTiles();
            }
        }
        else if (event.getPropertyName().equals("com.cyrolin.dorvevo.model.focused_page_property")) {
            if (event.getOldValue() != null) {
                
            }
            
            // Focus replaces the selection with the focused page and its partner. A focused
            // container with no page tile, such as the cover, leaves nothing selected.
            if (event.getNewValue() != null) {
                focusedPage = (BoxContainer) event.getNewValue();
                clearSelectedPages();
                selectTile(findPageTile(focusedPage));
            }
        }
    }
    
    /**
     * Lays the containers out in a 3-column grid. Filler panels in columns 0 and 2 have equal
     * horizontal weight, so they split the spare width and keep the middle column centred. The
     * bottom filler takes all vertical weight, so the containers stay at the top.
     */
    private JPanel getSqueezePanel() {
        JPanel squeezePanel = new JPanel();
        squeezePanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel leftFill = new JPanel();
        JPanel rightFill = new JPanel();
        JPanel bottomFill = new JPanel();
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;
        gbc.fill = GridBagConstraints.BOTH;
        squeezePanel.add(leftFill, gbc);
        
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridheight = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0D;
        gbc.weighty = 0.0D;
        gbc.fill = GridBagConstraints.BOTH;
        squeezePanel.add(rightFill, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        gbc.gridwidth = 3;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        gbc.fill = GridBagConstraints.BOTH;
        squeezePanel.add(bottomFill, gbc);
        
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0D;
        gbc.weighty = 0.0D;
        gbc.fill = GridBagConstraints.BOTH;
        squeezePanel.add(pageContainer, gbc);
        
        // The cover sits above the page grid in the middle column, unstretched and centred, with a
        // 4-pixel gap below it.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.0D;
        gbc.weighty = 0.0D;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 4, 0);
        squeezePanel.add(coverContainer, gbc);
        
        return squeezePanel;
    }
    
    /**
     * Drops only queued events; an update the dispatcher has already taken still runs.
     */
    public void cancelDelayedUpdates() {
        waitQueue.clear();
    }
    
    /**
     * Stops both queued updates and the work already handed to the two containers.
     */
    public void cancelUpdates() {
        cancelDelayedUpdates();
        coverContainer.cancelAll();
        pageContainer.cancelAll();
    }

    /**
     * Releases an event to take() only after its getDelay reaches zero or below.
     */
    private DelayQueue<DelayedPageChangeEvent> waitQueue = new DelayQueue<DelayedPageChangeEvent>();

    /**
     * Runs for the life of the application: take() blocks until an event's delay expires, then
     * applies it. An interrupt is swallowed and the loop goes on, so the thread never exits on its
     * own.
     */
    private class EventDispatcher implements Runnable {
        public void run() {
            DelayedPageChangeEvent delayedEvent = null;
            
            while (true) {
                try {
                    delayedEvent = waitQueue.take();
                    updatePage(delayedEvent.getEvent());
                }
                catch (InterruptedException ie) {
                    // Ignored; keep dispatching
                }
            }
        }
    }
    
    /**
     * Queue entry that becomes due 500 ms after it was created. addToQueue matches entries by
     * their container.
     */
    private class DelayedPageChangeEvent implements Delayed {
        private static final long EventDelay = 500L;
        
        BoxContainer toDelay = null;
        long created = 0L;
        
        public DelayedPageChangeEvent(BoxContainer toDelay) {
            this.toDelay = toDelay;
            created = System.currentTimeMillis();
        }
        
        public BoxContainer getEvent() {
            return toDelay;
        }
        
        /**
         * Remaining delay is 500 minus the elapsed time. For an entry created at time t, a query
         * at t+200 ms gives 300 ms left, and one at t+600 ms gives -100, so the entry is due.
         */
        public long getDelay(TimeUnit unit) {
            return unit.convert(EventDelay - (System.currentTimeMillis() - created), TimeUnit.MILLISECONDS);
        }

        /**
         * Orders entries by remaining delay, so the oldest due event comes out of the queue first.
         */
        public int compareTo(Delayed other) {
            int comparison = 0;
            long thisDelay = getDelay(TimeUnit.MILLISECONDS);
            long otherDelay = other.getDelay(TimeUnit.MILLISECONDS);
            
            if (thisDelay < otherDelay) {
                comparison = -1;
            }
            else if (thisDelay > otherDelay) {
                comparison = 1;
            }
            
            return comparison;
        }
    }

    /**
     * Pauses the containers' processing while the scroll pane is hidden and resumes it when shown.
     * A resize passes the new viewport width so the grids can reflow their columns.
     */
    private class ScrollPaneComponentListener extends ComponentAdapter {
        
        public void componentShown(ComponentEvent event) {
            coverContainer.startProcessing();
            pageContainer.startProcessing();
        }
        
        public void componentHidden(ComponentEvent event) {
            coverContainer.stopProcessing();
            pageContainer.stopProcessing();
        }
        
        public void componentResized(ComponentEvent event) {
            int resizedWidth = scrollPane.getViewportBorderBounds().width;
            coverContainer.resizeContainer(resizedWidth);
            pageContainer.resizeContainer(resizedWidth);
        }
    }
    
    private class CoverContainerMouseAdapter extends MouseAdapter {
        
        /**
         * Only the primary button acts. The click point is converted to screen coordinates because
         * getThumbnailTileAt takes a screen point. A hit selects the cover and loads it into the
         * page display.
         */
        public void mouseClicked(MouseEvent event) {
            if (event.getButton() == MouseEvent.BUTTON1) {
                Point screenCoordinate = new Point(event.getPoint());
                SwingUtilities.convertPointToScreen(screenCoordinate, event.getComponent());
                CoverThumbnailTile target = (CoverThumbnailTile) coverContainer.getThumbnailTileAt(screenCoordinate);
                
                if (target != null) {
                    setCoverSelected(true);
                    pdController.loadCover();
                }
            }
        }
    }
    
    private class PageContainerMouseAdapter extends MouseAdapter {
        
        public void mouseEntered(MouseEvent e) {
        }

        public void mouseClicked(MouseEvent e) {
            // A click that arrives while the context menu is open is ignored, so dismissing the
            // menu does not change the selection.
            if (e.getButton() == MouseEvent.BUTTON1 && !popupWrapper.isVisible()) {
                Point screenCoordinate = new Point(e.getPoint());
                SwingUtilities.convertPointToScreen(screenCoordinate, e.getComponent());
                ThumbnailTile tile = pageContainer.getThumbnailTileAt(screenCoordinate);

                if (tile instanceof InteriorPageThumbnailTile) {
                    InteriorPageThumbnailTile target = (InteriorPageThumbnailTile) tile;
                    Page viewData = (Page) target.getPage();
                    // The add-to-selection modifier is Meta on macOS and Control elsewhere;
                    // without it the click replaces the selection.
                    boolean clearSelection = ApplicationModel.IS_OSX ? !e.isMetaDown() : !e.isControlDown();
                    boolean selectRange = e.isShiftDown();

                    // Shift takes precedence: it extends the range. A modified click on a selected
                    // tile deselects it and its partner. Any other click selects the tile. Only a
                    // plain click also loads that page into the editor, so modified clicks change
                    // only the selection.
                    if (selectRange) {
                        setSelectedRange(viewData);
                    }
                    else if (selectedTiles.contains(target) && !clearSelection) {
                        unselectTile(target);
                    }
                    else {
                        if (clearSelection) {
                            clearSelectedPages();
                        }

                        selectTile(target);

                        if (clearSelection) {
                            pdController.loadPage(viewData.getNumber());
                        }
                    }
                }
            }
        }
        
        /**
         * The popup trigger is checked on both press and release because Swing platforms differ in
         * which of the two events carries it.
         */
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }
        
        /**
         * Right-clicking outside a multi-page selection, or with at most one tile selected, resets
         * the selection to the clicked tile and its partner. Right-clicking inside a larger
         * selection keeps it, so the menu acts on the whole group.
         */
        private void showPopup(MouseEvent e) {
            Point screenCoordinate = new Point(e.getPoint());
            SwingUtilities.convertPointToScreen(screenCoordinate, e.getComponent());
            ThumbnailTile tile = pageContainer.getThumbnailTileAt(screenCoordinate);
            InteriorPageThumbnailTile target = tile instanceof InteriorPageThumbnailTile ? (InteriorPageThumbnailTile) tile : null;
            
            if (target != null) {
                if (selectedTiles.size() <= 1 || !selectedTiles.contains(target)) {
                    clearSelectedPages();
                    selectTile(target);
                }

                JPopupMenu popup = popupWrapper.getPopup(target, selectedTiles);
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    /**
     * One menu instance, reused and reconfigured for each popup through getPopup.
     */
    private PageThumbnailPopupMenuWrapper popupWrapper = new PageThumbnailPopupMenuWrapper();
    
    /**
     * Builds the tile context menu and runs its commands against the tile that was clicked and a
     * copy of the selection taken when the menu opened.
     */
    private class PageThumbnailPopupMenuWrapper implements ActionListener {

        private JPopupMenu popup = new JPopupMenu();
        private JMenuItem insertItem = null;
        private JMenuItem deleteItem = null;
        private JMenuItem createItem = null;
        private JMenuItem removeItem = null;
        private JSeparator separatorA = new JSeparator();
        private JSeparator separatorB = new JSeparator();
        
        private InteriorPageThumbnailTile target = null;
        private List<InteriorPageThumbnailTile> additionalTargets = new LinkedList<InteriorPageThumbnailTile>();

        /**
         * These strings are both the item labels and the action commands that actionPerformed
         * compares against.
         */
        private static final String InsertCommand = "Insert Page";
        private static final String DeleteCommand = "Delete Page";
        private static final String CreateSpreadCommand = "Create Spread";
        private static final String RemoveSpreadCommand = "Remove Spread";
        private static final String SetFinalizedCommand = "Do Not Allow Additional Editing";
        private static final String UnsetFinalizedCommand = "Allow Additional Editing";

        private static final String MOVE_PAGE_TO_FIRST = "To First Page";
        private static final String MOVE_PAGE_TO_LAST = "To Last Page";
        private static final String MOVE_PAGE_TO_OTHER = "To Another Page...";

        /**
         * Menu order: insert, delete, separator, a Move submenu, separatorA, then create and
         * remove spread.
         */
        public PageThumbnailPopupMenuWrapper() {
            insertItem = new JMenuItem(InsertCommand);
            insertItem.setActionCommand(InsertCommand);
            insertItem.addActionListener(this);
            
            deleteItem = new JMenuItem(DeleteCommand);
            deleteItem.setActionCommand(DeleteCommand);
            deleteItem.addActionListener(this);
            
            createItem = new JMenuItem(CreateSpreadCommand);
            createItem.setActionCommand(CreateSpreadCommand);
            createItem.addActionListener(this);
            
            removeItem = new JMenuItem(RemoveSpreadCommand);
            removeItem.setActionCommand(RemoveSpreadCommand);
            removeItem.addActionListener(this);

            JMenu moveMenu = new JMenu("Move");

            JMenuItem moveToFirst = new JMenuItem(MOVE_PAGE_TO_FIRST);
            moveToFirst.setActionCommand(MOVE_PAGE_TO_FIRST);
            moveToFirst.addActionListener(this);

            JMenuItem moveToLast = new JMenuItem(MOVE_PAGE_TO_LAST);
            moveToLast.setActionCommand(MOVE_PAGE_TO_LAST);
            moveToLast.addActionListener(this);

            JMenuItem moveToOther = new JMenuItem(MOVE_PAGE_TO_OTHER);
            moveToOther.setActionCommand(MOVE_PAGE_TO_OTHER);
            moveToOther.addActionListener(this);

            moveMenu.add(moveToFirst);
            moveMenu.add(moveToLast);
            moveMenu.add(moveToOther);

            popup.add(insertItem);
            popup.add(deleteItem);
            popup.add(new JSeparator());
            popup.add(moveMenu);
            popup.add(separatorA);
            popup.add(createItem);
            popup.add(removeItem);
        }
        
        /**
         * The selection is copied so later selection changes do not alter the targets of an open
         * menu.
         */
        public JPopupMenu getPopup(InteriorPageThumbnailTile target, List<InteriorPageThumbnailTile> additionalTargets) {
            this.target = target;
            this.additionalTargets.clear();
            this.additionalTargets.addAll(additionalTargets);

            // With more than one selected tile, insert and the spread items are hidden and delete
            // is relabelled. Its action command stays DeleteCommand, so dispatch is unchanged.
            if (this.additionalTargets.size() > 1) {
                insertItem.setVisible(false);
                deleteItem.setText("Delete Pages");
                separatorA.setVisible(false);
                createItem.setVisible(false);
                removeItem.setVisible(false);
                separatorB.setVisible(false);
            }
            else {
                insertItem.setVisible(true);
                deleteItem.setText("Delete Page");
                separatorA.setVisible(true);
                // With a single tile, toggleSpreadEnabled decides which spread items to show.
                toggleSpreadEnabled((Page) target.getPage());
            }

            // A spread pair counts as two selected tiles, which puts the menu in multi-page mode.
            // This line then shows Remove Spread again when the clicked page has a partner and
            // exactly two tiles are selected.
            if (((Page) target.getPage()).getPartner() != null && additionalTargets.size() == 2) {
                removeItem.setVisible(true);
            }
            
            return popup;
        }
        
        /**
         * Lets the page click handler tell whether the menu is open.
         */
        public boolean isVisible() {
            return popup.isVisible();
        }
        
        /**
         * Commands run only when a target tile exists and a data store is open.
         */
        public void actionPerformed(ActionEvent event) {
            String cmd = event.getActionCommand();
            DataStore dataStore = appModel.getCurrentDataStore();
            
            if (target != null && dataStore != null) {
                if (cmd.equals(InsertCommand)) {
                    processInsertCommand();
                }
                else if (cmd.equals(DeleteCommand)) {
                    processDeleteCommand(appModel);
                }
                else if (cmd.equals(CreateSpreadCommand) || cmd.equals(RemoveSpreadCommand)) {
                    processToggleTwoPageSpreadCommand();
                }
                else if (cmd.equals(SetFinalizedCommand)) {
                    processSetFinalizedCommand(dataStore, true);
                }
                else if (cmd.equals(UnsetFinalizedCommand)) {
                    processSetFinalizedCommand(dataStore, false);
                }
                else if (cmd.equals(MOVE_PAGE_TO_FIRST)) {
                    pageMoveUtil.moveToFirst();
                }
                else if (cmd.equals(MOVE_PAGE_TO_LAST)) {
                    pageMoveUtil.moveToLast();
                }
                else if (cmd.equals(MOVE_PAGE_TO_OTHER)) {
                    pageMoveUtil.moveToOther();
                }
            }
        }
        
        /**
         * The insert action receives the clicked tile's page.
         */
        private void processInsertCommand() {
            insertPageAction.executeAction(target.getPage());
        }
        
        /**
         * The delete action is run with no arguments; no page or selection is passed from here.
         */
        private void processDeleteCommand(ApplicationModel appModel) {
            deletePageAction.executeAction();
        }
        
        /**
         * Makes sure the target page is in the editor before running the spread action. It loads
         * the page when the left side is not a page (for example, the cover), when only the left
         * page is shown and it differs, or when neither displayed page is the target. Create and
         * remove both call this method.
         */
        public void processToggleTwoPageSpreadCommand() {
            if (target.getPage() instanceof Page) {
                if (!(editorModel.getLeftPage() instanceof Page)) {
                    pdController.loadPage(((Page) target.getPage()).getNumber());
                }
                else if (editorModel.getRightPage() == null) {
                    if (((Page) editorModel.getLeftPage()).getNumber() != ((Page) target.getPage()).getNumber()) {
                        pdController.loadPage(((Page) target.getPage()).getNumber());
                    }
                }
                else {
                    if (((Page) editorModel.getLeftPage()).getNumber() != ((Page) target.getPage()).getNumber() && ((Page) editorModel.getRightPage()).getNumber() != ((Page) target.getPage()).getNumber()) {
                        pdController.loadPage(((Page) target.getPage()).getNumber());
                    }
                }
                
                createSpreadAction.executeAction();
            }
        }
        
        /**
         * Spread items are offered only for page numbers above 1 and, when the page count is even,
         * below the last page. With 10 pages, pages 2–9 qualify; with 9 pages, pages 2–9 qualify.
         * Other pages lose the separator and both items.
         */
        private void toggleSpreadEnabled(Page page) {
            if (target.getPage() instanceof Page) {
                boolean hasBeenDisplayed = false;
                int pageNum = page.getNumber();
                int totalPages = appModel.getCurrentDataStore().count(Page.class);
                
                boolean evenPages = (totalPages % 2 == 0);
                
                if ((evenPages && pageNum > 1 && pageNum < totalPages) || (!evenPages && pageNum > 1)) {
                    // When the page is shown in the editor, its partner state is read from the
                    // displayed instance, checking the left side before the right; otherwise it is
                    // read from the tile's page.
                    if (editorModel.getLeftPage() instanceof Page && ((Page) editorModel.getLeftPage()).getNumber() == page.getNumber()) {
                        createItem.setVisible(((Page) editorModel.getLeftPage()).getPartner() == null);
                        removeItem.setVisible(((Page) editorModel.getLeftPage()).getPartner() != null);
                        hasBeenDisplayed = true;
                    }

                    if (editorModel.getRightPage() instanceof Page) {
                        if (!hasBeenDisplayed && ((Page) editorModel.getRightPage()).getNumber() == page.getNumber()) {
                            createItem.setVisible(((Page) editorModel.getRightPage()).getPartner() == null);
                            removeItem.setVisible(((Page) editorModel.getRightPage()).getPartner() != null);
                            hasBeenDisplayed = true;
                        }
                    }

                    if (!hasBeenDisplayed) {
                        createItem.setVisible(page.getPartner() == null);
                        removeItem.setVisible(page.getPartner() != null);
                    }
                }
                else {
                    separatorA.setVisible(false);
                    createItem.setVisible(false);
                    removeItem.setVisible(false);
                }
            }
            else {
                separatorA.setVisible(false);
                createItem.setVisible(false);
                removeItem.setVisible(false);
            }
        }
        
        /**
         * Locking asks for confirmation first; unlocking does not. All listed store exceptions are
         * reported through one dialog titled with Lock or Unlock.
         */
        public void processSetFinalizedCommand(DataStore currentBook, boolean finalize) {
            boolean canContinue = true;
            
            if (finalize) {
                canContinue = JOptionPane.showConfirmDialog(null, "Selecting this option will prevent any further editing of this page.  Only the yearbook advisor will be able to reverse this action.\n\nAre you sure you want to continue?", "Confirm Modification", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            }
            
            try {
                BoxContainer container = target.getPage();
                BoxContainer left = editorModel.getLeftPage();
                BoxContainer right = editorModel.getRightPage();
                
                // If the target is one of the displayed pages, both displayed sides are saved and
                // then locked or unlocked, even when only one side is the target. A target that is
                // not displayed goes through setGeneralPageLock instead.
                if (canContinue && ((left != null && left.equals(container)) || (right != null && right.equals(container)))) {
                    if (left != null) {
                        // Save the displayed page before changing its lock
                        boxContainerManager.saveContainer(currentBook, left, right);
                        setLeftDisplayedPageLock(currentBook, left, finalize);
                    }
                    
                    if (right != null) {
                        // Save the displayed page before changing its lock
                        boxContainerManager.saveContainer(currentBook, right, left);
                        setRightDisplayedPageLock(currentBook, right, finalize);
                    }

                    // After the displayed pages change their lock state, the editor's selection
                    // and undo history are cleared.
                    editorModel.clearSelection();
                    
                    undoModel.clearStacks();
                }
                else if (canContinue) {
                    setGeneralPageLock(currentBook, container, finalize);
                }
            }
            catch (DataStoreInUseException e) {
                dialogServices.displayDataStoreExceptionMessage("Unable To " + (finalize ? "Lock" : "Unlock") + " Page", currentBook, e);
            }
            catch (DataStoreIsLockedException e) {
                dialogServices.displayDataStoreExceptionMessage("Unable To " + (finalize ? "Lock" : "Unlock") + " Page", currentBook, e);
            }
            catch (ResourceInUseException e) {
                dialogServices.displayDataStoreExceptionMessage("Unable To " + (finalize ? "Lock" : "Unlock") + " Page", currentBook, e);
            }
            catch (ResourceIsLockedException e) {
                dialogServices.displayDataStoreExceptionMessage("Unable To " + (finalize ? "Lock" : "Unlock") + " Page", currentBook, e);
            }
            catch (ResourcePermissionException e) {
                dialogServices.displayDataStoreExceptionMessage("Unable To " + (finalize ? "Lock" : "Unlock") + " Page", currentBook, e);
            }
            catch (ResourceIsExportedException e) {
                dialogServices.displayDataStoreExceptionMessage("Unable To " + (finalize ? "Lock" : "Unlock") + " Page", currentBook, e);
            }
            catch (DataStoreIsExportedException e) {
                dialogServices.displayDataStoreExceptionMessage("Unable To " + (finalize ? "Lock" : "Unlock") + " Page", currentBook, e);
            }
        }
        
        /**
         * The store lock changes before the read-only flag. If the store throws, the editor flag
         * is left unchanged; the right-side method below works the same way.
         */
        private void setLeftDisplayedPageLock(DataStore store, BoxContainer left, boolean lock) throws DataStoreInUseException,
                                                                                                      DataStoreIsLockedException, ResourceInUseException,
                                                                                                      ResourceIsLockedException, ResourcePermissionException,
                                                                                                      ResourceIsExportedException, DataStoreIsExportedException {
            if (lock) {
                store.lock(left);
            }
            else {
                store.unlock(left);
            }
            
            editorModel.setLeftPageReadOnly(lock);
        }
        
        private void setRightDisplayedPageLock(DataStore store, BoxContainer right, boolean lock) throws DataStoreInUseException,
                                                                                                      DataStoreIsLockedException, ResourceInUseException,
                                                                                                      ResourceIsLockedException, ResourcePermissionException,
                                                                                                      ResourceIsExportedException, DataStoreIsExportedException {
            if (lock) {
                store.lock(right);
            }
            else {
                store.unlock(right);
            }
            
            editorModel.setRightPageReadOnly(lock);
        }
        
        /**
         * For an exact Page with a partner that the store can find, the partner is locked or
         * unlocked too. If the first store call throws, the partner is not touched.
         */
        private void setGeneralPageLock(DataStore store, BoxContainer container, boolean lock) throws DataStoreInUseException,
                                                                                                      DataStoreIsLockedException, ResourceInUseException,
                                                                                                      ResourceIsLockedException, ResourcePermissionException,
                                                                                                      ResourceIsExportedException, DataStoreIsExportedException {
            if (lock) {
                store.lock(container);
            }
            else {
                store.unlock(container);
            }
            
            if (Page.class.equals(container.getClass())) {
                ResourceHandle partnerHandle = ((Page) container).getPartner();
                Page partner = partnerHandle != null ? store.get(Page.class, partnerHandle) : null;
                
                if (partner != null) {
                    if (lock) {
                        store.lock(partner);
                    }
                    else {
                        store.unlock(partner);
                    }
                }
            }
        }
    }
    
    /**
     * The timer monitor makes start and stop atomic with the task field, so at most one task is
     * scheduled. Each task runs at once and then every 125 ms until cancelled.
     */
    private void startAutoscroll() {
        synchronized (autoscrollTimer) {
            if (autoscrollTask == null) {
                autoscrollTask = new AutoscrollTask();
                autoscrollTimer.schedule(autoscrollTask, 0L, 125L);
            }
        }
    }
    
    private void stopAutoscroll() {
        synchronized (autoscrollTimer) {
            if (autoscrollTask != null) {
                autoscrollTask.cancel();
                autoscrollTask = null;
            }
        }
    }
    
    /**
     * Scrolls the viewport one grid row per tick while the cursor stays in a 40-pixel band at the
     * top or bottom of the viewport. The bands are measured once, when the task is created.
     */
    private class AutoscrollTask extends TimerTask {
        private Rectangle northAutoscrollArea = new Rectangle();
        private Rectangle southAutoscrollArea = new Rectangle();
        private Rectangle panelBounds = new Rectangle();
        private Rectangle viewportBounds = new Rectangle();
        private Point lastAutoscrollPoint = new Point();
        private Point autoscrollPoint = new Point();
        private Point viewPosition = new Point();
        
        /**
         * The starting point is moved one pixel toward the band's outer edge. For example, a
         * cursor starting at y=10 in the top band stores 9, so the first tick (10 ≤ 9 is false)
         * does not scroll; later ticks scroll while the cursor stays still or moves outward.
         */
        public AutoscrollTask() {
            setToCursorPosition(lastAutoscrollPoint);
            setToNorthAutoscrollArea(northAutoscrollArea);
            setToSouthAutoscrollArea(southAutoscrollArea);
            
            if (northAutoscrollArea.contains(lastAutoscrollPoint)) {
                lastAutoscrollPoint.y--;
            }
            else if (southAutoscrollArea.contains(lastAutoscrollPoint)) {
                lastAutoscrollPoint.y++;
            }
        }
        
        public void run() {
            panelBounds.setBounds(squeezePanel.getBounds());
            viewportBounds.setBounds(scrollPane.getViewport().getViewRect());
            viewPosition.setLocation(viewportBounds.getLocation());
            setToCursorPosition(autoscrollPoint);
            
            int verticalScrollingDistance = pageContainer.getRowHeight();
            
            // Scrolling continues only while the cursor holds still or moves toward the edge.
            // Moving back toward the centre pauses it for that tick.
            if (northAutoscrollArea.contains(autoscrollPoint) && autoscrollPoint.y <= lastAutoscrollPoint.y) {
                viewPosition.y = Math.max(0, viewPosition.y - verticalScrollingDistance);
            }
            else if (southAutoscrollArea.contains(autoscrollPoint) && autoscrollPoint.y >= lastAutoscrollPoint.y) {
                // The bottom clamp keeps the view inside the panel. With a 1000-pixel panel, a
                // 400-pixel viewport at y=550 and 120-pixel rows, the new y is min(600, 670) =
                // 600.
                viewPosition.y = Math.min(panelBounds.height - viewportBounds.height, viewPosition.y + verticalScrollingDistance);
            }
            
            scrollPane.getViewport().setViewPosition(viewPosition);
            lastAutoscrollPoint.setLocation(autoscrollPoint);
        }
        
        /**
         * Reads the global pointer location and converts it to scroll pane coordinates, the same
         * space as the bands.
         */
        private void setToCursorPosition(Point position) {
            position.setLocation(MouseInfo.getPointerInfo().getLocation());
            
            SwingUtilities.convertPointFromScreen(position, scrollPane);
        }
        
        private void setToNorthAutoscrollArea(Rectangle northAutoscrollArea) {
            northAutoscrollArea.setBounds(scrollPane.getViewportBorderBounds().getBounds());
            northAutoscrollArea.height = 40;
        }
        
        /**
         * The band's top is placed 40 pixels above the viewport-border height, so it covers the
         * last 40 pixels of that height.
         */
        private void setToSouthAutoscrollArea(Rectangle southAutoscrollArea) {
            southAutoscrollArea.setBounds(scrollPane.getViewportBorderBounds().getBounds());
            southAutoscrollArea.y = southAutoscrollArea.height - 40;
            southAutoscrollArea.height = 40;
        }
    }

    /**
     * Relation and attachment changes do not affect the thumbnail grid, so these callbacks do
     * nothing.
     */
    public void relationAdded(Resource primary, Resource secondary) {}

    public void relationRemoved(Resource primary, Resource secondary) {}

    public void attachmentAdded(Resource primary, String identifier) {}

    public void attachmentRemoved(Resource primary, String identifier) {}

    /**
     * Additions and removals change the grid immediately on the caller's thread. Updates are
     * routed through the delay queue and coalesced.
     */
    public void resourceAdded(Resource resource) {
        if (resource != null && resource instanceof BoxContainer) {
            addPage((BoxContainer) resource);
        }
    }

    public void resourceRemoved(Resource resource) {
        if (resource != null && resource instanceof BoxContainer) {
            removePage((BoxContainer) resource);
        }
    }

    public void resourceUpdated(Resource resource) {
        if (resource != null && resource instanceof BoxContainer) {
            addToQueue((BoxContainer) resource);
        }
    }

    /**
     * Dragging a tile outside the selection makes it, with its partner, the only selection.
     * Dragging a selected tile keeps the whole group. The handler exports the drag as a move. The
     * cast relies on tiles getting a PageThumbnailTransferHandler in addPage and load.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        JComponent comp = (JComponent)e.getSource();
        PageThumbnailTransferHandler handler = (PageThumbnailTransferHandler)comp.getTransferHandler();
        
        if (comp instanceof InteriorPageThumbnailTile) {
            InteriorPageThumbnailTile selectedTile = (InteriorPageThumbnailTile) comp;
            
            if (!selectedTiles.contains(selectedTile)) {
                clearSelectedPages();
                selectTile(selectedTile);
            }
            
            handler.exportAsDrag(comp, e, TransferHandler.MOVE);
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {}
}

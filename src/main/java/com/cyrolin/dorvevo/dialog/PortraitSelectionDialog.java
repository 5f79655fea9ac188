/*
 * Shows a modal dialog in which the user picks one portrait picture from the data store or imports
 * new ones, and returns the chosen Picture. The constructor loads every portrait-role picture into
 * allPortraits and builds the Swing layout. When the dialog is shown, a queued task splits those
 * portraits into ones a person references and ones no person references, then fills the
 * ThumbnailContainer. updateList is where tiles are rebuilt: default portraits first, then the set
 * picked by the radio buttons, filtered by the search text. A click records selectedTile, and
 * displayDialog returns its picture once the modal loop ends, or null on Cancel.
 */
package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.thumbnail.PortraitTile;
import com.cyrolin.dorvevo.thumbnail.ThumbnailContainer;
import com.cyrolin.dorvevo.thumbnail.ThumbnailTile;
import com.cyrolin.dorvevo.ui.ButtonFactory;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards.import_image_wizard.ImportImagesCallable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Acts as its own ActionListener: every button and radio button registers this instance, and
 * actionPerformed tells them apart by their action command strings.
 */
public class PortraitSelectionDialog extends JDialog implements ActionListener {

    public static final String PORTRAIT_SELECTION_DIALOG_TITLE = "Portrait Selector";

    // Actions
    private final String CANCEL_ACTION = "PortraitSelectionDialog.cancel_action";
    /**
     * Action command strings that actionPerformed compares with equals; each must stay distinct so
     * that a button maps to exactly one branch.
     */
    private final String CLEAR_FILTER_ACTION = "PortraitSelectionDialog.clear_filter_action";
    private final String IMPORT_PORTRAIT_ACTION = "PortraitSelectionDialog.import_portrait_action";
    private final String SELECT_PORTRAIT_ACTION = "PortraitSelectionDialog.select_portrait_action";
    private final String SHOW_UNASSIGNED_PORTRAITS_ACTION = "PortraitSelectionDialog.show_unassigned_portraits_action";
    private final String SHOW_ALL_PORTRAITS_ACTION = "PortraitSelectionDialog.show_all_portraits_action";
    private final String ZOOM_IN_ACTION = "PortraitSelectionDialog.zoom_in_action";
    private final String ZOOM_OUT_ACTION = "PortraitSelectionDialog.zoom_out_action";

    // Components
    private final String ALL_PORTRAITS_FILTER_RADIOBUTTON = "PortraitSelectionDialog.all_portraits_filter_radiobutton";
    /**
     * Component names given through setName; this class only assigns them and never reads them
     * back.
     */
    private final String CANCEL_BUTTON = "PortraitSelectionDialog.cancel_button";
    private final String CLEAR_FILTER_BUTTON = "PortraitSelectionDialog.clear_filter_button";
    private final String FILTER_TEXTBOX = "PortraitSelectionDialog.filter_textbox";
    private final String IMPORT_PORTRAIT_BUTTON = "PortraitSelectionDialog.impoert_portrait_button";
    private final String SELECT_PORTRAIT_BUTTON = "PortraitSelectionDialog.select_portrait_button";
    private final String UNASSIGNED_PORTRAITS_FILTER_RADIOBUTTON = "PortraitSelectionDialog.unassigned_portraits_filter_radiobutton";
    private final String ZOOM_IN_BUTTON = "PortraitSelectionDialog.zoom_in_button";
    private final String ZOOM_OUT_BUTTON = "PortraitSelectionDialog.zoom_out_button";

    /**
     * The tile the user last clicked, whose picture displayDialog returns. Cancel resets it to
     * null, and it stays null if no tile is ever clicked.
     */
    private PortraitTile selectedTile = null;
    private ThumbnailContainer container = new ThumbnailContainer();

    // Portrait lists
    private List<ResourceHandle> usedPortraits = new LinkedList<ResourceHandle>();
    /**
     * Supplied by the caller and shown ahead of every other tile, whatever the filter or search
     * text; this class never modifies it.
     */
    private Map<ResourceHandle, Picture> defaultPortraits;
    /**
     * Every portrait-role picture, keyed by handle. It is loaded once in the constructor and
     * extended by each import.
     */
    private Map<ResourceHandle, Picture> allPortraits = new HashMap<ResourceHandle, Picture>();
    /**
     * The subset of allPortraits whose handle no person references. createThumbnailLists
     * recomputes it, and the import task also adds to it directly.
     */
    private Map<ResourceHandle, Picture> unassignedPortraits = new HashMap<ResourceHandle, Picture>();

    private JScrollPane scrollPane = null;
    private JRadioButton allPortraitsRB = null;
    private JRadioButton unusedPortraitsRB = null;
    private JTextField searchBox = null;

    private DorveVoResources resources = null;
    /**
     * Index into zoomLevels. It starts at 0, so zoom-out does nothing until zoom-in has been
     * pressed.
     */
    private int zoomIndex = 0;
    /**
     * Scale factors passed to the container. The zoom buttons clamp the index to this array, so
     * adding an entry adds a zoom step.
     */
    private double zoomLevels[] = {0.50, 0.75, 1.00};

    private DialogServices dialogServices;
    private AttachmentManager dsServices;
    private DataStore ds;

    /**
     * People supplied by the caller; the picture handle of each person marks that portrait as
     * assigned.
     */
    private Map<ResourceHandle, Person> allPeople;

    /**
     * The caller's picture list. The import task appends each newly imported Picture to it, so
     * imports remain in the caller's list even if the dialog is then cancelled.
     */
    List<Picture> pictures;

    //
    // Logger
    //
    private Logger logger;

    {
        // Init Logger
        logger = Logger.getLogger(PortraitSelectionDialog.class.getName());
    }

    /**
     * Thumbnails are not built here. Splitting into assigned and unassigned portraits and creating
     * tiles waits until the dialog is shown (see setVisible).
     */
    public PortraitSelectionDialog(Frame owner, DataStore ds, AttachmentManager dsServices, Map<ResourceHandle, Person> allPeople, Map<ResourceHandle, Picture> defaultPortraits, List<Picture> pictures) {
        super(owner, "Portrait Selection Dialog");

        this.resources = new DorveVoResources();
        this.ds = ds;
        this.dsServices = dsServices;
        dialogServices = new DialogServices(owner, null);
        this.allPeople = allPeople;
        this.defaultPortraits = defaultPortraits;
        this.pictures = pictures;

        // Load initial data
        initAllPortraits();

        createUI();

        Rectangle ownerBounds = null;
        if (owner != null) {
            ownerBounds = owner.getBounds();
        } else {
            // Without an owner, center relative to an empty rectangle at the origin.
            ownerBounds = new Rectangle(0, 0, 0, 0);
        }

        // Example: an owner at (100, 50) sized 1200x800 places the 500x450 dialog at (450, 225);
        // with no owner the zero rectangle gives (-250, -225).
        prepareSizeAndCenter(ownerBounds.x, ownerBounds.y, ownerBounds.width, ownerBounds.height);
    }

    /**
     * The call to setVisible(true) blocks because the dialog is modal. Select, Cancel or closing
     * the window ends it, after which dispose runs (a second time after Select or Cancel) and the
     * result is read from selectedTile.
     */
    public Picture displayDialog() {
        this.setModal(true);
        this.setVisible(true);

        dispose();

        // Null means Cancel was pressed or no tile was clicked. Closing the window through its
        // frame leaves selectedTile untouched, so any clicked picture is still returned.
        return (selectedTile != null ? (Picture) selectedTile.getResource() : null);

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();

        // Zoom moves one entry at a time and clamps at both ends. For example, from index 1 (0.75)
        // zoom-out gives 0 (0.50); a second zoom-out computes max(-1, 0) = 0, which equals the
        // current index, so the container is not rescaled.
        if (cmd.equals(ZOOM_OUT_ACTION)) {
            int newIndex = Math.max(zoomIndex - 1, 0);
            if (newIndex != zoomIndex) {
                zoomIndex = newIndex;
                container.setContainerScale(zoomLevels[zoomIndex]);
            }
        } else if (cmd.equals(ZOOM_IN_ACTION)) {
            int newIndex = Math.min(zoomIndex + 1, zoomLevels.length - 1);
            if (newIndex != zoomIndex) {
                zoomIndex = newIndex;
                container.setContainerScale(zoomLevels[zoomIndex]);
            }
        } else if (cmd.equals(IMPORT_PORTRAIT_ACTION)) {
            // The lists are rebuilt after importPortrait returns: createThumbnailLists recomputes
            // the unassigned set from allPortraits, now including the imports, and
            // reloadThumbnails clears the search and redraws.
            importPortrait();
            createThumbnailLists();
            reloadThumbnails();
        } else if (cmd.equals(SELECT_PORTRAIT_ACTION)) {
            // Keep the current selectedTile and close the dialog.
            dispose();
        } else if (cmd.equals(CANCEL_ACTION)) {
            // Close the dialog and set the selectedTile to null
            selectedTile = null;
            // dispose also ends the blocking setVisible call in displayDialog, which then returns
            // null because selectedTile was just cleared.
            dispose();

        } else if (cmd.equals(CLEAR_FILTER_ACTION)) {
            // Setting null empties the document; the document listener then calls updateList, but
            // only when there was text to remove.
            searchBox.setText(null);
        } else if (cmd.equals(SHOW_ALL_PORTRAITS_ACTION) || cmd.equals(SHOW_UNASSIGNED_PORTRAITS_ACTION)) {
            // Both radio buttons share this branch because updateList itself reads which one is
            // selected.
            reloadThumbnails();
        }
    }

    public void setVisible(boolean isVisible) {
        // The runnables are queued before super.setVisible. A modal dialog keeps dispatching
        // events while that call blocks, so the thumbnail build runs once the dialog is on screen
        // and not before.
        if (isVisible) {
            // Build and load the thumbnails after the dialog has completed
            // its setVisible() method.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    createThumbnailLists();
                    reloadThumbnails();
                    container.startProcessing();
                }
            });
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Stopping is queued as well, so it runs after the dialog has been hidden.
                    container.stopProcessing();
                }
            });
        }

        super.setVisible(isVisible);
    }

    /**
     * Cancels pending thumbnail work before releasing the window. After Select or Cancel this runs
     * twice, once from actionPerformed and once from displayDialog.
     */
    @Override
    public void dispose() {
        container.cancelAll();
        super.dispose();
    }

    /**
     * Fixes 500x450 as the dialog's minimum, preferred and current size, and centres the dialog
     * over the owner's bounds.
     */
    private void prepareSizeAndCenter(int ownerX, int ownerY, int ownerWidth, int ownerHeight) {
        Dimension size = new Dimension(500, 450);
        super.setMinimumSize(size);
        super.setPreferredSize(size);
        super.setSize(size);

        // locX is half the spare width plus the owner's x; e.g. (1200 - 500) / 2 + 100 = 450. locY
        // works the same way with the heights, e.g. (800 - 450) / 2 + 50 = 225.
        int locX = Math.round((ownerWidth - super.getPreferredSize().width) / 2) + ownerX;
        int locY = Math.round((ownerHeight - super.getPreferredSize().height) / 2) + ownerY;
        setLocation(locX, locY);
        setBounds(locX, locY, size.width, size.height);

        // Gives the container a starting width until the scroll pane's componentResized supplies
        // the real viewport width.
        container.resizeContainer(size.width);
    }

    /**
     * Builds four stacked rows in a GridBagLayout: the toolbar, the thumbnail scroll pane, the
     * filter panel and the Select and Cancel buttons. Only the scroll pane row takes extra height.
     */
    private void createUI() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 18, 4));

        // Container
        container.setName("PortriatSelectionDialog.Container");
        // The adapter registered here is what records selectedTile when a tile is clicked.
        container.setDefaultMouseListener(new PortraitSelectionDialogMouseAdapter());

        // Put the container into a panel that lays it out at its preferred size, so that it
        // works properly when embedded inside a scroll pane.
        JPanel squeezePanel = new JPanel();
        squeezePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbcSqueeze = new GridBagConstraints();
        gbcSqueeze.fill = GridBagConstraints.BOTH;
        gbcSqueeze.anchor = GridBagConstraints.NORTH;

        gbcSqueeze.gridy = 0;
        gbcSqueeze.weighty = 0.0;
        squeezePanel.add(container, gbcSqueeze);
        // The filler row takes all of the extra height, so the container keeps its preferred
        // height at the top and is not stretched to fill the viewport.
        gbcSqueeze.weighty = 1.0;
        gbcSqueeze.gridy = 1;
        squeezePanel.add(Box.createHorizontalBox(), gbcSqueeze);  // Dummy filler.  Used to completely squeeze in the container

        // Create a scroll pane and add the container to it
        scrollPane = new JScrollPane(squeezePanel);
        scrollPane.setName("PortriatSelectionDialog.ScrollPane");
        // This listener keeps the container's width matched to the viewport and starts or stops
        // thumbnail processing as the scroll pane is shown or hidden.
        scrollPane.addComponentListener(new ScrollPaneComponentListener());
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Create the toolbar at the top of the dialog
        Box topBox = Box.createHorizontalBox();
        topBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

        JButton zoomInButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoResources.DorveVoIcon.ZoomIn, DorveVoResources.IconSize.Small));
        zoomInButton.setName(ZOOM_IN_BUTTON);
        zoomInButton.setActionCommand(ZOOM_IN_ACTION);
        zoomInButton.addActionListener(this);

        JButton zoomOutButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoResources.DorveVoIcon.ZoomOut, DorveVoResources.IconSize.Small));
        zoomOutButton.setName(ZOOM_OUT_BUTTON);
        zoomOutButton.setActionCommand(ZOOM_OUT_ACTION);
        zoomOutButton.addActionListener(this);

        JToolBar zoomBar = new JToolBar();
        zoomBar.setBorderPainted(false);
        zoomBar.setFloatable(false);
        zoomBar.add(zoomInButton);
        zoomBar.add(zoomOutButton);

        JButton importButton = new JButton("Import Portrait");
        importButton.setName(IMPORT_PORTRAIT_BUTTON);
        importButton.setActionCommand(IMPORT_PORTRAIT_ACTION);
        importButton.addActionListener(this);

        topBox.add(zoomBar);
        topBox.add(Box.createHorizontalGlue());
        topBox.add(importButton);

        // Create the filter panel and its components
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new GridBagLayout());

        unusedPortraitsRB = new JRadioButton("Unassigned Portraits");
        unusedPortraitsRB.setName(UNASSIGNED_PORTRAITS_FILTER_RADIOBUTTON);
        unusedPortraitsRB.setActionCommand(SHOW_UNASSIGNED_PORTRAITS_ACTION);
        unusedPortraitsRB.addActionListener(this);
        // Unassigned is the default view, so the first list shown leaves out portraits already
        // assigned to people.
        unusedPortraitsRB.setSelected(true);
        allPortraitsRB = new JRadioButton("All Portraits");
        allPortraitsRB.setName(ALL_PORTRAITS_FILTER_RADIOBUTTON);
        allPortraitsRB.setActionCommand(SHOW_ALL_PORTRAITS_ACTION);
        allPortraitsRB.addActionListener(this);
        allPortraitsRB.setSelected(false);
        // The group makes the two options exclusive. updateList tests only allPortraitsRB, so any
        // state other than All shows the unassigned set.
        ButtonGroup filterGroup = new ButtonGroup();
        filterGroup.add(unusedPortraitsRB);
        filterGroup.add(allPortraitsRB);

        searchBox = new JTextField();
        searchBox.setName(FILTER_TEXTBOX);

        // Create a document listener - as changes to the text box occur, the document
        // listener will fire and call updateList().
        Document searchBoxDocument = searchBox.getDocument();
        searchBoxDocument.addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                // Each edit, including every typed character, runs a full rebuild that cancels any
                // thumbnail work still in progress.
                updateList();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateList();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateList();
            }
        });

        JButton clearButton = ButtonFactory.createToolbarButton(resources.getIcon(DorveVoResources.DorveVoIcon.Delete, DorveVoResources.IconSize.Small));
        clearButton.setName(CLEAR_FILTER_BUTTON);
        clearButton.setActionCommand(CLEAR_FILTER_ACTION);
        clearButton.addActionListener(this);

        JToolBar clearBar = new JToolBar();
        clearBar.setBorderPainted(false);
        clearBar.setFloatable(false);
        clearBar.add(clearButton);

        // Create a sub panel for the radio buttons, and a sub panel for the search controls
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createTitledBorder("Show"));
        buttonPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbcButton = new GridBagConstraints();
        gbcButton.gridx = 0;
        gbcButton.gridy = 0;
        gbcButton.anchor = GridBagConstraints.WEST;
        buttonPanel.add(unusedPortraitsRB, gbcButton);

        gbcButton.gridy = 1;
        buttonPanel.add(allPortraitsRB, gbcButton);

        JPanel searchPanel = new JPanel();
        searchPanel.setBorder(BorderFactory.createTitledBorder("Search"));
        searchPanel.setLayout(new GridBagLayout());

        GridBagConstraints gbcSearch = new GridBagConstraints();
        gbcSearch.gridx = 0;
        gbcSearch.weightx = 1.0;
        gbcSearch.anchor = GridBagConstraints.NORTHEAST;
        gbcSearch.fill = GridBagConstraints.HORIZONTAL;
        searchPanel.add(searchBox, gbcSearch);

        gbcSearch.gridx = 1;
        gbcSearch.weightx = 0.0;
        searchPanel.add(clearBar);

        // The button panel keeps a weight of 0.0, so it does not expand if the
        // dialog window is resized wider.
        GridBagConstraints gbcFilter = new GridBagConstraints();
        gbcFilter.gridx = 0;
        gbcFilter.gridy = 0;
        gbcFilter.anchor = GridBagConstraints.NORTHWEST;
        filterPanel.add(buttonPanel, gbcFilter);

        gbcFilter.gridx = 2;
        // In the filter row, only the search panel takes extra width and height; the radio button
        // panel keeps its natural size.
        gbcFilter.weightx = 1.0;
        gbcFilter.weighty = 1.0;
        gbcFilter.anchor = GridBagConstraints.EAST;
        gbcFilter.fill = GridBagConstraints.BOTH;
        filterPanel.add(searchPanel, gbcFilter);

        // Create the bottom row (the one with the Select and Cancel buttons)
        Box bottomBox = Box.createHorizontalBox();

        JButton selectButton = new JButton("Select Portrait");
        selectButton.setName(SELECT_PORTRAIT_BUTTON);
        selectButton.setActionCommand(SELECT_PORTRAIT_ACTION);
        selectButton.addActionListener(this);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setName(CANCEL_BUTTON);
        cancelButton.setActionCommand(CANCEL_ACTION);
        cancelButton.addActionListener(this);

        bottomBox.add(Box.createHorizontalGlue());
        bottomBox.add(cancelButton);
        bottomBox.add(Box.createHorizontalStrut(4));
        bottomBox.add(selectButton);

        // Assemble the pieces of the dialog
        GridBagConstraints gbcContent = new GridBagConstraints();
        gbcContent.gridx = 0;
        gbcContent.gridy = 0;
        gbcContent.weightx = 1.0;  // Make so the rows will expand if the dialog window is made wider
        gbcContent.weighty = 0.0;
        gbcContent.anchor = GridBagConstraints.NORTH;
        gbcContent.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(topBox, gbcContent);

        gbcContent.gridy = 1;
        gbcContent.weighty = 1.0;  // Make so the thumbnail scroll pane will expand if the dialog window is made larger
        gbcContent.fill = GridBagConstraints.BOTH;
        contentPanel.add(scrollPane, gbcContent);

        gbcContent.gridy = 2;
        gbcContent.weighty = 0.0;  // Do not allow the filter panel to expand vertically if the dialog window is made larger
        gbcContent.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(filterPanel, gbcContent);

        gbcContent.gridx = 0;
        gbcContent.gridy = 3;
        contentPanel.add(bottomBox, gbcContent);

        super.setContentPane(contentPanel);
    }

    /**
     * Asks the attachment manager for the portrait-role pictures of this data store. If a handle
     * appears twice, the later picture replaces the earlier one in the map.
     */
    private void initAllPortraits() {
        // Add the list of all portraits
        List<Picture> portraits = dsServices.listPictures(ds.getHandle(), PictureRole.Portrait, null);
        for (Picture pic : portraits) {
            allPortraits.put(pic.getHandle(), pic);
        }
    }

    /**
     * Clears both derived collections first so that repeated calls, on each show and after each
     * import, do not pile up stale entries.
     */
    private void createThumbnailLists() {
        usedPortraits.clear();
        unassignedPortraits.clear();

        // Create a list of portraits *not* in use.
        for (Person person : allPeople.values()) {
            // Every person adds a handle, so a portrait shared by several people appears more than
            // once; the contains check below still treats it as used.
            usedPortraits.add(person.getPictureHandle());
        }

        // Example: with portraits A, B and C and people pointing at A and C, only B ends up in
        // unassignedPortraits.
        for (ResourceHandle handle : allPortraits.keySet()) {
            if (!usedPortraits.contains(handle)) {
                unassignedPortraits.put(handle, allPortraits.get(handle));
            }
        }
    }

    /**
     * Does nothing when the file chooser returns null. Otherwise it runs ImportPicturesTask
     * through AsynchronousTaskServices.
     */
    private void importPortrait() {
        File files[] = dialogServices.displayMultiFileSelectionDialog(null, DialogServices.IMAGE_FILE_FILTER);

        if (files != null) {
            MonitoredCallable<Boolean> callable = new ImportPicturesTask(files);

            try {
                AsynchronousTaskServices taskServices = new AsynchronousTaskServices(dialogServices);
                taskServices.executeAndBlockUserInput(callable);
            } catch (ExecutionException execution) {
                // A failed import is only logged. The dialog stays open, and actionPerformed still
                // rebuilds the lists afterwards.
                logger.log(Level.WARNING, "", execution);
            }
        }
    }

    /**
     * Imports the chosen files as portraits and adds each resulting Picture to the caller's list
     * and to both portrait maps.
     */
    private class ImportPicturesTask extends MonitoredCallable<Boolean> {

        private File files[] = null;

        private ImportPicturesTask(File files[]) {
            super("Importing Portraits");
            this.files = files;
        }

        @Override
        public Boolean call() throws Exception {
            // Each import run creates a new tag named Default, with a fresh random id under this
            // data store's handle.
            Tag defaultTag = new Tag(new ResourceHandle(ds.getHandle(), UUID.randomUUID()), "Default");
            ImportImagesCallable callable = new ImportImagesCallable(Arrays.asList(files), PictureRole.Portrait, null, defaultTag, ds);
            Map<File, Object> fileMap = callable.call();
            // The map holds at most one value per file. Only Picture values are kept, so a file
            // whose import produced anything else is skipped without notice.
            for (Object object : fileMap.values()) {
                if (object instanceof Picture) {
                    Picture picture = (Picture) object;
                    pictures.add(picture);
                    allPortraits.put(picture.getHandle(), picture);
                    // Added to the unassigned map directly, so the updateList call below can show
                    // the new picture before createThumbnailLists recomputes the split.
                    unassignedPortraits.put(picture.getHandle(), picture);
                }
            }

            updateList();

            return Boolean.TRUE;
        }
    }

    /**
     * Ties thumbnail processing to the scroll pane's visibility and the container's width to the
     * viewport.
     */
    private class ScrollPaneComponentListener extends ComponentAdapter {

        /**
         * Invoked when the component has been made visible.
         */
        @Override
        public void componentShown(ComponentEvent event) {
            // Start thumbnail processing when the component is shown.
            container.startProcessing();
        }

        @Override
        public void componentHidden(ComponentEvent event) {
            // Stop thumbnail processing when the component is hidden.
            container.stopProcessing();
        }

        @Override
        public void componentResized(ComponentEvent event) {
            // Resize the container.
            int resizedWidth = scrollPane.getViewportBorderBounds().width;
            // Uses the viewport's inner width, which excludes the always-shown vertical scroll
            // bar, so tiles are laid out for the visible area only.
            container.resizeContainer(resizedWidth);
        }
    }

    /**
     * Selects the tile under a click, marks it with a red border, and restores the empty border
     * colour on the previously selected tile.
     */
    private class PortraitSelectionDialogMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent event) {
            Point eventLocation = new Point(event.getPoint());
            Component eventComponent = event.getComponent();
            // The container is queried with a screen point, so the click is first converted out of
            // the source component's own coordinates.
            SwingUtilities.convertPointToScreen(eventLocation, eventComponent);
            // The cast relies on the container holding only PortraitTile instances, which is true
            // because updateList adds no other tile type.
            PortraitTile eventTile = (PortraitTile) container.getThumbnailTileAt(eventLocation);

            // A click that lands outside every tile leaves the current selection as it is.
            if (eventTile != null) {
                // First clear the previously selected tile (if any) by setting its border
                // back to the empty border color.
                if (selectedTile != null) {
                    selectedTile.setBorderColor(ThumbnailTile.EmptyBorderColor);
                }

                // Finally, select the new portrait - set its border to red.
                selectedTile = eventTile;
                selectedTile.setBorderColor(Color.RED);
            }
        }
    }

    /**
     * Rebuilds every tile from scratch: it cancels pending thumbnail work, empties the container,
     * then adds tiles in a fixed order before refreshing and restarting processing.
     */
    private void updateList() {
        String searchText = searchBox.getText();

        container.cancelAll();
        container.removeTiles();

        // Add the default portraits to the container
        for (Picture picture : defaultPortraits.values()) {
            PortraitTile thumbnailTile = new PortraitTile(picture, dsServices);
            thumbnailTile.setName(picture.getName());
            container.addTile(thumbnailTile);
            container.updateTile(thumbnailTile);
        }

        if (allPortraitsRB.isSelected()) {
            // Only add (or try to add) the portraitTile if its name contains
            // the searchText text.
            for (Picture picture : allPortraits.values()) {
                // contains is case-sensitive, and an empty search matches every name; for example,
                // the search ann keeps Joanne but drops Anna.
                if (picture.getName().contains(searchText)) {
                    PortraitTile thumbnailTile = new PortraitTile(picture, dsServices);
                    thumbnailTile.setName(picture.getName());
                    container.addTile(thumbnailTile);
                    container.updateTile(thumbnailTile);
                }
            }
        } else {
            // Only add (or try to add) the portraitTile if its name contains
            // the searchText text.
            for (Picture picture : unassignedPortraits.values()) {
                if (picture.getName().contains(searchText)) {
                    PortraitTile thumbnailTile = new PortraitTile(picture, dsServices);
                    thumbnailTile.setName(picture.getName());
                    container.addTile(thumbnailTile);
                    container.updateTile(thumbnailTile);
                }
            }
        }

        // Update the container and start processing.
        container.refresh();
        // Processing is restarted after every rebuild because cancelAll at the top stopped the
        // work queued for the previous tiles.
        container.startProcessing();
    }

    /*
     * Clears the search text and rebuilds the displayed thumbnails.
     */
    private void reloadThumbnails() {
        // Clear the searchBox text
        searchBox.setText(null);

        // Redo the search
        updateList();
    }
}

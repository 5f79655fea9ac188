/*
 * Shows thumbnail tiles of resources from the current data store, grouped by tag, with a drop-down
 * and buttons to pick, step through, add and delete groups, and buttons to zoom the tiles. When
 * the application model reports a new current store, the panel moves its store listener to that
 * store, rebuilds the group list and restarts tile processing. Store events about ResourceUsage
 * records then update the tiles of the resources they track. Subclasses decide how groups are
 * listed, loaded and deleted. A popup on a tile offers rename, delete and move-to-group; each edit
 * checks the store out, changes it and checks it back in.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.actions.CreatePictureGroupAction;
import com.cyrolin.dorvevo.actions.MoveToDialogAction;
import com.cyrolin.dorvevo.actions.MoveToGroupAction;
import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.exception.DataStoreIsExportedException;
import com.cyrolin.dorvevo.exception.DataStoreIsLockedException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.ResourceInUseException;
import com.cyrolin.dorvevo.exception.ResourceIsExportedException;
import com.cyrolin.dorvevo.exception.ResourceIsLockedException;
import com.cyrolin.dorvevo.exception.ResourcePermissionException;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.predicates.ContainerUsesPicture;
import com.cyrolin.dorvevo.predicates.IsSameBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Resource;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreListener;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.ui.ButtonFactory;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.TagCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The same instance listens to the group drop-down, the toolbar buttons, model property events and
 * store events. Subclasses fill groupBox in populateTagDisplay, show a group's tiles in
 * loadTaggedThumbnails, and remove the selected group in deleteGroup.
 */
public abstract class ResourceThumbnailPanel extends JPanel implements ActionListener, PropertyChangeListener, DataStoreListener
{
    /**
     * Created by createThumbnailContainer during construction, so it is non-null once the
     * constructor returns; every tile lookup in this class walks its tiles.
     */
    protected ThumbnailContainer container;

    private JScrollPane scrollPane;
    private JButton deleteButton;
    private JButton addButton;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JButton backButton;
    private JButton nextButton;
    /**
     * Every read casts its items to String, so subclasses must fill it with group-name strings.
     */
    protected JComboBox groupBox;

    /**
     * One popup serves every tile; getPopup swaps in the clicked resource before each showing.
     */
    private PopupWrapper popupWrapper = new PopupWrapper();

    protected final AttachmentManager manager;
    protected final ApplicationModel appModel;
    protected final DialogServices dServices;
    protected final PageEditorModel model;
    protected final DorveVoResources resources;
    /**
     * Runs when the add button is clicked; its type also decides the tag category the popup lists
     * in getCategoryTags.
     */
    private final Action action;

    /**
     * Name of the group currently shown; it is cleared when the store changes, and the popup uses
     * it to leave that group out of the move menu and to find the tag to detach.
     */
    protected String activeTag;

    /**
     * Index into zoomLevels; it starts at 0, so tiles begin at the smallest scale, 0.5.
     */
    private int zoomIndex = 0;
    private double[] zoomLevels = new double[] { 0.5, 0.75, 1.0 };

    /**
     * Used only to save covers and pages after a picture has been removed from them.
     */
    protected BoxContainerManager bcm;

    private Logger logger = Logger.getLogger(ResourceThumbnailPanel.class.getName());


    /**
     * Every argument except bcm must be non-null, or a NullPointerException names it. createUI
     * runs last because building the top panel reads the action field.
     */
    public ResourceThumbnailPanel(DorveVoResources resources,
                                  AttachmentManager atManager,
                                  ApplicationModel appModel,
                                  DialogServices dServices,
                                  PageEditorModel editorModel,
                                  Action createGroupAction,
                                  BoxContainerManager bcm)
    {
        if(atManager == null) throw new NullPointerException("The manager argument can not be null.");
        manager = atManager;

        if(appModel == null) throw new NullPointerException("The appModel argument can not be null.");
        this.appModel = appModel;

        if(dServices == null) throw new NullPointerException("The dServices argument can not be null.");
        this.dServices = dServices;

        if(editorModel == null) throw new NullPointerException("The editorModel argument can not be null.");
        model = editorModel;

        if(createGroupAction == null) throw new NullPointerException("The action argument can not be null.");
        action = createGroupAction;

        if(resources == null) throw new NullPointerException("The resources argument can not be null.");
        this.resources = resources;

        this.bcm = bcm;
        createUI(resources);
    }

    /**
     * Only two property names are handled; every other property change is ignored.
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        String property = event.getPropertyName();
        if("com.cyrolin.dorvevo.model.current_document_property".equals(property))
        {
            DataStore oldStore = (DataStore) event.getOldValue();
            DataStore newStore = (DataStore) event.getNewValue();

            // Detaching first stops events from the old store from touching tiles that now belong
            // to the new one.
            if(oldStore != null)
                oldStore.removeDataStoreListener(this);

            if(newStore != null)
            {
                // Processing is paused while the view is rebuilt, and the stale group name is
                // dropped. refresh then fills the group list and selects its first entry before
                // processing resumes.
                stopProcessing();
                activeTag = null;
    
                newStore.addDataStoreListener(this);
                refresh();
                startProcessing();
            }
            else
            {
                // With no store open, pending tile work is cancelled and every tile is removed.
                container.cancelAll();
                container.removeTiles();
            }
        }
        else if("com.cyrolin.dorvevo.model.available_data_stores".equals(property))
        {
            // The set of stores changed while the current one stayed, so only the group list is
            // rebuilt.
            refresh();
        }
    }

    public void resourceAdded(Resource resource)
    {
        // The exact-class test means only plain ResourceUsage records count here; the tile of the
        // resource the record tracks is redrawn.
        if(ResourceUsage.class.equals(resource.getClass()))
        {
            updateResourceTile(((ResourceUsage)resource).getTracked());
        }
    }

    public void resourceUpdated(Resource resource)
    {
        if(ResourceUsage.class.equals(resource.getClass()))
        {
            updateResourceTile(((ResourceUsage)resource).getTracked());
        }
    }

    public void resourceRemoved(Resource resourceData)
    {
        ThumbnailTile toRemove = null;

        // Unlike the add and update handlers, this uses instanceof, so subclasses of ResourceUsage
        // are matched as well.
        if(resourceData instanceof ResourceUsage)
        {
            updateResourceTile(((ResourceUsage)resourceData).getTracked());
        }

        // Separately, any tile showing the removed resource itself is taken off the panel.
        if(resourceData != null)
        {
            toRemove = getTile(resourceData);

            if(toRemove != null)
            {
                container.removeTile(toRemove);
            }
        }
    }

    /**
     * Selecting index 0 makes JComboBox fire an action event, which reaches actionPerformed and
     * loads that group's thumbnails.
     */
    public void refresh()
    {
        populateTagDisplay();

        // getItemAt returns null when the list is empty, so an empty group list leaves the
        // selection alone.
        if(groupBox.getItemAt(0) != null)
        {
            groupBox.setSelectedIndex(0);
        }
    }

    /**
     * Returns null when no group is selected, including when the list is empty.
     */
    public String getSelectedGroup()
    {
        return (String)groupBox.getSelectedItem();
    }

    public void startProcessing()
    {
        container.startProcessing();
    }

    public void stopProcessing()
    {
        container.stopProcessing();
    }

    protected void updateResourceTile(Resource resource)
    {
        updateResourceTile(resource.getHandle());
    }

    /**
     * Every tile is cast to ResourceTile, so the container must hold only ResourceTile instances
     * or this throws ClassCastException. All tiles with a matching handle are updated, not just
     * the first.
     */
    protected void updateResourceTile(ResourceHandle handle)
    {
        ResourceTile resTile = null;

        for (ThumbnailTile tile : container.getThumbnailTiles())
        {
            resTile = (ResourceTile) tile;

            if (resTile.getResource().getHandle().equals(handle))
            {
                container.updateTile(resTile);
            }
        }
    }

    /**
     * Called with the selected item, which can be null if nothing is selected.
     */
    protected abstract void loadTaggedThumbnails(String group);

    /**
     * Matches by handle rather than by identity, so a separately loaded copy of a resource still
     * finds its tile. Returns the first match, or null if no ResourceTile matches.
     */
    protected ThumbnailTile getTile(Resource resource)
    {
        ThumbnailTile foundTile = null;

        for(ThumbnailTile tile : container.getThumbnailTiles())
        {
            if(tile instanceof ResourceTile)
            {
                if(((ResourceTile)tile).getResource().getHandle().equals(resource.getHandle()))
                {
                    foundTile = tile;

                    break;
                }
            }
        }

        return foundTile;
    }

    /**
     * Drop-down events load the selected group. Button events are told apart by the action
     * commands set in createTopPanel and createBottomPanel; the add button runs its own action
     * instead.
     */
    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource().equals(groupBox))
        {
            loadTaggedThumbnails((String)groupBox.getSelectedItem());
        }
        else
        {
            String cmd = event.getActionCommand();

            if(cmd.equals("DeleteTab"))
            {
                deleteGroup();
            }
            else if(cmd.equals("ZoomOut"))
            {
                // Clamped at the low end: from index 0, zooming out keeps scale 0.5. From index 2,
                // zoom in below keeps 1.0.
                zoomIndex = Math.max(zoomIndex - 1, 0);
                container.setContainerScale(zoomLevels[zoomIndex]);
            }
            else if(cmd.equals("ZoomIn"))
            {
                zoomIndex = Math.min(zoomIndex + 1, zoomLevels.length - 1);
                container.setContainerScale(zoomLevels[zoomIndex]);
            }
            else if(cmd.equals("NextGroup"))
            {
                // Wraps around: with three groups and index 2 selected, nextIndex 3 is not below
                // 3, so index 0 is chosen. With no groups, the selected index is -1, nextIndex is
                // 0, and neither branch runs.
                int nextIndex = groupBox.getSelectedIndex() + 1;

                if(nextIndex < groupBox.getItemCount())
                {
                    groupBox.setSelectedIndex(nextIndex);
                    loadTaggedThumbnails((String)groupBox.getItemAt(nextIndex));
                }
                else if(groupBox.getItemCount() > 0)
                {
                    groupBox.setSelectedIndex(0);
                    loadTaggedThumbnails((String)groupBox.getItemAt(0));
                }
            }
            else if(cmd.equals("PreviousGroup"))
            {
                // Wraps to the end: from index 0, prevIndex -1 selects the last group. With no
                // groups, the selected index is -1, so prevIndex is -2 and the else branch runs
                // with index -1.
                int prevIndex = groupBox.getSelectedIndex() - 1;

                if(prevIndex >= 0)
                {
                    groupBox.setSelectedIndex(prevIndex);
                    loadTaggedThumbnails((String)groupBox.getItemAt(prevIndex));
                }
                else
                {
                    groupBox.setSelectedIndex(groupBox.getItemCount() - 1);
                    loadTaggedThumbnails((String)groupBox.getItemAt(groupBox.getItemCount() - 1));
                }
            }
        }
    }

    /**
     * Three rows in a single column: toolbar, scrolling thumbnails, zoom bar. Only the middle row
     * has vertical weight, so it takes all spare height.
     */
    private void createUI(DorveVoResources resources)
    {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 0;
        add(createTopPanel(resources), gbc);

        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(createThumbnailContainer(), gbc);

        gbc.gridy = 2;
        gbc.weighty = 0.0;
        add(createBottomPanel(resources), gbc);

        // These must follow the create calls above, which assign scrollPane and groupBox.
        scrollPane.addComponentListener(new ScrollPaneComponentListener());
        groupBox.addActionListener(this);
    }

    /**
     * Add and delete sit on the left, the group drop-down stretches in the middle, and
     * previous/next sit on the right.
     */
    private JPanel createTopPanel(DorveVoResources resources)
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new GridBagLayout());
        topPanel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.lightGray));
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;

        deleteButton = ButtonFactory.createToolbarButton(
                resources.getIcon(DorveVoResources.DorveVoIcon.Delete, DorveVoResources.IconSize.Small));
        deleteButton.setName("RTP.DeleteButton");
        deleteButton.setActionCommand("DeleteTab");
        deleteButton.addActionListener(this);

        // The button is built from the given action, so its clicks run that action rather than
        // this panel's actionPerformed; the text is cleared so only the icon shows.
        addButton = ButtonFactory.createToolbarButton(action);
        addButton.setName("RTP.AddButton");
        addButton.setText("");
        addButton.setIcon(resources.getIcon(DorveVoResources.DorveVoIcon.New, DorveVoResources.IconSize.Small));

        backButton = ButtonFactory.createToolbarButton(
                resources.getIcon(DorveVoResources.DorveVoIcon.PreviousPage, DorveVoResources.IconSize.Small));
        backButton.setName("RTP.BackButton");
        backButton.setActionCommand("PreviousGroup");
        backButton.addActionListener(this);

        nextButton = ButtonFactory.createToolbarButton(
                resources.getIcon(DorveVoResources.DorveVoIcon.NextPage, DorveVoResources.IconSize.Small));
        nextButton.setName("RTP.NextButton");
        nextButton.setActionCommand("NextGroup");
        nextButton.addActionListener(this);

        groupBox = new JComboBox();
        groupBox.setRenderer(new TagCellRenderer());
        groupBox.setName("RTP.GroupBox");

        JToolBar leftToolbar = new JToolBar();
        leftToolbar.setBorderPainted(false);
        leftToolbar.setFloatable(false);

        leftToolbar.add(addButton);
        leftToolbar.add(deleteButton);

        JToolBar rightToolbar = new JToolBar();
        rightToolbar.setBorderPainted(false);
        rightToolbar.setFloatable(false);

        rightToolbar.add(backButton);
        rightToolbar.add(nextButton);

        topPanel.add(leftToolbar, gbc);
        gbc.gridx = 1;

        // On OS X a 10-pixel spacer is added without constraints, so GridBagLayout uses its
        // defaults, and the drop-down moves to column 2. Elsewhere column 2 stays empty and, being
        // empty, takes no width.
        if(ApplicationModel.IS_OSX)
        {
            topPanel.add(Box.createRigidArea(new Dimension(10, 1)));
            gbc.gridx = 2;
        }

        // Gives the drop-down all spare width; the weight is reset to 0 so the right toolbar keeps
        // its preferred width.
        gbc.weightx = 1.0;
        topPanel.add(groupBox, gbc);
        gbc.gridx = 3;

        gbc.weightx = 0.0;
        topPanel.add(rightToolbar, gbc);

        return topPanel;
    }

    /**
     * The container sits at the top of squeezePanel with no vertical weight, and an empty filler
     * below takes the rest. The container therefore keeps its preferred height and stays at the
     * top instead of stretching to fill the viewport.
     */
    private JScrollPane createThumbnailContainer()
    {
        container = new ThumbnailContainer();
        // The adapter installed here turns popup triggers on tiles into the resource popup.
        container.setDefaultMouseListener(new ResourceThumbnailPanelMouseAdapter());

        JPanel squeezePanel = new JPanel();
        squeezePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridy = 0;
        gbc.weighty = 0.0;
        squeezePanel.add(container, gbc);

        gbc.weighty = 1.0;
        gbc.gridy = 1;
        squeezePanel.add(new JPanel(), gbc);

        scrollPane = new JScrollPane(squeezePanel);
        // The vertical scrollbar always takes its space, so the viewport width handed to
        // resizeContainer does not change when the content grows taller than the view.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        return scrollPane;
    }

    private JPanel createBottomPanel(DorveVoResources resources)
    {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridBagLayout());
        bottomPanel.setBorder(new SimpleLineBorder(1, 0, 1, 0, Color.lightGray));
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;

        zoomInButton = ButtonFactory.createToolbarButton(
                resources.getIcon(DorveVoResources.DorveVoIcon.ZoomIn, DorveVoResources.IconSize.Small));
        zoomInButton.setActionCommand("ZoomIn");
        zoomInButton.addActionListener(this);

        zoomOutButton = ButtonFactory.createToolbarButton(
                resources.getIcon(DorveVoResources.DorveVoIcon.ZoomOut, DorveVoResources.IconSize.Small));
        zoomOutButton.setActionCommand("ZoomOut");
        zoomOutButton.addActionListener(this);

        JToolBar zoomBar = new JToolBar();
        zoomBar.setBorderPainted(false);
        zoomBar.setFloatable(false);
        zoomBar.add(zoomInButton);
        zoomBar.add(zoomOutButton);

        // Added without the constraints object, so it gets default constraints and no horizontal
        // weight.
        bottomPanel.add(zoomBar);
        gbc.gridx = 1;
        gbc.weightx = 1.0;

        // Use an invisible full width component to get the toolbar to the left hand side
        bottomPanel.add(Box.createHorizontalBox(), gbc);

        return bottomPanel;
    }

    /**
     * Must fill groupBox with String group names; refresh calls it before selecting the first
     * entry.
     */
    protected abstract void populateTagDisplay();

    /**
     * Returns null when there are no groups.
     */
    public String getFirstGroup()
    {
        return (String)groupBox.getItemAt(0);
    }

    /**
     * Called when the delete button in the top toolbar is clicked.
     */
    protected abstract void deleteGroup();

    /**
     * <code>ComponentListener</code> for the <code>JScrollPane</code>.  This listener is need to detect any resizing
     * that occurs, and to relayout the components in the scroll pane.  The resize events will dynamically enlarge the
     * viewed area of the thumbnail pane
     */
    private class ScrollPaneComponentListener extends ComponentAdapter
    {
        /**
         * Notification that the scroll pane has changed from hidden to shown and that the thumbnail container
         * should resume processing.
         */
        public void componentShown(ComponentEvent event)
        {
            container.startProcessing();
        }
        
        /**
         * The scroll pane is now hidden and its thumbnails are not needed anymore, so processing is paused.
         */
        public void componentHidden(ComponentEvent event)
        {
            container.stopProcessing();
        }

        /**
         * A viewed area has been resized to a new size and that the current folder contents need to be adapted to
         * fit inside this newly sized viewport.  The container encapsulating the current tags thumbnails needs to
         * be resized and repopulated with the existing thumbnails.
         */
        public void componentResized(ComponentEvent event)
        {
            // The viewport border bounds exclude the scrollbars, so this is the width actually
            // left for tiles.
            int resizedWidth = scrollPane.getViewportBorderBounds().width;

            container.resizeContainer(resizedWidth);
        }
    }

    /**
     * Mouse listener for the thumbnail tiles.  This code is required due to the differences in the
     * mouse down and mouse up popup trigger signals depending on the platform.
     */
    private class ResourceThumbnailPanelMouseAdapter extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            if(e.isPopupTrigger())
                showPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            if(e.isPopupTrigger())
                showPopup(e);
        }

        /**
         * The click point is converted to screen coordinates because the tile lookup below takes a
         * screen point. A popup appears only over a tile whose resource belongs to the current
         * store.
         */
        private void showPopup(MouseEvent e)
        {
            Point screenCoordinate = new Point(e.getPoint());
            SwingUtilities.convertPointToScreen(screenCoordinate, e.getComponent());
            // The cast assumes every tile the container returns is a ResourceTile.
            ResourceTile target = (ResourceTile) container.getThumbnailTileAt(screenCoordinate);
            DataStore dataStore = appModel.getCurrentDataStore();

            if(target != null && dataStore != null)
            {
                Resource resource = target.getResource();

                if(resource.getHandle().getDSHandle().equals(dataStore.getHandle()))
                {
                    JPopupMenu popup = popupWrapper.getPopup(resource);
                    // Shown at the event's own coordinates relative to the component that received
                    // the click.
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }

    /**
     * The menu is built once, with fixed rename and delete items and a move submenu. getPopup sets
     * the target resource and rebuilds only the submenu each time.
     */
    private class PopupWrapper implements ActionListener
    {
        /**
         * These strings are both the visible item texts and the action commands tested in
         * actionPerformed.
         */
        private static final String DeleteCommand = "Delete";
        private static final String RenameCommand = "Rename";
        private static final String MoveCommand = "Move To";

        private JPopupMenu popup = new JPopupMenu();
        private JMenuItem renameItem = null;
        private JMenuItem deleteItem = null;
        private JMenu moveMenu = new JMenu(MoveCommand);

        private Resource target = null;
        /**
         * At most five groups get their own move entry; any further groups are reached through a
         * dialog entry.
         */
        private static final int MAX_MENU_ITEMS = 5;
        /**
         * %s receives the picture name; the HTML lets the dialog break lines.
         */
        private static final String PICTURE_IN_USE_FORMAT = "<html>The image %s is currently being used in your book." +
                        "<br><br>If you choose to delete the image, it will be removed from all covers " +
                        "and pages where it is being used.  This can not be undone." +
                        "<br><br>Do you want to continue?</html>";

        public PopupWrapper()
        {
            renameItem = new JMenuItem();
            renameItem.setName("RTP.RenameItem");
            renameItem.setText(RenameCommand);
            renameItem.setActionCommand(RenameCommand);
            renameItem.addActionListener(this);

            deleteItem = new JMenuItem();
            deleteItem.setName("RTP.DeleteItem");
            deleteItem.setText(DeleteCommand);
            deleteItem.setActionCommand(DeleteCommand);
            deleteItem.addActionListener(this);

            popup.add(renameItem);
            popup.add(deleteItem);

            popup.add(moveMenu);
        }

        /**
         * Must be called before each showing, because every menu action works on the target stored
         * here.
         */
        public JPopupMenu getPopup(Resource target)
        {
            this.target = target;
            populateMoveMenu();

            return popup;
        }

        public void actionPerformed(ActionEvent event)
        {
            String cmd = event.getActionCommand();

            if(cmd.equals(RenameCommand))
            {
                processRenameRequest();
            }
            else if(cmd.equals(DeleteCommand))
            {
                processDeleteRequest();
            }
            else if(cmd.equals(MoveCommand))
            {
                // The clicked item's text is taken as the destination group name.
                String targetGroup = ((JMenuItem)event.getSource()).getText();
                processMoveRequest(targetGroup);
            }
        }

        /**
         * Lists the category's tags, drops the current group (remembering it as the source), sorts
         * the rest by name, and adds entries. For example, with seven other groups, the first five
         * alphabetically become entries, followed by a separator and a dialog action given all
         * seven.
         */
        private void populateMoveMenu()
        {
            // The store is passed to every move action built below.
            DataStore ds = appModel.getCurrentDataStore();
            List<Tag> tags = getCategoryTags();
            Tag from = null;

            Iterator<Tag> iter = tags.iterator();

            while(iter.hasNext())
            {
                Tag next = iter.next();

                // The loop does not stop at the first match, so every tag with the active name is
                // removed, and from ends up as the last of them.
                if(next.getName().equals(activeTag))
                {
                    from = next;
                    iter.remove();
                }
            }

            // Sorts case-insensitively, so "beach" comes before "Birds"; a null tag sorts before
            // any non-null one.
            Collections.sort(tags, new Comparator<Tag>()
            {
                public int compare(Tag first, Tag second)
                {
                    int comparison = 0;

                    if(first != null && second != null)
                    {
                        comparison = first.getName().compareToIgnoreCase(second.getName());
                    }
                    else if(first != null && second == null)
                    {
                        comparison = 1;
                    }
                    else if(first == null && second != null)
                    {
                        comparison = -1;
                    }

                    return comparison;
                }
            });

            // Cleared on every showing so entries from earlier popups do not pile up.
            moveMenu.removeAll();
            int limit = tags.size() <= MAX_MENU_ITEMS ? tags.size() : MAX_MENU_ITEMS;

            for(int i = 0; i < limit; i++)
            {
                moveMenu.add(new MoveToGroupAction(ds, target, from, tags.get(i)));
            }

            if(tags.size() > MAX_MENU_ITEMS)
            {
                moveMenu.addSeparator();
                moveMenu.add(new MoveToDialogAction(ds, target, from, tags));
            }
        }

        /**
         * Pictures are grouped under the role name held by a picture-group action; any other
         * action means template groups. The current store must be non-null here, since its handle
         * is read directly.
         */
        private List<Tag> getCategoryTags()
        {
            String category;

            if(action instanceof CreatePictureGroupAction)
            {
                category = ((CreatePictureGroupAction)action).getPicRoleName();
            }
            else
            {
                category = "Template";
            }

            return manager.listTags(appModel.getCurrentDataStore().getHandle(), category);
        }

        /**
         * Only Picture and Template targets have a name to edit; any other target, or a cancelled
         * dialog returning null, changes nothing.
         */
        private void processRenameRequest()
        {
            DataStore dataStore = appModel.getCurrentDataStore();

            if(dataStore != null)
            {
                String currentName = null;
                String newName = null;

                if(target instanceof Picture)
                {
                    currentName = ((Picture)target).getName();
                }
                else if(target instanceof Template)
                {
                    currentName = ((Template)target).getName();
                }

                if(currentName != null)
                {
                    newName = dServices.displayInputDialog("Enter a new name:", currentName);

                    if(newName != null)
                    {
                        // Names are capped at 128 characters; a 200-character entry keeps its
                        // first 128.
                        if(newName.length() > 128)
                        {
                            newName = newName.substring(0, 128);
                        }

                        ThumbnailTile tile = null;
                        try
                        {
                            // The store is checked out around the update, and the finally block
                            // checks it in again on every path.
                            dataStore.checkOut();

                            if(target instanceof Picture)
                            {
                                Picture targetPic = (Picture)target;
                                targetPic.setName(newName);

                                dataStore.update(targetPic);
                            }
                            else if(target instanceof Template)
                            {
                                Template targetTemplate = (Template)target;
                                targetTemplate.setName(newName);

                                dataStore.update(targetTemplate);
                            }

                            // The tile is found again by handle and refreshed, then the container
                            // is refreshed so the new name shows.
                            tile = getTile(target);
                            tile.update();
                            tile.updateDisplay();

                            container.refresh();
                        }
                        catch(DataStoreIsLockedException dataStoreIsLocked)
                        {
                            dServices.displayDataStoreExceptionMessage("Unable To Change Name",
                                                                       dataStore,
                                                                       dataStoreIsLocked);
                        }
                        catch(DataStoreInUseException dataStoreInUse)
                        {
                            dServices.displayDataStoreExceptionMessage("Unable To Change Name",
                                                                       dataStore,
                                                                       dataStoreInUse);
                            return;
                        }
                        catch(DataStorePermissionException dataStorePermission)
                        {
                            dServices.displayDataStoreExceptionMessage("Unable To Change Name",
                                                                       dataStore,
                                                                       dataStorePermission);
                            return;
                        }
                        catch(DataStoreIsExportedException e)
                        {
                            dServices.displayDataStoreExceptionMessage("Unable To Change Name",
                                    dataStore,
                                    e);
                            return;
                        }
                        finally
                        {
                            dataStore.checkIn();
                        }
                    }
                }
            }
        }

        /**
         * The exact-class tests mean subclasses of Picture or Template are not deleted from this
         * menu.
         */
        private void processDeleteRequest()
        {
            DataStore dataStore = appModel.getCurrentDataStore();

            if(dataStore != null && Picture.class.equals(target.getClass()))
            {
                deletePicture(dataStore, (Picture)target);
            }
            else if(dataStore != null && Template.class.equals(target.getClass()))
            {
                deleteTemplate(dataStore, (Template)target);
            }
        }

        /**
         * Steps run in this order: usage records, then the template, then its tile. Any of the
         * four store exceptions is reported, and the store is checked in afterwards.
         */
        private void deleteTemplate(DataStore store, Template template)
        {
            try
            {
                store.checkOut();
                removeUsageInformation(store, template);
                removeFromDataStore(store, template);
                removeFromPanel(template);
            }
            catch(DataStoreIsExportedException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Template",
                                                           store,
                                                           e);
            }
            catch(DataStoreIsLockedException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Template",
                                                           store,
                                                           e);
            }
            catch(DataStoreInUseException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Template",
                                                           store,
                                                           e);
            }
            catch(DataStorePermissionException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Template",
                                                           store,
                                                           e);
            }
            finally
            {
                store.checkIn();
            }
        }

        /**
         * Collects every cover and page that uses the picture. If any do, it checks them all out
         * and asks for confirmation, then strips the picture from each, saves each, and deletes
         * the picture. If none do, it deletes the picture at once.
         */
        private void deletePicture(DataStore store, Picture picture)
        {
             try
             {
                store.checkOut();
                List<BoxContainer> containers = new LinkedList<BoxContainer>();

                // Gathers every stored cover and page as candidates for the usage search.
                containers.addAll(store.list(Cover.class));
                containers.addAll(store.list(Page.class));

                // Use the displayed versions of the left and right pages instead of the stored ones, so any
                // changes made are shown
                BoxContainer left = model.getLeftPage();

                if(left != null)
                {
                    // List.remove matches by equals, so a stored copy equal to the displayed page
                    // is swapped for the displayed instance.
                    containers.remove(left);    // remove any versions that might already be in the list
                    containers.add(left);
                    logger.info("Using displayed version of left page");
                }

                BoxContainer right = model.getRightPage();

                if(right != null)
                {
                    containers.remove(right);   // remove any version that might already be in the list
                    containers.add(right);
                    logger.info("Using displayed version of right page");
                }

                // Guava's filter returns a live view, so each size call and each loop below runs
                // the predicate over the list again.
                Iterable<BoxContainer> foundOn = Iterables.filter(containers, new ContainerUsesPicture(picture));

                logger.info(String.format("%s is in use on %d containers", picture.getName(), Iterables.size(foundOn)));
                
                if(Iterables.size(foundOn) > 0)
                {
                    // Records only the containers that were actually checked out, so the finally
                    // block checks in just those.
                    List<BoxContainer> checkedOut = new LinkedList<BoxContainer>();
                    boolean allCheckedOut = true;

                    // try to checkout all of the containers where this picture is used
                    try
                    {
                        // A failed checkout does not stop the loop; it only clears allCheckedOut,
                        // and any single failure prevents the deletion.
                        for(BoxContainer container : foundOn)
                        {
                            try
                            {
                                store.checkOut(container);
                                checkedOut.add(container);
                            }
                            catch(ResourceIsExportedException e)
                            {
                                allCheckedOut = false;
                            }
                            catch(ResourcePermissionException e)
                            {
                                allCheckedOut = false;
                            }
                            catch(ResourceIsLockedException e)
                            {
                                allCheckedOut = false;
                            }
                            catch(ResourceInUseException e)
                            {
                                allCheckedOut = false;
                            }
                        }

                        if(allCheckedOut)
                        {
                            logger.info("Checked out all containers");
                            
                            // Only a return value of 0 goes ahead with removing the picture.
                            int selectedOption = dServices.displayYesNoDialog(String.format(PICTURE_IN_USE_FORMAT,
                                                                                            picture.getName()),
                                                                              "Confirm Image Delete");
                            if(selectedOption == 0)
                            {
                                for(BoxContainer container : foundOn)
                                {
                                    removePictureFromContainer(container, picture);
                                    // Each container is saved right after its picture is removed,
                                    // so every change reaches the store before the picture record
                                    // is deleted.
                                    bcm.saveContainer(store, container, null);
                                    logger.info(String.format( "Removed instances of %s from %s",
                                                        picture.getName(),
                                                        Page.class.equals(container.getClass()) ? "page " + ((Page)container).getNumber() : "cover"));
                                }

                                removeUsageInformation(store, picture);
                                removeFromDataStore(store, picture);
                                removeFromPanel(picture);
                            }
                        }
                        else
                        {
                            // Shown whenever any of the containers could not be checked out.
                            dServices.displayErrorMessage("This image is used on a cover or page that has been exported.  It can not be deleted.",
                                                          "Unable To Delete Image");
                        }
                    }
                    finally
                    {
                        // The containers are checked in here, before the outer finally checks in
                        // the store itself.
                        for(BoxContainer container : checkedOut)
                            store.checkIn(container);
                    }
                }
                else
                {
                    // not used, just delete
                    removeUsageInformation(store, picture);
                    removeFromDataStore(store, picture);
                    removeFromPanel(picture);
                }
            }
            catch(DataStoreIsExportedException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Image",
                                                           store,
                                                           e);
            }
            catch(DataStoreIsLockedException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Image",
                                                           store,
                                                           e);
            }
            catch(DataStoreInUseException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Image",
                                                           store,
                                                           e);
            }
            catch(DataStorePermissionException e)
            {
                dServices.displayDataStoreExceptionMessage("Unable To Delete Image",
                                                           store,
                                                           e);
            }
            finally
            {
                store.checkIn();
            }
        }
        
        /**
         * Clears a matching background and removes every PictureBox showing the picture. Matching
         * boxes are taken out of the editor's selection first, so the selection does not keep
         * removed boxes. Returns whether anything was found.
         */
        private boolean removePictureFromContainer(BoxContainer container, Picture picture)
        {
            boolean found = false;

            if(container != null && picture != null)
            {
                Picture background = container.getBackground();

                if(picture.equals(background))
                {
                    container.setBackground(null);
                    found = true;
                }

                // Fully qualified because javax.swing.Box is imported under the same simple name.
                for(com.cyrolin.dorvevo.model.Box box : container.getContents())
                {
                    // The exact-class test means only plain PictureBox boxes are checked.
                    if(PictureBox.class.equals(box.getClass()) &&
                       picture.equals(((PictureBox)box).getPicture()))
                    {
                        found = true;

                        Iterable<com.cyrolin.dorvevo.model.Box> matches = Iterables.filter(model.getSelectionList(),
                                                                 new IsSameBox(box));

                        for(com.cyrolin.dorvevo.model.Box match : matches)
                        {
                            model.removeFromSelection(match);
                        }

                        container.removeBox(box);
                    }
                }
            }

            return found;
        }

        /**
         * The search uses the target's handle; both callers pass target as the resource, so the
         * two agree. Every usage record found is removed from the store.
         */
        private void removeUsageInformation(DataStore store, Resource resource)
        {
            List<ResourceUsage> usageList = store.list(ResourceUsage.class,
                                                       new SearchPair("resource_handle_property", target.getHandle()));
            for(ResourceUsage usage : usageList)
                store.remove(usage);

        }

        private void removeFromDataStore(DataStore store, Resource resource)
        {
            store.remove(resource);
        }

        /**
         * refresh rebuilds the group list and reselects the first group, so the view moves to that
         * group after a deletion.
         */
        private void removeFromPanel(Resource resource)
        {
            ThumbnailTile tile = getTile(resource);

            if(tile != null)
            {
                container.removeTile(tile);
                refresh();
            }
        }

        /**
         * Does nothing when the destination is the current group or no store is open. The first
         * tag named after the active group is the source; the destination is found by name among
         * the category tags.
         */
        private void processMoveRequest(String targetGroup)
        {
            DataStore ds = appModel.getCurrentDataStore();

            if(ds != null && targetGroup != null && !targetGroup.equals(activeTag))
            {
                List<Tag> tagList = manager.listTagsWithName(ds.getHandle(), activeTag);

                if(tagList.size() > 0)
                {
                    Tag oldTag = tagList.get(0);
                    Tag newTag = null;
                    List<Tag> tags = getCategoryTags();

                    for(Tag tag : tags)
                    {
                        if(tag.getName().equals(targetGroup))
                        {
                            newTag = tag;
                            break;
                        }
                    }

                    // If no tag has the destination name, the relation is left unchanged;
                    // otherwise the old relation is removed before the new one is added.
                    if(newTag != null)
                    {
                        ds.removeRelation(target, oldTag);
                        ds.putRelation(target, newTag);
                    }
                }
            }
        }
    }

}

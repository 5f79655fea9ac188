/*
 * Starts the desktop book editor. main installs the look and feel, picks a book file from the
 * command line and reads update details from system properties; launch then builds every model,
 * controller, panel and action and assembles them into one maximized frame. Actions live in one
 * string-keyed map, filled in two passes by buildActionMap and buildSaveActions. The pages panel
 * built between the passes, the listener registration, the menus and the toolbar all read from
 * that map, so a missing or misspelled key yields null. Objects that need each other are linked by
 * setters after construction, and the frame is shown, and any requested book opened, on the event
 * dispatch thread.
 */
package com.cyrolin.dorvevo;

import ch.randelshofer.quaqua.QuaquaManager;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.cyrolin.dorvevo.DorveVoResources.DorveVoIcon;
import com.cyrolin.dorvevo.DorveVoResources.IconSize;
import com.cyrolin.dorvevo.actions.CloseBookAction;
import com.cyrolin.dorvevo.actions.CopyAction;
import com.cyrolin.dorvevo.actions.CreatePictureGroupAction;
import com.cyrolin.dorvevo.actions.CreateSpreadAction;
import com.cyrolin.dorvevo.actions.CreateTemplateGroupAction;
import com.cyrolin.dorvevo.actions.CropModeAction;
import com.cyrolin.dorvevo.actions.CutAction;
import com.cyrolin.dorvevo.actions.DeleteDatabaseAction;
import com.cyrolin.dorvevo.actions.DeleteItemAction;
import com.cyrolin.dorvevo.actions.DeletePageAction;
import com.cyrolin.dorvevo.actions.DeleteUnusedImagesAction;
import com.cyrolin.dorvevo.actions.EditBookAction;
import com.cyrolin.dorvevo.actions.EditDatabaseAction;
import com.cyrolin.dorvevo.actions.ExitAction;
import com.cyrolin.dorvevo.actions.ExportAction;
import com.cyrolin.dorvevo.actions.ExportCoverAction;
import com.cyrolin.dorvevo.actions.FileProxyAction;
import com.cyrolin.dorvevo.actions.FillColorAction;
import com.cyrolin.dorvevo.actions.FirstPageAction;
import com.cyrolin.dorvevo.actions.FlowPortraitsAction;
import com.cyrolin.dorvevo.actions.FontAction;
import com.cyrolin.dorvevo.actions.FontColorAction;
import com.cyrolin.dorvevo.actions.FontSizeAction;
import com.cyrolin.dorvevo.actions.GridEnabledAction;
import com.cyrolin.dorvevo.actions.ImportDatabaseAction;
import com.cyrolin.dorvevo.actions.ImportImageAction;
import com.cyrolin.dorvevo.actions.InsertPageAction;
import com.cyrolin.dorvevo.actions.LastPageAction;
import com.cyrolin.dorvevo.actions.LineColorAction;
import com.cyrolin.dorvevo.actions.LineSizeAction;
import com.cyrolin.dorvevo.actions.MergeAction;
import com.cyrolin.dorvevo.actions.MoveBackwardAction;
import com.cyrolin.dorvevo.actions.MoveForwardAction;
import com.cyrolin.dorvevo.actions.NewLocalBookAction;
import com.cyrolin.dorvevo.actions.NewRemoteBookAction;
import com.cyrolin.dorvevo.actions.NextPageAction;
import com.cyrolin.dorvevo.actions.NormalModeAction;
import com.cyrolin.dorvevo.actions.OnePageViewAction;
import com.cyrolin.dorvevo.actions.OpenLocalBookAction;
import com.cyrolin.dorvevo.actions.OpenRemoteBookAction;
import com.cyrolin.dorvevo.actions.PasteAction;
import com.cyrolin.dorvevo.actions.PinnedModeAction;
import com.cyrolin.dorvevo.actions.PrevPageAction;
import com.cyrolin.dorvevo.actions.PrintAction;
import com.cyrolin.dorvevo.actions.PrintCoverAction;
import com.cyrolin.dorvevo.actions.RecalculatePictureUsageAction;
import com.cyrolin.dorvevo.actions.RedoAction;
import com.cyrolin.dorvevo.actions.RefreshViewAction;
import com.cyrolin.dorvevo.actions.RemoveBackgroundAction;
import com.cyrolin.dorvevo.actions.RotateLeftAction;
import com.cyrolin.dorvevo.actions.RotateRightAction;
import com.cyrolin.dorvevo.actions.SaveAction;
import com.cyrolin.dorvevo.actions.SaveAsAction;
import com.cyrolin.dorvevo.actions.SaveAsOnlineAction;
import com.cyrolin.dorvevo.actions.SaveAsTemplateAction;
import com.cyrolin.dorvevo.actions.ShowImportExportAction;
import com.cyrolin.dorvevo.actions.TextAlignCenterAction;
import com.cyrolin.dorvevo.actions.TextAlignLeftAction;
import com.cyrolin.dorvevo.actions.TextAlignRightAction;
import com.cyrolin.dorvevo.actions.ThrowExceptionAction;
import com.cyrolin.dorvevo.actions.ThrowExceptionAction.GenerationStrategy;
import com.cyrolin.dorvevo.actions.ToggleTabPanelAction;
import com.cyrolin.dorvevo.actions.TwoPageViewAction;
import com.cyrolin.dorvevo.actions.UndoAction;
import com.cyrolin.dorvevo.actions.ZoomInAction;
import com.cyrolin.dorvevo.actions.ZoomOutAction;
import com.cyrolin.dorvevo.actions.ZoomToFitAction;
import com.cyrolin.dorvevo.controller.FontComboBoxController;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.controller.PageEditorController;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.dragndrop.PageEditorTransferHandler;
import com.cyrolin.dorvevo.dragndrop.PageThumbnailTransferHandler;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.SelectedPages;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.serialization.json.JSONConverterService;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.remote.HttpMessengerSupplier;
import com.cyrolin.dorvevo.storage.remote.ProxyServices;
import com.cyrolin.dorvevo.storage.remote.SimpleMessageRetryHandler;
import com.cyrolin.dorvevo.storage.remote.serialization.JSONMessageConverterService;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailPanel;
import com.cyrolin.dorvevo.thumbnail.PictureThumbnailPanel;
import com.cyrolin.dorvevo.thumbnail.ResourceThumbnailPanel;
import com.cyrolin.dorvevo.thumbnail.ShapesTextThumbnailPanel;
import com.cyrolin.dorvevo.thumbnail.TemplateThumbnailPanel;
import com.cyrolin.dorvevo.ui.ButtonFactory;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.DorveVoStatusBar;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.ui.PageEditorView;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.ui.TextBoxEditingAdapter;
import com.cyrolin.dorvevo.ui.ToolPanelContainer;
import com.cyrolin.dorvevo.ui.rulers.Ruler;
import com.cyrolin.dorvevo.ui.rulers.RulerCorner;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.util.PageMoveUtil;
import com.cyrolin.dorvevo.wizards.portraitflow.PortraitGroupServices;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Keeps no instance state. The only instance is made by main to call launch, and every private
 * builder takes its collaborators as arguments rather than reading fields. The instance matters
 * only as the enclosing object of EditViewStyledDocument and as the source of the class loader
 * used to reach the Mac listener.
 */
public class DorveVoMain {

    /**
     * Chosen once, when the class is initialized, from the screen width in pixels. A 1280-wide
     * screen gives Medium, while a screen exactly 1024 wide gives Small, because the test is
     * strictly greater than. Most toolbar and menu icons use this size. The page navigation and
     * one/two page view icons are fixed at Small, and the tool panel tabs at ExtraLarge.
     */
    private static final IconSize      DEFAULT_ICON_SIZE       = (Toolkit.getDefaultToolkit().getScreenSize().width > 1024)
            ? IconSize.Medium
            : IconSize.Small;

    private static final String        OPEN_SWITCH             = "--open";
    private static final String        UPDATE_SWITCH           = "--update";
    private static final String        RELEASE_NOTES_SWITCH    = "--release-notes";

    /**
     * Builds the whole editor and shows it. It must be called off the event dispatch thread,
     * because it ends with SwingUtilities.invokeAndWait, which throws an Error when called from
     * that thread. Components are constructed on the calling thread. Only adding the built-in data
     * store source, showing the frame, the update dialog and opening the file run on the event
     * thread. fileToOpen may be null, and releaseNotes is read only when programUpdated is true.
     */
    public void launch(final File fileToOpen, final boolean programUpdated, final List<String> releaseNotes) {
        // Decoration is a default that a frame reads when it is created, so it has to be set
        // before the main frame below exists. It is switched on only where IS_WINDOWS is true;
        // elsewhere the native frame decoration is kept.
        JFrame.setDefaultLookAndFeelDecorated(ApplicationModel.IS_WINDOWS);

        // One properties object is shared. The settings wrap it, and it is also passed directly to
        // the editor controller, the new-book, edit-book and edit-database actions, and the menu
        // builder, which reads useCoverOnlyExport from it.
        ApplicationProperties appProperties = new ApplicationProperties();
        final ApplicationSettings appSettings = new ApplicationSettings(appProperties);

        // Configure logging after instantiating ApplicationSettings
        configureApplicationLogging(appSettings);

        // Single source of icons and images for the frame, dialogs, panels and actions. The debug
        // menu builds its own separate instance for its dialog services.
        final DorveVoResources resources = new DorveVoResources();

        // The same ProxyServices instance built from the settings is later handed to the
        // file_proxy action as well as to the messenger supplier below.
        final ProxyServices proxyServices = new ProxyServices(appSettings);
        // Every remote operation gets its messengers from this one supplier, which combines the
        // proxy settings, a retry handler and a JSON message converter. The export, cover export,
        // open-remote, both new-book and save-online actions keep the supplier itself. The
        // edit-book action instead receives a single messenger taken from it when the action is
        // built.
        final HttpMessengerSupplier httpMessengerSupplier = new HttpMessengerSupplier(proxyServices,
                                                                                     new SimpleMessageRetryHandler(),
                                                                                     new JSONMessageConverterService(
                                                                                             new JSONConverterService()));

        final JFrame mainFrame = new JFrame();
        // pack uses this preferred size, so 1024 by 768 becomes the frame's size before it is
        // maximized at display time, and therefore its restored size.
        mainFrame.setPreferredSize(new Dimension(1024, 768));
        // The title joins the application name and a fixed version string with one space. The
        // update dialog shown at startup repeats the same version string, so both must change
        // together.
        mainFrame.setTitle(String.format("%s %s", ApplicationProperties.APPLICATION_NAME, "13.1.4"));
        mainFrame.setIconImage(resources.getImage(DorveVoIcon.DorveVo, IconSize.Large));

        // The exception handler reads its collaborators from these static fields, so they are
        // filled before the handler is installed. The model and data store manager fields are
        // filled only after those objects are created further down. An exception thrown in between
        // therefore reaches the handler before those two fields are set.
        ApplicationExceptionHandler.APPLICATION_SETTINGS = appSettings;
        ApplicationExceptionHandler.APPLICATION_FRAME = mainFrame;
        // Catches exceptions that escape any thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ApplicationExceptionHandler());
        // Names the handler class for exceptions on the AWT event dispatch thread. AWT creates
        // that class by name, so the instance it makes depends on the same static fields as the
        // one installed above, not on constructor arguments.
        System.setProperty("sun.awt.exception.handler", ApplicationExceptionHandler.class.getName());

        System.out.println("Running as " + ApplicationProperties.APPLICATION_NAME);
        // One data store manager serves the whole session. The attachment manager wraps it, the
        // resource panels and the font controller listen to it, and the save, open, new, export
        // and database actions receive it. Its built-in jar source is added only later, on the
        // event thread, after all listeners are registered.
        final DataStoreManager dataStoreManager = new DataStoreManager();
        AttachmentManager attManager = new AttachmentManager(dataStoreManager);

        // The application model is observed through property change listeners registered further
        // down by most actions, the pages and resource panels, the status bar and the font
        // controller.
        final ApplicationModel appModel = new ApplicationModel();
        // The exception handler receives the model and data store manager here, once both exist.
        // Nothing between installing the handler and this point stores them.
        ApplicationExceptionHandler.APPLICATION_MODEL = appModel;
        ApplicationExceptionHandler.DATA_STORE_MANAGER = dataStoreManager;

        // The editor model is a single instance shared by the editor services, the view, both
        // controllers, the rulers, the status bar and most actions. The view draws it, and the
        // combo box actions built in buildToolBar listen to it.
        final PageEditorModel editorModel = new PageEditorModel();
        final PageEditorServices editorServices = new PageEditorServices(editorModel);
        final DialogServices dialogServices = new DialogServices(mainFrame, resources);
        // The view is the drawing surface. It gets input through the controller registered as its
        // listener below and gets drops through the transfer handler set after that.
        final PageEditorView editorView = new PageEditorView(editorModel, attManager, appSettings, editorServices);

        // The page display controller needs the undo model, which in turn is built from the
        // controller. The controller is therefore created first and given the undo model by the
        // setter just below.
        PageDisplayController pdController = new PageDisplayController(appModel,
                                                                      editorModel,
                                                                      dialogServices,
                                                                      attManager);

        final UndoModel undoModel = new UndoModel(appModel, editorModel, pdController);

        // Closes the cycle between the display controller and the undo model. No code between the
        // two constructors and this call uses the controller.
        pdController.setUndoModel(undoModel);

        // The editor controller receives the view's mouse, motion and key events through the
        // registrations below. It shares the one undo model with every editing action and also
        // gets the data store manager and the application properties.
        final PageEditorController editorController = new PageEditorController(editorModel,
                                                                              dialogServices,
                                                                              attManager,
                                                                              editorServices,
                                                                              undoModel,
                                                                              dataStoreManager,
                                                                              appProperties);

        // In the code shown, the portrait group services are used only by the delete-item action
        // built in buildSaveActions. buildActionMap receives them but passes them to no action.
        final PortraitGroupServices pgServices = new PortraitGroupServices();
        // With focus traversal keys off, Tab and Shift-Tab reach the view's key listeners as
        // ordinary key events instead of moving focus to another component.
        editorView.setFocusTraversalKeysEnabled(false);
        // The same controller object is registered for mouse, mouse motion and key events, so it
        // must implement all three listener interfaces.
        editorView.addMouseListener(editorController);
        editorView.addMouseMotionListener(editorController);
        editorView.addKeyListener(editorController);

        // The task services report through the dialog services. They are shared by every action
        // that takes them and by the editor transfer handler.
        final AsynchronousTaskServices atServices = new AsynchronousTaskServices(dialogServices);
        // One transfer handler serves the view, every picture and template panel, the shapes
        // panel, and the cut, copy and paste menu items and toolbar buttons. Transfers started
        // from any of these components therefore go through the same handler.
        final PageEditorTransferHandler editorHandler = new PageEditorTransferHandler(appModel,
                                                                                     editorModel,
                                                                                     editorServices,
                                                                                     atServices,
                                                                                     undoModel,
                                                                                     attManager);
        editorView.setTransferHandler(editorHandler);

        // The scroll pane and its viewport are both made non-opaque. Later the rulers are placed
        // in the pane's column and row headers, and the ruler corner in its upper-left corner.
        final JScrollPane editorScrollPane = new JScrollPane(editorView);
        editorScrollPane.getViewport().setOpaque(false);
        editorScrollPane.setOpaque(false);
        // Explicitly add a JScrollPane border on Mac.
        if (ApplicationModel.IS_OSX) {
            editorScrollPane.setBorder(new SimpleLineBorder(0, 1, 0, 0, Color.LIGHT_GRAY));
        }

        // One selection object is shared by the pages panel, the page move helper, and the
        // delete-page and create-spread actions, so all of them see the same selected pages.
        final SelectedPages selectedPages = new SelectedPages();

        // First action pass. It creates every action that needs neither the pages panel nor the
        // box container manager. The returned map is later extended in place by buildSaveActions,
        // and all remaining wiring reads actions back from it by key.
        final Map<String, Action> actionMap = buildActionMap(mainFrame,
                                                            editorModel,
                                                            appModel,
                                                            appProperties,
                                                            editorScrollPane,
                                                            dialogServices,
                                                            dataStoreManager,
                                                            attManager,
                                                            pdController,
                                                            resources,
                                                            editorServices,
                                                            pgServices,
                                                            atServices,
                                                            selectedPages,
                                                            undoModel,
                                                            appSettings,
                                                            proxyServices,
                                                            httpMessengerSupplier);

        // create_spread is not yet in the map at this point, because buildSaveActions adds it
        // later. The lookup returns null, and casting null succeeds, so the panel is built with a
        // null action. The setter call after buildSaveActions replaces it with the real one.
        final PageThumbnailPanel pagesPanel = new PageThumbnailPanel(appSettings,
                                                                     resources,
                                                                     editorModel,
                                                                     appModel,
                                                                     undoModel,
                                                                     attManager,
                                                                     pdController,
                                                                     (CreateSpreadAction)actionMap
                                                                             .get("com.cyrolin.dorvevo.actions.create_spread"),
                                                                     selectedPages,
                                                                     dialogServices);

        // The box container manager needs the finished pages panel, and the panel needs the
        // manager. The manager is therefore built here and handed back to the panel by setter.
        BoxContainerManager boxContainerManager = new BoxContainerManager(appModel,
                                                                         editorModel,
                                                                         attManager,
                                                                         pagesPanel);
        // The page move helper combines the shared selection, the dialog services, the display
        // controller and the box container manager. The thumbnail transfer handler below wraps
        // this helper, and the pages panel gets both the helper and the handler by setter.
        PageMoveUtil pageMoveUtil = new PageMoveUtil(appModel,
                                                     editorModel,
                                                     selectedPages,
                                                     dialogServices,
                                                     pdController,
                                                     boxContainerManager);
        PageThumbnailTransferHandler pagePanelHandler = new PageThumbnailTransferHandler(pageMoveUtil);
        // Finish setting up properties on pages panel that create circular dependencies.
        pdController.setThumbnailPanel(pagesPanel);
        pagesPanel.setBoxContainerManager(boxContainerManager);
        pagesPanel.setPageMoveUtil(pageMoveUtil);
        pagesPanel.setPagePanelHandler(pagePanelHandler);

        // Second action pass. It must follow the pages panel and the box container manager,
        // because several of these actions take them. It must come before the setters and listener
        // registration below, which look up keys that only this call adds, such as delete_page,
        // insert_page, save, close_book, delete_item and flow_portraits.
        buildSaveActions(actionMap,
                         mainFrame,
                         editorModel,
                         appModel,
                         appProperties,
                         editorScrollPane,
                         dialogServices,
                         dataStoreManager,
                         attManager,
                         pdController,
                         resources,
                         editorServices,
                         pgServices,
                         atServices,
                         selectedPages,
                         undoModel,
                         appSettings,
                         pagesPanel,
                         httpMessengerSupplier,
                         boxContainerManager);

        // Assign actions that were not yet in the action map when the pages panel was built.
        pagesPanel.setDeletePageAction((DeletePageAction)actionMap.get("com.cyrolin.dorvevo.actions.delete_page"));
        pagesPanel.setInsertPageAction((InsertPageAction)actionMap.get("com.cyrolin.dorvevo.actions.insert_page"));
        // The create_spread action passed to the panel's constructor was null. This call gives the
        // panel the instance just built by buildSaveActions, the same object the Edit menu item
        // and the editor model listener use.
        pagesPanel.setCreateSpreadAction((CreateSpreadAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_spread"));

        // Manually register specific views that need to observe select behavior.
        registerEditorChangeListeners(actionMap, editorModel);
        // Both registration methods cast each looked-up action to its concrete class. A key that
        // maps to a different class therefore fails here with ClassCastException, and a key that
        // is absent passes null to addPropertyChangeListener.
        registerApplicationChangeListeners(actionMap, appModel);

        // The five picture panels follow one pattern and differ only in their group-creation
        // action and picture role: candids, page backgrounds, cover backgrounds, two-page
        // backgrounds and clip art. Each takes the editor transfer handler, so its transfers go
        // through the same handler as the view. Each also takes the shared box container manager.
        final ResourceThumbnailPanel candidsPanel = new PictureThumbnailPanel(resources,
                                                                              attManager,
                                                                              appModel,
                                                                              dialogServices,
                                                                              editorModel,
                                                                              actionMap
                                                                                      .get("com.cyrolin.dorvevo.actions.create_candid_group"),
                                                                              PictureRole.Candid,
                                                                              editorHandler,
                                                                              boxContainerManager);
        // The page backgrounds panel uses create_background_group, the same action instance listed
        // first in the Create Artwork Group submenu of the Images menu.
        final ResourceThumbnailPanel pageBackgroundsPanel = new PictureThumbnailPanel(resources,
                                                                                      attManager,
                                                                                      appModel,
                                                                                      dialogServices,
                                                                                      editorModel,
                                                                                      actionMap
                                                                                              .get("com.cyrolin.dorvevo.actions.create_background_group"),
                                                                                      PictureRole.PageBackground,
                                                                                      editorHandler,
                                                                                      boxContainerManager);
        final ResourceThumbnailPanel coverBackgroundsPanel = new PictureThumbnailPanel(resources,
                                                                                       attManager,
                                                                                       appModel,
                                                                                       dialogServices,
                                                                                       editorModel,
                                                                                       actionMap
                                                                                               .get("com.cyrolin.dorvevo.actions.create_cover_group"),
                                                                                       PictureRole.CoverBackground,
                                                                                       editorHandler,
                                                                                       boxContainerManager);
        // The two-page backgrounds panel uses create_two_page_background_group, with the
        // TwoPageBackground role.
        final ResourceThumbnailPanel twoPageBackgroundsPanel = new PictureThumbnailPanel(resources,
                                                                                         attManager,
                                                                                         appModel,
                                                                                         dialogServices,
                                                                                         editorModel,
                                                                                         actionMap
                                                                                                 .get("com.cyrolin.dorvevo.actions.create_two_page_background_group"),
                                                                                         PictureRole.TwoPageBackground,
                                                                                         editorHandler,
                                                                                         boxContainerManager);
        final ResourceThumbnailPanel clipartPanel = new PictureThumbnailPanel(resources,
                                                                              attManager,
                                                                              appModel,
                                                                              dialogServices,
                                                                              editorModel,
                                                                              actionMap
                                                                                      .get("com.cyrolin.dorvevo.actions.create_clipart_group"),
                                                                              PictureRole.Clipart,
                                                                              editorHandler,
                                                                              boxContainerManager);
        // The templates panel takes no picture role. Its group action is the
        // CreateTemplateGroupAction stored under create_template_group, not a
        // CreatePictureGroupAction.
        final ResourceThumbnailPanel templatesPanel = new TemplateThumbnailPanel(resources,
                                                                                 attManager,
                                                                                 appModel,
                                                                                 dialogServices,
                                                                                 editorModel,
                                                                                 actionMap
                                                                                         .get("com.cyrolin.dorvevo.actions.create_template_group"),
                                                                                 editorHandler,
                                                                                 boxContainerManager);
        // The shapes and text panel is the only tool panel without a group action or the box
        // container manager. It is also the only one not registered below as a listener on the
        // data store manager or the application model.
        final ShapesTextThumbnailPanel shapesTextPanel = new ShapesTextThumbnailPanel(resources,
                                                                                      editorModel,
                                                                                      editorServices,
                                                                                      editorHandler);

        // The font combo box is created here, where the application model and data store manager
        // are in scope, so that its controller can be registered on both. buildToolBar later only
        // adds a renderer and a FontAction to it.
        final DefaultComboBoxModel fontComboBoxModel = new DefaultComboBoxModel();
        final JComboBox fontCombo = new JComboBox(fontComboBoxModel);
        final FontComboBoxController fontComboBoxController = new FontComboBoxController(fontCombo,
                                                                                        fontComboBoxModel,
                                                                                        dataStoreManager,
                                                                                        editorModel);

        // The controller is registered with both the application model and the data store manager,
        // so it receives property changes from each source.
        appModel.addPropertyChangeListener(fontComboBoxController);
        dataStoreManager.addPropertyChangeListener(fontComboBoxController);

        // Unlike the resource panels, which listen to the application model and the data store
        // manager, the pages panel listens to the application model and the editor model.
        appModel.addPropertyChangeListener(pagesPanel);
        editorModel.addPropertyChangeListener(pagesPanel);

        // Each resource panel is registered on both the data store manager and the application
        // model. A new resource panel added to the container without these two calls would receive
        // neither source's property changes.
        dataStoreManager.addPropertyChangeListener(candidsPanel);
        appModel.addPropertyChangeListener(candidsPanel);

        dataStoreManager.addPropertyChangeListener(pageBackgroundsPanel);
        appModel.addPropertyChangeListener(pageBackgroundsPanel);

        dataStoreManager.addPropertyChangeListener(coverBackgroundsPanel);
        appModel.addPropertyChangeListener(coverBackgroundsPanel);

        dataStoreManager.addPropertyChangeListener(twoPageBackgroundsPanel);
        appModel.addPropertyChangeListener(twoPageBackgroundsPanel);

        dataStoreManager.addPropertyChangeListener(clipartPanel);
        appModel.addPropertyChangeListener(clipartPanel);

        dataStoreManager.addPropertyChangeListener(templatesPanel);
        appModel.addPropertyChangeListener(templatesPanel);

        // The container receives eight panels, each with a title and an ExtraLarge icon. The pages
        // panel shown here is the same object registered above as a listener and given the box
        // container manager and move helper.
        final ToolPanelContainer container = new ToolPanelContainer();
        container.addComponent("Cover and Pages",
                               resources.getIcon(DorveVoIcon.Pages, IconSize.ExtraLarge),
                               pagesPanel);
        container.addComponent("Candids",
                               resources.getIcon(DorveVoIcon.Candids, IconSize.ExtraLarge),
                               candidsPanel);
        container.addComponent("Clip Art",
                               resources.getIcon(DorveVoIcon.Clipart, IconSize.ExtraLarge),
                               clipartPanel);
        container.addComponent("Backgrounds",
                               resources.getIcon(DorveVoIcon.Backgrounds, IconSize.ExtraLarge),
                               pageBackgroundsPanel);
        container.addComponent("Custom Cover Backgrounds",
                               resources.getIcon(DorveVoIcon.CustomCover, IconSize.ExtraLarge),
                               coverBackgroundsPanel);
        container.addComponent("Two-Page Backgrounds",
                               resources.getIcon(DorveVoIcon.TwoPageSpread, IconSize.ExtraLarge),
                               twoPageBackgroundsPanel);
        container.addComponent("Shapes & Text",
                               resources.getIcon(DorveVoIcon.ShapesAndText, IconSize.ExtraLarge),
                               shapesTextPanel);
        container.addComponent("Templates",
                               resources.getIcon(DorveVoIcon.Templates, IconSize.ExtraLarge),
                               templatesPanel);

        // Build and position the text editing area.
        final JTextPane editor = new JTextPane(new EditViewStyledDocument(attManager));
        // The text pane starts hidden and is a child of the view. Its document resolves fonts
        // through the attachment manager; see EditViewStyledDocument.
        editor.setVisible(false);
        editorView.add(editor);

        // The adapter is not kept in a variable. It stays reachable only through whatever its
        // constructor attaches it to, so this line exists for that wiring alone.
        new TextBoxEditingAdapter(editor, editorModel, undoModel, editorServices, attManager);

        // Menus and the toolbar are built after both action passes, because they read actions by
        // key. A Swing menu item or button made from an Action follows that action's enabled
        // state, so every item and button built from the same action changes together.
        final JMenuBar menuBar = buildMenuBar(actionMap, editorHandler, appSettings, appProperties);
        final JToolBar toolBar = buildToolBar(actionMap,
                                              editorModel,
                                              undoModel,
                                              editorHandler,
                                              attManager,
                                              appSettings,
                                              fontCombo);

        mainFrame.setJMenuBar(menuBar);
        // The toolbar goes in the north of the content pane. The split pane of tool panels and
        // editor is added to the centre below.
        mainFrame.getContentPane().add(toolBar, BorderLayout.NORTH);

        // The status bar receives the whole action map and is registered on both the editor model
        // and the application model.
        DorveVoStatusBar statusBar = new DorveVoStatusBar(actionMap, editorModel, appModel, pdController);
        editorModel.addPropertyChangeListener(statusBar);
        appModel.addPropertyChangeListener(statusBar);
        // The rulers and the corner piece take the editor model. Placed in the scroll pane's
        // header slots, the horizontal ruler scrolls with the view sideways and the vertical ruler
        // scrolls with it up and down.
        JComponent horizRuler = new Ruler(editorModel, Ruler.Orientation.HORIZONTAL);
        JComponent vertRuler = new Ruler(editorModel, Ruler.Orientation.VERTICAL);
        editorScrollPane.getViewport().setBackground(SystemColor.window);
        editorScrollPane.setColumnHeaderView(horizRuler);
        editorScrollPane.setRowHeaderView(vertRuler);
        editorScrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, new RulerCorner(editorModel));

        // The editor panel stacks the scroll pane over the status bar in a two-row GridBagLayout
        // that shares one constraints object, changed between the two adds.
        JPanel editorPanel = new JPanel();
        editorPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        editorPanel.add(editorScrollPane, gbc);
        // Only the scroll pane has vertical weight, so all extra height goes to the editor and the
        // status bar keeps its own height. fill BOTH and weightx 1.0 still stretch the status bar
        // across the full width.
        gbc.gridy = 1;
        gbc.weighty = 0.0;
        editorPanel.add(statusBar, gbc);

        // The split pane puts the tool panel container on the left and the editor panel with its
        // status bar on the right.
        JSplitPane pane = new JSplitPane();
        pane.setLeftComponent(container);
        pane.setRightComponent(editorPanel);
        mainFrame.getContentPane().add(pane, BorderLayout.CENTER);

        // Closing the window does nothing by itself. The window listener installed next is handed
        // the exit action, which was built with the save action, undo model and task services.
        // That is the same instance behind the Exit menu item and the Mac listener.
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.addWindowListener(new FrameMonitor((ExitAction)actionMap.get("com.cyrolin.dorvevo.actions.exit")));
        // Map keys use two prefixes. open_local_book, open_remote_book, close_book,
        // flow_portraits, show_import_export and toggle_tab_panel are stored under
        // "com.cyrolin.dorvevo.action." (singular); all others use "com.cyrolin.dorvevo.actions.". A
        // lookup with the wrong prefix returns null.
        installMacApplicationListener((ExitAction)actionMap.get("com.cyrolin.dorvevo.actions.exit"),
                                      (OpenLocalBookAction)actionMap
                                              .get("com.cyrolin.dorvevo.action.open_local_book"));

        // Everything that touches the visible frame runs inside invokeAndWait. launch returns only
        // after the frame is showing and any requested book has been opened, or after that work
        // has thrown.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // The built-in source is added only now. By this point every resource panel
                    // and the font controller are registered on the data store manager, and the
                    // call runs on the event thread, so whatever the manager notifies reaches
                    // those Swing listeners on that thread.
                    dataStoreManager.addSource(new JarDataStoreSource());

                    // pack must come before setLocationRelativeTo, which centres the frame using
                    // its size; passing null centres it on the screen. Maximizing afterwards keeps
                    // the packed, centred bounds as the restored state.
                    mainFrame.pack();
                    mainFrame.setLocationRelativeTo(null);
                    mainFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
                    mainFrame.setVisible(true);

                    // The update dialog appears before any book is opened. When programUpdated is
                    // false, the release notes are not used at all.
                    if (programUpdated) {
                        dialogServices.displayProgramUpdateDialog(ApplicationProperties.APPLICATION_NAME
                                                                          + " has been updated to version "
                                                                          + "13.1.4",
                                                                  releaseNotes);
                    }

                    // Open the local book last, once the frame is visible.
                    if (fileToOpen != null && fileToOpen.exists()) {
                        ((OpenLocalBookAction)actionMap.get("com.cyrolin.dorvevo.action.open_local_book"))
                                .openLocalDataStore(fileToOpen);
                    }
                }
            });
        } catch (InterruptedException interrupted) {
            // An interrupt while waiting is only printed. launch then returns normally without
            // knowing whether the event-thread work finished.
            interrupted.printStackTrace();
        } catch (InvocationTargetException invocationTarget) {
            // Failures inside run are unwrapped. Runtime exceptions and errors are rethrown
            // unchanged, and any other cause is wrapped in a RuntimeException, so the caller sees
            // the original failure rather than InvocationTargetException.
            Throwable cause = invocationTarget.getCause();

            if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            } else if (cause instanceof Error) {
                throw (Error)cause;
            } else {
                throw new RuntimeException(cause);
            }
        }
    }

    /**
     * Styled document for the hidden text pane. It turns the family and size attributes of a run
     * into a font obtained from the attachment manager's typefaces. As a non-static inner class,
     * each instance also holds a reference to the DorveVoMain that created it.
     */
    @SuppressWarnings("serial")
    private class EditViewStyledDocument extends DefaultStyledDocument {

        private final AttachmentManager attachmentManager;

        private EditViewStyledDocument(AttachmentManager attachmentManager) {
            // A null manager fails at construction with NullPointerException, rather than later on
            // the first font lookup.
            this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
        }

        @Override
        public Font getFont(AttributeSet attr) {
            // When the attributes set no family or size, StyleConstants supplies its defaults,
            // Monospaced and 12. Those values are then looked up like any other.
            final String fontFamily = StyleConstants.getFontFamily(attr);
            final int fontSize = StyleConstants.getFontSize(attr);

            // Get requested Font Name.
            Typeface typeface = attachmentManager.getTypefaceWithName(null, fontFamily);
            // Fall back to a default Font if Font with requested name cannot be found.
            if (typeface == null) {
                // The fallback is a fixed family name, looked up through the same call and with
                // the same null first argument as the requested family.
                typeface = attachmentManager.getTypefaceWithName(null, "Lynn");
            }

            // The size read from the attributes is passed through unchanged. A 14-size run, for
            // example, results in getFont(typeface, 14).
            return attachmentManager.getFont(typeface, fontSize);
        }

    }

    /**
     * Creates the Mac application listener by reflection, only when IS_OSX is true, so that class
     * is never loaded on other platforms. The instance is not stored; its constructor receives the
     * exit and open-local actions. Any failure, including a missing class or constructor or an
     * exception thrown by the constructor, is rethrown as a RuntimeException, which leaves launch
     * before the frame is shown.
     */
    private void installMacApplicationListener(ExitAction exitAction, OpenLocalBookAction openAction) {
        if (ApplicationModel.IS_OSX) {
            Class<?> macApplicationListenerClass = null;

            try {
                ClassLoader classLoader = this.getClass().getClassLoader();
                macApplicationListenerClass = classLoader.loadClass("com.cyrolin.dorvevo.ui.MacApplicationListener");

                @SuppressWarnings("unchecked")
                Constructor<?> constructor = macApplicationListenerClass.getConstructor(ExitAction.class,
                                                                                       OpenLocalBookAction.class);
                constructor.newInstance(exitAction, openAction);
            } catch (Exception generic) {
                throw new RuntimeException(generic);
            }
        }
    }

    /**
     * Registers the actions that follow application model changes. Six actions, one_page_view,
     * two_page_view, copy, cut, paste and flow_portraits, appear here and in
     * registerEditorChangeListeners, so they receive events from both models. Actions absent from
     * both lists get no model events from this code, for example undo, redo, the page navigation
     * actions, and the open, new and exit actions.
     */
    private void registerApplicationChangeListeners(final Map<String, Action> actionMap, final ApplicationModel appModel) {
        appModel.addPropertyChangeListener((OnePageViewAction)actionMap
                .get("com.cyrolin.dorvevo.actions.one_page_view"));
        appModel.addPropertyChangeListener((TwoPageViewAction)actionMap
                .get("com.cyrolin.dorvevo.actions.two_page_view"));
        appModel.addPropertyChangeListener((GridEnabledAction)actionMap.get("com.cyrolin.dorvevo.actions.grid"));
        appModel.addPropertyChangeListener((ImportImageAction)actionMap
                .get("com.cyrolin.dorvevo.actions.import_image"));
        appModel.addPropertyChangeListener((ZoomInAction)actionMap.get("com.cyrolin.dorvevo.actions.zoom_in"));
        appModel.addPropertyChangeListener((ZoomOutAction)actionMap.get("com.cyrolin.dorvevo.actions.zoom_out"));
        appModel.addPropertyChangeListener((ZoomToFitAction)actionMap
                .get("com.cyrolin.dorvevo.actions.zoom_to_fit"));
        appModel.addPropertyChangeListener((EditDatabaseAction)actionMap
                .get("com.cyrolin.dorvevo.actions.edit_database"));
        appModel.addPropertyChangeListener((SaveAction)actionMap.get("com.cyrolin.dorvevo.actions.save"));
        appModel.addPropertyChangeListener((InsertPageAction)actionMap
                .get("com.cyrolin.dorvevo.actions.insert_page"));
        // flow_portraits and close_book use the singular action. prefix and are added by
        // buildSaveActions, as are save, save_as, insert_page, edit_book, edit_database,
        // import_database, delete_database and delete_page in this list.
        appModel.addPropertyChangeListener((FlowPortraitsAction)actionMap
                .get("com.cyrolin.dorvevo.action.flow_portraits"));
        appModel.addPropertyChangeListener((CloseBookAction)actionMap
                .get("com.cyrolin.dorvevo.action.close_book"));
        appModel.addPropertyChangeListener((CreatePictureGroupAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_background_group"));
        appModel.addPropertyChangeListener((CreatePictureGroupAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_candid_group"));
        appModel.addPropertyChangeListener((CreatePictureGroupAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_clipart_group"));
        appModel.addPropertyChangeListener((CreatePictureGroupAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_cover_group"));
        appModel.addPropertyChangeListener((CreateTemplateGroupAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_template_group"));
        appModel.addPropertyChangeListener((CreatePictureGroupAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_two_page_background_group"));
        appModel.addPropertyChangeListener((ImportDatabaseAction)actionMap
                .get("com.cyrolin.dorvevo.actions.import_database"));
        appModel.addPropertyChangeListener((EditBookAction)actionMap.get("com.cyrolin.dorvevo.actions.edit_book"));
        appModel.addPropertyChangeListener((SaveAsTemplateAction)actionMap
                .get("com.cyrolin.dorvevo.actions.save_as_template"));
        appModel.addPropertyChangeListener((DeleteDatabaseAction)actionMap
                .get("com.cyrolin.dorvevo.actions.delete_database"));
        appModel.addPropertyChangeListener((CopyAction)actionMap.get("com.cyrolin.dorvevo.actions.copy"));
        appModel.addPropertyChangeListener((CutAction)actionMap.get("com.cyrolin.dorvevo.actions.cut"));
        appModel.addPropertyChangeListener((PasteAction)actionMap.get("com.cyrolin.dorvevo.actions.paste"));
        appModel.addPropertyChangeListener((DeletePageAction)actionMap
                .get("com.cyrolin.dorvevo.actions.delete_page"));
        appModel.addPropertyChangeListener((DeleteUnusedImagesAction)actionMap
                .get("com.cyrolin.dorvevo.actions.delete_unused_images"));
        appModel.addPropertyChangeListener((ExportAction)actionMap.get("com.cyrolin.dorvevo.actions.export"));
        appModel.addPropertyChangeListener((ExportCoverAction)actionMap
                .get("com.cyrolin.dorvevo.actions.export_cover"));
        appModel.addPropertyChangeListener((MergeAction)actionMap.get("com.cyrolin.dorvevo.actions.merge"));
        appModel.addPropertyChangeListener((PrintAction)actionMap.get("com.cyrolin.dorvevo.actions.print"));
        appModel.addPropertyChangeListener((PrintCoverAction)actionMap
                .get("com.cyrolin.dorvevo.actions.print_cover"));
        appModel.addPropertyChangeListener((RefreshViewAction)actionMap
                .get("com.cyrolin.dorvevo.actions.refresh_view"));
        appModel.addPropertyChangeListener((SaveAsAction)actionMap.get("com.cyrolin.dorvevo.actions.save_as"));
        appModel.addPropertyChangeListener((SaveAsOnlineAction)actionMap
                .get("com.cyrolin.dorvevo.actions.save_as_online"));
    }

    /**
     * Registers the actions that follow the editor model. delete_item, create_spread and
     * flow_portraits come from buildSaveActions, so this method must run after it. Each cast
     * doubles as a check that the key holds the expected class.
     */
    private void registerEditorChangeListeners(final Map<String, Action> actionMap, final PageEditorModel model) {
        model.addPropertyChangeListener((FillColorAction)actionMap.get("com.cyrolin.dorvevo.actions.fill_color"));
        model.addPropertyChangeListener((FontColorAction)actionMap.get("com.cyrolin.dorvevo.actions.font_color"));
        model.addPropertyChangeListener((LineColorAction)actionMap.get("com.cyrolin.dorvevo.actions.line_color"));
        model.addPropertyChangeListener((TextAlignLeftAction)actionMap
                .get("com.cyrolin.dorvevo.actions.text_align_left"));
        model.addPropertyChangeListener((TextAlignCenterAction)actionMap
                .get("com.cyrolin.dorvevo.actions.text_align_center"));
        model.addPropertyChangeListener((TextAlignRightAction)actionMap
                .get("com.cyrolin.dorvevo.actions.text_align_right"));
        model.addPropertyChangeListener((RotateRightAction)actionMap.get("com.cyrolin.dorvevo.actions.rotate_right"));
        model.addPropertyChangeListener((RotateLeftAction)actionMap.get("com.cyrolin.dorvevo.actions.rotate_left"));
        model.addPropertyChangeListener((RemoveBackgroundAction)actionMap
                .get("com.cyrolin.dorvevo.actions.remove_background"));
        model.addPropertyChangeListener((TwoPageViewAction)actionMap
                .get("com.cyrolin.dorvevo.actions.two_page_view"));
        model.addPropertyChangeListener((OnePageViewAction)actionMap
                .get("com.cyrolin.dorvevo.actions.one_page_view"));
        model.addPropertyChangeListener((DeleteItemAction)actionMap
                .get("com.cyrolin.dorvevo.actions.delete_item"));
        model.addPropertyChangeListener((CreateSpreadAction)actionMap
                .get("com.cyrolin.dorvevo.actions.create_spread"));
        model.addPropertyChangeListener((CopyAction)actionMap.get("com.cyrolin.dorvevo.actions.copy"));
        model.addPropertyChangeListener((CutAction)actionMap.get("com.cyrolin.dorvevo.actions.cut"));
        model.addPropertyChangeListener((PasteAction)actionMap.get("com.cyrolin.dorvevo.actions.paste"));
        model.addPropertyChangeListener((FlowPortraitsAction)actionMap
                .get("com.cyrolin.dorvevo.action.flow_portraits"));
        model.addPropertyChangeListener((MoveForwardAction)actionMap
                .get("com.cyrolin.dorvevo.actions.move_forward"));
        model.addPropertyChangeListener((MoveBackwardAction)actionMap
                .get("com.cyrolin.dorvevo.actions.move_backward"));
        model.addPropertyChangeListener((NormalModeAction)actionMap
                .get("com.cyrolin.dorvevo.actions.normal_mode"));
        model.addPropertyChangeListener((PinnedModeAction)actionMap
                .get("com.cyrolin.dorvevo.actions.pinned_mode"));
        model.addPropertyChangeListener((CropModeAction)actionMap.get("com.cyrolin.dorvevo.actions.crop_mode"));
    }

    /**
     * First action pass. It creates and stores the actions that depend only on the shared models
     * and services. Order matters only where an action reads another from the map while being
     * built, as import_image does with create_empty_group. scrollPane exists for zoom_to_fit.
     */
    private Map<String, Action> buildActionMap(Frame owner,
                                               PageEditorModel editorModel,
                                               ApplicationModel appModel,
                                               ApplicationProperties appProperties,
                                               JScrollPane scrollPane,
                                               DialogServices services,
                                               DataStoreManager dsManager,
                                               AttachmentManager attManager,
                                               PageDisplayController pdController,
                                               DorveVoResources resources,
                                               PageEditorServices editorServices,
                                               PortraitGroupServices pgServices,
                                               AsynchronousTaskServices atServices,
                                               SelectedPages selectedPages,
                                               UndoModel undoModel,
                                               ApplicationSettings appSettings,
                                               ProxyServices proxyServices,
                                               HttpMessengerSupplier httpMessengerSupplier) {
        Map<String, Action> actionMap = new HashMap<String, Action>();
        // Cut and paste also take the undo model, the application model and the task services.
        // Copy, below, takes only the editor model.
        actionMap.put("com.cyrolin.dorvevo.actions.cut",
                      new CutAction("Cut",
                                    resources.getIcon(DorveVoIcon.Cut, DEFAULT_ICON_SIZE),
                                    "Cut",
                                    editorModel,
                                    undoModel,
                                    appModel,
                                    atServices));
        actionMap.put("com.cyrolin.dorvevo.actions.copy",
                      new CopyAction("Copy",
                                     resources.getIcon(DorveVoIcon.Copy, DEFAULT_ICON_SIZE),
                                     "Copy",
                                     editorModel));
        actionMap.put("com.cyrolin.dorvevo.actions.paste",
                      new PasteAction("Paste",
                                      resources.getIcon(DorveVoIcon.Paste, DEFAULT_ICON_SIZE),
                                      "Paste",
                                      editorModel,
                                      undoModel,
                                      appModel,
                                      atServices));
        // Each picture group action pairs a label with one PictureRole and has no icon or third
        // string. The matching picture panel and the Images menu both use the same instance.
        actionMap.put("com.cyrolin.dorvevo.actions.create_background_group",
                      new CreatePictureGroupAction("Create Background Group",
                                                   null,
                                                   null,
                                                   owner,
                                                   appModel,
                                                   PictureRole.PageBackground));
        actionMap.put("com.cyrolin.dorvevo.actions.create_candid_group",
                      new CreatePictureGroupAction("Create Candids Group",
                                                   null,
                                                   null,
                                                   owner,
                                                   appModel,
                                                   PictureRole.Candid));
        actionMap.put("com.cyrolin.dorvevo.actions.create_clipart_group",
                      new CreatePictureGroupAction("Create Clipart Group",
                                                   null,
                                                   null,
                                                   owner,
                                                   appModel,
                                                   PictureRole.Clipart));
        actionMap.put("com.cyrolin.dorvevo.actions.create_cover_group",
                      new CreatePictureGroupAction("Create Covers Group",
                                                   null,
                                                   null,
                                                   owner,
                                                   appModel,
                                                   PictureRole.CoverBackground));
        // create_empty_group has no label and no role. It is listed in no menu; its only use here
        // is as an argument to ImportImageAction, so it must be put in the map before import_image
        // reads it.
        actionMap.put("com.cyrolin.dorvevo.actions.create_empty_group",
                      new CreatePictureGroupAction(null, null, null, owner, appModel, null));
        // Templates get their own action class, built without a role but with the same owner frame
        // and application model.
        actionMap.put("com.cyrolin.dorvevo.actions.create_template_group",
                      new CreateTemplateGroupAction("Create Templates Group",
                                                    null,
                                                    null,
                                                    owner,
                                                    appModel));
        actionMap.put("com.cyrolin.dorvevo.actions.create_two_page_background_group",
                      new CreatePictureGroupAction("Create Two Page Background Group",
                                                   null,
                                                   null,
                                                   owner,
                                                   appModel,
                                                   PictureRole.TwoPageBackground));
        // Crop, normal and pinned modes share a ButtonGroup in the toolbar, so at most one of
        // their three toggle buttons is selected at a time.
        actionMap.put("com.cyrolin.dorvevo.actions.crop_mode",
                      new CropModeAction("Crop Mode",
                                         resources.getIcon(DorveVoIcon.Crop, DEFAULT_ICON_SIZE),
                                         "Crop Mode",
                                         editorModel));
        actionMap.put("com.cyrolin.dorvevo.actions.delete_unused_images",
                      new DeleteUnusedImagesAction("Delete Unused Images",
                                                   resources.getIcon(DorveVoIcon.Delete,
                                                                     DEFAULT_ICON_SIZE),
                                                   null,
                                                   appModel,
                                                   editorModel,
                                                   atServices,
                                                   attManager,
                                                   services));
        // Export and cover export take nearly the same collaborators, including the messenger
        // supplier, but in different orders. The display controller follows the editor model in
        // ExportAction but comes last in ExportCoverAction. Check the order against each
        // constructor when editing these calls.
        actionMap.put("com.cyrolin.dorvevo.actions.export",
                      new ExportAction("Export...",
                                       resources.getIcon(DorveVoIcon.Export, DEFAULT_ICON_SIZE),
                                       null,
                                       owner,
                                       appModel,
                                       undoModel,
                                       editorModel,
                                       pdController,
                                       services,
                                       attManager,
                                       appSettings,
                                       resources,
                                       dsManager,
                                       httpMessengerSupplier));
        actionMap.put("com.cyrolin.dorvevo.actions.export_cover",
                      new ExportCoverAction("Export Cover...",
                                            resources.getIcon(DorveVoIcon.Export, DEFAULT_ICON_SIZE),
                                            null,
                                            owner,
                                            appModel,
                                            undoModel,
                                            editorModel,
                                            services,
                                            attManager,
                                            appSettings,
                                            resources,
                                            dsManager,
                                            httpMessengerSupplier,
                                            pdController));
        // The proxy action works on the same ProxyServices that the messenger supplier was built
        // with. It appears only in the production and online File menus.
        actionMap.put("com.cyrolin.dorvevo.actions.file_proxy",
                      new FileProxyAction("Configure Proxy Server",
                                          null,
                                          null,
                                          owner,
                                          proxyServices));
        // Fill and line colour take the undo model, while font colour does not. All three take the
        // owner frame.
        actionMap.put("com.cyrolin.dorvevo.actions.fill_color",
                      new FillColorAction("Fill Color",
                                          resources.getIcon(DorveVoIcon.FillColor, DEFAULT_ICON_SIZE),
                                          "Fill Color",
                                          owner,
                                          editorModel,
                                          undoModel));
        actionMap.put("com.cyrolin.dorvevo.actions.font_color",
                      new FontColorAction("Font Color",
                                          resources.getIcon(DorveVoIcon.TextColor, DEFAULT_ICON_SIZE),
                                          "Font Color",
                                          owner,
                                          editorModel));
        // The grid action is built with the editor model but registered for application model
        // events in registerApplicationChangeListeners.
        actionMap.put("com.cyrolin.dorvevo.actions.grid",
                      new GridEnabledAction("Show Snap To Grid", null, null, editorModel));
        // Reads create_empty_group from the map while being built, so the cast relies on that
        // entry already existing and being a CreatePictureGroupAction. If it were put after this
        // line, the argument would be null.
        actionMap.put("com.cyrolin.dorvevo.actions.import_image",
                      new ImportImageAction("Import Images",
                                            resources.getIcon(DorveVoIcon.ImportCandids,
                                                              DEFAULT_ICON_SIZE),
                                            "Import Images",
                                            owner,
                                            appModel,
                                            attManager,
                                            (CreatePictureGroupAction)actionMap
                                                    .get("com.cyrolin.dorvevo.actions.create_empty_group")));
        actionMap.put("com.cyrolin.dorvevo.actions.line_color",
                      new LineColorAction("Line Color",
                                          resources.getIcon(DorveVoIcon.LineColor, DEFAULT_ICON_SIZE),
                                          "Line Color",
                                          owner,
                                          editorModel,
                                          undoModel));
        // Merge has no icon and no third string. It is listed in the plain and production File
        // menus but not in the online one.
        actionMap.put("com.cyrolin.dorvevo.actions.merge",
                      new MergeAction("Merge...", null, null, appModel, appSettings, services, atServices));
        // Move forward and backward take the editor services as well as the undo model. Both are
        // buttons in the toolbar and items in the Edit menu.
        actionMap.put("com.cyrolin.dorvevo.actions.move_backward",
                      new MoveBackwardAction("Move Backward",
                                             resources.getIcon(DorveVoIcon.MoveBackward,
                                                               DEFAULT_ICON_SIZE),
                                             "Move Backward",
                                             editorModel,
                                             undoModel,
                                             editorServices));
        actionMap.put("com.cyrolin.dorvevo.actions.move_forward",
                      new MoveForwardAction("Move Forward",
                                            resources.getIcon(DorveVoIcon.MoveForward, DEFAULT_ICON_SIZE),
                                            "Move Forward",
                                            editorModel,
                                            undoModel,
                                            editorServices));
        actionMap.put("com.cyrolin.dorvevo.actions.normal_mode",
                      new NormalModeAction("Normal Mode",
                                           resources.getIcon(DorveVoIcon.Arrow, DEFAULT_ICON_SIZE),
                                           "Normal Mode",
                                           editorModel));
        // The view mode icons are always Small, regardless of DEFAULT_ICON_SIZE. Both view mode
        // actions also take the display controller.
        actionMap.put("com.cyrolin.dorvevo.actions.one_page_view",
                      new OnePageViewAction("One Page View",
                                            resources.getIcon(DorveVoIcon.OnePage, IconSize.Small),
                                            "One Page View",
                                            editorModel,
                                            pdController));
        actionMap.put("com.cyrolin.dorvevo.actions.pinned_mode",
                      new PinnedModeAction("Pinned Mode",
                                           resources.getIcon(DorveVoIcon.Hand, DEFAULT_ICON_SIZE),
                                           "Pinned Mode",
                                           editorModel));
        // Print and cover print take the same collaborators in the same order and differ only in
        // class and label.
        actionMap.put("com.cyrolin.dorvevo.actions.print",
                      new PrintAction("Print...",
                                      resources.getIcon(DorveVoIcon.Print, DEFAULT_ICON_SIZE),
                                      null,
                                      services,
                                      appModel,
                                      editorModel,
                                      attManager,
                                      atServices,
                                      appSettings));
        actionMap.put("com.cyrolin.dorvevo.actions.print_cover",
                      new PrintCoverAction("Print Cover...",
                                           resources.getIcon(DorveVoIcon.Print, DEFAULT_ICON_SIZE),
                                           null,
                                           services,
                                           appModel,
                                           editorModel,
                                           attManager,
                                           atServices,
                                           appSettings));
        // Undo and redo depend only on the undo model and are registered for no model events in
        // this code.
        actionMap.put("com.cyrolin.dorvevo.actions.redo",
                      new RedoAction("Redo",
                                     resources.getIcon(DorveVoIcon.Redo, DEFAULT_ICON_SIZE),
                                     "Redo",
                                     undoModel));
        // Refresh takes no collaborators. It is still registered on the application model in
        // registerApplicationChangeListeners.
        actionMap.put("com.cyrolin.dorvevo.actions.refresh_view", new RefreshViewAction("Refresh", null, null));
        // Remove background and both rotate actions have no icon, so their Edit menu items show
        // text only.
        actionMap.put("com.cyrolin.dorvevo.actions.remove_background",
                      new RemoveBackgroundAction("Remove Background",
                                                 null,
                                                 null,
                                                 editorModel,
                                                 undoModel,
                                                 appModel,
                                                 atServices));
        actionMap.put("com.cyrolin.dorvevo.actions.rotate_left",
                      new RotateLeftAction("Rotate Left", null, null, editorModel, undoModel));
        actionMap.put("com.cyrolin.dorvevo.actions.rotate_right",
                      new RotateRightAction("Rotate Right", null, null, editorModel, undoModel));
        actionMap.put("com.cyrolin.dorvevo.actions.save_as_template",
                      new SaveAsTemplateAction("Save Page As Template",
                                               resources.getIcon(DorveVoIcon.SaveAs, DEFAULT_ICON_SIZE),
                                               null,
                                               owner,
                                               attManager,
                                               editorModel,
                                               services));
        actionMap.put("com.cyrolin.dorvevo.action.show_import_export",
                      new ShowImportExportAction("Show Import / Export Wizard", null, null, owner));
        actionMap.put("com.cyrolin.dorvevo.actions.text_align_center",
                      new TextAlignCenterAction("Align Center",
                                                resources.getIcon(DorveVoIcon.CenterAlign,
                                                                  DEFAULT_ICON_SIZE),
                                                "Align Center",
                                                editorModel));
        actionMap.put("com.cyrolin.dorvevo.actions.text_align_left",
                      new TextAlignLeftAction("Align Left",
                                              resources.getIcon(DorveVoIcon.LeftAlign, DEFAULT_ICON_SIZE),
                                              "Align Left",
                                              editorModel));
        actionMap.put("com.cyrolin.dorvevo.actions.text_align_right",
                      new TextAlignRightAction("Align Right",
                                               resources.getIcon(DorveVoIcon.RightAlign,
                                                                 DEFAULT_ICON_SIZE),
                                               "Align Right",
                                               editorModel));
        actionMap.put("com.cyrolin.dorvevo.action.toggle_tab_panel",
                      new ToggleTabPanelAction("Toggle Tab Panel", null, null));
        actionMap.put("com.cyrolin.dorvevo.actions.two_page_view",
                      new TwoPageViewAction("Two Page View",
                                            resources.getIcon(DorveVoIcon.TwoPage, IconSize.Small),
                                            "Two Page View",
                                            editorModel,
                                            pdController));
        actionMap.put("com.cyrolin.dorvevo.actions.undo",
                      new UndoAction("Undo",
                                     resources.getIcon(DorveVoIcon.Undo, DEFAULT_ICON_SIZE),
                                     "Undo",
                                     undoModel));
        actionMap.put("com.cyrolin.dorvevo.actions.zoom_in",
                      new ZoomInAction("Zoom In",
                                       resources.getIcon(DorveVoIcon.ZoomIn, DEFAULT_ICON_SIZE),
                                       "Zoom In",
                                       editorModel));
        actionMap.put("com.cyrolin.dorvevo.actions.zoom_out",
                      new ZoomOutAction("Zoom Out",
                                        resources.getIcon(DorveVoIcon.ZoomOut, DEFAULT_ICON_SIZE),
                                        "Zoom Out",
                                        editorModel));
        // Zoom to fit is the only action that receives the editor scroll pane.
        actionMap.put("com.cyrolin.dorvevo.actions.zoom_to_fit",
                      new ZoomToFitAction("Zoom To Fit",
                                          resources.getIcon(DorveVoIcon.ZoomToFit, DEFAULT_ICON_SIZE),
                                          "Zoom To Fit",
                                          editorModel,
                                          scrollPane));
        actionMap.put("com.cyrolin.dorvevo.actions.two_page_view",
                      new TwoPageViewAction("Two Page View",
                                            resources.getIcon(DorveVoIcon.TwoPage, IconSize.Small),
                                            "Two Page View",
                                            editorModel,
                                            pdController));
        actionMap.put("com.cyrolin.dorvevo.actions.undo",
                      new UndoAction("Undo",
                                     resources.getIcon(DorveVoIcon.Undo, DEFAULT_ICON_SIZE),
                                     "Undo",
                                     undoModel));
        actionMap.put("com.cyrolin.dorvevo.actions.zoom_in",
                      new ZoomInAction("Zoom In",
                                       resources.getIcon(DorveVoIcon.ZoomIn, DEFAULT_ICON_SIZE),
                                       "Zoom In",
                                       editorModel));
        actionMap.put("com.cyrolin.dorvevo.actions.zoom_out",
                      new ZoomOutAction("Zoom Out",
                                        resources.getIcon(DorveVoIcon.ZoomOut, DEFAULT_ICON_SIZE),
                                        "Zoom Out",
                                        editorModel));
        actionMap.put("com.cyrolin.dorvevo.actions.zoom_to_fit",
                      new ZoomToFitAction("Zoom To Fit",
                                          resources.getIcon(DorveVoIcon.ZoomToFit, DEFAULT_ICON_SIZE),
                                          "Zoom To Fit",
                                          editorModel,
                                          scrollPane));
        // The navigation actions use short symbols as labels and the longer wording as the third
        // string. All four take the application model and the display controller, and their icons
        // are fixed at Small.
        actionMap.put("com.cyrolin.dorvevo.actions.first_page",
                      new FirstPageAction("|<",
                                          resources.getIcon(DorveVoIcon.FirstPage, IconSize.Small),
                                          "Goto First Page",
                                          appModel,
                                          pdController));
        actionMap.put("com.cyrolin.dorvevo.actions.prev_page",
                      new PrevPageAction("<",
                                         resources.getIcon(DorveVoIcon.PreviousPage, IconSize.Small),
                                         "Goto Previous Page",
                                         appModel,
                                         pdController));
        actionMap.put("com.cyrolin.dorvevo.actions.next_page",
                      new NextPageAction(">",
                                         resources.getIcon(DorveVoIcon.NextPage, IconSize.Small),
                                         "Goto Next Page",
                                         appModel,
                                         pdController));
        actionMap.put("com.cyrolin.dorvevo.actions.last_page",
                      new LastPageAction(">|",
                                         resources.getIcon(DorveVoIcon.LastPage, IconSize.Small),
                                         "Goto Last Page",
                                         appModel,
                                         pdController));

        // Built through a two-argument constructor with no label or icon supplied here. Its only
        // item is in the Production menu.
        actionMap.put("com.cyrolin.dorvevo.actions.recalculate_picture_usage",
                      new RecalculatePictureUsageAction(appModel, editorModel));

        return actionMap;
    }

    // The save, open, new and close actions depend on one another and are built together.
    private void buildSaveActions(Map<String, Action> actionMap,
                                  Frame owner,
                                  PageEditorModel editorModel,
                                  ApplicationModel appModel,
                                  ApplicationProperties appProperties,
                                  JScrollPane scrollPane,
                                  DialogServices services,
                                  DataStoreManager dsManager,
                                  AttachmentManager attManager,
                                  PageDisplayController pdController,
                                  DorveVoResources resources,
                                  PageEditorServices editorServices,
                                  PortraitGroupServices pgServices,
                                  AsynchronousTaskServices atServices,
                                  SelectedPages selectedPages,
                                  UndoModel undoModel,
                                  ApplicationSettings appSettings,
                                  PageThumbnailPanel thumbPanel,
                                  HttpMessengerSupplier httpMessengerSupplier,
                                  BoxContainerManager boxContainerManager) {
        // Second action pass. SaveAsAction is built first because SaveAction takes it, and
        // SaveAction comes before the open, new, close and exit actions, which all take it.
        // Nothing here reads the map: instances are passed directly and stored under their keys at
        // the end.
        final SaveAsAction saveAsAction = new SaveAsAction(resources,
                                                           appModel,
                                                           appSettings,
                                                           atServices,
                                                           services,
                                                           dsManager,
                                                           editorModel,
                                                           boxContainerManager,
                                                           thumbPanel);
        // This single SaveAction instance is shared by the open, new, close and exit actions, by
        // the save items in every File menu, and by the toolbar save button.
        final SaveAction saveAction = new SaveAction(resources.getIcon(DorveVoIcon.Save, DEFAULT_ICON_SIZE),
                                                     appModel,
                                                     attManager,
                                                     editorModel,
                                                     undoModel,
                                                     saveAsAction,
                                                     atServices,
                                                     boxContainerManager,
                                                     services);
        // Save-online is stored right away, unlike the others, but nothing else in this method
        // looks it up by key.
        final SaveAsOnlineAction saveAsOnlineAction = new SaveAsOnlineAction(resources.getIcon(DorveVoIcon.Save,
                                                                                               DEFAULT_ICON_SIZE),
                                                                             appModel,
                                                                             appSettings,
                                                                             dsManager,
                                                                             undoModel,
                                                                             httpMessengerSupplier,
                                                                             services,
                                                                             editorModel);
        actionMap.put("com.cyrolin.dorvevo.actions.save_as_online", saveAsOnlineAction);

        // This open-local instance receives main's file argument through openLocalDataStore and is
        // also handed to the Mac application listener.
        final OpenLocalBookAction openLocalBook = new OpenLocalBookAction(resources.getIcon(DorveVoIcon.Open,
                                                                                           DEFAULT_ICON_SIZE),
                                                                          services,
                                                                          appModel,
                                                                          appSettings,
                                                                          undoModel,
                                                                          dsManager,
                                                                          saveAction);
        // The icon comes from a constant on the action class rather than from DorveVoIcon.
        final OpenRemoteBookAction openRemoteBook = new OpenRemoteBookAction(resources.getIcon(OpenRemoteBookAction.ACTION_ICON,
                                                                                              DEFAULT_ICON_SIZE),
                                                                             undoModel,
                                                                             saveAction,
                                                                             dsManager,
                                                                             appModel,
                                                                             appSettings,
                                                                             services,
                                                                             httpMessengerSupplier);
        // The local and remote new-book actions take the same collaborators, except that the local
        // one takes the application properties where the remote one takes the settings.
        final NewLocalBookAction newLocalBook = new NewLocalBookAction(resources.getIcon(DorveVoIcon.New,
                                                                                        DEFAULT_ICON_SIZE),
                                                                       owner,
                                                                       appModel,
                                                                       appProperties,
                                                                       dsManager,
                                                                       services,
                                                                       saveAction,
                                                                       attManager,
                                                                       undoModel,
                                                                       resources,
                                                                       httpMessengerSupplier);
        final NewRemoteBookAction newRemoteBook = new NewRemoteBookAction(resources.getIcon(DorveVoIcon.New,
                                                                                           DEFAULT_ICON_SIZE),
                                                                          owner,
                                                                          appModel,
                                                                          appSettings,
                                                                          dsManager,
                                                                          services,
                                                                          saveAction,
                                                                          attManager,
                                                                          undoModel,
                                                                          resources,
                                                                          httpMessengerSupplier);
        final CloseBookAction closeBookAction = new CloseBookAction(resources.getIcon(DorveVoIcon.Close,
                                                                                      DEFAULT_ICON_SIZE),
                                                                    services,
                                                                    appModel,
                                                                    undoModel,
                                                                    dsManager,
                                                                    saveAction,
                                                                    atServices);
        // Exit has no icon. It is the action given to the frame's window listener and to the Mac
        // listener.
        final ExitAction exitAction = new ExitAction(null,
                                                     owner,
                                                     services,
                                                     undoModel,
                                                     appModel,
                                                     saveAction,
                                                     atServices);
        // Delete item is the only action that receives the portrait group services.
        final DeleteItemAction deleteItemAction = new DeleteItemAction("Delete Item",
                                                                       resources.getIcon(DorveVoIcon.Delete,
                                                                                         DEFAULT_ICON_SIZE),
                                                                       "Delete Item",
                                                                       appModel,
                                                                       editorModel,
                                                                       editorServices,
                                                                       pgServices,
                                                                       atServices,
                                                                       undoModel,
                                                                       boxContainerManager,
                                                                       attManager);

        // newMessenger is called once here, so edit-book receives one messenger created now rather
        // than the supplier that other remote actions keep.
        final EditBookAction editBookAction = new EditBookAction(null,
                                                                 owner,
                                                                 appModel,
                                                                 appProperties,
                                                                 attManager,
                                                                 editorModel,
                                                                 pdController,
                                                                 services,
                                                                 boxContainerManager,
                                                                 resources,
                                                                 httpMessengerSupplier.newMessenger(),
                                                                 undoModel);
        final DeleteDatabaseAction deleteDatabaseAction = new DeleteDatabaseAction("Delete Database",
                                                                                   null,
                                                                                   null,
                                                                                   editorModel,
                                                                                   appModel,
                                                                                   atServices,
                                                                                   services,
                                                                                   boxContainerManager);
        final ImportDatabaseAction importDatabaseAction = new ImportDatabaseAction("Import Database",
                                                                                   null,
                                                                                   null,
                                                                                   owner,
                                                                                   appModel,
                                                                                   attManager,
                                                                                   services,
                                                                                   editorModel,
                                                                                   atServices,
                                                                                   boxContainerManager);
        final FlowPortraitsAction flowPortraitsAction = new FlowPortraitsAction(resources.getIcon(DorveVoIcon.PortraitFlow,
                                                                                                  DEFAULT_ICON_SIZE),
                                                                                appModel,
                                                                                attManager,
                                                                                resources,
                                                                                editorModel,
                                                                                undoModel,
                                                                                editorServices,
                                                                                owner,
                                                                                boxContainerManager);
        // Delete page, insert page and create spread are the actions the pages panel receives by
        // setter after this method returns. Delete page and create spread also take the shared
        // page selection.
        final DeletePageAction deletePageAction = new DeletePageAction("Delete Page",
                                                                       resources.getIcon(DorveVoIcon.Delete,
                                                                                         DEFAULT_ICON_SIZE),
                                                                       null,
                                                                       editorModel,
                                                                       appModel,
                                                                       pdController,
                                                                       selectedPages,
                                                                       atServices,
                                                                       services,
                                                                       boxContainerManager,
                                                                       attManager);
        final InsertPageAction insertPageAction = new InsertPageAction("Insert Page",
                                                                       null,
                                                                       null,
                                                                       editorModel,
                                                                       appModel,
                                                                       pdController,
                                                                       services,
                                                                       boxContainerManager);
        final EditDatabaseAction editDatabaseAction = new EditDatabaseAction("Edit Database",
                                                                             null,
                                                                             null,
                                                                             owner,
                                                                             appModel,
                                                                             attManager,
                                                                             editorModel,
                                                                             dsManager,
                                                                             boxContainerManager,
                                                                             appProperties);
        final CreateSpreadAction createSpreadAction = new CreateSpreadAction("Create Spread",
                                                                             null,
                                                                             null,
                                                                             editorModel,
                                                                             appModel,
                                                                             pdController,
                                                                             selectedPages,
                                                                             atServices,
                                                                             services,
                                                                             boxContainerManager);

        // The entries are stored only after every action exists. A failure in any constructor
        // above therefore leaves none of these keys, apart from save_as_online, in the map.
        actionMap.put("com.cyrolin.dorvevo.actions.save_as", saveAsAction);
        actionMap.put("com.cyrolin.dorvevo.actions.save", saveAction);
        actionMap.put("com.cyrolin.dorvevo.action.open_local_book", openLocalBook);
        actionMap.put("com.cyrolin.dorvevo.action.open_remote_book", openRemoteBook);
        actionMap.put("com.cyrolin.dorvevo.actions.new_local_book", newLocalBook);
        actionMap.put("com.cyrolin.dorvevo.actions.new_remote_book", newRemoteBook);
        actionMap.put("com.cyrolin.dorvevo.action.close_book", closeBookAction);
        actionMap.put("com.cyrolin.dorvevo.actions.exit", exitAction);
        actionMap.put("com.cyrolin.dorvevo.actions.delete_item", deleteItemAction);
        actionMap.put("com.cyrolin.dorvevo.actions.edit_book", editBookAction);
        actionMap.put("com.cyrolin.dorvevo.actions.delete_database", deleteDatabaseAction);
        actionMap.put("com.cyrolin.dorvevo.actions.import_database", importDatabaseAction);
        actionMap.put("com.cyrolin.dorvevo.action.flow_portraits", flowPortraitsAction);
        actionMap.put("com.cyrolin.dorvevo.actions.delete_page", deletePageAction);
        actionMap.put("com.cyrolin.dorvevo.actions.insert_page", insertPageAction);
        actionMap.put("com.cyrolin.dorvevo.actions.edit_database", editDatabaseAction);
        actionMap.put("com.cyrolin.dorvevo.actions.create_spread", createSpreadAction);
    }

    /**
     * Assembles the menu bar from actions in the map. Production features take precedence over
     * online features when choosing the File menu, so with both enabled the production variant is
     * used, and with neither the plain desktop menu. Edit, View, Images and Portraits are always
     * present, Production only with production features, and Debug only with debugging.
     */
    private JMenuBar buildMenuBar(final Map<String, Action> actionMap,
                                  PageEditorTransferHandler editorHandler,
                                  ApplicationSettings appSettings,
                                  ApplicationProperties appProperties) {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = null;

        if (appSettings.productionFeaturesEnabled()) {
            fileMenu = buildProductionFileMenu(actionMap);
        } else if (appSettings.onlineFeaturesEnabled()) {
            fileMenu = buildOnlineFileMenu(actionMap, appProperties.useCoverOnlyExport());
        } else {
            fileMenu = buildFileMenu(actionMap, appProperties.useCoverOnlyExport());
        }

        JMenu editMenu = buildEditMenu(actionMap, editorHandler);
        JMenu viewMenu = buildViewMenu(actionMap);
        JMenu artworkMenu = buildArtworkMenu(actionMap);
        JMenu portraitsMenu = buildPortraitsMenu(actionMap);
        // The production menu is built every time but added only when production features are on.
        JMenu productionMenu = buildProductionMenu(actionMap);

        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        menuBar.add(artworkMenu);
        menuBar.add(portraitsMenu);

        if (appSettings.productionFeaturesEnabled()) {
            menuBar.add(productionMenu);
        }

        if (appSettings.debuggingEnabled()) {
            // The debug menu uses its own task services over dialog services with no owner frame
            // and a fresh resources object, separate from those of the main frame.
            final AsynchronousTaskServices ats = new AsynchronousTaskServices(new DialogServices(null,
                                                                                                 new DorveVoResources()));
            // One exception instance is shared by every debug item. There is one item per
            // GenerationStrategy value, so the number of items follows the enum.
            final RuntimeException testing = new RuntimeException("Testing");
            JMenu runtimeMenu = new JMenu(RuntimeException.class.getSimpleName());

            for (final GenerationStrategy strategy : GenerationStrategy.values()) {
                runtimeMenu.add(new ThrowExceptionAction(testing, ats, strategy));
            }

            JMenu debugMenu = new JMenu("Debug");
            debugMenu.add(runtimeMenu);
            menuBar.add(debugMenu);
        }

        return menuBar;
    }

    /**
     * Plain desktop File menu: local new and open, close, save and save-as, save as template,
     * export, merge, book properties and printing. Cover export is listed only when the properties
     * enable cover-only export. Exit is listed only off OS X, where the exit action is given to
     * the Mac application listener instead.
     */
    private JMenu buildFileMenu(final Map<String, Action> actionMap, boolean useCoverOnlyExport) {
        JMenu fileMenu = new JMenu("File");
        JMenuItem fileMenuNew = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.new_local_book"));
        JMenuItem fileMenuOpen = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.action.open_local_book"));
        JMenuItem fileMenuClose = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.action.close_book"));
        JMenuItem fileMenuSave = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save"));
        JMenuItem fileMenuSaveAs = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save_as"));
        JMenuItem fileMenuSaveTemplate = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save_as_template"));
        JMenuItem fileMenuExport = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.export"));
        JMenuItem fileMenuCoverExport = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.export_cover"));
        JMenuItem fileMenuMerge = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.merge"));
        JMenuItem fileMenuBookProperties = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.edit_book"));
        JMenuItem fileMenuCoverPrint = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.print_cover"));
        JMenuItem fileMenuPrint = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.print"));
        JMenuItem fileMenuExit = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.exit"));

        // Only open, save and close lose their tooltips here. The other items keep whatever
        // tooltip their action supplies.
        fileMenuOpen.setToolTipText(null);
        fileMenuSave.setToolTipText(null);
        fileMenuClose.setToolTipText(null);

        // On OS X the icons are removed from most items. Book properties and exit are not touched;
        // both actions were built without an icon.
        if (ApplicationModel.IS_OSX) {
            fileMenuNew.setIcon(null);
            fileMenuOpen.setIcon(null);
            fileMenuClose.setIcon(null);
            fileMenuSave.setIcon(null);
            fileMenuSaveAs.setIcon(null);
            fileMenuSaveTemplate.setIcon(null);
            fileMenuExport.setIcon(null);
            fileMenuCoverExport.setIcon(null);
            fileMenuMerge.setIcon(null);
            fileMenuPrint.setIcon(null);
            fileMenuCoverPrint.setIcon(null);
        }

        fileMenu.add(fileMenuNew);
        fileMenu.add(fileMenuOpen);
        fileMenu.add(fileMenuClose);
        fileMenu.addSeparator();
        fileMenu.add(fileMenuSave);
        fileMenu.add(fileMenuSaveAs);
        fileMenu.addSeparator();
        fileMenu.add(fileMenuSaveTemplate);
        fileMenu.addSeparator();
        fileMenu.add(fileMenuExport);

        if (useCoverOnlyExport) {
            fileMenu.add(fileMenuCoverExport);
        }

        fileMenu.add(fileMenuMerge);
        fileMenu.add(fileMenuBookProperties);
        fileMenu.addSeparator();
        fileMenu.add(fileMenuPrint);
        fileMenu.add(fileMenuCoverPrint);

        if (!ApplicationModel.IS_OSX) {
            fileMenu.addSeparator();
            fileMenu.add(fileMenuExit);
        }

        return fileMenu;
    }

    /**
     * Production File menu, with submenus for open, save and templates, offering both desktop and
     * online variants of new, open and save. Most items go through buildMenuItem, but the remote
     * new item does not, so it keeps its tooltip and, on OS X, its icon. Cover export, merge and
     * the proxy setting are always listed here.
     */
    private JMenu buildProductionFileMenu(final Map<String, Action> actionMap) {
        JMenu productionFileMenu = new JMenu("File");
        JMenuItem fileMenuNewDesktopYearbook = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.new_local_book"));
        // setText changes only this item's label, and the shared action keeps its own name. A
        // later change to the action's name would be copied onto the item again.
        fileMenuNewDesktopYearbook.setText("New Desktop Book");
        JMenuItem fileMenuNew = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.new_remote_book"));
        fileMenuNew.setText("Activate Online Book");

        JMenu fileMenuOpenSub = new JMenu("Open");
        JMenuItem fileMenuOpenLocal = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.action.open_local_book"));
        fileMenuOpenLocal.setText("Open Desktop Book");
        // The accelerators of both open items and of save-as are removed only in this menu. The
        // plain and online menus leave them as the actions define them.
        fileMenuOpenLocal.setAccelerator(null);
        JMenuItem fileMenuOpenRemote = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.action.open_remote_book"));
        fileMenuOpenRemote.setText("Open Online Book");
        fileMenuOpenRemote.setAccelerator(null);

        JMenuItem fileMenuClose = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.action.close_book"));

        JMenu fileMenuSaveSub = new JMenu("Save");
        JMenuItem fileMenuSave = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save"));
        JMenuItem fileMenuSaveAsDesktop = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save_as"));
        fileMenuSaveAsDesktop.setText("Save As Desktop Book");
        fileMenuSaveAsDesktop.setAccelerator(null);

        JMenuItem fileMenuSaveAsOnline = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save_as_online"));

        JMenu fileMenuTemplateSub = new JMenu("Templates");
        JMenuItem fileMenuSaveTemplate = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save_as_template"));
        JMenuItem fileMenuExport = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.export"));
        JMenuItem fileMenuCoverExport = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.export_cover"));
        JMenuItem fileMenuMerge = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.merge"));

        JMenuItem fileMenuBookProperties = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.edit_book"));
        JMenuItem fileMenuFileProxy = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.file_proxy"));
        JMenuItem fileMenuCoverPrint = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.print_cover"));
        JMenuItem fileMenuPrint = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.print"));
        JMenuItem fileMenuExit = buildMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.exit"));

        productionFileMenu.add(fileMenuNewDesktopYearbook);
        productionFileMenu.add(fileMenuNew);

        fileMenuOpenSub.add(fileMenuOpenLocal);
        fileMenuOpenSub.add(fileMenuOpenRemote);

        productionFileMenu.add(fileMenuOpenSub);
        productionFileMenu.add(fileMenuClose);
        productionFileMenu.addSeparator();

        fileMenuSaveSub.add(fileMenuSave);
        fileMenuSaveSub.add(fileMenuSaveAsDesktop);
        fileMenuSaveSub.add(fileMenuSaveAsOnline);

        productionFileMenu.add(fileMenuSaveSub);
        productionFileMenu.addSeparator();

        fileMenuTemplateSub.add(fileMenuSaveTemplate);

        productionFileMenu.add(fileMenuTemplateSub);
        productionFileMenu.addSeparator();
        productionFileMenu.add(fileMenuExport);
        productionFileMenu.add(fileMenuCoverExport);
        productionFileMenu.addSeparator();
        productionFileMenu.add(fileMenuMerge);
        productionFileMenu.addSeparator();
        productionFileMenu.add(fileMenuBookProperties);
        productionFileMenu.addSeparator();
        productionFileMenu.add(fileMenuFileProxy);
        productionFileMenu.addSeparator();
        productionFileMenu.add(fileMenuPrint);
        productionFileMenu.add(fileMenuCoverPrint);

        if (!ApplicationModel.IS_OSX) {
            productionFileMenu.addSeparator();
            productionFileMenu.add(fileMenuExit);
        }

        return productionFileMenu;
    }

    /**
     * Wraps an action for a menu. The tooltip is cleared on every platform and the icon only on OS
     * X. The action itself is unchanged, so a toolbar button for the same action keeps its icon
     * and tooltip.
     */
    private JMenuItem buildMenuItem(Action action) {
        JMenuItem item = new JMenuItem(action);
        item.setToolTipText(null);

        if (ApplicationModel.IS_OSX) {
            item.setIcon(null);
        }

        return item;
    }

    /**
     * Online File menu: remote new and open only, save without save-as, no merge, and the proxy
     * setting. Cover export follows the same properties flag as in the plain menu, and exit is
     * again left out on OS X.
     */
    private JMenu buildOnlineFileMenu(Map<String, Action> actionMap, boolean useCoverOnlyExport) {
        JMenu onlineFileMenu = new JMenu("File");
        JMenuItem fileMenuNew = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.new_remote_book"));
        JMenuItem fileMenuOpen = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.action.open_remote_book"));
        JMenuItem fileMenuClose = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.action.close_book"));
        JMenuItem fileMenuSave = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save"));
        JMenuItem fileMenuSaveTemplate = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.save_as_template"));
        JMenuItem fileMenuExport = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.export"));
        JMenuItem fileMenuCoverExport = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.export_cover"));
        JMenuItem fileMenuBookProperties = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.edit_book"));
        JMenuItem fileMenuFileProxy = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.file_proxy"));
        JMenuItem fileMenuPrint = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.print"));
        JMenuItem fileMenuCoverPrint = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.print_cover"));
        JMenuItem fileMenuExit = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.exit"));

        fileMenuOpen.setToolTipText(null);
        fileMenuSave.setToolTipText(null);
        fileMenuClose.setToolTipText(null);

        if (ApplicationModel.IS_OSX) {
            fileMenuNew.setIcon(null);
            fileMenuOpen.setIcon(null);
            fileMenuClose.setIcon(null);
            fileMenuSave.setIcon(null);
            fileMenuSaveTemplate.setIcon(null);
            fileMenuExport.setIcon(null);
            fileMenuCoverExport.setIcon(null);
            fileMenuPrint.setIcon(null);
            fileMenuCoverPrint.setIcon(null);
        }

        onlineFileMenu.add(fileMenuNew);
        onlineFileMenu.add(fileMenuOpen);
        onlineFileMenu.add(fileMenuClose);
        onlineFileMenu.addSeparator();
        onlineFileMenu.add(fileMenuSave);
        onlineFileMenu.addSeparator();
        onlineFileMenu.add(fileMenuSaveTemplate);
        onlineFileMenu.addSeparator();
        onlineFileMenu.add(fileMenuExport);

        if (useCoverOnlyExport) {
            onlineFileMenu.add(fileMenuCoverExport);
        }

        onlineFileMenu.add(fileMenuBookProperties);
        onlineFileMenu.addSeparator();
        onlineFileMenu.add(fileMenuFileProxy);
        onlineFileMenu.addSeparator();
        onlineFileMenu.add(fileMenuPrint);
        onlineFileMenu.add(fileMenuCoverPrint);

        if (!ApplicationModel.IS_OSX) {
            onlineFileMenu.addSeparator();
            onlineFileMenu.add(fileMenuExit);
        }

        return onlineFileMenu;
    }

    /**
     * Edit menu: undo and redo, clipboard items, page commands, an editor modes submenu and item
     * commands. The cut, copy and paste items carry the editor's transfer handler, as the matching
     * toolbar buttons do, so each of these components reports that handler as its own.
     */
    private JMenu buildEditMenu(final Map<String, Action> actionMap,
                                PageEditorTransferHandler editorHandler) {
        JMenu editMenu = new JMenu("Edit");
        JMenuItem editMenuUndo = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.undo"));
        JMenuItem editMenuRedo = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.redo"));
        JMenuItem editMenuCut = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.cut"));
        JMenuItem editMenuCopy = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.copy"));
        JMenuItem editMenuPaste = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.paste"));
        editMenuCut.setTransferHandler(editorHandler);
        editMenuCopy.setTransferHandler(editorHandler);
        editMenuPaste.setTransferHandler(editorHandler);
        JMenuItem editMenuInsertPage = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.insert_page"));
        JMenuItem editMenuDeletePages = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.delete_page"));
        JMenuItem editMenuTogglePageSpread = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.create_spread"));
        JMenu editMenuEditorModesSub = new JMenu("Editor Modes");
        JMenuItem editorModeNormal = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.normal_mode"));
        JMenuItem editorModePinned = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.pinned_mode"));
        JMenuItem editorModeCrop = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.crop_mode"));
        JMenuItem editMenuDeleteItem = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.delete_item"));
        JMenuItem editMenuRemoveBackground = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.remove_background"));
        JMenuItem editMenuMoveForward = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.move_forward"));
        JMenuItem editMenuMoveBackward = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.move_backward"));
        JMenuItem editMenuRotateLeft = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.rotate_left"));
        JMenuItem editMenuRotateRight = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.rotate_right"));

        // Tooltips, and on OS X icons, are cleared by hand here rather than through buildMenuItem,
        // and only for the listed items. The page items, remove background and the rotate items
        // keep theirs.
        editMenuUndo.setToolTipText(null);
        editMenuRedo.setToolTipText(null);

        editMenuCut.setToolTipText(null);
        editMenuCopy.setToolTipText(null);
        editMenuPaste.setToolTipText(null);

        editorModeNormal.setToolTipText(null);
        editorModePinned.setToolTipText(null);
        editorModeCrop.setToolTipText(null);

        editMenuDeleteItem.setToolTipText(null);
        editMenuMoveForward.setToolTipText(null);
        editMenuMoveBackward.setToolTipText(null);

        if (ApplicationModel.IS_OSX) {
            editMenuUndo.setIcon(null);
            editMenuRedo.setIcon(null);

            editMenuCut.setIcon(null);
            editMenuCopy.setIcon(null);
            editMenuPaste.setIcon(null);

            editorModeNormal.setIcon(null);
            editorModePinned.setIcon(null);
            editorModeCrop.setIcon(null);

            editMenuDeleteItem.setIcon(null);
            editMenuMoveForward.setIcon(null);
            editMenuMoveBackward.setIcon(null);
        }

        editMenu.add(editMenuUndo);
        editMenu.add(editMenuRedo);
        editMenu.addSeparator();
        editMenu.add(editMenuCut);
        editMenu.add(editMenuCopy);
        editMenu.add(editMenuPaste);
        editMenu.addSeparator();
        editMenu.add(editMenuInsertPage);
        editMenu.add(editMenuDeletePages);
        editMenu.add(editMenuTogglePageSpread);
        editMenu.addSeparator();

        editMenuEditorModesSub.add(editorModeNormal);
        editMenuEditorModesSub.add(editorModePinned);
        editMenuEditorModesSub.add(editorModeCrop);

        editMenu.add(editMenuEditorModesSub);
        editMenu.addSeparator();
        editMenu.add(editMenuDeleteItem);
        editMenu.add(editMenuRemoveBackground);
        editMenu.add(editMenuMoveForward);
        editMenu.add(editMenuMoveBackward);
        editMenu.add(editMenuRotateLeft);
        editMenu.add(editMenuRotateRight);

        return editMenu;
    }

    /**
     * View menu with a submenu for one and two page views, the grid toggle and refresh. Only the
     * two view mode items lose their tooltips.
     */
    private JMenu buildViewMenu(final Map<String, Action> actionMap) {
        JMenu viewMenu = new JMenu("View");

        JMenu viewMenuViewModesSub = new JMenu("View Modes");
        JMenuItem viewMenuOnePageView = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.one_page_view"));
        JMenuItem viewMenuTwoPageView = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.two_page_view"));
        JMenuItem viewMenuToggleGrid = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.grid"));
        JMenuItem viewMenuViewRefresh = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.refresh_view"));

        viewMenuOnePageView.setToolTipText(null);
        viewMenuTwoPageView.setToolTipText(null);

        viewMenuViewModesSub.add(viewMenuOnePageView);
        viewMenuViewModesSub.add(viewMenuTwoPageView);

        viewMenu.add(viewMenuViewModesSub);
        viewMenu.add(viewMenuToggleGrid);
        viewMenu.addSeparator();
        viewMenu.add(viewMenuViewRefresh);

        return viewMenu;
    }

    /**
     * Images menu: import and delete unused images, then a submenu of the six group actions also
     * used by the tool panels. create_empty_group is not listed.
     */
    private JMenu buildArtworkMenu(final Map<String, Action> actionMap) {
        JMenu artworkMenu = new JMenu("Images");

        JMenuItem artworkMenuImportImage = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.import_image"));
        JMenuItem artworkMenuDeleteUnusedImages = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.delete_unused_images"));

        JMenu artworkMenuCreateGroupSub = new JMenu("Create Artwork Group");
        JMenuItem createGroupBackground = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.create_background_group"));
        JMenuItem createGroupCandids = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.create_candid_group"));
        JMenuItem createGroupClipart = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.create_clipart_group"));
        JMenuItem createGroupCover = new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.create_cover_group"));
        JMenuItem createGroupLayout = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.create_template_group"));
        JMenuItem createGroupTwoPageBackground = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.create_two_page_background_group"));

        artworkMenuImportImage.setToolTipText(null);

        artworkMenu.add(artworkMenuImportImage);
        artworkMenu.add(artworkMenuDeleteUnusedImages);
        artworkMenu.addSeparator();

        artworkMenuCreateGroupSub.add(createGroupBackground);
        artworkMenuCreateGroupSub.add(createGroupCandids);
        artworkMenuCreateGroupSub.add(createGroupClipart);
        artworkMenuCreateGroupSub.add(createGroupCover);
        artworkMenuCreateGroupSub.add(createGroupLayout);
        artworkMenuCreateGroupSub.add(createGroupTwoPageBackground);

        artworkMenu.add(artworkMenuCreateGroupSub);

        return artworkMenu;
    }

    /**
     * Portraits menu with the flow, edit, import and delete database actions. All but
     * flow_portraits come from the actions. prefix; flow_portraits uses the singular one.
     */
    private JMenu buildPortraitsMenu(final Map<String, Action> actionMap) {
        JMenu portraitsMenu = new JMenu("Portraits");
        JMenuItem portraitsMenuFlowPortraits = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.action.flow_portraits"));
        JMenuItem portraitsMenuEditDatabase = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.edit_database"));
        JMenuItem portraitsMenuImportDatabase = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.import_database"));
        JMenuItem portraitsMenuDeleteDatabase = new JMenuItem(actionMap
                .get("com.cyrolin.dorvevo.actions.delete_database"));

        portraitsMenuFlowPortraits.setToolTipText(null);

        portraitsMenu.add(portraitsMenuFlowPortraits);
        portraitsMenu.add(portraitsMenuEditDatabase);
        portraitsMenu.add(portraitsMenuImportDatabase);
        portraitsMenu.add(portraitsMenuDeleteDatabase);

        return portraitsMenu;
    }

    /**
     * Holds only the picture usage recalculation. buildMenuBar adds this menu only when production
     * features are enabled.
     */
    private JMenu buildProductionMenu(final Map<String, Action> actionMap) {
        JMenu productionMenu = new JMenu("Production");
        productionMenu.add(new JMenuItem(actionMap.get("com.cyrolin.dorvevo.actions.recalculate_picture_usage")));

        return productionMenu;
    }

    /**
     * Builds the fixed, non-floating toolbar of icon-only buttons for the shared actions. The line
     * size, font size and font combo boxes each get an action registered both as an editor model
     * property listener and as the combo box's action listener. These three actions are created
     * here and are not in the map.
     */
    private JToolBar buildToolBar(Map<String, Action> actionMap,
                                  PageEditorModel editorModel,
                                  UndoModel undoModel,
                                  PageEditorTransferHandler editorHandler,
                                  AttachmentManager manager,
                                  ApplicationSettings appSettings,
                                  JComboBox fontComboBox) {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        JButton openButton = null;
        // Only online features decide which open button appears. With production features alone,
        // the button still opens a local book.
        if (appSettings.onlineFeaturesEnabled()) {
            openButton = buildButton(actionMap.get("com.cyrolin.dorvevo.action.open_remote_book"));
        } else {
            openButton = buildButton(actionMap.get("com.cyrolin.dorvevo.action.open_local_book"));
        }

        JButton saveButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.save"));
        JButton closeButton = buildButton(actionMap.get("com.cyrolin.dorvevo.action.close_book"));

        JButton portraitFlowButton = buildButton(actionMap.get("com.cyrolin.dorvevo.action.flow_portraits"));
        JButton importImageButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.import_image"));

        JButton undoButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.undo"));
        JButton redoButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.redo"));

        JButton copyButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.copy"));
        // The copy, paste and cut buttons carry the editor's transfer handler, as the Edit menu
        // items do.
        copyButton.setTransferHandler(editorHandler);

        JButton pasteButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.paste"));
        pasteButton.setTransferHandler(editorHandler);

        JButton cutButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.cut"));
        cutButton.setTransferHandler(editorHandler);

        JButton zoomInButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.zoom_in"));
        JButton zoomOutButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.zoom_out"));
        JButton zoomToFitButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.zoom_to_fit"));

        JButton moveForwardButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.move_forward"));
        JButton moveBackwardButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.move_backward"));
        JButton deleteButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.delete_item"));

        final JToggleButton normalModeButton = buildToggleButton(actionMap
                .get("com.cyrolin.dorvevo.actions.normal_mode"));
        final JToggleButton pinnedModeButton = buildToggleButton(actionMap
                .get("com.cyrolin.dorvevo.actions.pinned_mode"));
        final JToggleButton cropModeButton = buildToggleButton(actionMap.get("com.cyrolin.dorvevo.actions.crop_mode"));
        // Grouping the three mode toggles means selecting one deselects the others.
        final ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(normalModeButton);
        modeGroup.add(pinnedModeButton);
        modeGroup.add(cropModeButton);

        final JButton leftAlignButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.text_align_left"));
        final JButton centerAlignButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.text_align_center"));
        final JButton rightAlignButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.text_align_right"));

        final JButton fillColorButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.fill_color"));
        final JButton lineColorButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.line_color"));
        final JButton fontColorButton = buildButton(actionMap.get("com.cyrolin.dorvevo.actions.font_color"));

        final JComboBox lineSizeCombo = new JComboBox(LineSizeAction.lineSizeComboBoxItems);
        final LineSizeAction lineSizeAction = new LineSizeAction(editorModel, undoModel, lineSizeCombo);
        editorModel.addPropertyChangeListener(lineSizeAction);
        lineSizeCombo.addActionListener(lineSizeAction);
        // Add extra width to the combo box.
        lineSizeCombo.setMaximumSize(new Dimension(lineSizeCombo.getMinimumSize().width + 5, lineSizeCombo
                .getMinimumSize().height));
        // Widths grow 5 pixels beyond the computed sizes, so a 60-pixel preferred width becomes
        // 65. Basing the maximum on the minimum width keeps the combo box from stretching across
        // the toolbar.
        lineSizeCombo.setPreferredSize(new Dimension(lineSizeCombo.getPreferredSize().width + 5, lineSizeCombo
                .getPreferredSize().height));

        // Unlike LineSizeAction, FontSizeAction takes no undo model.
        final JComboBox fontSizeCombo = new JComboBox(FontSizeAction.fontSizeComboBoxItems);
        final FontSizeAction fontSizeAction = new FontSizeAction(editorModel, fontSizeCombo);
        editorModel.addPropertyChangeListener(fontSizeAction);
        fontSizeCombo.addActionListener(fontSizeAction);
        // Add extra width to the combo box.
        fontSizeCombo.setMaximumSize(new Dimension(fontSizeCombo.getMinimumSize().width + 5, fontSizeCombo
                .getMinimumSize().height));
        fontSizeCombo.setPreferredSize(new Dimension(fontSizeCombo.getPreferredSize().width + 5, fontSizeCombo
                .getPreferredSize().height));

        // The font combo box made in launch gets its renderer and FontAction here.
        // FontComboBoxController, registered in launch, also works on the same box.
        fontComboBox.setRenderer(new FontCellRenderer());

        final FontAction fontAction = new FontAction(editorModel, fontComboBox);
        editorModel.addPropertyChangeListener(fontAction);
        fontComboBox.addActionListener(fontAction);

        toolBar.add(openButton);
        toolBar.add(saveButton);
        toolBar.add(closeButton);
        toolBar.addSeparator();
        toolBar.add(portraitFlowButton);
        toolBar.add(importImageButton);
        toolBar.addSeparator();
        toolBar.add(undoButton);
        toolBar.add(redoButton);
        toolBar.add(copyButton);
        toolBar.add(pasteButton);
        toolBar.add(cutButton);
        toolBar.addSeparator();
        toolBar.add(zoomInButton);
        toolBar.add(zoomOutButton);
        toolBar.add(zoomToFitButton);
        toolBar.addSeparator();
        toolBar.add(moveForwardButton);
        toolBar.add(moveBackwardButton);
        toolBar.add(deleteButton);
        toolBar.addSeparator();
        toolBar.add(normalModeButton);
        toolBar.add(pinnedModeButton);
        toolBar.add(cropModeButton);
        toolBar.addSeparator();
        toolBar.add(leftAlignButton);
        toolBar.add(centerAlignButton);
        toolBar.add(rightAlignButton);
        toolBar.addSeparator();
        toolBar.add(fillColorButton);
        toolBar.add(lineColorButton);
        toolBar.add(fontColorButton);
        toolBar.add(lineSizeCombo);
        toolBar.add(fontSizeCombo);
        toolBar.add(fontComboBox);
        // Trailing glue takes up the spare width, so the controls stay packed to the left.
        toolBar.add(Box.createHorizontalGlue());

        return toolBar;
    }

    /**
     * Toolbar buttons come from ButtonFactory and drop their text, so each one shows only its
     * action's icon. Every action placed in the toolbar here was built with an icon.
     */
    private JButton buildButton(Action action) {
        JButton button = ButtonFactory.createToolbarButton(action);
        button.setText(null);

        return button;
    }

    /**
     * Same as buildButton but for the three mode toggles, which share a ButtonGroup in
     * buildToolBar.
     */
    private JToggleButton buildToggleButton(Action action) {
        JToggleButton button = ButtonFactory.createToolbarToggleButton(action);
        button.setText(null);

        return button;
    }

    /**
     * Loads one of two logging property files from the classpath, then adds a rotating log file in
     * the user's logging directory. Order matters, because LogManager.readConfiguration resets the
     * logging configuration and would drop a handler added before it. Every failure is printed to
     * standard error, and startup continues.
     */
    private void configureApplicationLogging(ApplicationSettings appSettings) {
        InputStream loggingPropertiesInput = null;

        if (appSettings.debuggingEnabled()) {
            // The path has no leading slash, so it resolves relative to this class's package,
            // under com/cyrolin/dorvevo/properties. A missing file gives null, and the
            // configuration is then left unchanged.
            loggingPropertiesInput = DorveVoMain.class.getResourceAsStream("properties/debug_logging.properties");
        } else {
            loggingPropertiesInput = DorveVoMain.class.getResourceAsStream("properties/default_logging.properties");
        }

        if (loggingPropertiesInput != null) {
            try {
                LogManager.getLogManager().readConfiguration(loggingPropertiesInput);
            } catch (Exception e) {
                e.printStackTrace(System.err);
            } finally {
                // The stream is closed in every case, including after a read failure.
                IOUtils.closeQuietly(loggingPropertiesInput);
            }
        }

        File loggingDirectory = appSettings.getUserLoggingDirectory(true);

        // Without a usable directory, no file handler is added and only a message is printed. The
        // configuration loaded above still applies.
        if (loggingDirectory != null && loggingDirectory.exists()) {
            try {
                String logName;
                int logSizeLimit;

                if (appSettings.debuggingEnabled()) {
                    // %g is replaced by the generation number. With a count of 2 there are at most
                    // two files, numbered 0 and 1.
                    logName = "dorvevo_11_debugging_%g.log";
                    // Each debug file is limited to 10 * 1024 * 1024 = 10,485,760 bytes, so about
                    // 20 MB across both generations. The default limit of 1,048,576 bytes gives
                    // about 2 MB.
                    logSizeLimit = 10 * 1024 * 1024; // 10 MB Limit
                } else {
                    logName = "dorvevo_11_%g.log";
                    logSizeLimit = 1 * 1024 * 1024; // 1 MB Limit
                }

                // Arguments are the pattern, the size limit per file, the file count 2 and append
                // true. With append true, a restart continues the existing file instead of
                // truncating it.
                Handler fh = new FileHandler(loggingDirectory.getAbsolutePath() + File.separator + logName,
                                             logSizeLimit,
                                             2,
                                             true);
                fh.setFormatter(new SimpleFormatter());
                // The handler is attached to the package logger, so it receives records from
                // loggers under com.cyrolin.dorvevo that pass records to their parents.
                Logger.getLogger(DorveVoMain.class.getPackage().getName()).addHandler(fh);
            } catch (IOException ex) {
                // A failed log file setup is reported but not fatal.
                ex.printStackTrace(System.err);
            }
        } else {
            System.err.println("Failed to create file handler.  Unable to create logging location.");
        }
    }

    /**
     * Entry point. The look and feel is installed first. Then the book to open is taken from the
     * arguments, and the update flag and release notes from system properties, before launch
     * builds the frame.
     */
    public static void main(String[] arg) {
        // Install look and feel before doing anything that uses Swing.
        installLookAndFeel();

        // Each argument is echoed to standard output, for example arg[0]: book.ezb.
        for (int i = 0; i < arg.length; i++) {
            System.out.println(String.format("arg[%d]: %s", i, arg[i]));
        }

        final File fileToOpen = getDocumentArgument(arg);
        // Boolean.getBoolean is true only when the property exists and equals true, ignoring case.
        // Any other value, or no property, gives false.
        final boolean programWasUpdated = Boolean.getBoolean("com.cyrolin.dorvevo.programupdated");
        final String updateMessage = System.getProperty("com.cyrolin.dorvevo.releasenotes");

        final List<String> updateMessages = new LinkedList<String>();

        // Release notes form a colon-separated list, so "Faster export:New fonts" gives two
        // entries. Without the property the list is empty rather than null. Empty entries between
        // colons are kept, while trailing empty ones are dropped by String.split.
        if (updateMessage != null) {
            updateMessages.addAll(Arrays.asList(updateMessage.split(":")));
        }

        DorveVoMain main = new DorveVoMain();
        main.launch(fileToOpen, programWasUpdated, updateMessages);
    }

    /**
     * On OS X, installs Quaqua with its root pane UI excluded; on Windows, the system look and
     * feel. On other platforms Swing's default stays. A failure is printed, and startup continues
     * with whatever look and feel is then in effect.
     */
    private static final void installLookAndFeel() {
        try {
            if (ApplicationModel.IS_OSX) {
                // Quaqua look and feel on Mac, keeping the default root pane UI.
                QuaquaManager.setExcludedUIs(Sets.newHashSet("RootPane"));
                UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
            } else if (ApplicationModel.IS_WINDOWS) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                // Text areas use the label font.
                UIManager.put("TextArea.font", UIManager.get("Label.font"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first argument that shouldOpen accepts, or null. With arguments notes.txt and
     * book.ezb, where book.ezb exists and is readable, the loop skips notes.txt and stops at
     * book.ezb; later arguments are never examined.
     */
    private static final File getDocumentArgument(String[] args) {
        File willOpen = null;
        File couldOpen = null;

        for (String arg : args) {
            couldOpen = new File(arg);

            if (shouldOpen(couldOpen)) {
                willOpen = couldOpen;
                break;
            }
        }

        return willOpen;
    }

    /**
     * FilenameUtils.getExtension returns the text after the last dot, or an empty string when
     * there is none, and the comparison ignores case, so BOOK.EZB qualifies. An ezb file must also
     * exist and be readable. An ezx name qualifies on its extension alone, and launch then skips
     * it if the file does not exist.
     */
    private static final boolean shouldOpen(File file) {
        final String extension = FilenameUtils.getExtension(file.getName());

        return (file.exists() && file.canRead() && extension.equalsIgnoreCase("ezb"))
                || (extension.equalsIgnoreCase("ezx"));
    }

    private static final boolean getUpdateArgument(String[] args) {
        return indexOf(args, UPDATE_SWITCH) != -1;
    }

    private static final List<String> getReleaseNotesArgument(String[] args) {
        List<String> releaseNotes = null;

        final int switchIndex = indexOf(args, RELEASE_NOTES_SWITCH);

        if (switchIndex > -1 && (switchIndex + 1) < args.length) {
            releaseNotes = Arrays.asList(args[switchIndex + 1].split(":"));
        }

        return releaseNotes;
    }

    private static final int indexOf(String[] args, String s) {
        int index = -1;

        for (int i = 0; i < args.length; i++) {
            if (args[i].equals(s)) {
                index = i;
                break;
            }
        }

        return index;
    }

}

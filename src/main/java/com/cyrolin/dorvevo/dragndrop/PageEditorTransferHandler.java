/*
 * Moves content into a page editor by Swing drag and drop and copy-paste. On export it wraps
 * either a dragged thumbnail tile or fresh copies of the selected boxes, each under its own data
 * flavor. On import it converts the pointer to page units and works out whether it lies over the
 * left or the right page of the spread. It then sends the tile or box list to a routine that
 * builds or updates boxes on the focused page. Each of these routines records an undo state and
 * updates the selection. Picture drops also queue resource-usage updates. importTile sets the
 * focused page that those routines then read, and the one shared picture flavor carries each
 * export's role through to canImport.
 */
package com.cyrolin.dorvevo.dragndrop;

import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.event.AsynchronousTaskServices;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.task.UpdateResourceUsage;
import com.cyrolin.dorvevo.thumbnail.PictureTile;
import com.cyrolin.dorvevo.thumbnail.ShapeTile;
import com.cyrolin.dorvevo.thumbnail.TemplateTile;
import com.cyrolin.dorvevo.thumbnail.TextTile;
import com.cyrolin.dorvevo.thumbnail.ThumbnailTile;
import com.cyrolin.dorvevo.ui.PageEditorView;
import com.cyrolin.dorvevo.undo.UndoGroup;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.undo.operations.UndoOperation;
import com.cyrolin.dorvevo.util.PictureUtil;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * A single handler instance holds the flavors and the models. Its methods all act on the same
 * editor model's focused page, selection and highlighter mode.
 */
public class PageEditorTransferHandler extends TransferHandler {
    private static final long serialVersionUID = 5716225845135142883L;
    Logger logger = Logger.getLogger(PageEditorTransferHandler.class.getName());

    //These MIME types work only in this jvm and are not sharable between jvm's
    private String pictureTileFlavorType = "application/x-java-jvm-local-objectref;class=com.cyrolin.dorvevo.dragndrop.PictureTileDataFlavor";
    private String templateTileType = "application/x-java-jvm-local-objectref;class=com.cyrolin.dorvevo.thumbnail.TemplateTile";
    private String thumbnailTileType = "application/x-java-jvm-local-objectref;class=com.cyrolin.dorvevo.thumbnail.ThumbnailTile";
    private String listType = "application/x-java-jvm-local-objectref;class=java.util.List";

    /**
     * One flavor object is shared by every exported picture tile. createTransferable writes the
     * dragged picture's role into it before each export, and canImport reads that role back to
     * decide which page types accept the drop.
     */
    private PictureTileDataFlavor pictureTileFlavor;
    private DataFlavor templateTileFlavor;
    private DataFlavor thumbnailTileFlavor;
    /**
     * Used for pasted or dragged selections; the payload is a List of Box copies built in
     * createTransferable.
     */
    private DataFlavor listFlavor;

    private ApplicationModel appModel;
    private PageEditorModel editorModel;
    private PageEditorServices services;
    private AsynchronousTaskServices atServices;
    private UndoModel undoModel;
    private AttachmentManager attachments;

    public PageEditorTransferHandler(ApplicationModel appModel, PageEditorModel editorModel, PageEditorServices editorServices, AsynchronousTaskServices atServices, UndoModel undoModel, AttachmentManager attachments) {
        super();
        this.appModel = appModel;
        this.editorModel = editorModel;
        this.services = editorServices;
        this.atServices = atServices;
        this.undoModel = undoModel;

        // The DataFlavor constructors resolve the class named in each MIME string. If one cannot
        // be found, the exception is only logged, and that field and the ones after it in this
        // block stay null.
        try {
            pictureTileFlavor = new PictureTileDataFlavor(pictureTileFlavorType);
            templateTileFlavor = new DataFlavor(templateTileType);
            thumbnailTileFlavor = new DataFlavor(thumbnailTileType);
            listFlavor = new DataFlavor(listType);
        }
        catch (ClassNotFoundException e) {
            logger.info(e.getMessage());
        }

        this.attachments = attachments;
    }

    /**
     * Decides in two stages. First, a focused page that is the left or right page must not be
     * read-only; any other focused page, including null, passes. Then the target component
     * decides: menu items and buttons keep the first stage's result, the editor view checks the
     * pointer position and each flavor, and any other component is refused.
     */
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

        boolean canImport = false;

        BoxContainer target = editorModel.getFocusedPage();
        BoxContainer left = editorModel.getLeftPage();
        BoxContainer right = editorModel.getRightPage();
        // equals is checked on target rather than on left, so a null focused page falls through to
        // the final branch instead of failing.
        if(target != null && target.equals(left)) {
            canImport = !editorModel.leftPageReadOnly();
        }
        else if(target != null && target.equals(right)) {
            canImport = !editorModel.rightPageReadOnly();
        }
        else {
            canImport = true;
        }
        
        //If page is not readonly then check if it is on the valid page
        if(canImport) {
            if(comp instanceof JMenuItem || comp instanceof JButton) {
                for(DataFlavor flavor : transferFlavors) {
                    if(listFlavor.equals(flavor)) {
                        canImport = true;
                    }
                }
            }
            else if(comp instanceof PageEditorView) {
                // Reads the live pointer position instead of a drop location, then moves it into
                // the component's space and divides by the zoom scale to get page units. At scale
                // 2.0, a pointer 1224 pixels from the view's left edge gives x = 612.
                Point mouseLoc = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(mouseLoc,comp);
                float x = (float) (mouseLoc.getX() / editorModel.getScale());
                float y = (float) (mouseLoc.getY() / editorModel.getScale());
                
                BoxContainer leftPage = editorModel.getLeftPage();
                BoxContainer rightPage = editorModel.getRightPage();
                
                // The left page spans 0 to its width. The right page is taken to span one
                // right-page width to two, so with 612-wide pages x = 700 is on the right page and
                // x = 612 is on the left.
                boolean onLeft = (leftPage != null && 0 <= x && x <= leftPage.getWidth() && y <= leftPage.getHeight());
                boolean onRight = (rightPage != null && rightPage.getWidth() < x && x < rightPage.getWidth()*2 && y <= rightPage.getHeight());
                if(onLeft || onRight) {
                    // Each flavor overwrites canImport, so when more than one flavor is offered,
                    // the last one in the array sets the result.
                    for(DataFlavor flavor : transferFlavors) {
                        if(listFlavor.equals(flavor)) {
                            canImport = true;
                        }
                        else if(pictureTileFlavor.equals(flavor)) {
                            BoxContainer focusedPage = editorModel.getFocusedPage();
                            // The role was set on the shared flavor by createTransferable, so it
                            // describes the picture being dragged now.
                            PictureTileDataFlavor thumbnailFlavor = (PictureTileDataFlavor)flavor;
                            switch(thumbnailFlavor.getRole()) {
                                case PageBackground :
                                    canImport = focusedPage instanceof Page;
                                    break;
                                case CoverBackground :
                                    canImport = focusedPage instanceof Cover;
                                    break;
                                case TwoPageBackground :
                                    // A two-page background also needs the focused page to have a
                                    // partner page to share the picture with.
                                    canImport = focusedPage instanceof Page && ((Page)focusedPage).getPartner() != null;
                                    break;
                                case Clipart :
                                case Candid :
                                    canImport = true;
                                    break;
                            }
                        }
                        else if(templateTileFlavor.equals(flavor)) {
                            // Templates are accepted on any focused page except a Cover.
                            canImport = !(editorModel.getFocusedPage() instanceof Cover);
                        }
                        else if(thumbnailTileFlavor.equals(flavor)) {
                            canImport = true;

                        }
                        else {
                            // An unrecognised flavor rejects the drop, even if an earlier flavor
                            // in the array had accepted it.
                            logger.warning("Found unknown flavor \"" + flavor.getMimeType() + "\"");
                            canImport = false;
                        }
                    }
                }
            }
            else {
                canImport = false;
            }
        }
        
        return canImport;
    }

    /**
     * Runs canImport again as a guard, clears the selection so that only the newly added boxes end
     * up selected, and then sends the data to the tile path or the box-list path according to its
     * flavor.
     */
    public boolean importData(JComponent comp, Transferable t) {
        
        if(canImport(comp,t.getTransferDataFlavors())) {
            editorModel.clearSelection();
            // Only the first flavor is examined. TransferableData always offers exactly one, so
            // for transfers made by this handler that is the export flavor.
            DataFlavor transferFlavor = t.getTransferDataFlavors()[0];

            try {
                //Depending on the flavor of the object to be imported
                //call the appropriate function
                if(pictureTileFlavor.equals(transferFlavor) || templateTileFlavor.equals(transferFlavor) || thumbnailTileFlavor.equals(transferFlavor)) {
                    ThumbnailTile tile = (ThumbnailTile)t.getTransferData(transferFlavor);
                    // The drop point is again read from the live pointer, converted the same way
                    // as in canImport, so both methods see the same page coordinates.
                    Point mouseLoc = MouseInfo.getPointerInfo().getLocation();
                    SwingUtilities.convertPointFromScreen(mouseLoc,comp);
                    float x = (float) (mouseLoc.getX() / editorModel.getScale());
                    float y = (float) (mouseLoc.getY() / editorModel.getScale());
                    return importTile(tile, x, y);
                }
                else if(listFlavor.equals(transferFlavor)) {
                    @SuppressWarnings("rawtypes")
					List boxList = (List)t.getTransferData(transferFlavor);
                    return importBoxList(boxList);
                }
            }
            catch(IOException e) {
                logger.log(Level.WARNING, "", e);
            } catch (UnsupportedFlavorException e) {
                logger.log(Level.WARNING,"", e);
            }
        }
        // Returns false when the drop is refused, when reading the data throws, or when the first
        // flavor matches none of the known ones.
        return false;
    }

    /**
     * Picks the page under x, makes it the focused page and turns x into that page's own
     * coordinates before calling the add method for the tile's type. The add methods rely on this
     * focus being set first. A tile of any other type, or an x outside both pages, returns false.
     */
    private boolean importTile(ThumbnailTile tile, float x, float y) {
        boolean methodResult = false;

        BoxContainer leftPage = editorModel.getLeftPage();
        BoxContainer rightPage = editorModel.getRightPage();

        // Only x decides the page here; y is passed through unchanged.
        boolean onLeft  = (leftPage != null  && 0 <= x && x <= leftPage.getWidth());
        boolean onRight = (rightPage != null && rightPage.getWidth() < x && x < rightPage.getWidth()*2);

        if(onLeft || onRight){
            //Convert x position to the page containing it
            if(onLeft)
                editorModel.setFocusedPage(leftPage);
            else {
                // A drop on the right page is shifted by one page width. With 612-wide pages, x =
                // 700 becomes 88 on the right page.
                x -= rightPage.getWidth();
                editorModel.setFocusedPage(rightPage);
            }

            //Call the proper resource add method
            if(tile instanceof PictureTile)
                methodResult = addPictureTile((PictureTile)tile, x, y);
            else if(tile instanceof TemplateTile)
                methodResult = addTemplateTile((TemplateTile)tile);
            else if(tile instanceof TextTile)
                methodResult = addTextTile((TextTile)tile, x, y);
            else if(tile instanceof ShapeTile)
                methodResult = addShapeTile((ShapeTile)tile, x, y);
        }

        return methodResult;
    }

    /**
     * Chooses where the picture goes by its role: the background of the focused page or cover,
     * both backgrounds of a two-page spread, or a box for clipart and candid pictures. The
     * page-change operations for each role are collected into one undo group, so a single undo
     * reverts the whole drop.
     */
    private boolean addPictureTile(PictureTile tile, float x, float y) {

        boolean methodResult = false;
        
        Picture picture = (Picture)tile.getResource();
        Picture oldBackground = null;
        BoxContainer focusedPage = editorModel.getFocusedPage();
        //Undo Operation
        UndoGroup undoGrp = new UndoGroup();

        // A role whose page-type test fails adds nothing and leaves methodResult false.
        switch(picture.getRole()) {
            case PageBackground :
                if(focusedPage instanceof Page) {
                    //Undo operation
                    undoGrp.addOperation(new PageChangeOperation(undoModel, editorModel, focusedPage));

                    oldBackground = focusedPage.getBackground();
                    focusedPage.setBackground(picture);
                    // The new background is recorded as used by this page and the background it
                    // replaced is recorded as removed, so usage tracking follows the swap.
                    updatePictureUsage(focusedPage, picture, false);
                    if(oldBackground != null) {
                        updatePictureUsage(focusedPage, oldBackground, true);
                    }
                    methodResult = true;
                }
                break;
            case CoverBackground :
                if(focusedPage instanceof Cover) {
                    //Undo operation
                    undoGrp.addOperation(new PageChangeOperation(undoModel, editorModel, focusedPage));

                    oldBackground = focusedPage.getBackground();
                    focusedPage.setBackground(picture);
                    updatePictureUsage(focusedPage, picture, false);
                    if(oldBackground != null) {
                        updatePictureUsage(focusedPage, oldBackground, true);
                    }
                    methodResult = true;
                }
                break;
            case TwoPageBackground :
                if(focusedPage instanceof Page && ((Page)focusedPage).getPartner() != null) {
                    BoxContainer leftPage = editorModel.getLeftPage();
                    BoxContainer rightPage = editorModel.getRightPage();
                    //Undo operation
                    undoGrp.addOperation(new PageChangeOperation(undoModel, editorModel, leftPage));
                    undoGrp.addOperation(new PageChangeOperation(undoModel, editorModel, rightPage));

                    // Only the left page's old background is read and its usage updated; the right
                    // page simply receives the same picture.
                    oldBackground = leftPage.getBackground();
                    leftPage.setBackground(picture);
                    updatePictureUsage(leftPage, picture, false);
                    if(oldBackground != null) {
                        updatePictureUsage(leftPage, oldBackground,true);
                    }
                    rightPage.setBackground(picture);
                    methodResult = true;
                }
                break;
            case Clipart :
            case Candid :
                //Undo Operation
                undoGrp.addOperation(new PageChangeOperation(undoModel, editorModel, focusedPage));
                // The focused page is recorded before addPicture runs, so the group holds the page
                // as it was before the picture box is added or filled.
                methodResult = addPicture(focusedPage,picture,x,y);
                break;
        }
        
        //Undo operation
        undoModel.addUndoState(undoGrp);
        return methodResult;
    }
    
    /**
     * Fills an existing picture box when the point lands on one that has no picture, or on any
     * picture box while the highlighter is pinned. Otherwise it creates a new box on the focused
     * page. Usage is recorded against whichever container ended up holding the picture.
     */
    private boolean addPicture(BoxContainer container, Picture picture, float x, float y) {
        
        boolean methodResult = false;
        
        Box box = services.getBoxAtLocation(editorModel.getFocusedPage(), x, y);
        BoxContainer addedTo;
        if(box != null && box instanceof PictureBox && (((PictureBox)box).getPicture() == null || editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Pinned))) {
            //Set the new picture (Centers the picture to fit inside the box)
            methodResult = addPictureToBox((PictureBox)box, picture);
            addedTo = services.getContainerForBox(box);
        }
        else {
            methodResult = addPictureToPage(editorModel.getFocusedPage(), picture, x, y);
            addedTo = editorModel.getFocusedPage();

        }
        if(methodResult)
            updatePictureUsage(addedTo, picture, false);
        return methodResult;
    }
    
    /**
     * Builds a usage task from the current data store, the picture handle, the container handle
     * and the removed flag, and hands it to the asynchronous task services instead of running it
     * inline.
     */
    private void updatePictureUsage(BoxContainer container, Picture picture, boolean removed) {
        DataStore current = appModel.getCurrentDataStore();
        UpdateResourceUsage update = new UpdateResourceUsage(current, picture.getHandle(), container.getHandle(), removed);
        atServices.executeQuietly(update);

    }

    /**
     * The order matters. The picture's natural size is set first, with pixels converted to points
     * at 300 per inch, so that resizeContentWithAspectRatio scales from the real image proportions
     * to fill the box. centerContent then aligns the scaled picture inside it.
     */
    private boolean addPictureToBox(PictureBox box, Picture picture) {

        //Resize the picture box to fit the new image dimensions
        box.setPictureWidth((float)PixelUtil.pixelsToPoints(picture.getWidth(),300));
        box.setPictureHeight((float)PixelUtil.pixelsToPoints(picture.getHeight(),300));

        //Set to selected
        editorModel.addToSelection(box);

        //Set the picture in the box
        box.setPicture(picture);

        //Resize to fit the picture filling up the borders
        services.resizeContentWithAspectRatio(box, box.getWidth(), box.getHeight());

        //Center the picture to the box.
        services.centerContent(box);

        return true;
    }
    
    /**
     * Sizes a new picture box from the image's pixel size at 300 per inch. A picture too big for
     * the page is shrunk with its width-to-height ratio kept and is placed at a fixed offset from
     * the page edge. The box is added above every existing box and selected, and the highlighter
     * is returned to normal mode.
     */
    private boolean addPictureToPage(BoxContainer container, Picture picture, float x, float y) {

        float picWidth = (float)PixelUtil.pixelsToPoints(picture.getWidth(),300);
        float picHeight = (float)PixelUtil.pixelsToPoints(picture.getHeight(),300);
        // The ratio lets each shrink keep the proportions. For a 1000 by 500 point picture the
        // ratio is 2, so when the width is cut to W, the height becomes W / 2.
        float ratio = picWidth / picHeight;

        // The width limit is skipped in two-page spread mode, so there a picture may be wider than
        // one page.
        if(picWidth > container.getWidth() && editorModel.getViewMode() != EditorViewMode.TWO_PAGE_SPREAD) {
            picWidth = container.getWidth() - PixelUtil.inchesToPoints(1.0);
            picHeight = picWidth / ratio;
            // A picture that is shrunk to fit is also moved to a fixed left offset in place of the
            // drop x.
            x = PixelUtil.pointsToPixels(PixelUtil.inchesToPoints(0.5),PixelUtil.intRound(72.0f));
        }

        // The height check runs after the width check, so a picture too big in both directions can
        // be reduced twice, and the height limit keeps the ratio set by the first pass.
        if(picHeight > container.getHeight()) {
            picHeight = container.getHeight() - PixelUtil.inchesToPoints(1.0);
            picWidth = picHeight * ratio;
            y = PixelUtil.pointsToPixels(PixelUtil.inchesToPoints(0.5), PixelUtil.intRound(72.0f));
        }

        // A picture hint may shrink the result further. The hinted size replaces both dimensions
        // whenever either one is smaller than the current size.
        if(picture.getHint() != null) {
            Dimension hintedSize = PictureUtil.getHintedSize(picture.getHint(), picture.getWidth(), picture.getHeight());
            if(hintedSize.width < picWidth || hintedSize.height < picHeight){
                picWidth = (float)hintedSize.width;
                picHeight = (float)hintedSize.height;
            }
        }

        // The box is made at the origin and then moved. Setting the picture origin to the same
        // point puts the image's top-left at the box's top-left.
        PictureBox pBox = new PictureBox(UUID.randomUUID(), 0, 0, picWidth, picHeight, picture);
        pBox.setX(x);
        pBox.setY(y);
        //Set the position of the picture inside the box to match the box
        pBox.setPictureX(x);
        pBox.setPictureY(y);

        //Set it's z index to just above the max z in the page
        pBox.setZ(services.getMaxZ(container));

        //Add the new picture box to the page
        container.addBox(pBox);

        //Set the new box to the current selection
        editorModel.addToSelection(pBox);

        //Exit out of crop mode if in it
        if(!editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Normal))
            editorModel.setHighlighterMode(SelectionHighlighterMode.Normal);

        return true;
    }
    
    /**
     * Adds an empty 200 by 100 text box at the drop point, using the editor's current typeface.
     * The undo operation is created before the box is added to the page.
     */
    private boolean addTextTile(TextTile tile, float x, float y) {
        BoxContainer focusedPage = editorModel.getFocusedPage();

        Typeface typeface = editorModel.getModelTypeface();

        // A text size of zero falls back to 12, so a model without a size set still gives readable
        // text.
        float textSize = editorModel.getModelTextSize() != 0 ? editorModel.getModelTextSize() : 12.0f;

        TextBox tBox = new TextBox(UUID.randomUUID(), x, y, 200.0f, 100.0f, "", typeface, textSize);

        //Set it's z index to just above the max z in the page
        tBox.setZ(services.getMaxZ(focusedPage));

        //Undo operation
        UndoOperation undoOp = new PageChangeOperation(undoModel, editorModel, focusedPage);

        //Add to page
        focusedPage.addBox(tBox);

        //Set the new box to the current selection
        editorModel.addToSelection(tBox);

        //Exit out of crop mode if in it
        if(!editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Normal))
            editorModel.setHighlighterMode(SelectionHighlighterMode.Normal);

        //Add the undo operation to the model
        undoModel.addUndoState(undoOp);

        return true;
    }
    
    /**
     * Ignores the drop point and copies every region of the template onto the focused page at the
     * region's own position, giving each copy a new UUID. Regions that are not picture, text or
     * shape boxes are skipped. The undo operation is built before the first region is added.
     */
    private boolean addTemplateTile(TemplateTile tile) {
        Template template = (Template)tile.getResource();
        BoxContainer focusedPage = editorModel.getFocusedPage();
        //Undo operation
        UndoOperation undoOp = new PageChangeOperation(undoModel, editorModel, focusedPage);
        for(Box region : template.getRegions()) {
            if(region instanceof PictureBox) {
                PictureBox pBox = new PictureBox((PictureBox)region);
                pBox.setUUID(UUID.randomUUID());
                // Each region is added before the next getMaxZ call, so later regions are measured
                // against the ones already placed and stack in template order.
                pBox.setZ(services.getMaxZ(focusedPage));
                focusedPage.addBox(pBox);
            }
            else if(region instanceof TextBox) {
                TextBox tbox = new TextBox((TextBox)region);

                //Check if the font used by the original is used by this dataStore
                Typeface typeface = tbox.getTypeface();
                // A template's font is swapped for a typeface of the same name from the
                // attachments. If there is none, or the region had no typeface, the fallback name
                // "Lynn" is looked up instead.
                if(typeface != null) {
                    String name = typeface.getName();
                    typeface = attachments.getTypefaceWithName(null, name);
                }
                if(typeface == null)
                    typeface = attachments.getTypefaceWithName(null, "Lynn");
                tbox.setTypeface(typeface);

                tbox.setUUID(UUID.randomUUID());
                tbox.setZ(services.getMaxZ(focusedPage));
                focusedPage.addBox(tbox);
            }
            else if(region instanceof ShapeBox) {
                ShapeBox sbox = new ShapeBox((ShapeBox)region);
                sbox.setUUID(UUID.randomUUID());
                sbox.setZ(services.getMaxZ(focusedPage));
                focusedPage.addBox(sbox);
            }
        }

        
        undoModel.addUndoState(undoOp);
        return true;
    }

    /**
     * In crop mode, a shape dropped onto a picture box sets that box's clip shape, and one dropped
     * onto a portrait group box sets the portrait shape. In any other case a new shape box is
     * added to the page. One page-change undo state is recorded on every path.
     */
    private boolean addShapeTile(ShapeTile tile, float x, float y) {
        boolean result = false;
        ShapeType type = tile.getType();
        Box box = services.getBoxAtLocation(editorModel.getFocusedPage(), x, y);

        //Undo Operation
        UndoOperation undoOp = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());

        //If the mode is in crop mode and a picturebox is selected
        if(editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Crop) && box != null && box instanceof PictureBox) {
            //Select the Picture box if it is not already
            editorModel.addToSelection(box);
            //Add the shape to that box
            result = addShapeToBox((PictureBox)box,type);

        }
        //If the mode is in crop mode and a PortraitGroupBox is selected
        else if(editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Crop) && box != null && box instanceof PortraitGroupBox) {

            //Convert strict shapes to their equivalent freeform shapes
            if(type.equals(ShapeType.Circle))
                type = ShapeType.Oval;
            else if(type.equals(ShapeType.Square))
                type = ShapeType.Rectangle;

            // The portrait branch returns early, so it pushes its own undo state instead of
            // reaching the shared one at the end.
            editorModel.addToSelection(box);
            ((PortraitGroupBox)box).setPortraitShape(type);
            //Add the undo operation to the model
            undoModel.addUndoState(undoOp);
            return true;
        }
        else {
            //Otherwise Add a new shape to the page
            result = addShapeToPage(editorModel.getFocusedPage(), type,x,y);
        }

        //Add the undo operation to the model
        undoModel.addUndoState(undoOp);

        return result;
    }

    /**
     * Square and circle are stored as rectangle and oval, with the box first trimmed to a square
     * on its shorter side. A 300 by 200 box has its shorter side as its height, so the width is
     * set to 200.
     */
    private boolean addShapeToBox(PictureBox pBox, ShapeType type) {
        
        if(type.equals(ShapeType.Square)) {
            //Reset type to Rectangle
            type = ShapeType.Rectangle;
            
            //Resize fit to the smaller of width or height
            if(Math.min(pBox.getHeight(), pBox.getWidth()) == pBox.getHeight())
                pBox.setWidth(pBox.getHeight());
            else
                pBox.setHeight(pBox.getWidth());
        }
        else if(type.equals(ShapeType.Circle)) {
            //Reset type to Oval
            type = ShapeType.Oval;
            
            //Resize fit to the smaller of width or height
            if(Math.min(pBox.getHeight(), pBox.getWidth()) == pBox.getHeight())
                pBox.setWidth(pBox.getHeight());
            else
                pBox.setHeight(pBox.getWidth());
        }
        
        pBox.setShape(type);
        
        return true;
    }
    
    /**
     * Builds a shape box at the drop point from the editor's current line colour, fill colour and
     * line size, falling back to black lines and no fill. It is placed above all existing boxes
     * and selected, and the highlighter returns to normal mode.
     */
    private boolean addShapeToPage(BoxContainer container, ShapeType type,float x, float y) {
        
        //Find the appropriate line and fill colors to use
        PrintColor lineColor = editorModel.getModelLineColor() != null ? editorModel.getModelLineColor() : PrintColor.Black;
        PrintColor fillColor = editorModel.getModelFillColor() != null ? editorModel.getModelFillColor() : PrintColor.None;
        float lineSize = editorModel.getModelLineSize();

        // The width is chosen before circle and square are converted, so those stay 100 by 100
        // while an oval or rectangle dropped directly is 200 by 100.
        float width = (type == ShapeType.Oval || type == ShapeType.Rectangle ? 200.0f : 100.0f);
        float height = 100.0f;

        //Find the proper resize hint
        ResizeHint hint = type.getResizeHint();

        //Loose shapes into their freeform equivalent and set proper hint
        if(ShapeType.Circle == type) {
            type = ShapeType.Oval;
            // A circle becomes an oval, and a square a rectangle, that is forced to keep its
            // aspect ratio, so resizing keeps the round or square form.
            hint = ResizeHint.MAINTAIN_ASPECT_RATIO;
        }
        else if(ShapeType.Square == type) {
            type = ShapeType.Rectangle;
            hint = ResizeHint.MAINTAIN_ASPECT_RATIO;
        }

        //Create the new shape box to add
        ShapeBox sBox = new ShapeBox(UUID.randomUUID(), 0.0f, 0, width, height, 0, -1, hint, MoveHint.DYNAMIC, RotateHint.DYNAMIC, EditHint.NORMAL,
                type, new BasicStroke(lineSize), lineColor, fillColor);
        sBox.setX(x);
        sBox.setY(y);

        //Set it's z index to just above the max z in the page
        sBox.setZ(services.getMaxZ(container));

        //Add the new shape box to the page
        container.addBox(sBox);

        //Set the new box to the current selection
        editorModel.addToSelection(sBox);

        //Exit out of crop mode if in it
        if(!editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Normal))
            editorModel.setHighlighterMode(SelectionHighlighterMode.Normal);

        return true;
    }

    /**
     * Pastes a list of boxes onto the focused page. Coordinates that fall outside the page are
     * first scaled from the cover's layout into page space. Each box is then copied with a new
     * UUID, moved off any box it would sit exactly on top of, added, and selected. Entries that
     * are not Box objects are skipped. All pasted boxes share one undo state, and the result is
     * true when at least one was added.
     */
    private boolean importBoxList(@SuppressWarnings("rawtypes") List boxList) {
        boolean methodResult = false;

        // The page is recorded once, before any box is added, so a single undo removes the whole
        // pasted list.
        UndoOperation undoOp = new PageChangeOperation(undoModel, editorModel, editorModel.getFocusedPage());

        for(Object obj : boxList) {
            if(obj instanceof Box) {
                Box box = (Box)obj;

                //Move the box to the appropriate z layer
                box.setZ(services.getMaxZ(editorModel.getFocusedPage()));

                BoxContainer focusedPage = editorModel.getFocusedPage();

                    //Check if the imported box is too far to the right
                    if(box.getX() > focusedPage.getWidth()) {
                        //Find the page dimensions from the main cover
                        List<Cover> coverList = appModel.getCurrentDataStore().list(Cover.class); 
                        // The first cover in the data store gives the reference size, and half its
                        // width is one page of the spread. With a cover width of 1224, a page
                        // width of 600 and x = 900, the box is past the middle, so x becomes 600 *
                        // ((900 - 612) / 612), about 282.
                        Cover cover = coverList.get(0);
                        //Either it is on the right page or not in the trim
                        if(box.getX() > cover.getWidth() / 2.0f) {
                            //The box is in the right page
                            box.setX(focusedPage.getWidth() * ((box.getX() - cover.getWidth() / 2.0f) / (cover.getWidth() / 2.0f)));
                            //And the image inside
                            if(box instanceof PictureBox) {
                                PictureBox pictureBox = (PictureBox)box;
                                pictureBox.setPictureX(focusedPage.getWidth() * ((pictureBox.getPictureX() - cover.getWidth() / 2.0f) / (cover.getWidth() / 2.0f)));
                            }
                        }
                        else {
                            //Convert both the box and the image
                            box.setX(focusedPage.getWidth() * (box.getX() / (cover.getWidth() / 2.0f)));
                            //And the image inside
                            if(box instanceof PictureBox) {
                                PictureBox pictureBox = (PictureBox)box;
                                pictureBox.setPictureX(focusedPage.getWidth() * (pictureBox.getPictureX() / (cover.getWidth() / 2.0f)));
                            }
                        }
                    }
                    //Check if the imported box is too far to the bottom
                    if(box.getY() > focusedPage.getHeight()) {
                        //Find the page dimensions from the main cover
                        List<Cover> coverList = appModel.getCurrentDataStore().list(Cover.class); 
                        // The vertical case scales by the full cover height. With y = 600, a cover
                        // height of 800 and a page height of 500, y becomes 500 * (600 / 800) =
                        // 375.
                        Cover cover = coverList.get(0);
                        //Convert both the box and the image
                        box.setY(focusedPage.getHeight() * (box.getY() / cover.getHeight()));
                        //And the image inside
                        if(box instanceof PictureBox) {
                            PictureBox pictureBox = (PictureBox)box;
                            pictureBox.setPictureY(focusedPage.getHeight() * (pictureBox.getPictureY() / cover.getHeight()));
                        }
                    }

                //Add the box to the selected page
                List<Box> contentList = editorModel.getFocusedPage().getContents();
                Box tempBox = null;

                //Check for boxes in the exact same location
                //Create a copy to so that even for the first match tempBox is a
                //new Box
                if(box instanceof PortraitGroupBox) {
                    // The box is copied through its concrete type's constructor, so the list the
                    // transfer supplied is never added to the page directly.
                    tempBox = new PortraitGroupBox((PortraitGroupBox)box);
                }
                else if(box instanceof TextBox) {
                    tempBox = new TextBox((TextBox)box);
                }
                else if(box instanceof PictureBox) {
                    tempBox = new PictureBox((PictureBox)box);
                }
                else if(box instanceof ShapeBox) {
                    tempBox = new ShapeBox((ShapeBox)box);
                }
                
                tempBox.setUUID(UUID.randomUUID());

                
                boolean match;
                
                // Rescans the whole page after every shift until no box sits at the same origin
                // while being no larger than the copy. A pasted duplicate therefore steps
                // diagonally by 9 units until its spot is free.
                do {
                    match = false;
                    for(Box pageBox : contentList) {
                        if(tempBox.getX() == pageBox.getX() && tempBox.getY() == pageBox.getY()
                                && tempBox.getWidth() >= pageBox.getWidth() && tempBox.getHeight() >= pageBox.getHeight()) {
                            float picOffsetX = 0, picOffsetY = 0;
                            if(tempBox instanceof PictureBox) {
                                // The picture's offset within its box is saved so that the image
                                // moves together with the box.
                                picOffsetX = tempBox.getX() - ((PictureBox)tempBox).getPictureX();
                                picOffsetY = tempBox.getY() - ((PictureBox)tempBox).getPictureY();
                            }
                            tempBox.setX(tempBox.getX() + 9.0f);
                            // A copy pushed past the page edge wraps back by one page size. With a
                            // page width of 612, x = 610 becomes 619 and then 7.
                            if(tempBox.getX() > focusedPage.getWidth())
                                tempBox.setX(tempBox.getX() - focusedPage.getWidth());
                            tempBox.setY(tempBox.getY() + 9.0f);
                            if(tempBox.getY() > focusedPage.getHeight())
                                tempBox.setY(tempBox.getY() - focusedPage.getHeight());
                            if(tempBox instanceof PictureBox) {
                                ((PictureBox)tempBox).setPictureX(tempBox.getX() - picOffsetX);
                                ((PictureBox)tempBox).setPictureY(tempBox.getY() - picOffsetY);
                            }
                            match = true;
                        }
                    }
                }
                while(match);
                
                //Add the new box
                editorModel.getFocusedPage().addBox(tempBox);

                //Set the new box to the current selection
                editorModel.addToSelection(tempBox);

                //Exit out of crop mode if in it
                if(!editorModel.getHighlighterMode().equals(SelectionHighlighterMode.Normal))
                    editorModel.setHighlighterMode(SelectionHighlighterMode.Normal);

                methodResult = true;
            }
        }

        // The undo state is pushed even when the list held no boxes.
        undoModel.addUndoState(undoOp);
        return methodResult;
    }
    
    /**
     * Only copying is offered, so the export side never removes the dragged tile or the selected
     * boxes.
     */
    public int getSourceActions(JComponent comp) {
        return COPY;
    }
    
    /**
     * Chooses the flavor by component type. Picture and template tiles are tested before the
     * general ThumbnailTile case, so the thumbnail flavor only covers the remaining tiles. Every
     * other component exports copies of the current selection.
     */
    protected Transferable createTransferable(JComponent comp) {
        DataFlavor flavor = null;
        Object data = null;

        if(comp instanceof PictureTile) {
            //Use the new pictureTileFlavor
            flavor = pictureTileFlavor;
            // Setting the role on the shared flavor is what lets canImport check page suitability
            // while the drag is still going on.
            PictureTile tile = (PictureTile)comp;
            Picture pic = (Picture)tile.getResource();
            ((PictureTileDataFlavor)flavor).setRole(pic.getRole());
            data = (ThumbnailTile)comp;
        }
        else if(comp instanceof TemplateTile){
            flavor = templateTileFlavor;
            data = (ThumbnailTile)comp;
        }
        else if(comp instanceof ThumbnailTile) {
            flavor = thumbnailTileFlavor;
            data = (ThumbnailTile)comp;
        }
        else {
            // Only picture, text and shape boxes in the selection are copied into the list. Each
            // copy gets a new UUID so that it stays separate from the boxes it came from.
            flavor = listFlavor;
            List<Box> boxList = new LinkedList<Box>();
            for(Box box : editorModel.getSelectionList()) {
                if(box instanceof PictureBox) {
                    PictureBox pbox = new PictureBox((PictureBox)box);
                    pbox.setUUID(UUID.randomUUID());
                    boxList.add(pbox);
                }
                else if(box instanceof TextBox) {
                    TextBox tbox = new TextBox((TextBox)box);
                    tbox.setUUID(UUID.randomUUID());
                    boxList.add(tbox);
                }
                else if(box instanceof ShapeBox) {
                    ShapeBox sbox = new ShapeBox((ShapeBox)box);
                    sbox.setUUID(UUID.randomUUID());
                    boxList.add(sbox);
                }
            }
            data = boxList;
        }

        return new TransferableData(flavor,data);
    }

    /**
     * Holds exactly one flavor and one payload object, returning the object unchanged for that
     * flavor only.
     */
    class TransferableData implements Transferable {
        private DataFlavor flavor;
        private Object data;

        public TransferableData(DataFlavor flavor, Object data) {
            this.flavor = flavor;
            this.data = data;
        }

        /**
         * Any flavor other than the stored one throws UnsupportedFlavorException; the stored one
         * returns the payload itself, not a copy.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if(!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);
            else {
                return data;
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            // A new one-element array is built on each call, so callers cannot change the stored
            // flavor through it.
            return new DataFlavor[] { flavor };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            for(DataFlavor supportedFlavor : getTransferDataFlavors()) {
                if(supportedFlavor.equals(flavor))
                    return true;
            }
            return false;
        }
    }
}

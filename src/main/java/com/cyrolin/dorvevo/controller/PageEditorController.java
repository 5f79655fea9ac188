/*
 * Turns mouse and key events on a one- or two-page editor view into selecting, moving, rotating,
 * resizing, cropping and nudging the boxes held by PageEditorModel. Every event point is divided
 * by the model scale into page space, where the right page is laid out one page width to the right
 * of the left page. mouseMoved chooses the current SelectionOperation from the handles and the
 * selection bounds, and mousePressed records a reference point and each selected box's starting
 * position. mouseDragged then dispatches to the drag, move, rotate or resize routine, and
 * mouseReleased validates positions, snaps to the grid and hands the undo group to the undo model.
 * The reference, highlighter and drag points and the saved locations are shared between these
 * handlers, so they rely on the move, press, drag, release order.
 */
package com.cyrolin.dorvevo.controller;

import com.cyrolin.dorvevo.comparison.BoxZOrderComparator;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.enumerations.SelectionHighlighterMode;
import com.cyrolin.dorvevo.enumerations.SelectionOperation;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.enumerations.TextMode;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.Handle;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.undo.UndoGroup;
import com.cyrolin.dorvevo.undo.UndoModel;
import com.cyrolin.dorvevo.undo.operations.PageChangeOperation;
import com.cyrolin.dorvevo.util.BoxUtil;
import com.cyrolin.dorvevo.util.SelectionUtil;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PageEditorController implements MouseMotionListener,MouseListener,KeyListener {

	private PageEditorModel pageEditorModel = null;

	private DataStoreManager dsManager = null;
	private DialogServices dialogServices = null;
	private AttachmentManager attManager = null;
	private PageEditorServices editorServices = null;
	private UndoModel undoModel = null;
		
	/**
	 * Built lazily by the first mouseDragged of a gesture, before any change is applied.
	 * mouseReleased passes it to the undo model and clears it for every operation except Drag.
	 */
	private UndoGroup undoGroup = null;

	/**
	 * Unscaled point of the last press or drag event. Move deltas are measured from it, and
	 * mouseDragged overwrites it after each step so the next delta is relative to the previous
	 * event.
	 */
	private Point2D.Float referencePoint = new Point2D.Float();
	/**
	 * Last pointer position mapped into the selection's unrotated frame. mouseMoved, the pinned
	 * move and the resize routine write it; handle hit tests and those deltas read it.
	 */
	private Point2D.Float highlighterPoint = new Point2D.Float();
	/**
	 * Anchor corner of the rubber-band rectangle, set on press. mouseReleased sets it to (-1,-1)
	 * and passes it as both corners, which collapses the drag bounds.
	 */
	private Point2D.Float dragPoint = new Point2D.Float();
	
	/**
	 * For each selected box, index 0 holds the box x,y and index 1 holds the picture x,y for a
	 * PictureBox (null otherwise). resetBoxesToOriginalLocations restores these values when
	 * validation rejects a move.
	 */
	private Map<Box,Point2D.Float[]> originalBoxLocations = new HashMap<Box,Point2D.Float[]>();
	
	/**
	 * Reused transform that rotates by the negated selection rotation about the selection centre,
	 * so axis-aligned handle and bounds tests work on rotated selections.
	 */
	private AffineTransform unrotate = AffineTransform.getRotateInstance(0);
	
	private ApplicationProperties properties;
	
	public PageEditorController(PageEditorModel pageEditorModel, DialogServices dialogServices,
								AttachmentManager attManager,PageEditorServices editorServices,
								UndoModel undoModel,
								DataStoreManager dsManager,ApplicationProperties properties) {
		
		this.pageEditorModel = pageEditorModel;
		this.dialogServices = dialogServices;
		this.attManager = attManager;
		this.editorServices = editorServices;
		this.undoModel = undoModel;
		this.dsManager = dsManager;
		this.properties = properties;
		
	}

	/**
	 * Focus is requested on the pressed component so it can take key events. After mapping the
	 * point and updating the focused page, only a Drag press needs work: it starts a rubber band
	 * or picks the box under the pointer. The selection is snapshotted in every case.
	 */
	public void mousePressed(MouseEvent evt) {
		
		//focus
		evt.getComponent().requestFocusInWindow();
		
		// Dividing by scale gives unscaled page units; at scale 2.0 a press at (300,100) becomes
		// (150,50).
		double scale = pageEditorModel.getScale();
		float x = (float)(evt.getPoint().getX() / scale);
		float y = (float)(evt.getPoint().getY() / scale);
		
		//check/set focused page
		setFocusedPage(x,y);
		
		referencePoint.setLocation(x, y);
		
		// Taken before the switch, so the containment test uses the selection as it was when the
		// press began.
		Rectangle2D selectionBounds = SelectionUtil.getSelectionBounds(pageEditorModel);
		
		// mouseMoved has already set the operation; handle and Move presses need no action here
		// beyond the snapshot.
		switch (pageEditorModel.getCurrentOperation()) {
			case Drag:
				
				dragPoint.setLocation(x, y);
				
				// A press outside the selection without the selection key (Meta on OS X, Control
				// elsewhere) starts a fresh selection. With the key held, the existing selection
				// is kept and extended.
				if (!selectionBounds.contains(referencePoint))
				{
					if (!selectionKeyDown(evt)) {
						//clear selection
						if (!pageEditorModel.getSelectionList().isEmpty())
							pageEditorModel.clearSelection();
					}
				}
				
				//if adding to selection, add underlying item
				Box box = getBoxAt(referencePoint);
				// The topmost box under the pointer is added, and addBoxToSelection may switch the
				// operation away from Drag, so a drag that starts on a box moves it instead of
				// drawing a rubber band.
				if (box != null)
					addBoxToSelection(box);
				
				break;
			default:
				
				break;	
		}
		
		//save box locations.
		saveOriginalBoxLocations();
	}
	
	/**
	 * The left page covers x in [0,width] and the right page covers [rightWidth, 2*rightWidth],
	 * both for y in [0,height]. With 612-wide pages, x=700 focuses the right page. The left page
	 * wins at the shared edge x=612, and a point outside both pages leaves the focused page
	 * unchanged.
	 */
	private void setFocusedPage(float x, float y) {
		
		boolean set = false;
		
		BoxContainer left = pageEditorModel.getLeftPage();
		if (left != null) {
			if (y >= 0 && y <= left.getHeight()) {
				if (x >= 0 && x <= left.getWidth()) {
					pageEditorModel.setFocusedPage(left);
					set = true;
				}
			}
		}
		
		if (!set) {
			BoxContainer right = pageEditorModel.getRightPage();
			if (right != null) {
				if (y >= 0 && y <= right.getHeight()) {
					if (x >= right.getWidth() && x <= right.getWidth() * 2) {
						pageEditorModel.setFocusedPage(right);
						set = true;
					}
				}
			}
		}
		
	}
	
	/**
	 * After adding the box, the handles are tested against highlighterPoint, the last position
	 * from mouseMoved in the unrotated frame. A hit switches to that handle's operation; otherwise
	 * Move is used.
	 */
	private void addBoxToSelection(Box box) {
		pageEditorModel.addToSelection(box);		
		
		SelectionOperation operation = SelectionOperation.Move;
		Handle[] handles = pageEditorModel.getSelectionHandles();
		for (Handle handle : handles) {
			if (handle.containsPoint(highlighterPoint.x, highlighterPoint.y)) {
				operation = handle.getOperation();
				break;
			}
		}
		
		pageEditorModel.setCurrentOperation(operation);
	}
	
	/**
	 * Fresh Point2D.Float objects are stored, so later setX/setY calls on the boxes do not change
	 * the saved values. The map is cleared first, so only the current selection is kept.
	 */
	private void saveOriginalBoxLocations() {
		
		originalBoxLocations.clear();
		for (Box origBox : pageEditorModel.getSelectionList()) {
			Point2D.Float[] locations = new Point2D.Float[2];
			locations[0] = new Point2D.Float(origBox.getX(),origBox.getY());
			if (origBox instanceof PictureBox)
				locations[1] = new Point2D.Float(((PictureBox)origBox).getPictureX(),((PictureBox)origBox).getPictureY());
			originalBoxLocations.put(origBox, locations);
		}
		
	}
	
	/**
	 * Every saved box is restored, not only the one that failed validation, so a multi-box move is
	 * undone as a whole.
	 */
	private void resetBoxesToOriginalLocations() {
		
		for (Box box : originalBoxLocations.keySet()) {
			Point2D.Float[] locations = originalBoxLocations.get(box);
			box.setX(locations[0].x);
			box.setY(locations[0].y);
			if (box instanceof PictureBox) {
				((PictureBox)box).setPictureX(locations[1].x);
				((PictureBox)box).setPictureY(locations[1].y);
			}
		}
		
	}
	
	/**
	 * After a rubber-band Drag, the drag bounds collapse to a single off-page point. After any
	 * other operation the new positions are validated first, because validation may reset boxes or
	 * move them between pages. Only then is the box snapped to the grid and the undo group stored.
	 */
	public void mouseReleased(MouseEvent evt) {

		double scale = pageEditorModel.getScale();
		float x = (float)(evt.getPoint().getX() / scale);
		float y = (float)(evt.getPoint().getY() / scale);
		
		//check/set focused page
		setFocusedPage(x,y);
		
		switch (pageEditorModel.getCurrentOperation()) {
			case Drag:
				dragPoint.setLocation(-1,-1);
				pageEditorModel.setDragBounds(dragPoint, dragPoint);
				break;
			default:
				validateNewBoxPositions();
				if (pageEditorModel.getDisplayGrid()) {
					snapToGrid();
				}
				if (undoGroup != null) {
					undoModel.addUndoState(undoGroup);
					undoGroup = null;
				}
				break;
		}
	}

	/**
	 * Double-click on a TextBox switches to text editing. Right-click opens the properties dialog
	 * only in Normal highlighter mode. A plain click replaces the selection, or adds to it with
	 * the selection key held. Clicks on empty space do nothing here.
	 */
	public void mouseClicked(MouseEvent evt) {

		double scale = pageEditorModel.getScale();
		float x = (float)(evt.getPoint().getX() / scale);
		float y = (float)(evt.getPoint().getY() / scale);
		
		//check/set focused page
		setFocusedPage(x,y);
		
		Box box = getBoxAt(new Point2D.Float(x, y));

		if (box != null) {
		
			if (isDoubleClick(evt)) {
				//if text, set TextMode to Edit
				if (box instanceof TextBox) {
					pageEditorModel.setTextMode(TextMode.EDIT);
				}
			}
			else if (isRightClick(evt)) {
				if (pageEditorModel.getHighlighterMode().equals(SelectionHighlighterMode.Normal)) {
					dialogServices.displayPageItemPropertiesDialog(pageEditorModel,attManager,dsManager,properties.productionFeaturesEnabled());
				}
			}
			else {
				if (!selectionKeyDown(evt))
					pageEditorModel.clearSelection();
				pageEditorModel.addToSelection(box);
			}
		}

	}
	
	private boolean selectionKeyDown(MouseEvent event) {
		return ApplicationModel.IS_OSX ?
				event.isMetaDown() :
				event.isControlDown();
	}
	
	private boolean isDoubleClick(MouseEvent event) {
		return event.getButton() == MouseEvent.BUTTON1 &&
			   event.getClickCount() == 2;
	}
	
	/**
	 * Besides button 3, Control plus button 1 counts as a right click on OS X. There the selection
	 * key is Meta, so the two gestures do not collide.
	 */
	private boolean isRightClick(MouseEvent event) {
		return event.getButton() == MouseEvent.BUTTON3 || 
		  (ApplicationModel.IS_OSX &&
				  event.isControlDown() && event.getButton() == MouseEvent.BUTTON1);
	}

	/**
	 * Hit-tests only pages that are not read-only, using each box's x, y, width and height with no
	 * rotation. Right-page boxes are shifted by the right page width: with width 612, a box at
	 * x=10 is tested from 622. Among all hits the highest z wins, and on equal z the first one
	 * found is kept, left page first.
	 */
	private Box getBoxAt(Point2D point) {
		
		double x = point.getX();
		double y = point.getY();
		
		List<Box> boxes = new LinkedList<Box>();
		Box selectedBox = null;
		
		BoxContainer leftPage = pageEditorModel.getLeftPage();
		if (leftPage != null && !pageEditorModel.leftPageReadOnly()) {
			for (Box box : leftPage.getContents()) {
				float boxX = box.getX();
				float boxY = box.getY();
				if (boxX <= x && x <= boxX + box.getWidth()) {
					if (boxY <= y && y <= boxY + box.getHeight()) {
						boxes.add(box);
					}
				}
			}
		}
		BoxContainer rightPage = pageEditorModel.getRightPage();
		if (rightPage != null && !pageEditorModel.rightPageReadOnly()) {
			for (Box box : rightPage.getContents()) {
				float boxX = box.getX() + rightPage.getWidth();
				float boxY = box.getY();
				if (boxX <= x && x <= boxX + box.getWidth()) {
					if (boxY <= y && y <= boxY + box.getHeight()) {
						boxes.add(box);
					}
				}
			}
		}
			
		for (Box box : boxes) {
			if (selectedBox == null) {
				selectedBox = box;
			}
			else {
				if (box.getZ() > selectedBox.getZ()) {
					selectedBox = box;
				}
			}
		}
		
		return selectedBox;
		
	}

	/**
	 * The undo group is created on the first drag event, with one PageChangeOperation for each
	 * page that exists, before this event changes anything. Resize handles and any other operation
	 * not listed below fall to processResizeOperation.
	 */
	public void mouseDragged(MouseEvent evt) {

		if (undoGroup == null) {
			undoGroup = new UndoGroup(); 
			BoxContainer left = pageEditorModel.getLeftPage();
			if (left != null) {
				undoGroup.addOperation(new PageChangeOperation(undoModel,pageEditorModel,left));
			}
			BoxContainer right = pageEditorModel.getRightPage();
			if (right != null) {
				undoGroup.addOperation(new PageChangeOperation(undoModel,pageEditorModel,right));
			}
		}
		
		double scale = pageEditorModel.getScale();
		float x = (float)(evt.getPoint().getX() / scale);
		float y = (float)(evt.getPoint().getY() / scale);
		Point2D.Float eventPoint = new Point2D.Float(x,y);
				
		//see what we're doing
		switch (pageEditorModel.getCurrentOperation()) {
			case Drag:
				processDragOperation(eventPoint);
				break;
			case Move:
				processMoveOperation(eventPoint);
				break;
			case Rotate:
				processRotateOperation(eventPoint);
				break;
			default:
				processResizeOperation(eventPoint);
				break;
		}
		
		// Updated after the step so the next event's delta is relative to this one.
		referencePoint.setLocation(eventPoint.x,eventPoint.y);
	}

	/**
	 * Maps the pointer into the selection's unrotated frame and tests handles 0 to 8, taking the
	 * first active handle hit. Otherwise Move is chosen inside the selection bounds, or in Pinned
	 * mode inside the content bounds of a single selected item; anything else stays Drag. The loop
	 * needs both handle arrays to have at least nine entries.
	 */
	public void mouseMoved(MouseEvent evt) {
		
		Rectangle2D selectionBounds = SelectionUtil.getSelectionBounds(pageEditorModel);

		double selectionRotation =
				Math.toRadians(SelectionUtil.getSelectionRotation(pageEditorModel.getSelectionList()));
		double scale = pageEditorModel.getScale();
		float x = (float)(evt.getPoint().getX() / scale);
		float y = (float)(evt.getPoint().getY() / scale);
		Point2D.Float eventPoint = new Point2D.Float(x,y);
		
		// With a 90 degree selection rotation, a point directly right of the centre maps to
		// directly above it, which is where the unrotated handle for that side lies.
		unrotate.setToRotation(-selectionRotation, 
				selectionBounds.getCenterX(),
				selectionBounds.getCenterY());		

		unrotate.transform(eventPoint, highlighterPoint);

		//check for handles
		SelectionOperation operation = SelectionOperation.Drag;
		Handle[] handles = pageEditorModel.getSelectionHandles();
		boolean[] activeHandles = pageEditorModel.getActiveHandles();
		for (int i = 0; i <= 8; i++) {
			if (handles[i].containsPoint(highlighterPoint.x, highlighterPoint.y) &&
				activeHandles[i]) {
				operation = handles[i].getOperation();
				break;
			}
		}
		
		if (operation.equals(SelectionOperation.Drag)) {
			SelectionHighlighterMode mode = pageEditorModel.getHighlighterMode();
			if (!mode.equals(SelectionHighlighterMode.Pinned)) {
				if (selectionBounds.contains(highlighterPoint.x, highlighterPoint.y)) {
					operation = SelectionOperation.Move;
				}	
			}
			else {
				//pinned: move only within the content of a single selected item
				List<Box> selection = pageEditorModel.getSelectionList();
				if (selection.size() == 1) {
					if (BoxUtil.getContentBounds(pageEditorModel,selection.get(0)).contains(highlighterPoint.x, highlighterPoint.y)) {
						operation = SelectionOperation.Move;
					}
				}
			}
		}
		
		setCursor(operation);
		pageEditorModel.setCurrentOperation(operation);
		
	}
	
	/**
	 * The cursor is stored on the model, not set on a component. Drag and any operation not listed
	 * get the default cursor.
	 */
	private void setCursor(SelectionOperation op) {
		
		Cursor cursor;
		
		switch (op) {
			case Move:
				cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
				break;
			case Rotate:
				cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
				break;
			case NorthWestResize:
				cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
				break;
			case NorthResize:
				cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
				break;
			case NorthEastResize:
				cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
				break;
			case EastResize:
				cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
				break;
			case SouthEastResize:
				cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
				break;
			case SouthResize:
				cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
				break;
			case SouthWestResize:
				cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
				break;
			case WestResize:
				cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
				break;
			default:
				cursor = Cursor.getDefaultCursor();
				break;
		}
		
		pageEditorModel.setCursor(cursor);
		
	}
	
	/**
	 * The rubber band runs from dragPoint to the event point. Boxes on editable pages that
	 * intersect it are added; the right page is tested only outside SINGLE_PAGE and with its boxes
	 * offset by its width. Selected boxes that no longer intersect are then removed, so shrinking
	 * the band deselects them.
	 */
	private void processDragOperation(Point2D.Float eventPoint) {
		
		float x = eventPoint.x;
		float y = eventPoint.y;
		
		BoxContainer left = pageEditorModel.getLeftPage();
		BoxContainer right = pageEditorModel.getRightPage();

		pageEditorModel.setDragBounds(dragPoint, 
				new Point2D.Float(x,y));
		
		//add to selection based on what's under mouse
		//left page
		if (left != null && !pageEditorModel.leftPageReadOnly()) {
			for (Box box : left.getContents()) {
				Rectangle2D boxRect = new Rectangle2D.Float(box.getX(),box.getY(),box.getWidth(),box.getHeight());
				if (pageEditorModel.getDragBounds().intersects(boxRect))
					pageEditorModel.addToSelection(box);
			}
		}
		//right page (if visible)
		if (!pageEditorModel.getViewMode().equals(EditorViewMode.SINGLE_PAGE)
				&& right != null && !pageEditorModel.rightPageReadOnly()) {
			float offset = right.getWidth();
			for (Box box : right.getContents()) {
				Rectangle2D boxRect = new Rectangle2D.Float(box.getX() + offset,box.getY(),box.getWidth(), box.getHeight());
				if (pageEditorModel.getDragBounds().intersects(boxRect))
					pageEditorModel.addToSelection(box);
			}
		}
		
		//remove deselected items
		for (Box box : pageEditorModel.getSelectionList()) {
			// A selected box found on neither page keeps this empty rectangle, which intersects
			// nothing, so it is removed from the selection.
			Rectangle2D boxRect = new Rectangle2D.Float();
			if (left != null && left.getContents().contains(box)) {
				boxRect = new Rectangle2D.Float(box.getX(),box.getY(),box.getWidth(),box.getHeight());	
			}
			else if (right != null && right.getContents().contains(box)) {
				float offset = right.getWidth();
				boxRect = new Rectangle2D.Float(box.getX() + offset,box.getY(),box.getWidth(), box.getHeight());
			}
			if (!pageEditorModel.getDragBounds().intersects(boxRect)) {
				pageEditorModel.removeFromSelection(box);
			}
		}
	}
	
	/**
	 * Does nothing unless SelectionUtil allows moving the selection. Normal mode shifts every box,
	 * and any picture with it, by the delta from referencePoint: reference (100,100) and event
	 * (105,98) move each box by (+5,-2). Pinned moves only the picture inside the first selected
	 * box. Crop moves the frame over a fixed picture through cropMove.
	 */
	private void processMoveOperation(Point2D.Float eventPoint) {
		
		List<Box> selection = pageEditorModel.getSelectionList();
		
		if (SelectionUtil.selectionAllowsMove(selection)) {

			float x,y,deltaX,deltaY;
			switch (pageEditorModel.getHighlighterMode())
			{
				case Normal:
					for (Box box : selection) {
						x = eventPoint.x;
						y = eventPoint.y;
						deltaX = x - referencePoint.x;
						deltaY = y - referencePoint.y;		
						box.setX(box.getX() + deltaX);
						box.setY(box.getY() + deltaY);
						if (box instanceof PictureBox) {
							PictureBox pb = (PictureBox)box;
							pb.setPictureX(pb.getPictureX() + deltaX);;
							pb.setPictureY(pb.getPictureY() + deltaY);;
						}
					}
					break;
				// The delta is taken in the unrotated frame, from the previous highlighterPoint.
				// Each axis is accepted only if the picture still covers the box on that axis: for
				// box x=100, width 50 and picture width 80, the picture x must stay in [70,100],
				// so 65 is rejected.
				case Pinned:
					if (selection.get(0) instanceof PictureBox) {
						Rectangle2D selectionBounds = SelectionUtil.getSelectionBounds(pageEditorModel);
						double selectionRotation = Math.toRadians(SelectionUtil.getSelectionRotation(selection));
						Point2D.Float oldPoint = new Point2D.Float(highlighterPoint.x,highlighterPoint.y);
						unrotate.setToRotation(-selectionRotation, 
								selectionBounds.getCenterX(),
								selectionBounds.getCenterY());		
						unrotate.transform(eventPoint, highlighterPoint);
						deltaX = highlighterPoint.x - oldPoint.x;
						deltaY = highlighterPoint.y - oldPoint.y;		
						PictureBox pBox = (PictureBox)selection.get(0);
						float newX = pBox.getPictureX() + deltaX;
						float newY = pBox.getPictureY() + deltaY;
						if ((newX + pBox.getPictureWidth() >= pBox.getX() + pBox.getWidth()) &&
							newX <= pBox.getX()) {
							pBox.setPictureX(newX);
						}
						if ((newY + pBox.getPictureHeight() >= pBox.getY() + pBox.getHeight()) &&
							newY <= pBox.getY()) {
							pBox.setPictureY(newY);
						}
					}
					break;
				case Crop:
					if (selection.get(0) instanceof PictureBox) {
						x = eventPoint.x;
						y = eventPoint.y;
						deltaX = x - referencePoint.x;
						deltaY = y - referencePoint.y;
						cropMove((PictureBox)selection.get(0),deltaX,deltaY);
					}
					break;
			}

		}

	}
	
	/**
	 * Checks each selected box against the focused page and stops at the first failure. If any box
	 * fails, every saved box is restored. A box is valid if one of its shape's corner points, with
	 * rotation, lies on the page, or if any line between two of those points crosses the page
	 * rectangle. In two-page modes a failing box may instead be moved to the other page.
	 */
	private void validateNewBoxPositions() {
		
		float x;
		float maxX, minX, maxY, minY, newX, newY;
		boolean isValid = false;

		for (Box box : pageEditorModel.getSelectionList()) {
			
			isValid = false;
			
			//get page
			BoxContainer currentPage = pageEditorModel.getFocusedPage();
			
			//get page bounds
			maxX = currentPage.getWidth();
			minX = 0;
			maxY = currentPage.getHeight();
			minY = 0;
			newX = box.getX();
			newY = box.getY();
		
			// ShapeBox shapes supply their own corner points; all other boxes are treated as
			// rectangles.
			List<Point2D.Float> shapePoints = BoxUtil.getShapePoints(box instanceof ShapeBox ? 
					((ShapeBox)box).getShape() : ShapeType.Rectangle,
					box.getX(),box.getY(),box.getWidth(),box.getHeight(),box.getRotation());
			
			// Page-local bounds from (0,0), because box coordinates are relative to their own
			// page.
			Rectangle2D pageBounds =
					new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY);

			switch (pageEditorModel.getViewMode()) {
				case SINGLE_PAGE:
					
					//is at least one point in bounds?
					for (Point2D.Float point : shapePoints) {
						if ((point.x >= minX && point.x <= maxX) &&
							(point.y >= minY && point.y <= maxY)) {
							isValid = true;
							break;
						}
					}

					if (!isValid) {
						//is there an intersection with any of the item lines?
						for (Line2D line : getLines(shapePoints)) {
							if (pageBounds.intersectsLine(line)) {
								isValid = true;
								break;
							}
						}
					}
					
					break;
				case TWO_PAGE:
				case TWO_PAGE_SPREAD:
			
					//is at least one point in bounds?
					for (Point2D.Float point : shapePoints) {
						if ((point.x >= minX && point.x <= maxX) &&
							(point.y >= minY && point.y <= maxY)) {
							isValid = true;
							break;
						}
					}
		
					if (!isValid) {
						//is there an intersection with any of the item lines?
						for (Line2D line : getLines(shapePoints)) {
							if (pageBounds.intersectsLine(line)) {
								isValid = true;
								break;
							}
						}
					}

					//still not valid? see if we can move to other page
					if (!isValid) {
						
						// A container that is not a Page is treated as page number 0.
						int pageNum = 0;
						if (currentPage instanceof Page) {
							pageNum = ((Page)currentPage).getNumber();	
						}
						
						// An even page number is treated as the left page: a box owned by the
						// right page is shifted by +width into this page's coordinates. With width
						// 612, a right-page box dropped at x=-300 becomes x=312 on the left page.
						// The odd branch mirrors this, subtracting width for a box owned by the
						// left page.
						if (pageNum % 2 == 0) {
							
							float offset = currentPage.getWidth();
							float origX = newX;
							newX += offset;
							x = newX;
							
							shapePoints = BoxUtil.getShapePoints(box instanceof ShapeBox ? 
									((ShapeBox)box).getShape() : ShapeType.Rectangle,
									x,box.getY(),box.getWidth(),box.getHeight(),box.getRotation());
							
							//is at least one point in bounds?
							for (Point2D.Float point : shapePoints) {
								if ((point.x >= minX && point.x <= maxX) &&
									(point.y >= minY && point.y <= maxY) &&
									(pageEditorModel.getRightPage().getContents().contains(box))) {
									isValid = true;
									pageEditorModel.getRightPage().removeBox(box);
									box.setX(newX);
									if (box instanceof PictureBox) {
										 PictureBox pictureBox = (PictureBox)box;
										 // Width and height are unchanged, so repositionContent
										 // moves the picture by the same shift as the box and
										 // keeps its offset.
										 repositionContent(pictureBox,origX,newY,box.getWidth(),box.getHeight());
									}
									// The box is removed from the other page first and then added
									// to the focused page with a new z.
									addBoxToPage(currentPage,box);
									break;
								}
							}
							
							if (!isValid) {
								//is there an intersection with any of the item lines?
								for (Line2D line : getLines(shapePoints)) {
									if (pageBounds.intersectsLine(line) &&
										(pageEditorModel.getRightPage().getContents().contains(box))) {
										isValid = true;
										pageEditorModel.getRightPage().removeBox(box);
										box.setX(newX);
										if (box instanceof PictureBox) {
											 PictureBox pictureBox = (PictureBox)box;
											 repositionContent(pictureBox,origX,newY,box.getWidth(),box.getHeight());
										}
										addBoxToPage(currentPage,box);
										break;
									}
								}								
							}
						}
						else {
	
							float offset = currentPage.getWidth();
							float origX = newX;
							newX -= offset;
							x = newX;
							
							shapePoints = BoxUtil.getShapePoints(box instanceof ShapeBox ? 
									((ShapeBox)box).getShape() : ShapeType.Rectangle,
									x,box.getY(),box.getWidth(),box.getHeight(),box.getRotation());

							//is at least one point in bounds?
							for (Point2D.Float point : shapePoints) {
								if ((point.x >= minX && point.x <= maxX) &&
									(point.y >= minY && point.y <= maxY) &&
									(pageEditorModel.getLeftPage().getContents().contains(box))) {
									isValid = true;
									pageEditorModel.getLeftPage().removeBox(box);
									box.setX(newX);
									if (box instanceof PictureBox) {
										 PictureBox pictureBox = (PictureBox)box;
										 repositionContent(pictureBox,origX,newY,box.getWidth(),box.getHeight());
									}
									addBoxToPage(currentPage,box);
									break;
								}
							}
							
							if (!isValid) {
								//is there an intersection with any of the item lines?
								for (Line2D line : getLines(shapePoints)) {
									if (pageBounds.intersectsLine(line) &&
										(pageEditorModel.getLeftPage().getContents().contains(box))) {
										isValid = true;
										pageEditorModel.getLeftPage().removeBox(box);
										box.setX(newX);
										if (box instanceof PictureBox) {
											 PictureBox pictureBox = (PictureBox)box;
											 repositionContent(pictureBox,origX,newY,box.getWidth(),box.getHeight());
										}
										addBoxToPage(currentPage,box);
										break;
									}
								}								
							}
						}
					}
					break;
			}
			
			// The loop stops at the first invalid box, leaving isValid false for the reset below.
			if (!isValid) {
				//if not valid, stop checking and let outer condition handle it
				break;
			}
		
		}
			
		// Reached when either any box failed or the selection was empty, since isValid starts
		// false; an empty selection has nothing saved to restore.
		if (!isValid) {
			resetBoxesToOriginalLocations();
		}
		
	}
		
	/**
	 * Joins every pair of points, not just neighbours, so diagonals are included: n points give
	 * n(n-1)/2 lines, e.g. 6 for 4 corners. Fewer than two points give an empty list.
	 */
	private List<Line2D> getLines(List<Point2D.Float> points) {
		
		List<Line2D> lines = new LinkedList<Line2D>();
		for (int i = 0; i < points.size() - 1; i++) {
			for (int j = i + 1; j < points.size(); j++) {
				lines.add(new Line2D.Float(points.get(i),points.get(j)));
			}
		}
		return lines;
		
	}
	
	/**
	 * Does nothing unless SelectionUtil allows rotation. The pointer angle about the selection
	 * centre becomes an absolute rotation, measured clockwise from straight up with y growing
	 * downward: 0 up, 90 right, 180 down, 270 left. It is applied only in Normal highlighter mode.
	 */
	private void processRotateOperation(Point2D.Float eventPoint) {
		
		List<Box> selection = pageEditorModel.getSelectionList();
		
		if (SelectionUtil.selectionAllowsRotation(selection)) {
		
			Rectangle2D selectionBounds = SelectionUtil.getSelectionBounds(pageEditorModel);	
			
			//calculate new angle
			double degrees;
			float x = eventPoint.x;
			float y = eventPoint.y;
			double deltaX = x - selectionBounds.getCenterX();
			double deltaY = y - selectionBounds.getCenterY();
			
			// A pointer 10 right and 10 above the centre gives atan(-1) = -45, and the upper
			// branch turns that into 45. A pointer 10 right and 10 below gives 45, and the lower
			// branch turns that into 135. A pointer exactly on the centre takes the horizontal
			// branch and yields 90.
			degrees = Math.toDegrees(Math.atan(deltaX/deltaY));
			if (deltaY < 0)
			{
				//upper
				if (degrees <= 0)
					degrees = -degrees;
				else
					degrees = 360 - degrees;
			}
			else if (deltaY > 0)
			{
				//lower
				degrees = 180 - degrees;
			}
			else
			{
				//horizontal
				degrees = (deltaX < 0) ? 270 : 90;
			}
	
			//apply new angle
			for (Box box : pageEditorModel.getSelectionList()) {
				// Every selected box gets the same angle, truncated to whole degrees. unrotate is
				// refreshed to match so later handle tests use the new angle.
				switch (pageEditorModel.getHighlighterMode()) {
					case Normal:
						box.setRotation((int)degrees);
						unrotate.setToRotation(-Math.toRadians((int)degrees), 
								selectionBounds.getCenterX(),
								selectionBounds.getCenterY());		
						break;
				}
			}
		}
		
	}

	/**
	 * Runs only for a single selected box, on release while the grid is shown. The grid spacing is
	 * 72 divided by the model's grid points per inch, and each coordinate is rounded to the
	 * nearest multiple of it.
	 */
	private void snapToGrid() {
		
		//only single selections are snapped
		if (pageEditorModel.getSelectionList().size() == 1) {

			float snapTo, x, y;
			Box box = pageEditorModel.getSelectionList().get(0);
			
			//determine grid lines
			snapTo = 72.0F/pageEditorModel.getGridPointsPerInch();
			
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					float origX, origY;
					
					//get nearest lines for x and y
					origX = box.getX();
					origY = box.getY();
					// With 4 grid points per inch the spacing is 18, so x=40 gives round(2.22)=2
					// and snaps to 36. The picture is then shifted by the same amount as the box,
					// because the box size did not change.
					x = snapTo * Math.round(origX / snapTo);
					y = snapTo * Math.round(origY / snapTo);
					
					box.setX(x);
					box.setY(y);
					if (box instanceof PictureBox) {
						 PictureBox pictureBox = (PictureBox)box;
						 repositionContent(pictureBox,origX,origY,box.getWidth(),box.getHeight());
					}
					break;
				case Pinned:
					// In Pinned mode only the picture corner snaps, and only if the picture still
					// covers the whole box afterwards; otherwise nothing changes.
					if (box instanceof PictureBox) {
						
						PictureBox pBox = (PictureBox)box;
						
						//get nearest lines for x and y
						x = snapTo * Math.round(pBox.getPictureX() / snapTo);
						y = snapTo * Math.round(pBox.getPictureY() / snapTo);
						
						//validate
						origX = pBox.getX();
						origY = pBox.getY();
						if ((x <= origX && y <= origY) &&
							(x + pBox.getPictureWidth() >= origX + pBox.getWidth()) &&
						    (y + pBox.getPictureHeight() >= origY + pBox.getHeight())) {
							pBox.setPictureX(x);
							pBox.setPictureY(y);
						}
						
					}
					break;
				// In Crop mode the frame snaps only if it stays inside the picture. Boxes that are
				// not pictures snap without any check.
				case Crop:
					
					//get nearest lines for x and y
					x = snapTo * Math.round(box.getX() / snapTo);
					y = snapTo * Math.round(box.getY() / snapTo);
					
					//validate
					if (box instanceof PictureBox) {
						
						PictureBox pBox = (PictureBox)box;
						float pX = pBox.getPictureX();
						float pY = pBox.getPictureY();
						
						if ((x >= pX && y >= pY) &&
							((x + box.getWidth()) <= (pX + pBox.getPictureWidth())) &&
							((y + pBox.getHeight()) <= (pY + pBox.getPictureHeight()))) {
							box.setX(x);
							box.setY(y);
						}
						
					}
					else {
						box.setX(x);
						box.setY(y);
					}
					
					break;
			
			}

		}
		
	}

	/**
	 * Does nothing unless SelectionUtil allows resizing. The delta is taken in the unrotated
	 * frame, from the previous highlighterPoint, which is updated here. Each handle operation is
	 * then sent to its edge or corner routine.
	 */
	private void processResizeOperation(Point2D.Float eventPoint) {
		
		if (SelectionUtil.selectionAllowsResizing(pageEditorModel.getSelectionList())) {
		
			float x,y, deltaX, deltaY;
			Rectangle2D selectionBounds = SelectionUtil.getSelectionBounds(pageEditorModel);	
			double selectionRotation =
					Math.toRadians(SelectionUtil.getSelectionRotation(pageEditorModel.getSelectionList()));
			Point2D.Float oldPoint = new Point2D.Float(highlighterPoint.x,highlighterPoint.y);
			unrotate.setToRotation(-selectionRotation, 
					selectionBounds.getCenterX(),
					selectionBounds.getCenterY());		
			unrotate.transform(eventPoint, highlighterPoint);
			x = highlighterPoint.x;
			y = highlighterPoint.y;		
			deltaX = x - oldPoint.x;
			deltaY = y - oldPoint.y;

			//this needs to alter coordinates for inverted boxes
			boolean isInverted = Math.toDegrees(selectionRotation) > 90 &&
								 Math.toDegrees(selectionRotation) < 270;
			// For rotations strictly between 90 and 270 degrees, the deltas are negated and halved
			// and the opposite handle's routine is used. At 180 degrees, dragging the east handle
			// by +10 calls resizeWest with deltaX -5, which moves the left edge out by 5.
			if (isInverted) {
				deltaX = -deltaX/2;
				deltaY = -deltaY/2;
			}
			
			switch (pageEditorModel.getCurrentOperation()) {
				case EastResize:
					if (!isInverted)
						resizeEast(deltaX,deltaY);
					else 
						resizeWest(deltaX,deltaY);
					break;
				case NorthEastResize:
					if (!isInverted)
						resizeNorthEast(deltaX,deltaY);
					else 
						resizeSouthWest(deltaX,deltaY);
					break;
				case NorthResize:
					if (!isInverted)
						resizeNorth(deltaX,deltaY);
					else 
						resizeSouth(deltaX,deltaY);
					break;
				case NorthWestResize:
					if (!isInverted)
						resizeNorthWest(deltaX,deltaY);
					else 
						resizeSouthEast(deltaX,deltaY);
					break;
				case SouthEastResize:
					if (!isInverted)
						resizeSouthEast(deltaX,deltaY);
					else 
						resizeNorthWest(deltaX,deltaY);
					break;
				case SouthResize:
					if (!isInverted)
						resizeSouth(deltaX,deltaY);
					else 
						resizeNorth(deltaX,deltaY);
					break;
				case SouthWestResize:
					if (!isInverted)
						resizeSouthWest(deltaX,deltaY);
					else 
						resizeNorthEast(deltaX,deltaY);
					break;
				case WestResize:
					if (!isInverted)
						resizeWest(deltaX,deltaY);
					else 
						resizeEast(deltaX,deltaY);
					break;
			}
		}
		
	}

	/**
	 * Normal mode resizes the frame and rescales its picture. Pinned resizes only the picture,
	 * which must keep covering the frame. Crop moves the frame's top and left edges inside the
	 * picture's content bounds.
	 */
	private void resizeNorthWest(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
			
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							float origWidth = box.getWidth();
							float origHeight = box.getHeight();
							// Deltas are negated because dragging the top-left corner up and left
							// grows the box. Shifting x and y by the size change afterwards keeps
							// the bottom-right corner fixed.
							resizeBoxWithAspectRatio(box,-deltaX,-deltaY);
							box.setX(box.getX() + origWidth - box.getWidth());
					    	box.setY(box.getY() + origHeight - box.getHeight());
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
								repositionContent(pBox,x,y,w,h);
							}
				    		break;
						case UNCONSTRAINED:
				    		float maxX = box.getX() + box.getWidth();
					    	float newX = box.getX() + deltaX;
					    	float maxY = box.getY() + box.getHeight();
					    	float newY = box.getY() + deltaY;
					    	// If newX reaches or passes the right edge, x is pinned to the right
					    	// edge minus the minimum width. With x=100, width 50 and deltaX 20, x
					    	// becomes 120 and width 30.
					    	box.setX((newX < maxX) ? newX : (maxX - editorServices.getMinimumAllowedWidth(box)));
					    	box.setY((newY < maxY) ? newY : (maxY - editorServices.getMinimumAllowedHeight(box)));
					    	box.setWidth(Math.max(editorServices.getMinimumAllowedWidth(box), w - deltaX));
					    	box.setHeight(Math.max(editorServices.getMinimumAllowedHeight(box), h - deltaY));
					    	if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
					    		resizeContent(pBox,origW,origH);
					    		repositionContent(pBox,x,y,w,h);
					    	}
				    		break;
					}
				    break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								// The picture's top-left may move out but never past the box's
								// top-left. The picture's size never shrinks enough to bring its
								// right or bottom edge inside the box; the minimum is computed
								// after the new picture x is set.
								pBox.setPictureX(Math.min(pBox.getPictureX() + deltaX,x));
								pBox.setPictureWidth(Math.max(pBox.getPictureWidth() - deltaX, 
										(x + w) - pBox.getPictureX()));
								pBox.setPictureY(Math.min(pBox.getPictureY() + deltaY, y));
								pBox.setPictureHeight(Math.max(pBox.getPictureHeight() - deltaY,
										(y + h) - pBox.getPictureY()));

							}
				    		break;
						case MAINTAIN_ASPECT_RATIO:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float newW = pBox.getPictureWidth() - deltaX;
								float newH = pBox.getPictureHeight() - deltaY;
								float origX = pBox.getPictureX();
								float origY = pBox.getPictureY();
								float possX = Math.min(pBox.getPictureX() + deltaX,x); 
								float possY = Math.min(pBox.getPictureY() + deltaY,y);
								// Applies only when both proposed picture coordinates change and
								// stay at or beyond the box's top-left. After the aspect-ratio
								// resize, the picture is re-anchored so its right and bottom edges
								// stay put, clamped to the box corner.
								if (possX != origX && possX <= x && possY != origY && possY <= y) {
									float origW = pBox.getPictureWidth();
									float origH = pBox.getPictureHeight();
									editorServices.resizeContentWithAspectRatio(pBox, newW, newH);
									pBox.setPictureX(Math.min(pBox.getPictureX() + origW - pBox.getPictureWidth(),x));
									pBox.setPictureY(Math.min(pBox.getPictureY() + origH - pBox.getPictureHeight(),y));	
								}
							}
			    			break;
					}
				    break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						// Each edge moves only if it stays inside the content bounds and leaves at
						// least the minimum size, so one axis can change while the other is
						// refused.
						if (x + deltaX >= contentBounds.getX()) {
					    	if (w - deltaX >= editorServices.getMinimumAllowedWidth(box)) {
					    		pBox.setX(x + deltaX);
								pBox.setWidth(w - deltaX);	
					    	}
						}
						if (y + deltaY >= contentBounds.getY()) {
					    	if (h - deltaY >= editorServices.getMinimumAllowedHeight(box)) {
					    		pBox.setY(y + deltaY);
								pBox.setHeight(h - deltaY);	
					    	}
						}
					}
				    break;
			}
		}
		
	}

	/**
	 * In Normal mode, aspect-ratio boxes ignore this edge handle, and unconstrained boxes move
	 * their top edge with the bottom edge fixed. Pinned changes only the top of the picture of
	 * unconstrained boxes. Crop moves the frame's top edge inside the content bounds.
	 */
	private void resizeNorth(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
		
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							break;
						case UNCONSTRAINED:
					    	float maxY = box.getY() + box.getHeight();
					    	float newY = box.getY() + deltaY;
					    	box.setY((newY < maxY) ? newY : (maxY - editorServices.getMinimumAllowedHeight(box)));
					    	box.setHeight(Math.max(editorServices.getMinimumAllowedHeight(box), h - deltaY));
					    	if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
					    		resizeContent(pBox,origW,origH);
					    		repositionContent(pBox,x,y,w,h);
					    	}
				    		break;
					}
				   break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								pBox.setPictureY(Math.min(pBox.getPictureY() + deltaY, y));
								pBox.setPictureHeight(Math.max(pBox.getPictureHeight() - deltaY,
										(y + h) - pBox.getPictureY()));
							}
				    		break;
					}
					break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						if (y + deltaY >= contentBounds.getY()) {
					    	if (h - deltaY >= editorServices.getMinimumAllowedHeight(box)) {
					    		pBox.setY(y + deltaY);
								pBox.setHeight(h - deltaY);	
					    	}
						}
	
					}
					break;
			}
		}
		
	}

	/**
	 * newY and maxY are read before any change, so they are based on the box's original top and
	 * bottom.
	 */
	private void resizeNorthEast(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
		
			float maxY = box.getY() + box.getHeight();
			float newY = box.getY() + deltaY;
			
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							float origHeight = box.getHeight();
							// Width grows with deltaX and height with the upward drag. y is then
							// shifted so the bottom edge stays fixed.
							resizeBoxWithAspectRatio(box,deltaX,-deltaY);
							box.setY(box.getY() + origHeight - box.getHeight());
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
								repositionContent(pBox,x,y,w,h);
							}
				    		break;
						case UNCONSTRAINED:
							box.setY((newY < maxY) ? newY : (maxY - editorServices.getMinimumAllowedHeight(box)));
					    	box.setWidth(Math.max(editorServices.getMinimumAllowedWidth(box), w + deltaX));
							box.setHeight(Math.max(editorServices.getMinimumAllowedHeight(box), h - deltaY));
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
								repositionContent(pBox,x,y,w,h);
							}
				    		break;
					}
					break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								pBox.setPictureY(Math.min(pBox.getPictureY() + deltaY,y));
								pBox.setPictureWidth(Math.max(pBox.getPictureWidth() + deltaX, 
										(x + w) - pBox.getPictureX()));
								pBox.setPictureHeight(Math.max(pBox.getPictureHeight() - deltaY,
										(y + h) - pBox.getPictureY()));
							}
				    		break;
						case MAINTAIN_ASPECT_RATIO:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float newW = pBox.getPictureWidth() + deltaX;
								float newH = pBox.getPictureHeight() - deltaY;
								float origY = pBox.getPictureY();
								float possY = Math.min(pBox.getPictureY() + deltaY,y); 
								// Applies only when the proposed picture y changes and stays at or
								// above the box top. The picture's bottom is then re-anchored at
								// its original position after the aspect-ratio resize.
								if (possY != origY && possY <= y) {
									float origH = pBox.getPictureHeight();
									pBox.setPictureY(possY);
									editorServices.resizeContentWithAspectRatio(pBox, newW, newH);
									pBox.setPictureY(Math.min(origY + origH - pBox.getPictureHeight(),y));	
								}
							}
			    			break;
					}
					
					break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						if (x + w + deltaX <= contentBounds.getX() + contentBounds.getWidth() &&
							w + deltaX >= editorServices.getMinimumAllowedWidth(box)) {
							pBox.setWidth(w + deltaX);
					    }
						if (y + deltaY >= contentBounds.getY()) {
					    	if (h - deltaY >= editorServices.getMinimumAllowedHeight(box)) {
					    		pBox.setY(y + deltaY);
								pBox.setHeight(h - deltaY);	
					    	}
						}
	
					}
					break;
			}
	    }
		
	}

	/**
	 * The east edge changes width only. Aspect-ratio boxes ignore it in Normal mode, and Pinned
	 * handles only unconstrained pictures. Crop widens the frame only while its right edge stays
	 * within the content bounds and the width stays at least the minimum.
	 */
	private void resizeEast(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
		
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							break;
						case UNCONSTRAINED:
					    	box.setWidth(Math.max(editorServices.getMinimumAllowedWidth(box), w + deltaX));
					    	if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
					    		resizeContent(pBox,origW,origH);
					    		repositionContent(pBox,x,y,w,h);
					    	}
				    		break;
					}
					break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								pBox.setPictureWidth(Math.max(pBox.getPictureWidth() + deltaX, 
										(x + w) - pBox.getPictureX()));
							}
				    		break;
					}
				
					break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						if (x + w + deltaX <= contentBounds.getX() + contentBounds.getWidth() &&
							w + deltaX >= editorServices.getMinimumAllowedWidth(box)) {
							pBox.setWidth(w + deltaX);
					    }
					}
					break;
			}
		}
	}

	/**
	 * The south-east corner keeps x and y fixed, so no repositioning of the frame is needed. In
	 * Pinned mode the unconstrained minimum size keeps the picture reaching the box's right and
	 * bottom edges.
	 */
	private void resizeSouthEast(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
		
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							resizeBoxWithAspectRatio(box,deltaX,deltaY);
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
								repositionContent(pBox,x,y,w,h);
							}
				    		break;
						case UNCONSTRAINED:
					    	box.setWidth(Math.max(editorServices.getMinimumAllowedWidth(box), w + deltaX));
					    	box.setHeight(Math.max(editorServices.getMinimumAllowedHeight(box), h + deltaY));
					    	if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
					    		repositionContent(pBox,x,y,w,h);
					    	}
				    		break;
					}
				    break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float minWidth = (x + w) - pBox.getPictureX();
								float minHeight = (y + h) - pBox.getPictureY();
								pBox.setPictureWidth(Math.max(minWidth,pBox.getPictureWidth() + deltaX));
								pBox.setPictureHeight(Math.max(minHeight,pBox.getPictureHeight() + deltaY));
							}
				    		break;
						case MAINTAIN_ASPECT_RATIO:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float newW = pBox.getPictureWidth() + deltaX;
								float newH = pBox.getPictureHeight() + deltaY;
								editorServices.resizeContentWithAspectRatio(pBox, newW, newH);
							}
			    			break;
					}
					break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						if (x + w + deltaX <= contentBounds.getX() + contentBounds.getWidth() &&
							w + deltaX >= editorServices.getMinimumAllowedWidth(box)) {
							pBox.setWidth(w + deltaX);
					    }
						if (y + h + deltaY <= contentBounds.getY() + contentBounds.getHeight() &&
							h + deltaY >= editorServices.getMinimumAllowedHeight(box)) {
							pBox.setHeight(h + deltaY);
					    }
	
					}
					break;
			}
			
	    }
		
	}

	/**
	 * Height-only counterpart of resizeEast. Aspect-ratio boxes ignore it in Normal mode, and Crop
	 * keeps the frame's bottom inside the content bounds.
	 */
	private void resizeSouth(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
		
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							break;
						case UNCONSTRAINED:
					    	box.setHeight(Math.max(editorServices.getMinimumAllowedHeight(box), h + deltaY));
					    	if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
					    		repositionContent(pBox,x,y,w,h);
					    	}
				    		break;
					}
				   break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								pBox.setPictureHeight(Math.max(pBox.getPictureHeight() + deltaY,
										(y + h) - pBox.getPictureY()));
							}
				    		break;
					}
					break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						if (y + h + deltaY <= contentBounds.getY() + contentBounds.getHeight() &&
							h + deltaY >= editorServices.getMinimumAllowedHeight(box)) {
							pBox.setHeight(h + deltaY);
					    }
	
					}
					break;
			}
			
		}

	}
	
	private void resizeSouthWest(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
		
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							float origWidth = box.getWidth();
							// Width grows with a leftward drag. x is shifted by the width change
							// afterwards so the right edge stays fixed.
							resizeBoxWithAspectRatio(box,-deltaX,deltaY);
							box.setX(box.getX() + origWidth - box.getWidth());
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
								repositionContent(pBox,x,y,w,h);
							}
				    		break;
						case UNCONSTRAINED:
							float maxX = box.getX() + box.getWidth();
					    	float newX = box.getX() + deltaX;
					    	box.setX((newX < maxX) ? newX : (maxX - editorServices.getMinimumAllowedWidth(box)));
					    	box.setWidth(Math.max(editorServices.getMinimumAllowedWidth(box), w - deltaX));
					    	box.setHeight(Math.max(editorServices.getMinimumAllowedHeight(box), h + deltaY));
					    	if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
								resizeContent(pBox,origW,origH);
								repositionContent(pBox,x,y,w,h);
					    	}
				    		break;
					}
				    break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								pBox.setPictureX(Math.min(pBox.getPictureX() + deltaX, x));
								pBox.setPictureWidth(Math.max(pBox.getPictureWidth() - deltaX, 
										(x + w) - pBox.getPictureX()));
								pBox.setPictureHeight(Math.max(pBox.getPictureHeight() + deltaY,
										(y + h) - pBox.getPictureY()));
							}
				    		break;
						case MAINTAIN_ASPECT_RATIO:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float newW = pBox.getPictureWidth() - deltaX;
								float newH = pBox.getPictureHeight() + deltaY;
								float origX = pBox.getPictureX();
								float possX = Math.min(pBox.getPictureX() + deltaX,x); 
								// The picture x is moved to possX only if the aspect-ratio resize
								// actually changed the width, so a refused resize does not shift
								// the picture.
								if (possX != origX && possX <= x) {
									float origW = pBox.getPictureWidth();
									editorServices.resizeContentWithAspectRatio(pBox, newW, newH);
									//only do left if width changed
									if (origW != pBox.getPictureWidth())
										pBox.setPictureX(possX);	
								}
							}
			    			break;
					}
				    break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						if (x + deltaX >= contentBounds.getX()) {
					    	if (w - deltaX >= editorServices.getMinimumAllowedWidth(box)) {
					    		pBox.setX(x + deltaX);
								pBox.setWidth(w - deltaX);	
					    	}
						}
						if (y + h + deltaY <= contentBounds.getY() + contentBounds.getHeight() &&
							h + deltaY >= editorServices.getMinimumAllowedHeight(box)) {
							pBox.setHeight(h + deltaY);
					    }
	
					}
					break;
			}
		}
		
	}
	
	/**
	 * The west edge moves x and changes width in the opposite direction, pinned at the right edge
	 * minus the minimum width if pushed too far. Aspect-ratio boxes ignore it in Normal mode.
	 */
	private void resizeWest(float deltaX, float deltaY) {
		
		for (Box box : pageEditorModel.getSelectionList()) {
			
			float x,y,w,h;
			x = box.getX();
			y = box.getY();
			w = box.getWidth();
			h = box.getHeight();
		
			switch (pageEditorModel.getHighlighterMode()) {
				case Normal:
					switch (box.getResizeHint()) {
						case MAINTAIN_ASPECT_RATIO:
							break;
						case UNCONSTRAINED:
				    		float maxX = box.getX() + box.getWidth();
					    	float newX = box.getX() + deltaX;
					    	box.setX((newX < maxX) ? newX : (maxX - editorServices.getMinimumAllowedWidth(box)));
					    	box.setWidth(Math.max(editorServices.getMinimumAllowedWidth(box), w - deltaX));
					    	if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								float origW = w;
								float origH = h;
					    		resizeContent(pBox,origW,origH);
					    		repositionContent(pBox,x,y,w,h);
					    	}
				    		break;
					}
				    break;
				case Pinned:
					switch (box.getResizeHint()) {
						case UNCONSTRAINED:
							if (box instanceof PictureBox) {
								PictureBox pBox = (PictureBox)box;
								pBox.setPictureX(Math.min(pBox.getPictureX() + deltaX, x));
								pBox.setPictureWidth(Math.max(pBox.getPictureWidth() - deltaX, 
										(x + w) - pBox.getPictureX()));
							}
				    		break;
					}
				    break;
				case Crop:
					if (box instanceof PictureBox) {
						PictureBox pBox = (PictureBox)box;
						Rectangle2D contentBounds =
								BoxUtil.getContentBounds(true,pageEditorModel,pBox);
						if (x + deltaX >= contentBounds.getX()) {
					    	if (w - deltaX >= editorServices.getMinimumAllowedWidth(box)) {
					    		pBox.setX(x + deltaX);
								pBox.setWidth(w - deltaX);	
					    	}
						}
					}
				    break;
			}
		}
		
	}
	
	/**
	 * The deltas are halved, then height is changed and width derived from the ratio, then width
	 * is changed and height derived again. For a 100x50 box with deltas (20,10): the halves are
	 * (10,5), height 55 gives width 110, then width 120 gives height 60, assuming the minimum
	 * sizes are smaller.
	 */
	private void resizeBoxWithAspectRatio(Box box, float deltaX, float deltaY) {

		//transform delta values based on aspect ratio
		//todo: prioritize the delta that results in greatest size change
		deltaX = deltaX/2;
		deltaY = deltaY/2;
		
		float aspectRatio = box.getHeight()/box.getWidth();
		
		float bh = box.getHeight();
		box.setHeight(Math.max(editorServices.getMinimumAllowedHeight(box), bh + deltaY));
		box.setWidth(box.getHeight()/aspectRatio);
			
		float bw = box.getWidth();
		box.setWidth(Math.max(editorServices.getMinimumAllowedWidth(box), bw + deltaX));
		box.setHeight(box.getWidth() * aspectRatio);
		
	}
	
	private void resizeContent(PictureBox pBox,float originalBoxWidth, float originalBoxHeight) {
	    	
    	// The picture is scaled by the same ratio as the box but never becomes smaller than the
    	// box. When the box widens from 100 to 120, a 150-wide picture becomes 180.
    	float wRatio = pBox.getWidth()/originalBoxWidth;
    	float hRatio = pBox.getHeight()/originalBoxHeight;
    	
    	pBox.setPictureWidth(Math.max(pBox.getWidth(),pBox.getPictureWidth() * wRatio));
    	pBox.setPictureHeight(Math.max(pBox.getHeight(),pBox.getPictureHeight() * hRatio));
		
	}
	
	/**
	 * Keeps the picture's offset from the box corner proportional to the box's size change. Box x
	 * 100 to 90, width 100 to 120 and picture x 80 give offset 20*1.2=24, so the picture x becomes
	 * 66. With unchanged size the picture moves exactly as far as the box.
	 */
	private void repositionContent(PictureBox pBox,float originalBoxX, 
								   float originalBoxY, float originalBoxWidth,
								   float originalBoxHeight) {
		
		float newPictureX,newPictureY;
		float newBoxX,newBoxY,newBoxWidth,newBoxHeight;
		float pictureX,pictureY;
		
    	newBoxX = pBox.getX();
    	pictureX = pBox.getPictureX();

    	newBoxWidth = pBox.getWidth();
    	float wRatio = newBoxWidth /originalBoxWidth;
    	
    	newPictureX = newBoxX - ((originalBoxX - pictureX) * wRatio);
    	
    	//do Y separately
	    	newBoxY = pBox.getY();
	    	pictureY = pBox.getPictureY();

	    	newBoxHeight = pBox.getHeight();
	    	float hRatio = newBoxHeight/originalBoxHeight;
	    	
	    	newPictureY = newBoxY - ((originalBoxY - pictureY) * hRatio);
	   	
    	//set
    	pBox.setPictureX(newPictureX);
    	pBox.setPictureY(newPictureY);
	
	}

	/**
	 * Required by MouseListener; enter and exit events need no handling here.
	 */
	public void mouseEntered(MouseEvent arg0) {
		
	}

	public void mouseExited(MouseEvent e) {
		
	}
	
	/**
	 * The z value comes from getMaxZ on the target page before the box is added to it.
	 */
	private void addBoxToPage(BoxContainer page, Box box) {
		PageEditorServices services = new PageEditorServices(pageEditorModel);
		box.setZ(services.getMaxZ(page));
		page.addBox(box);		
	}
	
	/**
	 * cropMoveY reads the box position after the horizontal step, so the vertical search starts
	 * from the already moved x.
	 */
	private void cropMove(PictureBox pb, float dX, float dY) {
		
		//horizontal move first
		cropMoveX(pb,dX);
		//vertical move second
		cropMoveY(pb,dY);
		
	}
	
	/**
	 * Searches in 1-unit steps from bX+dX back toward bX and takes the first position where the
	 * frame's shape, with the box rotation, fits inside the picture rectangle with the picture
	 * rotation. With bX=100 and dX=3 it tries 103, 102, 101 and 100. A fractional dX such as 0.5
	 * never tests bX itself, and the work grows with |dX|.
	 */
	private void cropMoveX(PictureBox pb, float dX) {
		
		float bX = pb.getX();
		float bY = pb.getY();
		float bW = pb.getWidth();
		float bH = pb.getHeight();
		int bR = pb.getRotation();
		int pR = pb.getPictureRotation();
		ShapeType bShape = pb.getShape();
		ShapeType pShape = ShapeType.Rectangle;
		
		Rectangle2D.Float box = new Rectangle2D.Float(bX,bY,bW,bH);
		Rectangle2D.Float content = new Rectangle2D.Float(pb.getPictureX(),
				pb.getPictureY(), pb.getPictureWidth(), 
				pb.getPictureHeight());
	
		if (dX > 0) {
			//crop moved right; check areas between box and content, trending towards
			//box for valid spots; leave the box in place if no spot is valid
			float x = bX + dX;
			while (x >= bX) {
				box.setRect(x, bY, bW, bH);
				if (isContained(bShape,box,bR,pShape,content,pR)) {
					pb.setX(box.x);
					break;
				}
				x -= 1;
			}
		}
		else if (dX < 0) {	
			//crop moved left; check areas between box and content, trending towards
			//box for valid spots; leave the box in place if no spot is valid
			float x = bX + dX;
			while (x <= bX) {
				box.setRect(x, bY, bW, bH);
				if (isContained(bShape,box,bR,pShape,content,pR)) {
					pb.setX(box.x);
					break;
				}
				x += 1;
			}
		}
		
	}
	
	/**
	 * Vertical counterpart of cropMoveX, with the same stepping from bY+dY back toward bY.
	 */
	private void cropMoveY(PictureBox pb, float dY) {
		
		float bX = pb.getX();
		float bY = pb.getY();
		float bW = pb.getWidth();
		float bH = pb.getHeight();
		int bR = pb.getRotation();
		int pR = pb.getPictureRotation();
		ShapeType bShape = pb.getShape();
		ShapeType pShape = ShapeType.Rectangle;
		
		Rectangle2D.Float box = new Rectangle2D.Float(bX,bY,bW,bH);
		Rectangle2D.Float content = new Rectangle2D.Float(pb.getPictureX(),
				pb.getPictureY(), pb.getPictureWidth(), 
				pb.getPictureHeight());
	
		if (dY > 0) {
			//crop moved down; check areas between box and content, trending towards
			//box for valid spots; leave the box in place if no spot is valid
			float y = bY + dY;
			while (y >= bY) {
				box.setRect(bX, y, bW, bH);
				if (isContained(bShape,box,bR,pShape,content,pR)) {
					pb.setY(box.y);
					break;
				}
				y -= 1;
			}
		}
		else if (dY < 0) {	
			//crop moved up; check areas between box and content, trending towards
			//box for valid spots; leave the box in place if no spot is valid
			float y = bY + dY;
			while (y <= bY) {
				box.setRect(bX, y, bW, bH);
				if (isContained(bShape,box,bR,pShape,content,pR)) {
					pb.setY(box.y);
					break;
				}
				y += 1;
			}
		}
		
	}

	/**
	 * Builds the outer shape rotated about its own centre and checks that every vertex of the
	 * inner shape, with its rotation, lies inside it. Only vertices are tested, not the edges
	 * between them.
	 */
	private boolean isContained(ShapeType innerType, Rectangle2D.Float innerBounds, 
						 int innerRotation,ShapeType outerType, Rectangle2D.Float outerBounds, 
						 int outerRotation) {
		
		boolean isContained = true;
		
		//get outer box shape
		ShapeBuilder builder = new ShapeBuilder();
		Shape outerShape = builder.build(outerType, 
				outerBounds.x, outerBounds.y, outerBounds.width, outerBounds.height);
		AffineTransform transform =
			AffineTransform.getRotateInstance(Math.toRadians(outerRotation), 
					outerBounds.getCenterX(), outerBounds.getCenterY());
		outerShape = transform.createTransformedShape(outerShape);
		
		//check inner vertices for outer box shape
		List<Point2D.Float> innerShapePoints =
				BoxUtil.getShapePoints(innerType,innerBounds.x,innerBounds.y,innerBounds.width,innerBounds.height,innerRotation);
		for (Point2D.Float innerShapePoint : innerShapePoints) {
			if (!outerShape.contains(innerShapePoint)) {
				isContained = false;
				break;
			}
		}

		return isContained;
		
	}

	/**
	 * Tab with exactly one box selected moves the selection to the next box in z order and wraps
	 * at the end. Arrow keys nudge the selection by 5 units. Tab is consumed only when it acts,
	 * while arrow keys are always consumed.
	 */
	public void keyPressed(KeyEvent e) {
		
		int nudgeDistance = 5;
		
		switch (e.getKeyCode()) {
			case KeyEvent.VK_TAB:
				if (pageEditorModel.getSelectionList().size() == 1) {
					List<Box> selectionList = pageEditorModel.getSelectionList();
					Box selectedBox = selectionList.get(0);
					List<Box> sortedPageContents;
					// In a two-page spread, Tab cycles through both pages' boxes as one list;
					// otherwise it cycles only through the focused page.
					if (pageEditorModel.getViewMode() == EditorViewMode.TWO_PAGE_SPREAD) {
						sortedPageContents = pageEditorModel.getLeftPage().getContents();
						sortedPageContents.addAll(pageEditorModel.getRightPage().getContents());
					}
					else {
						sortedPageContents = pageEditorModel.getFocusedPage().getContents();
					}
					Collections.sort(sortedPageContents, new BoxZOrderComparator());
					// If the selected box is not in the list, indexOf returns -1 and the first box
					// is chosen. From index 2 of 3, (2+1)%3 wraps to 0.
					int selectedIndex = sortedPageContents.indexOf(selectedBox);
					pageEditorModel.clearSelection();
					pageEditorModel.addToSelection
						(sortedPageContents.get((selectedIndex + 1) % sortedPageContents.size()));
					e.consume();
				}
				break;
			case KeyEvent.VK_LEFT:	
				nudge(-nudgeDistance,0);
				e.consume();
				break;
			case KeyEvent.VK_UP:
				nudge(0,-nudgeDistance);
				e.consume();
				break;
			case KeyEvent.VK_RIGHT:
				nudge(nudgeDistance,0);
				e.consume();
				break;
			case KeyEvent.VK_DOWN:
				nudge(0,nudgeDistance);
				e.consume();
				break;
		}
		
	}
	
	private void nudge(int tX, int tY) {
		
		// The reference point is set to highlighterPoint and the target is that point plus the
		// offset, so in Normal mode the move delta is exactly (tX,tY). The positions are saved
		// first so validateNewBoxPositions can restore them if the nudge leaves the page.
		referencePoint.setLocation(highlighterPoint);
		saveOriginalBoxLocations();
		processMoveOperation(new Point2D.Float(highlighterPoint.x + tX,highlighterPoint.y + tY));
		validateNewBoxPositions();
		
	}

	/**
	 * Required by KeyListener; only keyPressed does any work.
	 */
	public void keyReleased(KeyEvent e) {
		
	}

	public void keyTyped(KeyEvent e) {
		
	}

}

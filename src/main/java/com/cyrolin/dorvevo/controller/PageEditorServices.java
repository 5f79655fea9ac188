package com.cyrolin.dorvevo.controller;

import com.cyrolin.dorvevo.comparison.BoxZOrderComparator;
import com.cyrolin.dorvevo.enumerations.EditorViewMode;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Provides services that aid in manipulating the model that a page editor is
 * using.
 * 
 */
public class PageEditorServices {
	public static final int MINIMUM_BOX_WIDTH = 9;
	public static final int MINIMUM_BOX_HEIGHT = 9;
	
	public static final int MINIMUM_SHAPE_WIDTH = 1;
	public static final int MINIMUM_SHAPE_HEIGHT = 1;
	
	/**
	 * Orders boxes across a two-page spread. Ties from the base Z comparison are broken by the
	 * page of box alone: -1 when that page number is even, otherwise 1. box must be found on one
	 * of the two containers, and that container must be a Page, or the cast and getNumber() fail.
	 */
	private class SpreadBoxZOrderComparator extends BoxZOrderComparator {
		private final BoxContainer first;
		private final BoxContainer second;
		
		public SpreadBoxZOrderComparator(BoxContainer c1, BoxContainer c2) {
			first = c1;
			second = c2;
		}
		
		@Override
		public int compare(Box box, Box otherBox) {
			int comparison = super.compare(box, otherBox);
			
			if(comparison == 0) {
				comparison = ((Page) getContainerForBox(first, second, box)).getNumber() % 2 == 0 ? -1 : 1;
			}
			
			return comparison;
		}
	}
	
	//The model that the page editor panel is using
	private PageEditorModel editorModel;
	
	//Create a new object of services
	public PageEditorServices(PageEditorModel model) {
		// Every other method reads the model, so a null model is rejected here rather than on
		// first use.
		if(model == null) {
			throw new NullPointerException("PageEditorModel cannot be null.");
		}
		
		editorModel = model;
	}
	
	/**
	 * Get the minimum allowed width that a box can shrink to.
	 * 
	 * @param box - The box to find the minimum allowed width for
	 */
	public float getMinimumAllowedWidth(Box box) {
		int minWidth = MINIMUM_BOX_WIDTH;
		
		// Exact class match: a subclass of ShapeBox still gets the 9-unit box minimum.
		if(ShapeBox.class.equals(box.getClass())) {
			minWidth = MINIMUM_SHAPE_WIDTH;
		}
		
		return minWidth;
	}
	
	/**
	 * Get the minimum allowed height that a box can shrink to.
	 * 
	 * @param box - The box to find the minimum allowed height for
	 */
	public float getMinimumAllowedHeight(Box box) {
		int minHeight = MINIMUM_BOX_HEIGHT;
		
		// Exact class match, as in getMinimumAllowedWidth.
		if(ShapeBox.class.equals(box.getClass())) {
			minHeight = MINIMUM_SHAPE_HEIGHT;
		}
		
		return minHeight;
	}
	
	/**
	 * See what the maximum allowed Z value is when adding a new box.
	 * 
	 * @param page - The page to find the maximum Z value for if in one page view
	 * mode.
	 * @return The maximum Z value allowable when adding a new box
	 */
	public int getMaxZ(BoxContainer page) {
		// The result is one above the highest Z found, e.g. Z values 0, 3, 5 give 6. An empty page
		// or spread gives 0.
		int maxZ = 0;
		Box existingBox;
		
		// In spread mode the page argument is ignored and may be null. In other modes it must be
		// non-null.
		if(editorModel.getViewMode().equals(EditorViewMode.TWO_PAGE_SPREAD)) {
			BoxContainer leftPage = editorModel.getLeftPage();
			BoxContainer rightPage = editorModel.getRightPage();
			
			if(leftPage != null) {
				for(Iterator<Box> boxIterator = leftPage.getContents().iterator(); boxIterator.hasNext(); ) {
					existingBox = boxIterator.next();
					maxZ = Math.max(maxZ, existingBox.getZ() + 1);
				}
			}
			
			if(rightPage != null) {
				for(Iterator<Box> boxIterator = rightPage.getContents().iterator(); boxIterator.hasNext(); ) {
					existingBox = boxIterator.next();
					maxZ = Math.max(maxZ, existingBox.getZ() + 1);
				}
			}
		} else {
			for(Iterator<Box> boxIterator = page.getContents().iterator(); boxIterator.hasNext(); ) {
				existingBox = boxIterator.next();
				maxZ = Math.max(maxZ, existingBox.getZ() + 1);
			}
		}
		
		return maxZ;
	}
	
	/**
	 * Recalculate the Z-Order on a page. This will rearrange the numbering of
	 * the boxes on the page so they go from 0 Z to N Z.
	 * 
	 * @param page The page to recalculate
	 */
	public void recalculateZOrder(Page page) {
		if(page != null) {
			List<Box> boxes = page.getContents();
			
			// Sorts the list returned by getContents in place. It then renumbers densely, e.g. Z
			// values 2, 7, 9 become 0, 1, 2. Collections.sort is stable, so equal Z values keep
			// their list order.
			Collections.sort(boxes, new BoxZOrderComparator());
			
			for(int i = 0; i < boxes.size(); i++) {
				boxes.get(i).setZ(i);
			}
		}
	}
	
	/**
	 * Recalculate the Z-Order in the spread. This will rearrange the numbering of
	 * the boxes on the pages and will be based on the numbering of the pages
	 * 
	 * @param page1 The first page to look at
	 * @param page2 The second page to look at
	 */
	public void recalculateZOrder(Page page1, Page page2) {
		// If either page is null, nothing is renumbered.
		if(page1 != null && page2 != null) {
			List<Box> boxes = page1.getContents();
			
			boxes.addAll(page2.getContents());
			
			// Boxes from both pages get one shared numbering, so Z values are unique across the
			// spread.
			Collections.sort(boxes, new SpreadBoxZOrderComparator(page1, page2));
			
			for(int i = 0; i < boxes.size(); i++) {
				boxes.get(i).setZ(i);
			}
		}
	}
	
	/**
	 * Get the box that is at the given location on the page. This methods
	 * will return null if there is no box at the given location.
	 * 
	 * @param page - The page to look for the box on
	 * @param x - The horizontal coordinate of the location to look at
	 * @param y - The vertical coordinate of the location to look at
	 * @return The box at the given location. Null will be returned if no
	 * 		box was found at the given coordinates.
	 */
	public Box getBoxAtLocation(BoxContainer page, float x, float y) {
		Box retBox = null;
		
		// Hit test: the point is rotated by minus the box rotation around the box centre. This
		// brings it into the box's unrotated frame, where a plain rectangle test applies.
		Point2D.Float src = new Point2D.Float(x, y);
		Point2D.Float dest = new Point2D.Float();
		AffineTransform at = new AffineTransform();
		
		// There is no early exit, so the last matching box in list order wins. In a list sorted by
		// Z, that is the topmost box.
		for(Box box : page.getContents()) {
			at.setToRotation(Math.toRadians(-box.getRotation()),
					box.getX() + box.getWidth() / 2f,
					box.getY() + box.getHeight() / 2f);
			
			at.transform(src, dest);
			float boxX = box.getX();
			float boxY = box.getY();
			float boxW = box.getWidth();
			float boxH = box.getHeight();
			
			Rectangle2D.Float rect = new Rectangle2D.Float(boxX, boxY, boxW,
					boxH);
			
			// Rectangle2D.contains includes the left and top edges but not the right and bottom
			// ones.
			if(rect.contains(dest)) {
				retBox = box;
			}
		}
		
		return retBox;
	}
	
	/**
	 * Resize the content in the picture while respecting the aspect ratio of
	 * the picture and also reserving minimum space for the picture box.
	 * 
	 * @param pBox - The picture to resize the content for
	 * @param newW - The new content width to set
	 * @param newH - The new content height to set
	 */
	public void resizeContentWithAspectRatio(PictureBox pBox, float newW, float newH) {
		// This is the height over the width, so a value above 1 means a tall picture, e.g. 300x600
		// gives 2.0. A picture width of zero gives an infinite or NaN ratio.
		float aspectRatio = pBox.getPictureHeight() / pBox.getPictureWidth();
		
		//Pre calculate these values since they will be used several times
		float minW = pBox.getX() - pBox.getPictureX() + pBox.getWidth();
		// These minima keep the picture reaching the box's right and bottom edges from its current
		// offset. For example, box x=10, width=100 and picture x=0 give minW = 110.
		float minH = pBox.getY() - pBox.getPictureY() + pBox.getHeight();
		
		float width;
		float height;
		
		// The longer side drives the resize, and the other side follows the ratio. If neither
		// attempt meets both minima, the picture size is left unchanged.
		if(aspectRatio > 1.0f) {
			//The height is calculated before the width for a tall picture
			height = Math.max(minH, newH);
			width = height / aspectRatio;
			
			if(width >= minW) {
				//The new width still respects the minimum width, so go with it
				pBox.setPictureHeight(height);
				pBox.setPictureWidth(width);
			} else {
				//The new calculated width doesn't respect the minimum width so
				//recalculate the new height values with aspect ratio
				width = Math.max(minW, newW);
				height = width * aspectRatio;
				
				if(height >= minH) {
					//The new calculated height respects the minimum height
					pBox.setPictureWidth(width);
					pBox.setPictureHeight(height);
				}
			}
		} else {
			width = Math.max(minW, newW);
			height = width * aspectRatio;
			
			if(height >= minH) {
				//The new height still respects the minimum height, so go with it
				pBox.setPictureWidth(width);
				pBox.setPictureHeight(height);
			} else {
				//The new calculated height doesn't respect the minimum height
				//so recalculate the new width values with aspect ratio
				height = Math.max(minH, newH);
				width = height / aspectRatio;
				
				if(width >= minW) {
					//The new calculated width respects the minimum width
					pBox.setPictureHeight(height);
					pBox.setPictureWidth(width); 
				}
			}
		}
	}
	
	/**
	 * Center the picture in the box. This will also cut off some of the picture
	 * if the picture is not the right aspect ratio or size.
	 * 
	 * @param pBox - The picture to crop
	 */
	public void centerContent(PictureBox pBox) {
		//Get the center coordinates of the box
		float bcx = pBox.getX() + pBox.getWidth() / 2.0f;
		float bcy = pBox.getY() + pBox.getHeight() / 2.0f;
		
		//Get the new center coordinates of the picture
		float pcx = pBox.getPictureX() + pBox.getPictureWidth() / 2.0f;
		float pcy = pBox.getPictureY() + pBox.getPictureHeight() / 2.0f;
		
		//Get the difference that the picture has traveled from the center
		float xdiff = pcx - bcx;
		// Only the position changes, not the size. For example, box x=0, w=100 (centre 50) and
		// picture x=-40, w=200 (centre 60) give xdiff=10, so the picture moves to x=-50.
		float ydiff = pcy - bcy;
		
		//Move the corner points of the picture by the difference the center
		//point moved. This will put the picture back at the center.
		pBox.setPictureX(pBox.getPictureX() - xdiff);
		pBox.setPictureY(pBox.getPictureY() - ydiff);
	}
	
	/**
	 * Get the DPI from the list of boxes. If all the boxes have the same DPI
	 * then that value will be returned. Otherwise, null will be returned.
	 * 
	 * @param boxList The list of boxes to get DPIs for. Must be non-null,
	 * but can be empty if no boxes are currently selected.
	 * 
	 * @return The current DPI for the list of boxes or null if the DPIs differ
	 */
	public Integer getSelectionDPI(List<Box> boxList) {
		// An empty list returns null.
		Integer tempDPI = null;
		Integer initDPI = null;
		
		for(Box box : boxList) {
			tempDPI = getBoxDPI(box);
			
			// A null DPI on the leading boxes is passed over, because initDPI is still null. A
			// null after a set value counts as a mismatch.
			if(initDPI == null) {
				initDPI = tempDPI;
			} else if(initDPI != null && !initDPI.equals(tempDPI)) {
				//Two boxes with different DPI sizes found, return null and stop
				initDPI = null;
				break;
			}
		}
		
		return initDPI;
		
	}
	
	/**
	 * Get the DPI from the box. For picture and portrait group boxes their
	 * stored DPI will be returned. For all other boxes 300 DPI will be
	 * returned.
	 * 
	 * @param box The box to get the DPI for.
	 * @return The current DPI for the box.
	 */
	public Integer getBoxDPI(Box box) {
		Integer initDPI = null;
		
		if(box instanceof PictureBox) {
			initDPI = ((PictureBox) box).getDpi();
		} else if(box instanceof PortraitGroupBox) {
			initDPI = ((PortraitGroupBox) box).getDpi();
		} else {
			// Boxes without a stored DPI report 300. PictureBox is tested before PortraitGroupBox.
			initDPI = 300;
		}
		
		return initDPI;
	}
	
	/**
	 * Get the book page that the box is on.
	 * 
	 * @param box The box to find the page the box is on.
	 * @return The page that the box is on.
	 */
	public BoxContainer getContainerForBox(Box box) {
		return getContainerForBox(editorModel.getLeftPage(),
				editorModel.getRightPage(), box);
	}
	
	/**
	 * Get the book page that the box is on.
	 * 
	 * @param left The left page on the spread
	 * @param right The right page on the spread
	 * @param box The box to be found on one of the pages
	 * @return The page that the box is on.
	 */
	private BoxContainer getContainerForBox(BoxContainer left,
			BoxContainer right, Box box) {
		BoxContainer container = null;
		
		// Matching uses sameBox, not identity. The left page is searched first, so a box that
		// matches on both pages is reported as on the left. Returns null when the box is on
		// neither page.
		if(left != null) {
			for(Box leftBox : left.getContents()) {
				if(leftBox.sameBox(box)) {
					container = left;
					break;
				}
			}
		}
		
		if(container == null && right != null) {
			for(Box rightBox : right.getContents()) {
				if(rightBox.sameBox(box)) {
					container = right;
					break;
				}
			}
		}
		
		return container;
	}
	
	/**
	 * Is the BoxContainer the left page on the spread
	 * @param container The container to test
	 * @return true if the container is on the left side of the spread, false
	 * otherwise.
	 */
	public boolean isLeftContainer(BoxContainer container) {
		// A missing page never matches, even when the container is null.
		return editorModel.getLeftPage() != null &&
			editorModel.getLeftPage().equals(container);
	}
	
	/**
	 * Is the BoxContainer the right page on the spread
	 * @param container The container to test
	 * @return true if the container is on the right side of the spread, false
	 * otherwise.
	 */
	public boolean isRightContainer(BoxContainer container) {
		return editorModel.getRightPage() != null &&
			editorModel.getRightPage().equals(container);
	}
	
}

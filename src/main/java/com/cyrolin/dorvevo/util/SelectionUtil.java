/*
 * Computes the page editor's selection rectangle and answers which edits a selection allows. For
 * one box, the bounds are its unrotated rectangle widened by the shape stroke; for several boxes,
 * each widened rectangle is rotated about its own center and the extremes of all corners form the
 * result. Boxes on the model's right page are shifted right by that page's width before measuring.
 * The permission checks read each box's ResizeHint and MoveHint.
 */
package com.cyrolin.dorvevo.util;

import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.resources.BoxContainer;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class SelectionUtil
{
	public static Rectangle2D getSelectionBounds(PageEditorModel model)
	{
		final List<Box> selection = model.getSelectionList();
		Rectangle2D selectionBounds;
		
		// The single-box case ignores rotation; that box's angle is reported separately by
		// getSelectionRotation.
		if (selection.size() == 1)
		{
			final Box b = selection.get(0);
			final float offset = getOffset(model, b);
			float bB = 0;
			float bHB = 0;
			
			// The bounds for a selection has to include the shape outline stroke width
			// so the selection marks are drawn around it.
			if (b instanceof ShapeBox)
			{
				bB = ((ShapeBox) b).getStroke().getLineWidth();
				// The half stroke is floored, e.g. a width of 5 moves the origin back 2 and grows
				// the size by 5, so the extra is 2 on one side and 3 on the other.
				bHB = (float)Math.floor(bB / 2);
			}

			// Only X gets the right-page offset; Y is shared by both pages.
			final float bX = b.getX() - bHB + offset, bY = b.getY() - bHB;
			final float bW = b.getWidth() + bB, bH = b.getHeight() + bB;
			selectionBounds = new Rectangle2D.Float(bX, bY, bW, bH);
		}
		else
		{
			// Extremes start inverted so the first corner replaces them; an empty selection leaves
			// them inverted.
			float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
			// Reused for every box; setToRotation replaces the previous box's transform
			// completely.
			AffineTransform at = new AffineTransform();
			float[] srcPts = new float[8];
			float[] dstPts = new float[8];
			
			for (Box b : selection)
			{
				final float offset = getOffset(model, b);
				float bHB = 0;
				
				// The bounds for a selection has to include the shape outline stroke width
				// so the selection marks are drawn around it.
				if (b instanceof ShapeBox)
				{
					bHB = (float)Math.floor(((ShapeBox) b).getStroke().getLineWidth() / 2);
				}
				
				final float bX = b.getX() - bHB + offset, bY = b.getY() - bHB;
				// Grows by twice the floored half stroke, so an odd stroke of 5 adds 4 here.
				final float bW = b.getWidth() + (bHB * 2), bH = b.getHeight() + (bHB * 2);
				final float bCX = bX + bW / 2, bCY = bY + bH / 2;
				final double bR = Math.toRadians(b.getRotation());
				
				// Take each selection bounds (including the stroke width) and rotate it
				// around its center to see what shape the bounding box of the selection
				// really forms.
				srcPts[0] = bX;
				srcPts[1] = bY;
				srcPts[2] = bX + bW;
				srcPts[3] = bY;
				srcPts[4] = bX + bW;
				srcPts[5] = bY + bH;
				srcPts[6] = bX;
				srcPts[7] = bY + bH;
				
				at.setToRotation(bR, bCX, bCY);
				// Rotates all four corners from srcPts into dstPts in one call; even indexes are X
				// and odd ones are Y.
				at.transform(srcPts, 0, dstPts, 0, 4);

				// Find true min and max coordinates.
				for (int x = 0; x < dstPts.length; x += 2)
				{
					if (dstPts[x] < minX)
					{
						minX = dstPts[x];
					}
					if (dstPts[x] > maxX)
					{
						maxX = dstPts[x];
					}
				}
				for (int y = 1; y < dstPts.length; y += 2)
				{
					if (dstPts[y] < minY)
					{
						minY = dstPts[y];
					}
					if (dstPts[y] > maxY)
					{
						maxY = dstPts[y];
					}
				}
			}
			
			final float w = maxX - minX, h = maxY - minY;
			// An empty selection gives negative infinite sizes here, which are clamped to a
			// zero-size rectangle.
			selectionBounds = new Rectangle2D.Float(minX, minY, (w < 0) ? 0f : w, (h < 0) ? 0f : h);
		}
		
		return selectionBounds;
	}
	
	private static float getOffset(PageEditorModel model, Box box)
	{
		float offset = 0;
		final BoxContainer right = model.getRightPage();
		
		// The right page by its nature will have an X offset if the box associated
		// with this container is on the right page of the model.
		if ((right != null) && (right.getContents().contains(box)))
		{
			// Boxes contained in the right page are measured after moving them by its full width,
			// past the left page.
			offset = right.getWidth();
		}
		
		return offset;
	}
	
	public static double getSelectionRotation(List<Box> selection)
	{
		double r = 0;
		
		// Multi-selections are all unrotated.
		if (selection.size() == 1)
		{
			// Any other size, including an empty list, gives 0.
			r = selection.get(0).getRotation();
		}
		
		return r;
	}
	
	public static boolean selectionAllowsRotation(List<Box> selection)
	{
		boolean cr = true;
        
		// Only a single box that is not FIXED_SIZE can rotate; empty and multiple selections
		// cannot.
		if (selection.size() == 1)
		{
            if (selection.get(0).getResizeHint().equals(ResizeHint.FIXED_SIZE))
            {
                cr = false;
            }
		}
        else
        {
            cr = false;
        }
		
		return cr;
	}
	
	public static boolean selectionAllowsResizing(List<Box> selection)
	{
		boolean cr = true;
		
		// Applies the same rule as rotation.
		if (selection.size() == 1)
		{
            if (selection.get(0).getResizeHint().equals(ResizeHint.FIXED_SIZE))
            {
                cr = false;
            }
		}
        else
        {
            cr = false;
        }

		return cr;
	}
	
	public static boolean selectionMaintainsAspectRatio(List<Box> selection)
	{
        boolean mar = false;
        
		// The selection maintains aspect ratio if any of its items requires it.
		for (Box b : selection)
		{
			// One box that needs its aspect ratio kept is enough; an empty list gives false.
			if (b.getResizeHint().equals(ResizeHint.MAINTAIN_ASPECT_RATIO))
			{
                mar = true;
                break;
			}
		}

		return mar;
	}
	
	public static boolean selectionAllowsMove(List<Box> selection)
	{
		// An empty selection counts as movable.
		boolean cm = true;
		
		// If any selection item is static, the selection can't be moved.
		for (Box b : selection)
		{
            if (b.getMoveHint().equals(MoveHint.STATIC))
			{
				cm = false;
                break;
			}
		}
		
		return cm;		
	}
}

package com.cyrolin.dorvevo.util;

import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.resources.BoxContainer;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers that turn a box's position, size and rotation into page-space geometry.
 */
public class BoxUtil {

	/**
	 * This method returns the transformed Shape representing the box
	 * coordinates (rotation).
	 * 
	 * @param box
	 *            the box to outline
	 * @return the rotated outline of the box
	 */
	public static Shape getBoxBounds(Box box) {
		final float bX = box.getX();
		final float bY = box.getY();
		final float bW = box.getWidth();
		final float bH = box.getHeight();
		final float bCX = bX + (bW / 2);
		final float bCY = bY + (bH / 2);
		final double bR = Math.toRadians(box.getRotation());

		float[] srcPts = new float[8];
		float[] dstPts = new float[8];

		srcPts[0] = bX;
		srcPts[1] = bY;
		srcPts[2] = bX + bW;
		srcPts[3] = bY;
		srcPts[4] = bX + bW;
		srcPts[5] = bY + bH;
		srcPts[6] = bX;
		srcPts[7] = bY + bH;

		// Rotation is about the box centre, so the outline keeps its centre and only its corners
		// move. For a 10x20 box at (0,0) turned 90 degrees, corner (0,0) lands on (15,5).
		final AffineTransform at = AffineTransform.getRotateInstance(bR, bCX,
				bCY);
		at.transform(srcPts, 0, dstPts, 0, 4);

		GeneralPath bounds = new GeneralPath();
		bounds.moveTo(dstPts[0], dstPts[1]);
		bounds.lineTo(dstPts[2], dstPts[3]);
		bounds.lineTo(dstPts[4], dstPts[5]);
		bounds.lineTo(dstPts[6], dstPts[7]);
		// The path is closed by a line back to the first corner rather than closePath, so it holds
		// five points.
		bounds.lineTo(dstPts[0], dstPts[1]);

		return bounds;
	}

	/**
	 * This method returns the transformed Shape representing the box coordinates
	 * for the border only (rotation).
	 * 
	 * @param box
	 *            the shape box whose stroke is taken into account
	 * @return the rotated outline of the box border
	 */
	public static Shape getBoxBorderBounds(ShapeBox box) {
		// Half the stroke width is floored, so a 5 pixel stroke gives 2 and x 10 becomes 8.
		final float bHB = (float) Math.floor(box.getStroke().getLineWidth() / 2);
		final float bX = box.getX() - bHB;
		final float bY = box.getY() - bHB;
		final float bW = box.getWidth() + 2 * bHB;
		final float bH = box.getHeight() + 2 * bHB;
		// The centre is taken from the widened rectangle, so the rotation pivot follows the stroke
		// adjustment.
		final float bCX = bX + (bW / 2);
		final float bCY = bY + (bH / 2);
		final double bR = Math.toRadians(box.getRotation());

		float[] srcPts = new float[8];
		float[] dstPts = new float[8];

		srcPts[0] = bX;
		srcPts[1] = bY;
		srcPts[2] = bX + bW;
		srcPts[3] = bY;
		srcPts[4] = bX + bW;
		srcPts[5] = bY + bH;
		srcPts[6] = bX;
		srcPts[7] = bY + bH;

		final AffineTransform at = AffineTransform.getRotateInstance(bR, bCX,
				bCY);
		at.transform(srcPts, 0, dstPts, 0, 4);

		GeneralPath bounds = new GeneralPath();
		bounds.moveTo(dstPts[0], dstPts[1]);
		bounds.lineTo(dstPts[2], dstPts[3]);
		bounds.lineTo(dstPts[4], dstPts[5]);
		bounds.lineTo(dstPts[6], dstPts[7]);
		bounds.lineTo(dstPts[0], dstPts[1]);

		return bounds;
	}

	/**
	 * This method returns the coordinates of the internal PictureBox content.
	 * 
	 * @param model
	 *            the page editor model
	 * @param box
	 *            the box whose content is measured
	 * @return the content bounds, empty if the box is not a PictureBox
	 */
	public static Rectangle2D.Float getContentBounds(PageEditorModel model,
			Box box) {
		Rectangle2D.Float bounds = new Rectangle2D.Float();

		// if this box is in the right page, offset it
		final float offset = getOffset(model, box);

		if (box instanceof PictureBox) {
			PictureBox pb = (PictureBox) box;
			// Only x is shifted by the page offset; y is used as stored. Any box that is not a
			// PictureBox gets an all-zero rectangle.
			bounds.setRect(pb.getPictureX() + offset, pb.getPictureY(),
					pb.getPictureWidth(), pb.getPictureHeight());
		}
		return bounds;
	}

	/**
	 * This method returns the coordinates of the internal PictureBox content.
	 * 
	 * @param ignoreOffset
	 *            whether the right page offset is skipped
	 * @param model
	 *            the page editor model
	 * @param box
	 *            the box whose content is measured
	 * @return the content bounds, empty if the box is not a PictureBox
	 */
	public static Rectangle2D.Float getContentBounds(boolean ignoreOffset,
			PageEditorModel model, Box box) {
		Rectangle2D.Float bounds = new Rectangle2D.Float();

		// if the offset should be ignored (i.e. for contained contents) always
		// start at 0.
		// If offset isn't ignored then check which page the box is on and
		// what's the width of the page
		final float offset = (ignoreOffset) ? 0 : getOffset(model, box);

		if (box instanceof PictureBox) {
			PictureBox pb = (PictureBox) box;
			bounds.setRect(pb.getPictureX() + offset, pb.getPictureY(),
					pb.getPictureWidth(), pb.getPictureHeight());
		}
		return bounds;
	}

	/**
	 * Utility method to return the points of a shape at regularly defined
	 * intervals or where the curve of a shape changes.
	 * 
	 * @param type
	 *            the shape type
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @param w
	 *            the width
	 * @param h
	 *            the height
	 * @param r
	 *            the rotation in degrees
	 * @return the points of the shape
	 */
	public static List<Point2D.Float> getShapePoints(ShapeType type, float x,
			float y, float w, float h, int r) {
		List<Point2D.Float> pts = new LinkedList<Point2D.Float>();

		// Circles and ovals are sampled directly because their paths are built from curve
		// segments, which the loop below drops.
		if (!type.equals(ShapeType.Circle) && !type.equals(ShapeType.Oval)) {
			final Shape s = new ShapeBuilder().build(type, x, y, w, h);
			final Rectangle2D sB = s.getBounds2D();

			PathIterator pi = s.getPathIterator(AffineTransform
					.getRotateInstance(Math.toRadians(r), sB.getCenterX(),
							sB.getCenterY()));
			// Six slots are needed because a cubic segment writes three points, even though only
			// the first is read.
			float[] coords = new float[6];
			while (!pi.isDone()) {
				final int segType = pi.currentSegment(coords);
				// Only segment end points from moveTo and lineTo are kept; quad, cubic and close
				// segments add nothing.
				if (segType == PathIterator.SEG_MOVETO) {
					pts.add(new Point2D.Float(coords[0], coords[1]));
				} else if (segType == PathIterator.SEG_LINETO) {
					pts.add(new Point2D.Float(coords[0], coords[1]));
				}
				pi.next();
			}
		} else {
			// sample the rotated ellipse every 5 degrees
			final float semimajor = w / 2;
			final float semiminor = h / 2;
			final double beta = Math.toRadians(r);
			final double sinbeta = Math.sin(beta);
			final double cosbeta = Math.cos(beta);

			// 360 / 5 gives 72 points, and 360 itself is left out so the first point is not
			// repeated.
			for (int i = 0; i < 360; i += 5) {
				final double alpha = Math.toRadians(i);
				final double sinalpha = Math.sin(alpha);
				final double cosalpha = Math.cos(alpha);

				final float eX = (float) (x + semimajor + (semimajor
						* cosalpha * cosbeta - semiminor * sinalpha * sinbeta));
				final float eY = (float) (y + semiminor + (semimajor
						* cosalpha * sinbeta + semiminor * sinalpha * cosbeta));

				pts.add(new Point2D.Float(eX, eY));
			}
		}

		return pts;
	}

	private static float getOffset(PageEditorModel model, Box box) {
		float offset = 0f;

		final BoxContainer right = model.getRightPage();
		// A null right page or a box found only on the left page gives offset 0.
		if (right != null && right.getContents().contains(box)) {
			// the right page width is the offset
			offset = right.getWidth();
		}
		return offset;
	}

}

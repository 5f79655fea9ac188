/*
 * Draws diagnostic outlines over a box. It draws the box rectangle in red, rotated about the box
 * centre. For a ShapeBox it adds the shape outline in orange and yellow 4-unit circles at its
 * vertices or at sampled ellipse points. For a PictureBox it adds the picture area in blue,
 * rotated about its own centre. Each rotate() is paired with an inverse call, and the transform
 * and color saved at the start are restored at the end.
 */
package com.cyrolin.dorvevo.render.screen;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.render.print.BoxRenderer;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public class DebugView extends BoxRenderer{

    public static final Color BOX_COLOR = Color.RED;
    public static final Color SHAPE_COLOR = Color.ORANGE;
    public static final Color POINT_COLOR = Color.YELLOW;
    public static final Color CONTENT_COLOR = Color.BLUE;
    
    public DebugView(Box box) {
	// Quality is always PRINT, whatever quality the surrounding views use.
	super(box, PrintQuality.PRINT);
    }

    public Box getBox(){
	return this.rendered;
    }
    
    public void render(Graphics2D graphics){

	Color savedColor = graphics.getColor();
	AffineTransform savedTransform = graphics.getTransform();
	
	float bX = rendered.getX();
	float bY = rendered.getY();
	float bW = rendered.getWidth();
	float bH = rendered.getHeight();
	int bR = rendered.getRotation();
	// The rotation pivot is the box centre; for example, a box at 10,20 of size 100 x 50 pivots at
	// 60,45.
	float bCX = bX + (bW/2);
	float bCY = bY + (bH/2);
	
	graphics.setColor(BOX_COLOR);
	graphics.rotate(Math.toRadians(bR), bCX, bCY);
	graphics.draw(new Rectangle2D.Float(bX, bY, bW, bH));
	graphics.rotate(-Math.toRadians(bR), bCX, bCY);
	
	if (rendered instanceof ShapeBox){
	    ShapeBox sb = (ShapeBox) rendered;
	    ShapeType bShape = sb.getShape();
	    graphics.setColor(SHAPE_COLOR);
	    graphics.rotate(Math.toRadians(bR), bCX, bCY);
	    graphics.draw(new ShapeBuilder().build(bShape, bX, bY, bW, bH));
	    graphics.rotate(-Math.toRadians(bR), bCX, bCY);
	    graphics.setColor(POINT_COLOR);
	    // getShapePoints has already rotated these points, so they are drawn without a graphics
	    // rotation. Each marker is a 4 x 4 circle centred on its point.
	    for (Point2D.Float pt : getShapePoints(bShape, bX, bY, bW, bH, bR)){
		graphics.draw(new Ellipse2D.Float(pt.x-2, pt.y-2, 4, 4));
	    }
	}
	
	// The picture area uses its own centre and rotation, independent of the box rotation applied
	// above.
	if (rendered instanceof PictureBox) {
	    PictureBox pb = (PictureBox) rendered;
	    float pX = pb.getPictureX();
	    float pY = pb.getPictureY();
	    float pW = pb.getPictureWidth();
	    float pH = pb.getPictureHeight();
	    int pR = pb.getPictureRotation();
	    float bPCX = pX + (pW/2);
	    float bPCY = pY + (pH/2);
	    graphics.setColor(CONTENT_COLOR);
	    graphics.rotate(Math.toRadians(pR), bPCX, bPCY);
	    graphics.draw(new ShapeBuilder().build(ShapeType.Rectangle, pX, pY, pW, pH));
	    graphics.rotate(-Math.toRadians(pR), bPCX, bPCY);
	}
	
	// Restoring the saved transform removes any rounding left over from the paired rotate calls.
	graphics.setTransform(savedTransform);
	graphics.setColor(savedColor);
	
    }

    /**
     * Returns marker points in page coordinates, already rotated using r degrees, for the outline
     * drawn in render().
     */
    private List<Point2D.Float>getShapePoints(ShapeType type, float x, float y, float w, float h, int r){

	List<Point2D.Float>pts = new LinkedList<Point2D.Float>();

	//circles/ovals: sample points along the rotated ellipse every 5 degrees
	if (type.equals(ShapeType.Circle) || type.equals(ShapeType.Oval)){
	    // The ellipse is centred on the box, with half the width and half the height as its two
	    // radii.
	    float semimajor = w/2;
	    float semiminor = h/2;
	    double beta = Math.toRadians(-r);
	    double sinbeta = Math.sin(beta);
	    double cosbeta = Math.cos(beta);
	    // The angle runs 0, 5 … 355, which gives exactly 72 points.
	    for (int i = 0; i < 360; i += 5) {
		double alpha = Math.toRadians(i);
		double sinalpha = Math.sin(alpha);
		double cosalpha = Math.cos(alpha);
		float eX = (float)(x + semimajor + (semimajor * cosalpha * cosbeta - semiminor * sinalpha * sinbeta));
		float eY = (float)(y + semiminor + (semimajor * cosalpha * sinbeta + semiminor * sinalpha * cosbeta));
		pts.add(new Point2D.Float(eX, eY));
	    }
	} else { //other shapes use path iterator
	    Shape s = new ShapeBuilder().build(type, x, y, w, h);
	    Rectangle2D sB = s.getBounds2D();
	    // The path iterator applies the rotation about the centre of the shape's bounds, so the
	    // coordinates it returns are already rotated.
	    PathIterator pi = s.getPathIterator(AffineTransform.getRotateInstance(Math.toRadians(r), sB.getCenterX(), sB.getCenterY()));
	    // Six floats hold the largest segment, a cubic curve with three points; only the first
	    // pair is read here.
	    float[] coords = new float[6];
	    while (!pi.isDone()){
		int segType = pi.currentSegment(coords);
		// Only move-to and line-to end points become markers. Curve segments and close segments
		// add no points.
		if (segType == PathIterator.SEG_MOVETO){
		    pts.add(new Point2D.Float(coords[0], coords[1]));
		} else if (segType == PathIterator.SEG_LINETO){
		    pts.add(new Point2D.Float(coords[0], coords[1]));
		}
		pi.next();
	    }
	}
	return pts;
    }
}

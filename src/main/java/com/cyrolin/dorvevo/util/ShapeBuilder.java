/*
 * Builds outline shapes for each ShapeType. A template is made at a fixed size with its bounds
 * starting at the origin, then build stretches it to the requested width and height and moves its
 * upper-left corner to the given point. The polygon templates put their vertices on a circle of
 * radius DEFAULT_SIZE centered at (DEFAULT_SIZE, DEFAULT_SIZE) and round them to integers, and
 * translateToOrigin then moves the result so that its bounds start at 0,0. Since build always
 * stretches to the requested box, a template's own proportions never show in the result; only the
 * proportions between its vertices matter.
 */
package com.cyrolin.dorvevo.util;

import com.cyrolin.dorvevo.enumerations.ShapeType;

import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class ShapeBuilder
{
	/**
	 * Template scale only; build's output size comes from its arguments.
	 */
	public static final int DEFAULT_SIZE = 72;
	
	/**
	 * Creates a shape of the given type.
	 *
	 * @param type	Type of shape to be built.
	 * @param x		X location for the upper-left corner.
	 * @param y		Y location for the upper-left corner.
	 * @param width Bounding box width of the shape.
	 * @param height Bounding box height of the shape.
	 * @return		The shape within the bounding box provided (scaled, translated).
	 */
	public Shape build(ShapeType type, float x, float y, float width, float height)
	{
		// A type without a case gets null here, and the next line then throws
		// NullPointerException.
		Shape shape = getDefaultShape(type);
		
		// Scale the shape.
		final Rectangle2D bounds = shape.getBounds2D();
		
		// E.g. a 72x72 triangle built at 144x36 is scaled by 2 and 0.5. Scaling is about the
		// origin, which keeps a template that starts at 0,0 there, and it must come before the
		// translate or the offset would be scaled too.
		AffineTransform scale = AffineTransform.getScaleInstance(
				width / bounds.getWidth(),
				height / bounds.getHeight());
		
		shape = scale.createTransformedShape(shape);
		
		// Translate the shape.
		AffineTransform translate = AffineTransform.getTranslateInstance(x, y);
		shape = translate.createTransformedShape(shape);
		
		return shape;
	}
	
	private Shape getDefaultShape(ShapeType type)
	{
		Shape shape;
		
		switch(type)
		{
			case Diamond:
				shape = getDiamond();
				break;
			case Triangle:
				shape = getTriangle();
				break;
			case Pentagon:
				shape = getPentagon();
				break;
			case Hexagon:
				shape = getHexagon();
				break;
			case Octogon:
				shape = getOctogon();
				break;
			case StarA:
				shape = getStarA();
				break;
			case StarB:
				shape = getStarB();
				break;
			case Oval:
				shape = getOval();
				break;
			case Rectangle:
				shape = getRectangle();
				break;
            case RoundRectangle:
                shape = getRoundRect();
                break;
			// Every value not listed above falls here.
			default:
				shape = null;
		}
		
		return shape;
	}
	
	private Shape getDiamond()
	{
		// half is 36, so the diamond's points sit at the middle of each side of a 72x72 square.
		final int side = DEFAULT_SIZE, half = PixelUtil.intRound(side / 2.0);
		final int[] xPoints = { half, side, half, 0 };
		final int[] yPoints = { 0, half, side, half };
		
		return new Polygon(xPoints, yPoints, xPoints.length);
	}
	
	private Shape getHexagon()
	{
		final int side = DEFAULT_SIZE;
		// Vertices every 60 degrees from the top. Rounded, x runs 72, 134, 134, 72, 10, 10 and y
		// runs 0, 36, 108, 144, 108, 36, so translateToOrigin shifts x by -10.
		final int[] xPoints = {
			side + (int)Math.round(Math.cos(Math.toRadians(-90)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(-30)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(30)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(90)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(150)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(210)) * side)
		};
		final int[] yPoints = {
			side + (int)Math.round(Math.sin(Math.toRadians(-90)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(-30)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(30)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(90)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(150)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(210)) * side)
		};
		final Shape shape = new Polygon(xPoints, yPoints, xPoints.length);
		
		return translateToOrigin(shape);
	}
	
	private Shape getOctogon()
	{
		final int side = DEFAULT_SIZE;
		// Vertices every 45 degrees from the top, with x and y both spanning 0..144, so
		// translateToOrigin returns this polygon unchanged.
		final int[] xPoints = {
			side + (int)Math.round(Math.cos(Math.toRadians(-90)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(-45)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(0)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(45)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(90)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(135)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(180)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(225)) * side)
		};
		final int[] yPoints = {
			side + (int)Math.round(Math.sin(Math.toRadians(-90)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(-45)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(0)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(45)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(90)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(135)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(180)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(225)) * side)
		};
		final Shape shape = new Polygon(xPoints, yPoints, xPoints.length);

		return translateToOrigin(shape);
	}
	
    private Shape getOval()
    {
    	// An ellipse 108 wide and 72 high.
    	return new Ellipse2D.Double(0, 0, PixelUtil.intRound(DEFAULT_SIZE * 1.5), DEFAULT_SIZE);
    }
	
	private Shape getPentagon()
	{
		final int side = DEFAULT_SIZE;
		// Vertices every 72 degrees from the top. Rounded, x is 72, 140, 114, 30, 4 and y is 0,
		// 50, 130, 130, 50, so the shape is shifted by -4 in x.
		final int[] xPoints = {
			side + (int)Math.round(Math.cos(Math.toRadians(-90)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(-18)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(54)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(126)) * side),
			side + (int)Math.round(Math.cos(Math.toRadians(198)) * side),
		};
		final int[] yPoints = {
			side + (int)Math.round(Math.sin(Math.toRadians(-90)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(-18)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(54)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(126)) * side),
			side + (int)Math.round(Math.sin(Math.toRadians(198)) * side)
		};
		final Shape shape = new Polygon(xPoints, yPoints, xPoints.length);
		
		return translateToOrigin(shape);
	}
	
	private Shape getRectangle()
	{
		final int side = DEFAULT_SIZE;
		// A 144x72 rectangle; build stretches it to any proportions.
		final int[] xPoints = { 0, 2 * side, 2 * side, 0 };
		final int[] yPoints = { 0, 0, side, side };
		
		return new Polygon(xPoints, yPoints, xPoints.length);
	}
	
	private Shape getStarA()
	{
		final int side = DEFAULT_SIZE;
		// Ten points every 36 degrees, alternating the full radius at the tips with half the
		// radius at the inner corners.
		final int[] xPoints = {
				side + (int)Math.round(Math.cos(Math.toRadians(-90)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(-54)) * side / 2),
				side + (int)Math.round(Math.cos(Math.toRadians(-18)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(18)) * side / 2),
				side + (int)Math.round(Math.cos(Math.toRadians(54)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(90)) * side / 2),
				side + (int)Math.round(Math.cos(Math.toRadians(126)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(162)) * side / 2),
				side + (int)Math.round(Math.cos(Math.toRadians(198)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(234)) * side / 2)
		};
		final int[] yPoints = {
				side + (int)Math.round(Math.sin(Math.toRadians(-90)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(-54)) * side / 2),
				side + (int)Math.round(Math.sin(Math.toRadians(-18)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(18)) * side / 2),
				side + (int)Math.round(Math.sin(Math.toRadians(54)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(90)) * side / 2),
				side + (int)Math.round(Math.sin(Math.toRadians(126)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(162)) * side / 2),
				side + (int)Math.round(Math.sin(Math.toRadians(198)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(234)) * side / 2)
		};
		final Shape shape = new Polygon(xPoints, yPoints, xPoints.length);

		return translateToOrigin(shape);
	}
	
	private Shape getStarB()
	{
		final int side = DEFAULT_SIZE;
		// About 0.382; an inner corner at -54 degrees then gets the same height as the tip at -18
		// degrees (both rounded to -22), so the inner corners lie on the straight lines between
		// the tips.
		final double star2InnerScale = Math.sin(Math.toRadians(-18)) / Math.sin(Math.toRadians(-54));
		final int[] xPoints = {
				side + (int)Math.round(Math.cos(Math.toRadians(-90)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(-54)) * side * star2InnerScale),
				side + (int)Math.round(Math.cos(Math.toRadians(-18)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(18)) * side * star2InnerScale),
				side + (int)Math.round(Math.cos(Math.toRadians(54)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(90)) * side * star2InnerScale),
				side + (int)Math.round(Math.cos(Math.toRadians(126)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(162)) * side * star2InnerScale),
				side + (int)Math.round(Math.cos(Math.toRadians(198)) * side),
				side + (int)Math.round(Math.cos(Math.toRadians(234)) * side * star2InnerScale)
		};
		final int[] yPoints = {
				side + (int)Math.round(Math.sin(Math.toRadians(-90)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(-54)) * side * star2InnerScale),
				side + (int)Math.round(Math.sin(Math.toRadians(-18)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(18)) * side * star2InnerScale),
				side + (int)Math.round(Math.sin(Math.toRadians(54)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(90)) * side * star2InnerScale),
				side + (int)Math.round(Math.sin(Math.toRadians(126)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(162)) * side * star2InnerScale),
				side + (int)Math.round(Math.sin(Math.toRadians(198)) * side),
				side + (int)Math.round(Math.sin(Math.toRadians(234)) * side * star2InnerScale)
		};
		final Shape shape = new Polygon(xPoints, yPoints, xPoints.length);

		return translateToOrigin(shape);
	}
	
	private Shape getTriangle()
	{
		final int side = DEFAULT_SIZE, half = PixelUtil.intRound(side / 2.0);
		// Apex at the top center (36,0), base along y = 72.
		final int[] xPoints = { 0, half, side };
		final int[] yPoints = { side, 0, side };
		
		return new Polygon(xPoints, yPoints, xPoints.length);
	}
    
    private Shape getRoundRect()
    {
        // A 72x72 square with corner arcs of 9; build's scaling stretches the arcs too, so they
        // become elliptical when width and height differ.
        return new RoundRectangle2D.Float(
        	0, 0,
        	DEFAULT_SIZE, DEFAULT_SIZE,
        	DEFAULT_SIZE / 8f, DEFAULT_SIZE / 8f);
    }
	
	private Shape translateToOrigin(Shape shape)
	{
		// Returns the shape unchanged when its integer bounds already start at 0,0.
		if ((shape.getBounds().x == 0) && (shape.getBounds().y == 0))
		{
			return shape;
		}
		
    	AffineTransform transform = new AffineTransform();
    	// Moves the bounds' minimum corner to 0,0, e.g. the hexagon's x = 10 edge to 0.
    	transform.translate(-shape.getBounds().x, -shape.getBounds().y);
    	
    	return transform.createTransformedShape(shape);
	}
}

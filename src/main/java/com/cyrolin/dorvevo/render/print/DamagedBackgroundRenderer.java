package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.render.Renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The DamagedBackgroundRenderer class is used to render a 
 * red background when the background of a resource could not be 
 * found in the data store.
 */
public class DamagedBackgroundRenderer implements Renderer {
	
	/**
	 * These set the fill color, the X color, and the X stroke width in user-space units.
	 */
	private static final Color BACKGROUND_COLOR = Color.RED;
	private static final Color FOREGROUND_COLOR = Color.WHITE;
	private static final float LINE_WIDTH = 36f;
	
	/** The offset to use **/
	private float offset;
	
	/** The width of the rendered error area. **/
	private float width;
	
	/** The height of the rendered error area. **/
	private float height;
	
	/**
	 * Create a new DamagedBackgroundRenderer with the given 
	 * horizontal offset and dimensions of the rendered error area.
	 */
	public DamagedBackgroundRenderer(float offset, float width, float height) {
		
		// The values are not validated. With a zero or negative size the fill is empty, and the X
		// is drawn in a 2.6-unit square at the center.
		this.offset = offset;
		this.width = width;
		this.height = height;
		
	}
	
	public DamagedBackgroundRenderer(float width, float height) {
		this(0f, width, height);
	}

	/**
	 * The offset moves the area horizontally only. The area always starts at y = 0.
	 */
	@Override
	public void render(Graphics2D graphics) {
		
		// Get the bounds of the render target and offset as dictated by offsets
		Rectangle2D.Float bounds = new Rectangle2D.Float(0f + offset, 0f, width, height);
		
		// Fill red
		fillBackground(graphics, bounds);
		
		// Draw the icon
		drawIcon(graphics, bounds);
		
	}
	
	/**
	 * Fill the area represented by the given bounds with a red background.
	 * @param graphics
	 * @param bounds 
	 */
	private void fillBackground(Graphics2D graphics, Rectangle2D bounds) {
		
		// Save the old color:
		Color savedColor = graphics.getColor();
		
		// Fill the bounds with red:
		graphics.setColor(BACKGROUND_COLOR);
		graphics.fill(bounds);

		// Restore the old color:
		graphics.setColor(savedColor);
		
	}
	
	/**
	 * Draw an X in the center of the given bounds.
	 * @param graphics
	 * @param bounds
	 */
	private void drawIcon(Graphics2D graphics, Rectangle2D bounds) {
		
		// Calculate the bounds of the icon:
		Rectangle2D iconBounds = createIconBounds(bounds);
		
		// Save the old color and stroke:
		Color savedColor = graphics.getColor();
		Stroke savedStroke = graphics.getStroke();
		
		// Draw an X:
		graphics.setColor(FOREGROUND_COLOR);
		// Square caps extend each diagonal by half the line width, 18, past the icon bounds.
		graphics.setStroke(new BasicStroke(LINE_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		graphics.draw(new Line2D.Double(iconBounds.getMinX(), iconBounds.getMinY(), iconBounds.getMaxX(), iconBounds.getMaxY()));
		graphics.draw(new Line2D.Double(iconBounds.getMinX(), iconBounds.getMaxY(), iconBounds.getMaxX(), iconBounds.getMinY()));
		
		// Restore the old color and stroke:
		graphics.setStroke(savedStroke);
		graphics.setColor(savedColor);
		
	}
	
	/**
	 * Figure out how much space we actually have available to 
	 * draw an X in the center of the shape.
	 * @param s
	 * @return
	 */
	private Rectangle2D createIconBounds(Shape s) {

		// Get the bounds:
		Rectangle2D bounds = s.getBounds2D();

		// We start with a 4 by 4 square in the center
		bounds = new Rectangle2D.Double(bounds.getCenterX() - 2, bounds.getCenterY() - 2, 4, 4);

		// While that square is entirely inside the shape, keep growing it
		while (s.contains(bounds)) {
			// The square grows by one unit on every side per step while it is still fully inside.
			// For a rectangle it stops once it just exceeds the shorter side, after about half
			// that side's length in steps.
			bounds.setRect(bounds.getX() - 1, bounds.getY() - 1, bounds.getWidth() + 2, bounds.getHeight() + 2);
		}

		// Take 65% of this bounds:
		double w = bounds.getWidth() * 0.65;
		// The icon is square, so both the height and the vertical centering use w. For a 612 by
		// 792 area the square stops at 614, giving an X about 399 wide.
		double h = w;
		double x = bounds.getX() + ((bounds.getWidth() - w) / 2.0);
		double y = bounds.getY() + ((bounds.getHeight() - w) / 2.0);
		bounds.setRect(x, y, w, h);

		return bounds;

	}

}

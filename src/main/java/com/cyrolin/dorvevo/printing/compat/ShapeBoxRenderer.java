package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.ShapeBox;

import java.awt.Graphics2D;

/**
 * A class that renders the elements of a ShapeBox instance to a graphics
 * context.
 */
public class ShapeBoxRenderer extends BoxRenderer {

	private final BoxFillRenderer fillRenderer;
	private final BoxBorderRenderer borderRenderer;

	/**
	 * Initializes the ShapeBoxRenderer instance.
	 * 
	 * @param box
	 *            the box to be rendered
	 * @param quality the print quality to use
	 */
	public ShapeBoxRenderer(ShapeBox box, PrintQuality quality) {
		super(box, quality);
		
		fillRenderer = new BoxFillRenderer(box);
		borderRenderer = new BoxBorderRenderer(box);
	}

	public ShapeBox getBox() {
		return (ShapeBox) rendered;
	}

	@Override
	public void render( Graphics2D graphics) {
		// The fill is drawn first so the border stroke lies over the fill's edge.
		fillRenderer.render(graphics);
		borderRenderer.render(graphics);
	}

	
}

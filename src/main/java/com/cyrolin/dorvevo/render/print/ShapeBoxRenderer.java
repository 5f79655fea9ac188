package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.ShapeBox;

import java.awt.Graphics2D;

/**
 * The ShapeBoxRenderer class is a Renderer object that transforms the data
 * in a model.ShapeBox object into a visual representation to be printed or
 * displayed at the user interface.
 *
 *
 */
public class ShapeBoxRenderer extends BoxRenderer {
    private final BoxFillRenderer fillRenderer;
    private final BoxBorderRenderer borderRenderer;

    /**
     * Constructs a new shape box renderer.
     *
     * @param box the Box object to render.
     * @param quality the quality level to use for printing.
     */
    public ShapeBoxRenderer(ShapeBox box, PrintQuality quality) {
        super(box, quality);
        // Both helpers are created once here and reused on every render call.
        this.fillRenderer = new BoxFillRenderer(box);
        this.borderRenderer = new BoxBorderRenderer(box);
    }

    /**
     * Returns the associated Box object.
     *
     * @return the rendered Box object.
     */
    public ShapeBox getBox() {
        return (ShapeBox) this.rendered;
    }

    /**
     * Renders the object.
     *
     * @param graphics the graphics object to draw into.
     */
    public void render(Graphics2D graphics) {
        // The fill is drawn first so the border paints over the fill's edge instead of being
        // covered by it.
        this.fillRenderer.render(graphics);
        this.borderRenderer.render(graphics);
    }
}

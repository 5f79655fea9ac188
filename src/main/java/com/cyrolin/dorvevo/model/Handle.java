package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.SelectionOperation;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Selection handle tied to a selection operation
 */
public class Handle {

    /* Constants to maintain standard handle size for "resize" handles */
    public static final float HANDLE_SIZE = 9.0f;

    private final SelectionOperation operation;
    /**
     * Stays a 9 by 9 square at the origin until setLocation is first called.
     */
    private Rectangle2D.Float bounds = new Rectangle2D.Float(0,0,HANDLE_SIZE,HANDLE_SIZE);
    /**
     * Only setLocation reads the model, and it needs a non-null model to get the scale.
     */
    private PageEditorModel model;
    
    /**
     * 
     * @param model Model whose scale sizes the handle
     * @param operation Selection operation
     */
    public Handle(PageEditorModel model, SelectionOperation operation) {
        if (operation == null)
            throw new NullPointerException("The operation argument can not be null.");
        
        this.operation = operation;
        this.model = model;
    }
    
    public SelectionOperation getOperation() {
        return operation;
    }

    public void setLocation(float x, float y) {
        // Center the handle on the given point, keeping its on-screen size constant across scales
        double scale = model.getScale();
        // Centers a square whose side is HANDLE_SIZE divided by scale, so it stays 9 pixels on
        // screen. At scale 2.0 the side is 4.5 and the offset is floor(2.25) = 2, so the handle
        // spans x-2 to x+2.5. At scale 1.0 it spans x-4 to x+5.
        bounds.setRect(x - (Math.floor(HANDLE_SIZE/scale/2)),
                y - (Math.floor(HANDLE_SIZE/scale/2)), HANDLE_SIZE/scale, HANDLE_SIZE/scale);
    }
    
    public boolean containsPoint(float x, float y) {
        return bounds.contains(x,y);
    }

    public Rectangle2D getBounds() {
        // Returns the live rectangle, so a later setLocation call moves what earlier callers hold.
        return bounds;
    }
    
    public Shape getShape() {
        return bounds;
    }
}

/*
 * Paints the corner square where the two rulers meet: it fills the background, draws right and
 * bottom border lines, and centres the current zoom as a percentage label in the ruler font,
 * reading the scale from the editor model on each paint.
 */
package com.cyrolin.dorvevo.ui.rulers;

import com.cyrolin.dorvevo.model.PageEditorModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;

import javax.swing.JComponent;

public class RulerCorner extends JComponent {

    private PageEditorModel editorModel;

    public RulerCorner(PageEditorModel editorModel) {
        this.editorModel = editorModel;
    }

    protected void paintComponent(Graphics g)
    {
        Rectangle clipRect = g.getClipBounds();

        g.setColor ( getBackground() );
        g.fillRect ( clipRect.x , clipRect.y , clipRect.width , clipRect.height );

        g.setColor(Color.black);
        g.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1);          //right vertical
        g.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1); //bottom

        FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
        double currentDPI = 72*editorModel.getScale();
        int screenDPI = 72;
        // The percentage is 100 times the scale, e.g. a scale of 1.5 gives 108 DPI, and 100*108/72
        // rounds to 150%.
        int percentageShown = (int)Math.round(100*(currentDPI/screenDPI));
        
        TextLayout textLayout = new TextLayout(Integer.toString(percentageShown)+"%", Ruler.rulerFont, frc);
        // The layout draws from its baseline origin, so subtracting the bounds' x and y offsets
        // centres the visible glyphs rather than the origin.
        textLayout.draw((Graphics2D)g,
                    (float)((getWidth()-textLayout.getBounds().getWidth())/2.0-textLayout.getBounds().getX()),
                    (float)((getHeight()-textLayout.getBounds().getHeight())/2.0-textLayout.getBounds().getY()));
    }
}

/*
 * Shows a text box on screen with spell checking turned on. When the text is null or only
 * whitespace it draws a dashed gray box outline and a centred "Double-click here to edit text."
 * prompt, clipped to the box. Otherwise it delegates to the print renderer. run() and dispose() do
 * nothing.
 */
package com.cyrolin.dorvevo.render.screen;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.render.print.TextBoxRenderer;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.BoxUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Render a text box to the screen.
 */
public class TextBoxView extends TextBoxRenderer implements Viewable {

    private static final String TO_ADD_TEXT = "Double-click here to edit text.";
    private PageEditorModel model;
    
    public TextBoxView(TextBox box, AttachmentManager manager, PrintQuality quality, PageEditorModel model) {
	super(box, manager, quality);
	super.enableSpellCheck(true);
	this.model = model;
    }

    public void dispose() {
	//no resources to dispose of
    }

    public void run() {
    }

    public void render(Graphics2D graphics){
	if (((TextBox)this.rendered).getText() != null){
	    String text = ((TextBox)this.rendered).getText();
	    // trim() makes whitespace-only text count as empty.
	    if (text.trim().equals("")){
		renderPlaceHolder(graphics);
	    } else {
		super.render(graphics);
	    }
	} else {
	    renderPlaceHolder(graphics);
	}
    }

    private void renderPlaceHolder(Graphics2D graphics){
	Shape savedClip = graphics.getClip();
	Color savedColor = graphics.getColor();
	Stroke savedStroke = graphics.getStroke();
	Font savedFont = graphics.getFont();

	// The width is 2 divided by the editor scale, twice that of the picture-box placeholders; for
	// example, 1.0 at scale 2.0.
	graphics.setStroke(new BasicStroke(2.0f/(float)model.getScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[]{8, 8}, 0));
	graphics.setColor(Color.GRAY);
	// setClip replaces the caller's clip rather than intersecting with it; the saved clip is put
	// back at the end.
	graphics.setClip(BoxUtil.getBoxBounds(rendered));

	graphics.draw(BoxUtil.getBoxBounds(rendered));

	Font font = Font.getFont("SansSerif");

	FontMetrics fontMetrics = graphics.getFontMetrics();
	graphics.setFont(font);
	// One line centred vertically; with y 50, height 40 and font height 14, the baseline is 50 +
	// 20 - 7 = 63.
	float y = (rendered.getY() + (rendered.getHeight()/2)) - (fontMetrics.getHeight()/2);
	graphics.drawString(TO_ADD_TEXT, rendered.getX() + (rendered.getWidth()/2) - (fontMetrics.stringWidth(TO_ADD_TEXT)/2), y);

	graphics.setFont(savedFont);
	graphics.setStroke(savedStroke);
	graphics.setColor(savedColor);
	graphics.setClip(savedClip);
    }

}

/*
 * Screen view for a picture box that listens to the box's property changes and flushes the shadow
 * cache when geometry, image offset/size or shadow settings change. run() fetches the screen image
 * and sets the status to DONE. render() then shows a dashed loading outline while a picture is
 * pending, the print rendering once it is loaded, and otherwise a dashed "Drop Image Here" outline
 * in the box's shape. dispose() removes the picture from the resource cache and unregisters the
 * listener added in the constructor. Placeholder strokes are divided by the editor model's scale.
 */
package com.cyrolin.dorvevo.render.screen;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.LoadStatus;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.render.print.PictureBoxRenderer;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.BoxUtil;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

/**
 * Renders a picture box to the screen
 */
public class PictureBoxView extends PictureBoxRenderer implements Viewable, PropertyChangeListener{
    
    private static final String[] DROP_IMAGE_TEXT = {"Drop", "Image", "Here"};
    private static final String[] DAMAGED_IMAGE_TEXT = {"Damaged", "Image"};
    private static final String[] LOADING_IMAGE_TEXT = {"Loading", "Image"};
    private LoadStatus status = LoadStatus.WAITING;
    private PageEditorModel model;
    private final Logger logger = Logger.getLogger(PictureBoxRenderer.class.getName());

    public PictureBoxView(PictureBox rendered, AttachmentManager manager, PrintQuality quality, PageEditorModel model) {
	super(rendered, manager, quality);
	this.model = model;
	// Registration here is undone only by dispose(), so each view should be disposed when
	// discarded.
	this.rendered.addPropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent event) {
	String property = event.getPropertyName();

	// Only these exact property names flush the shadow cache; every other change is ignored here.
	if (property.equals("com.cyrolin.dorvevo.model.x_property") ||
		property.equals("com.cyrolin.dorvevo.model.y_property") ||
		property.equals("com.cyrolin.dorvevo.model.width_property") ||
		property.equals("com.cyrolin.dorvevo.model.height_property") ||
		property.equals("com.cyrolin.dorvevo.model.image_offset_x_property") ||
		property.equals("com.cyrolin.dorvevo.model.image_offset_y_property") ||
		property.equals("com.cyrolin.dorvevo.model.image_width_property") ||
		property.equals("com.cyrolin.dorvevo.model.image_height_property") ||
		property.equals("com.cyrolin.dorvevo.model.shadow_color_property") ||
		property.equals("com.cyrolin.dorvevo.model.shadow_fuzziness_property") ||
		property.equals("com.cyrolin.dorvevo.model.shadow_opacity_property") ||
		property.equals("com.cyrolin.dorvevo.model.shadow_property") ||
		property.equals("com.cyrolin.dorvevo.model.shadow_x_offset_property") ||
		property.equals("com.cyrolin.dorvevo.model.shadow_y_offset_property")){
	    flushShadowCache();
	}
    }

    public PictureBox getBox(){
	return (PictureBox)rendered;
    }

    public void dispose() {
	if (((PictureBox) rendered).getPicture() != null) {
	    getManager().getResourceCache().remove(((PictureBox) rendered).getPicture().getHandle());
	}
	rendered.removePropertyChangeListener(this);
    }

    public void run() {
	// Passes the Picture itself rather than its handle. The returned image is not kept; only the
	// status change matters to render().
	getManager().getImage(((PictureBox) rendered).getPicture(), AttachmentKey.SCREEN);
	status = LoadStatus.DONE;
    }

    public void render(Graphics2D graphics) {
	Picture picture = ((PictureBox) rendered).getPicture();
	// Picture present and WAITING shows the loading placeholder, and picture present and DONE uses
	// the real renderer. Everything else, including a null picture, shows the drop placeholder.
	if (picture != null && status.equals(LoadStatus.WAITING)) {
	    renderLoadingPlaceHolder(graphics);
	} else if (picture != null && status.equals(LoadStatus.DONE)) {
	    super.render(graphics);
	} else {
	    renderEmptyPlaceHolder(graphics);
	}
    }

    private void renderLoadingPlaceHolder(Graphics2D graphics) {

	Color savedColor = graphics.getColor();
	Stroke savedStroke = graphics.getStroke();
	Font savedFont = graphics.getFont();

	// The width is 1 divided by the editor scale; for example, 0.5 at scale 2.0. This keeps the
	// dashes (8 on, 8 off) the same on-screen width when the graphics is scaled by that factor.
	graphics.setStroke(new BasicStroke(1.0f/(float)model.getScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[]{8, 8}, 0));
	graphics.setColor(Color.GRAY);

	Shape bounds = BoxUtil.getBoxBounds(rendered);

	graphics.draw(bounds);

	Font font = Font.getFont("SansSerif");
	FontMetrics fontMetrics = graphics.getFontMetrics();
	graphics.setFont(font);
	// Centres two lines in the box. With y 100, height 200 and font height 16, the first baseline
	// is 100 + 100 - (16*2)/2 = 184.
	float y = (rendered.getY() + rendered.getHeight()/2) - ((fontMetrics.getHeight() * LOADING_IMAGE_TEXT.length)/2);
	for (String string : LOADING_IMAGE_TEXT) {
	    graphics.drawString(string, rendered.getX() + (rendered.getWidth()/2) - (fontMetrics.stringWidth(string)/2), y);
	    y += fontMetrics.getHeight();
	}

	graphics.setFont(savedFont);
	graphics.setStroke(savedStroke);
	graphics.setColor(savedColor);

    }
  
    private void renderEmptyPlaceHolder(Graphics2D graphics) {

	Color savedColor = graphics.getColor();
	Stroke savedStroke = graphics.getStroke();
	Font savedFont = graphics.getFont();
	
	float bX = rendered.getX();
	float bY = rendered.getY();
	float bW = rendered.getWidth();
	float bH = rendered.getHeight();
	float bCX = bX + (bW/2);
	float bCY = bY + (bH/2);
	// The rotation is applied only to the outline; the placeholder text is drawn unrotated.
	double bR = Math.toRadians(rendered.getRotation());
	
	ShapeType shape = ((PictureBox) rendered).getShape();

	ShapeBuilder shapeBuilder = new ShapeBuilder();

	Shape border = shapeBuilder.build(shape, bX, bY, bW, bH);

	graphics.setStroke(new BasicStroke(1.0f/(float)model.getScale(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10, new float[]{8, 8}, 0));
	graphics.setColor(Color.GRAY);
	
	// Rotates about the box centre, draws the outline, then applies the inverse rotation so the
	// following text is not rotated.
	graphics.rotate(bR, bCX, bCY);
	graphics.draw(border);
	graphics.rotate(-bR, bCX, bCY);

	Font font = Font.getFont("SansSerif");
	FontMetrics fontMetrics = graphics.getFontMetrics();
	graphics.setFont(font);
	// The same centring is used for three lines; with font height 16, the block starts 24 above
	// the box centre.
	float y = bY + (bH/2) - ((fontMetrics.getHeight() * DROP_IMAGE_TEXT.length)/2);
	
	for (String string : DROP_IMAGE_TEXT) {
	    graphics.drawString(string, bX + (bW/2) - (fontMetrics.stringWidth(string)/2), y);
	    y += fontMetrics.getHeight();
	}
	
	graphics.setFont(savedFont);
	graphics.setStroke(savedStroke);
	graphics.setColor(savedColor);

    }
    
}

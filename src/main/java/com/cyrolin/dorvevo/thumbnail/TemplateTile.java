package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A {@link ThumbnailTile} that represents a {@link Template} object.
 */
public class TemplateTile extends ResourceTile {

	/** The maximum template thumbnail size. */
	public static final int MaxTemplateThumbnailSize = 150;

	private JLabel nameLabel = new JLabel();

	/**
	 * Constructs a tile for the given template with the template name as its caption.
	 * 
	 * @param template the template this tile represents
	 */
	public TemplateTile(Template template) {
		// The superclass rejects a null template, so template.getName() below is reached only with
		// a non-null template.
		super(MaxTemplateThumbnailSize, MaxTemplateThumbnailSize, template);

		this.nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.nameLabel.setVerticalAlignment(SwingConstants.CENTER);
		this.nameLabel.setFont(LargeFont);
		this.nameLabel.setText(template.getName());
		this.captionPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
		this.captionPanel.add(nameLabel);
	}

	/**
	 * Generate a new {@link BufferedImage} object showing the outlines of the template's shape regions on a white
	 * page, scaled to the thumbnail size.
	 */
	@Override
	public void update() {

		// Get the page size from the Template object.
		PageSize pageSize = ((Template) this.resource).getPageSize();

		// Convert the page size from inches to points, then into thumbnail size.
		int pageWidth = PixelUtil.intRound(pageSize.getWidth() * 72.0);
		// Inches times 72 gives points. A page of 8.5 by 11 inches becomes 612 by 792.
		int pageHeight = PixelUtil.intRound(pageSize.getHeight() * 72.0);
		// The larger ratio makes the shorter side exactly 150 and the longer side larger. For 612
		// by 792, the scale is 150/612 ≈ 0.245, which gives 150 by 194 pixels.
		double pageScale = Math.max(
				((double) MaxTemplateThumbnailSize) / ((double) pageWidth),
				((double) MaxTemplateThumbnailSize) / ((double) pageHeight));
		int scaledWidth = PixelUtil.intRound(pageWidth * pageScale);
		int scaledHeight = PixelUtil.intRound(pageHeight * pageScale);

		/* AWT painting process BEGIN */

		// Create an image buffer with the scale size used to generate this
		// thumbnail.
		BufferedImage layoutView = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);

		// Create the scaled graphics 2D instance.
		// Use rendering hints without antialiasing and with normalized
		// stroke control.
		RenderingHints hints = new RenderingHints(null);
		hints.clear();
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
		Graphics2D g2d = layoutView.createGraphics();
		// The scale is applied before any drawing, so all later coordinates are in page points.
		// The fill below then uses the unscaled page size and still covers the whole image.
		g2d.scale(pageScale, pageScale);
		g2d.setRenderingHints(hints);

		// Fill the page background white.
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, pageWidth, pageHeight);

		// Use the thinnest stroke to draw the shapes.
		g2d.setStroke(new BasicStroke(0.0f));
		g2d.setColor(Color.BLACK);
		// Regions are drawn in the same point space as the page. A zero-width stroke is drawn as
		// the thinnest line the device can show, whatever the scale.
		for (Box box : ((Template) this.resource).getRegions()) {
			// Grab the region transform info.
			float bX = box.getX();
			float bY = box.getY();
			float bW = box.getWidth();
			float bH = box.getHeight();
			int bR = box.getRotation();

			// Calculate the center of the box point for this box.
			float bCX = bX + bW / (2f);
			float bCY = bY + bH / (2f);

			// Only shape regions are drawn, rotated around their center.
			if (box instanceof ShapeBox) {
				ShapeBox sb = (ShapeBox) box;
				ShapeType bShape = sb.getShape();
				
				// The graphics are rotated by the region's degrees around its center and then
				// rotated back. This keeps each box's rotation from carrying over to the next box.
				g2d.rotate(Math.toRadians(bR), bCX, bCY);
				g2d.draw(new ShapeBuilder().build(bShape, bX, bY, bW, bH));
				g2d.rotate(-Math.toRadians(bR), bCX, bCY);
			}
		}

		// Release the graphics 2D object
		g2d.dispose();

		// The thumbnail is no longer loading, and the thumbnail image is updated.
		this.isLoading = false;
		// Loading is flagged as finished only once the whole image has been painted.
		this.thumbnail = layoutView;
	}

	/**
	 * Updates the display of the name {@link JLabel} so it can be displayed in Swing.
	 */
	@Override
	public void updateDisplay() {

		// Update the label with the template name.
		this.nameLabel.setText(resource.getName());

		// Tiles shown at half size or smaller switch to the small font so the caption fits.
		if (this.tileScale <= 0.5) {
			this.nameLabel.setFont(SmallFont);
		} else {
			this.nameLabel.setFont(LargeFont);
		}

		// The label is updated before the superclass display update runs.
		super.updateDisplay();
	}
}

package com.cyrolin.dorvevo.printing;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.event.TaskProgressListener;
import com.cyrolin.dorvevo.event.TaskProgressSupport;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Base for printable views that share proof marks (bleed marks, crop targets, color bars, headers,
 * footer, date) drawn around bleedBounds. Every draw helper except drawExportText reads
 * bleedBounds, so it must be set before any of them runs.
 */
public abstract class PrintView implements Printable, Pageable {
	Logger logger = Logger.getLogger(PrintView.class.getName());
	protected final transient DataStore book;
	protected final transient PageFormat pageFormat;
	protected transient String exportCode = null;

	protected static final double CROP_MARK_LENGTH = 18.0; //points
	protected static final double COLOR_BAR_CELL_LENGTH = 13.5; //points
	protected static final double RADIUS = 9.0; //points
	
	/**
	 * Captured once at construction, so every page of one job shows the same timestamp.
	 */
	protected final Date date = Calendar.getInstance(TimeZone.getDefault(), Locale.US).getTime();
	protected final String leftFooter;
	
	protected Rectangle2D pageBounds= null, bleedBounds=null;
	protected boolean isProductionPrint=false;

	protected String leftHeader, rightHeader;

	protected Color GRAY_COLORS[] = {
			new Color(0f, 0f, 0f), new Color(0.1f, 0.1f, 0.1f), new Color(0.2f, 0.2f, 0.2f),
			new Color(0.3f, 0.3f, 0.3f), new Color(0.4f, 0.4f, 0.4f), new Color(0.5f, 0.5f, 0.5f),
			new Color(0.6f, 0.6f, 0.6f), new Color(0.7f, 0.7f, 0.7f), new Color(0.8f, 0.8f, 0.8f),
			new Color(0.9f, 0.9f, 0.9f), new Color(1f, 1f, 1f)
		};
	protected Color DORVEVO_COLORS[] = {
			Color.YELLOW, Color.MAGENTA, Color.CYAN,
			Color.BLUE, Color.GREEN, Color.RED,
			Color.BLACK, new Color(1f, 1f, 0.5f), new Color(1f, 0.5f, 1f),
			new Color(0.5f, 1f, 1f), Color.GRAY
	};

	protected PrintQuality quality;
	protected AttachmentManager attManager;

	protected PrintView(DataStore book, PageFormat pageFormat, String description, PrintQuality quality,
			String exportCode, AttachmentManager attManager, ApplicationSettings appSettings,
			String leftHeader, String rightHeader) {
		this.book = book;
		this.pageFormat = pageFormat;
		this.exportCode = exportCode;
		this.leftFooter = description;
		this.quality = quality;
		this.attManager = attManager;
		this.leftHeader = leftHeader;
		this.rightHeader = rightHeader;
		
		// Production printing needs production features enabled and PRINT quality. For production
		// prints the constructor leaves bufferDPI unassigned; other prints get 72 DPI for
		// FAST_SCREEN and 200 otherwise.
		isProductionPrint = appSettings.productionFeaturesEnabled() && PrintQuality.PRINT.equals(this.quality); 
		
		if (!isProductionPrint)
			bufferDPI = (PrintQuality.FAST_SCREEN == this.quality ? 72.0 : 200.0);
	}


	/**
	 * Works on a copy of the graphics, so the stroke, font and color changes made by the helpers
	 * never leak back to the caller.
	 */
	protected void drawClippingMarks(Graphics2D graphics2D) {
		// Create local graphics object for clipping marks
		Graphics2D tempGraphics = (Graphics2D) graphics2D.create();

		drawBleedMarks(tempGraphics);
		drawDescription(tempGraphics);
		drawLeftHeader(tempGraphics);
		drawRightHeader(tempGraphics);
		drawDateAndTime(tempGraphics);

		// Get rid of local graphics.
		// This can prevent transformations and the like from getting
		// messed up.
		tempGraphics.dispose();
	}


	private static final String WATERMARK_TEXT = ApplicationProperties.APPLICATION_NAME + " Proof";
	protected void drawWatermark(BufferedImage buffer) {
		// Buffer pixels per point. For example, 200 DPI gives a scale of about 2.78, so the 96
		// point font renders about 267 pixels tall and the padding rounds to 17 pixels.
		double scale = bufferDPI / 72.0;
		AffineTransform at = new AffineTransform();
		at.scale(scale, scale);
		Font font = new Font("Courier", Font.BOLD, 96).deriveFont(at);

		//for calculating appropriate sizes
		Graphics2D g2d = buffer.createGraphics();
		g2d.setFont(font);

		// Rounded up so the glyphs' fractional bounds fit inside the image.
		int strWidth = (int) Math.ceil(g2d.getFontMetrics().getStringBounds(WATERMARK_TEXT, g2d).getWidth());
		int strHeight = (int) Math.ceil(g2d.getFontMetrics().getStringBounds(WATERMARK_TEXT, g2d).getHeight());
		int padding = (int) Math.round(6.0 * scale);
		BufferedImage watermarkImage = new BufferedImage(strWidth + padding, strHeight + padding,
				BufferedImage.TYPE_INT_ARGB);

		Graphics2D wg2d = watermarkImage.createGraphics();
		wg2d.setFont(font);
		int x = padding / 2;
		int y = watermarkImage.getHeight() - padding / 2;

		//draw white edges so that it can be seen over almost any background
		int offset = x - 1;
		wg2d.setColor(Color.WHITE);
		wg2d.drawString(WATERMARK_TEXT, x - offset, y - offset);
		wg2d.drawString(WATERMARK_TEXT, x - offset, y + offset);
		wg2d.drawString(WATERMARK_TEXT, x + offset, y + offset);
		wg2d.drawString(WATERMARK_TEXT, x + offset, y - offset);
		wg2d.setColor(Color.BLACK);
		wg2d.drawString(WATERMARK_TEXT, x, y);
		wg2d.dispose();

		// Only the final composite is 15% opaque; the watermark image itself was drawn fully
		// opaque on a transparent ARGB background.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f));
		x = (int) ((buffer.getWidth() / 2.0) - (watermarkImage.getWidth() / 2.0));
		// Dividing the height by 1.5 instead of 2 lifts the image slightly above the vertical
		// center before rotation.
		y = (int) ((buffer.getHeight() / 2.0) - watermarkImage.getHeight() / 1.5);

		// Tilts the text along the buffer's diagonal. For example, a 612x792 buffer gives about 52
		// degrees, and the negative angle makes the text rise from left to right in y-down space.
		double angle = Math.atan(((double)buffer.getHeight()) / buffer.getWidth());
		g2d.rotate(-angle, buffer.getWidth() / 2, buffer.getHeight() / 2);
		g2d.drawImage(watermarkImage, x, y, null);
		g2d.dispose();
	}


	// Draws the export code and application version near the bottom of the first page's area.
	protected void drawExportText(Graphics2D graphics) {
		if ( exportCode != null) {
			// Get a font
			Font font = new Font("Courier", Font.PLAIN, 18);
			graphics.setFont(font);
			graphics.setColor(Color.RED);

			// Positions the text from the first Page in the book; an empty page list makes get(0)
			// throw.
			Page page = book.list(Page.class).get(0);

			// Calculate drawing position
			int cX = (int) (page.getWidth()*.1);
			int cY = (int) (page.getHeight()*.95);
			// Draw the string
			graphics.drawString("Export Code: " + exportCode, cX, cY);
			graphics.drawString(String.format("%s Version: %s", ApplicationProperties.APPLICATION_NAME, "13.1.4"), cX, cY+25);
		}
	}


	// Draw the 4 bleed mark lines for each bleed corner.
	protected void drawBleedMarks(Graphics2D graphics) {
		// Set up graphics
		graphics.setColor(Color.BLACK);
		// 0.24 point hairline.
		graphics.setStroke(new BasicStroke(0.24f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

		// Clip line to draw
		Line2D clipLine = new Line2D.Double();

		// Clipping mark components. These are used to draw the line in relation to the margin.
		double[] xCoords = new double[] { bleedBounds.getX(), bleedBounds.getMaxX() };
		double[] yCoords = new double[] { bleedBounds.getY(), bleedBounds.getMaxY() };
		// -1 sends a mark outward from a min edge, and +1 sends it outward from a max edge.
		double[] cropLineDirectionArray = new double[] { -1, 1 };
		// Opposite signs: the RADIUS offset moves the second line inward from the bleed edge.
		double[] bleedMarginDirectionArray = new double[] { 1, -1 };
		double[] bleedLengthArray = new double[] { 0, RADIUS }; // small amount that the bleed margin is placed away from the origin.
		// Draw lines at each quadrant.
		for (int x = 0; x < xCoords.length; x++) {
			for (int y = 0; y < yCoords.length; y++) {
				// Draw the vertical crop lines.
				for (int bl = 0; bl < bleedLengthArray.length; bl++) {
					clipLine.setLine(xCoords[x] + (bleedLengthArray[bl] * bleedMarginDirectionArray[x]),
							yCoords[y],
							xCoords[x] + (bleedLengthArray[bl] * bleedMarginDirectionArray[x]),
							yCoords[y] + (CROP_MARK_LENGTH * cropLineDirectionArray[y]));
					graphics.draw(clipLine);
				}
				// Draw the horizontal crop lines.
				for (int bl = 0; bl < bleedLengthArray.length; bl++) {
					clipLine.setLine(xCoords[x],
							yCoords[y] + (bleedLengthArray[bl] * bleedMarginDirectionArray[y]),
							xCoords[x] + (CROP_MARK_LENGTH * cropLineDirectionArray[x]),
							yCoords[y] + (bleedLengthArray[bl] * bleedMarginDirectionArray[y]));
					graphics.draw(clipLine);
				}
			}
		}
	}


	// Draw the supplied footer description.
	protected void drawDescription(Graphics2D graphics) {
		if (leftFooter != null) {
			Font font = new Font("Courier", Font.PLAIN, 12);
			graphics.setFont(font);
			graphics.setColor(Color.BLACK);

			FontRenderContext fontRenderContext = graphics.getFontRenderContext();
			//get metrics from the graphics
			LineMetrics lineMetrics = font.getLineMetrics(leftFooter, fontRenderContext);
			Rectangle2D descriptionStringBounds = font.getStringBounds(leftFooter, fontRenderContext);

			// Draw description
			graphics.drawString(leftFooter,
					(float) (bleedBounds.getX() + RADIUS + COLOR_BAR_CELL_LENGTH - descriptionStringBounds.getX()),
					(float) (bleedBounds.getMaxY() + CROP_MARK_LENGTH - lineMetrics.getDescent()));
		}
	}


	protected void drawLeftHeader(Graphics2D graphics) {
		if (leftHeader != null) {
			Font font = new Font("Courier", Font.PLAIN, 12);
			graphics.setFont(font);
			graphics.setColor(Color.BLACK);

			FontRenderContext fontRenderContext = graphics.getFontRenderContext();
			//get metrics from the graphics
			LineMetrics lineMetrics = font.getLineMetrics(leftHeader, fontRenderContext);

			// Draw header
			graphics.drawString(leftHeader,
					(float) bleedBounds.getX() + (float) CROP_MARK_LENGTH,
					(float) bleedBounds.getY() - lineMetrics.getDescent());
		}
	}


	protected void drawRightHeader(Graphics2D graphics) {
		if (rightHeader != null) {
			Font font = new Font("Courier", Font.PLAIN, 12);
			graphics.setFont(font);
			graphics.setColor(Color.BLACK);

			FontRenderContext fontRenderContext = graphics.getFontRenderContext();
			//get metrics from the graphics
			LineMetrics lineMetrics = font.getLineMetrics(rightHeader, fontRenderContext);
			Rectangle2D rightHeaderBounds = font.getStringBounds(rightHeader, fontRenderContext);

			// Draw header
			graphics.drawString(rightHeader,
					(float) (bleedBounds.getMaxX() - (CROP_MARK_LENGTH + RADIUS) - rightHeaderBounds.getWidth()),
					(float) bleedBounds.getY() - lineMetrics.getDescent());
		}
	}


	// Draw the date string
	protected void drawDateAndTime(Graphics2D graphics) {
		Font font = new Font("Courier", Font.PLAIN, 12);
		graphics.setFont(font);
		graphics.setColor(Color.BLACK);

		FontRenderContext fontRenderContext = graphics.getFontRenderContext();
		//get metrics from the graphics
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
		dateFormat.setTimeZone(TimeZone.getDefault());
		String dateString = dateFormat.format(date);
		Rectangle2D dateStringBounds = font.getStringBounds(dateString, fontRenderContext);
		LineMetrics lineMetrics = font.getLineMetrics(dateString, fontRenderContext);

		// Draw date
		graphics.drawString(dateString,
				(float) (bleedBounds.getMaxX() - RADIUS - COLOR_BAR_CELL_LENGTH - dateStringBounds.getWidth() + dateStringBounds.getX()),
				(float) (bleedBounds.getMaxY() + CROP_MARK_LENGTH - lineMetrics.getDescent()));
	}


	/**
	 * Each center lies 9 points out from the bleed edge, so a target of radius 9 spans from the
	 * bleed edge to the 18 point mark length.
	 */
	protected void drawCropTargets(Graphics2D graphics) {
		// Draw a crop target at the middle of each of the four edges.
		// The points passed represent the center of each crop target.
		// Top edge
		drawCropTarget(graphics,
				new Point2D.Double(
						bleedBounds.getCenterX(),
						bleedBounds.getY() - CROP_MARK_LENGTH + RADIUS));
		// Bottom edge
		drawCropTarget(graphics,
				new Point2D.Double(
						bleedBounds.getCenterX(),
						bleedBounds.getMaxY() + CROP_MARK_LENGTH - RADIUS));
		// Left edge
		drawCropTarget(graphics,
				new Point2D.Double(
						bleedBounds.getX() - CROP_MARK_LENGTH + RADIUS,
						bleedBounds.getCenterY()));
		// Right edge
		drawCropTarget(graphics,
				new Point2D.Double(
						bleedBounds.getMaxX() + CROP_MARK_LENGTH - RADIUS,
						bleedBounds.getCenterY()));
	}


	// Draws a crop target around the position of center param.
	protected void drawCropTarget(Graphics2D graphics, Point2D center) {
		// Draw an 18x18 point cross with a 9 point circle around the center.
		// Draw two lines (horizontal/vertical) 9 points in either direction from the center.
		graphics.draw(new Line2D.Double(
				//X1, Y1
				center.getX() - RADIUS,
				center.getY(),
				//X2, Y2
				center.getX() + RADIUS,
				center.getY()));
		graphics.draw(new Line2D.Double(
				//X1, Y1
				center.getX(),
				center.getY() - RADIUS,
				//X2, Y2
				center.getX(),
				center.getY() + RADIUS));
		// Draw circle of 4.5 points in radius.
		graphics.draw(new Ellipse2D.Double(
				center.getX() - (RADIUS / 2),
				center.getY() - (RADIUS / 2),
				RADIUS,
				RADIUS));
		// Create solid black point at the center of the circle.
		graphics.fill(new Ellipse2D.Double(
				center.getX() - (RADIUS / 4),
				center.getY() - (RADIUS / 4),
				RADIUS / 2,
				RADIUS / 2));
	}


	// Draws two blocks of color to the top of the page to allow the user to
	// evaluate their print job.
	protected void drawColorBars(Graphics2D graphics) {
		// Draw the gray colorbar, one cell away from the left-hand margin.
		drawColorBar(graphics, new Point2D.Double(
				bleedBounds.getX() + RADIUS + COLOR_BAR_CELL_LENGTH,
				bleedBounds.getY() - CROP_MARK_LENGTH),
				GRAY_COLORS);
		// Draw the color colorbar, one cell away from the right-hand margin.
		drawColorBar(graphics, new Point2D.Double(
				bleedBounds.getMaxX() - RADIUS - (COLOR_BAR_CELL_LENGTH * (DORVEVO_COLORS.length+1)),
				bleedBounds.getY() - CROP_MARK_LENGTH),
				DORVEVO_COLORS);
	}


	// Draws a row of color bars, with the supplied colors, with their upper-
	// left corner at position.
	protected void drawColorBar(Graphics2D graphics, Point2D position, Color[] colors) {
		for (int i = 0; i < colors.length; i++) {
			Rectangle2D colorCell = new Rectangle2D.Double(
					position.getX() + (i * COLOR_BAR_CELL_LENGTH),
					position.getY(),
					COLOR_BAR_CELL_LENGTH,
					COLOR_BAR_CELL_LENGTH);
			// Draw the cell color
			graphics.setColor(colors[i]);
			// Filled before outlining so the black border stays visible on top of the fill.
			graphics.fill(colorCell);
			// Draw a black outline
			graphics.setColor(Color.BLACK);
			graphics.draw(colorCell);
		}
	}

	protected double bufferDPI;
	/**
	 * The progress source is this view; listeners are held by TaskProgressSupport.
	 */
	protected TaskProgressSupport tps = new TaskProgressSupport(this);
	public void addTaskProgressListener(TaskProgressListener tl) {
		tps.addProgressListener(tl);
	}

	public void removeTaskProgressListener(TaskProgressListener tl) {
		tps.removeProgressListener(tl);
	}

}

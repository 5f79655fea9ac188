package com.cyrolin.dorvevo.printing;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.exception.CausedPrinterException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.render.print.CoverRenderer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.List;
import java.util.logging.Level;

/**
 * Main view used for printing a cover. Its members are responsible for
 * determining whether a page should be printed and drawing it.
 * 
 */

public class CoverPrintView extends PrintView {

	private boolean printBackground;
	private Cover cover;
	private BufferedImage buffer;
	private boolean isPreview;

	/**
	 * Constructor without headers.
	 * 
	 * @param displayedCover
	 *            Cover to print
	 * @param pageFormat
	 *            Page format describing sizing parameters of the print media
	 * @param leftFooter
	 *            Text for left footer (may be <code>null</code>)
	 * @param printBackground
	 *            Print background flag
	 * @param isPreview
	 *            Is this a preview print?
	 * @param quality
	 *            Quality level
	 * @param attManager
	 *            Attachment manager
	 * @param appSettings
	 *            Application settings object
	 * @param exportCode
	 *            Export code
	 */
	public CoverPrintView(Cover displayedCover, PageFormat pageFormat, String leftFooter, PrintQuality quality, String exportCode,
			boolean printBackground, AttachmentManager attManager, ApplicationSettings appSettings, boolean isPreview) {

		// The two constructors take their arguments in different orders. This one passes null
		// headers.
		this(displayedCover, pageFormat, quality, printBackground, attManager, appSettings, exportCode, leftFooter, null, null, isPreview);
	}

	/**
	 * Full constructor.
	 * 
	 * @param displayedCover
	 *            Cover to print
	 * @param pageFormat
	 *            Page format describing sizing parameters of the print media
	 * @param printBackground
	 *            Print background flag
	 * @param quality
	 *            Quality level
	 * @param leftHeader
	 *            Text for left header (may be <code>null</code>)
	 * @param rightHeader
	 *            Text for right header (may be <code>null</code>)
	 * @param leftFooter
	 *            Text for left footer (may be <code>null</code>)
	 * @param attManager
	 *            Attachment manager
	 * @param appSettings
	 *            Application settings object
	 * @param exportCode
	 *            Export code
	 * @param isPreview
	 *            Is this a preview print?
	 */
	public CoverPrintView(Cover displayedCover, PageFormat pageFormat, PrintQuality quality, boolean printBackground,
			AttachmentManager attManager, ApplicationSettings appSettings, String exportCode, String leftFooter, String leftHeader,
			String rightHeader, boolean isPreview) {

		super(null, pageFormat, leftFooter, quality, exportCode, attManager, appSettings, leftHeader, rightHeader);

		this.printBackground = printBackground;
		// Previews, like production prints, draw straight onto the given graphics, with no buffer
		// and no watermark.
		this.isPreview = isPreview;

		// Find cover

		if (displayedCover != null) {
			// A supplied cover is used as is. Otherwise the first listed cover is used, or null
			// when there is none.
			this.cover = displayedCover;
		} else {
			List<Cover> cList = book.list(Cover.class);
			this.cover = (cList.size() > 0) ? cList.get(0) : null;
		}

		// Initialize a low-res buffer with flipped paper dimensions (for a
		// test print)

		if (!isProductionPrint && !isPreview) {
			// Height and width are swapped for a landscape buffer. Paper of 612x792 pt at a
			// bufferDPI of 100 gives 1100x850 px.
			buffer = new BufferedImage((int) Math.round(pageFormat.getPaper().getHeight() * bufferDPI / 72.0), (int) Math
					.round(pageFormat.getPaper().getWidth() * bufferDPI / 72.0), BufferedImage.TYPE_INT_RGB);
		}
	}

	/**
	 * Inherited method from Printable
	 * 
	 * @param graphics
	 *            Graphics context to draw on
	 * @param pageFormat
	 *            Page format being printed
	 * @param pageIndex
	 *            Page number minus 1 to be printed
	 * 
	 * @return State value indicating whether or not the page exists
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		try {
			// Retrieve cover

			if (cover == null) {
				// With no cover, every index reports NO_SUCH_PAGE.
				return Printable.NO_SUCH_PAGE;
			}

			// Define page and bleed bounds

			pageBounds = new Rectangle2D.Double(36.0F + cover.getBleed(), 36.0F + cover.getBleed(),
					cover.getWidth(), cover.getHeight());
			// The bounds depend on the cover's bleed, so they are rebuilt on each call. The page
			// is inset by the 36 pt margin plus the bleed. A 1200x800 cover with 9 pt bleed gives
			// page bounds (45,45,1200,800) and bleed (36,36,1218,818).
			bleedBounds = new Rectangle2D.Double(pageBounds.getX() - cover.getBleed(), pageBounds.getY() - cover.getBleed(), pageBounds.getWidth()
					+ 2 * cover.getBleed(), pageBounds.getHeight() + 2 * cover.getBleed());

			// Request garbage collection

			System.gc();

			// Get graphics object from buffer or given graphics object

			Graphics2D g2d = null;
			if (!isProductionPrint && !isPreview) {
				g2d = buffer.createGraphics();

				Color savedColor = g2d.getColor();
				g2d.setColor(Color.WHITE);
				g2d.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
				g2d.setColor(savedColor);

				// Ratio used to scale entire page (cover and marks)

				double totalWidth = cover.getWidth() + 2 * (36.0F + cover.getBleed());
				double totalHeight = cover.getHeight() + 2 * (36.0F + cover.getBleed());
				double imageableWidth = pageFormat.getImageableWidth();
				double imageableHeight = pageFormat.getImageableHeight();

				// The whole sheet, cover plus bleed plus margins, is fitted. Totals of 1290x890
				// into a 540x720 area give scales of 0.419 and 0.809, so 0.419 is used.
				double hScale = imageableWidth / totalWidth;
				double vScale = imageableHeight / totalHeight;
				double minScale = Math.min(hScale, vScale);

				double xOffset = (imageableWidth - totalWidth * minScale) / 2.0;
				// The leftover space is split evenly to center the sheet. In the example yOffset
				// is (720 - 890*0.419)/2 ≈ 173.7 and xOffset is 0.
				double yOffset = (imageableHeight - totalHeight * minScale) / 2.0;

				// The translation comes before the scaling, so the point offsets are converted to
				// buffer pixels by bufferDPI/72 here.
				g2d.translate(pageFormat.getImageableX() + xOffset * bufferDPI / 72.0, pageFormat.getImageableY() + yOffset
						* bufferDPI / 72.0);
				g2d.scale(minScale * bufferDPI / 72.0, minScale * bufferDPI / 72.0);
			} else {
				g2d = (Graphics2D) graphics.create();
			}

			// Clip and render page item(s)

			g2d.setClip(new Rectangle2D.Double(bleedBounds.getX(), bleedBounds.getY(), bleedBounds.getWidth(), bleedBounds
					.getHeight()));
			g2d.translate(pageBounds.getX(), pageBounds.getY());

			CoverRenderer cRenderer = new CoverRenderer(cover, attManager, quality, printBackground);
			cRenderer.render(g2d);

			// Restore transform and reset clip (so clip marks and watermark
			// aren't hidden)

			g2d.translate(-pageBounds.getX(), -pageBounds.getY());
			// The clip spans the same area as totalWidth and totalHeight, so the corner and spine
			// marks in the margin stay visible.
			g2d.setClip(new Rectangle2D.Double(0, 0, pageBounds.getWidth() + 2 * (36.0F + cover.getBleed()), pageBounds
					.getHeight()
					+ 2 * (36.0F + cover.getBleed())));

			// The override also draws the spine marks.
			drawClippingMarks(g2d);

			// For test prints, draw watermark and copy buffer to graphics
			// object

			if (!isProductionPrint && !isPreview) {
				// The watermark goes onto the buffer before it is copied to the printer graphics.
				drawWatermark(buffer);

				// Scale back to 72 DPI
				((Graphics2D) graphics).scale(72.0 / bufferDPI, 72.0 / bufferDPI);
				graphics.drawImage(buffer, 0, 0, null);
			}

			// Cleanup time

			g2d.dispose();

			Thread.yield();

			return Printable.PAGE_EXISTS;
		} catch (Exception e) {
			// Any exception is logged and rethrown as a PrinterException, which aborts the job.
			logger.log(Level.SEVERE, "Printing failed.", e);
			throw new CausedPrinterException("Printing aborted by DorveVo error.", e);
		}
	}

	/**
	 * Draws clipping marks (overrides inherited method to take spine length into account).
	 * 
	 * @param g2d
	 *            Graphics2D instance to use for drawing
	 */
	@Override
	protected void drawClippingMarks(Graphics2D g2d) {
		// Draw superclass marks

		super.drawClippingMarks(g2d);

		// Draw spine marks

		drawSpineClippingMarks(g2d);
	}

	/**
	 * Draws spine clipping marks.
	 * 
	 * @param g2d
	 *            Graphics2D instance to use for drawing
	 */
	private void drawSpineClippingMarks(Graphics2D g2d) {
		// Set line properties

		g2d.setColor(Color.BLACK);
		// This is a 0.24 pt black hairline. The color and stroke stay set on g2d after the method
		// returns.
		g2d.setStroke(new BasicStroke(0.24f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

		// Define points

		double spineLength = cover.getSpineLength();

		// Upper spine line

		Point2D.Double upperSpineLeft = new Point2D.Double(bleedBounds.getCenterX() - spineLength / 2.0, bleedBounds.getY());
		// The spine edges are spineLength apart, centered on the bleed box. A spine of 36 with
		// center x 645 gives 627 and 663.
		Point2D.Double upperSpineRight = new Point2D.Double(bleedBounds.getCenterX() + spineLength / 2.0, bleedBounds.getY());

		// Draw spine marks

		g2d.draw(new Line2D.Double(upperSpineLeft.getX(), upperSpineLeft.getY(), upperSpineLeft.getX(), upperSpineLeft.getY()
				- CROP_MARK_LENGTH));
		// The top marks are 18 pt long and point up into the margin, away from the cover.
		g2d.draw(new Line2D.Double(upperSpineRight.getX(), upperSpineRight.getY(), upperSpineRight.getX(), upperSpineRight.getY()
				- CROP_MARK_LENGTH));

		// Lower spine line

		Point2D.Double lowerSpineLeft = new Point2D.Double(bleedBounds.getCenterX() - spineLength / 2.0, bleedBounds.getMaxY());
		// The same x positions are used on the bottom bleed edge.
		Point2D.Double lowerSpineRight = new Point2D.Double(bleedBounds.getCenterX() + spineLength / 2.0, bleedBounds.getMaxY());

		// Draw spine marks

		g2d.draw(new Line2D.Double(lowerSpineLeft.getX(), lowerSpineLeft.getY(), lowerSpineLeft.getX(), lowerSpineLeft.getY()
				+ CROP_MARK_LENGTH));
		// The bottom marks are 18 pt long and point down into the margin.
		g2d.draw(new Line2D.Double(lowerSpineRight.getX(), lowerSpineRight.getY(), lowerSpineRight.getX(), lowerSpineRight.getY()
				+ CROP_MARK_LENGTH));
	}

	/**
	 * Implements abstract class method.
	 */
	public int getNumberOfPages() {
		// A cover always prints as a single page.
		return 1;
	}

	/**
	 * Implements abstract class method.
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		// Only index 0 is valid, matching the single page.
		if (pageIndex == 0) {
			return pageFormat;
		} else {
			throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
		}
	}

	/**
	 * Implements abstract class method.
	 */
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		if (pageIndex == 0) {
			return this;
		} else {
			throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
		}
	}
}

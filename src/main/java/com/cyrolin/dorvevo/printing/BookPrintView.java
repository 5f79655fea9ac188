package com.cyrolin.dorvevo.printing;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.exception.CausedPrinterException;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.render.print.PageRenderer;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Main view used for printing Book objects. Its members are responsible for
 * determining whether a page should be printed and drawing it.
 * 
 */

public class BookPrintView extends PrintView {

	private boolean printBackground;
	private int mediaSheets;
	private BufferedImage buffer;
	private Page leftPage;
	private Page rightPage;

	/**
	 * Sole constructor.
	 * 
	 * @param book
	 *            Book to print
	 * @param displayedPages
	 *            Pages in the main application display
	 * @param attManager
	 *            Attachment manager
	 * @param appSettings
	 *            Application settings object
	 * @param quality
	 *            Quality level
	 * @param pageFormat
	 *            Page format describing sizing parameters of the print media
	 * @param printBackground
	 *            Print background flag
	 * @param expectedNumberOfPages
	 *            The expected number of pages to be printed (may be different
	 *            from getNumberOfPages())
	 * @param exportCode
	 *            Export code
	 * @param leftHeader
	 *            Text for left header (may be <code>null</code>)
	 * @param rightHeader
	 *            Text for right header (may be <code>null</code>)
	 * @param leftFooter
	 *            Text for left footer (may be <code>null</code>)
	 */
	public BookPrintView(DataStore book, BoxContainer[] displayedPages, AttachmentManager attManager,
			ApplicationSettings appSettings, PrintQuality quality, PageFormat pageFormat, boolean printBackground,
			int expectedNumberOfPages, String exportCode, String leftHeader, String rightHeader, String leftFooter) {

		super(book, pageFormat, leftFooter, quality, exportCode, attManager, appSettings, leftHeader, rightHeader);

		this.printBackground = printBackground;
		// This is used only as the total in progress updates and may differ from
		// getNumberOfPages().
		this.mediaSheets = expectedNumberOfPages;

		if (displayedPages != null) {
			// A non-null array must have at least two slots. A slot holding null or a non-Page
			// container is ignored.
			if (displayedPages[0] != null && displayedPages[0] instanceof Page) {
				this.leftPage = (Page) displayedPages[0];
			}
			if (displayedPages[1] != null && displayedPages[1] instanceof Page) {
				this.rightPage = (Page) displayedPages[1];
			}
		}

		// Define page and bleed bounds

		Page page = getPage(1);

		// Page 1 sets the bounds for every page and must exist, or page.getWidth() throws. The
		// page sits 36 pt in from the paper origin, and the bleed adds 9 pt on each side. A
		// 500x700 page gives page bounds (36,36,500,700) and bleed (27,27,518,718).
		pageBounds = new Rectangle2D.Double(36.0, 36.0, page.getWidth(), page
				.getHeight());
		bleedBounds = new Rectangle2D.Double(pageBounds.getX() - 9.0, pageBounds.getY()
				- 9.0, pageBounds.getWidth() + 18.0, pageBounds.getHeight() + 18.0);

		// Initialize a low-res buffer (for a preview)

		if (!isProductionPrint) {
			// Only test prints use the buffer. It is the paper size converted to pixels: 612 pt at
			// a bufferDPI of 150 is 1275 px.
			buffer = new BufferedImage((int) Math.round(pageFormat.getPaper().getWidth() * bufferDPI / 72.0), (int) Math
					.round(pageFormat.getPaper().getHeight() * bufferDPI / 72.0), BufferedImage.TYPE_INT_RGB);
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
	 * @throws PrinterException
	 *             if the printing job needs to be abandoned
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		try {
			// Retrieve page

			int pageNumber = pageIndex + 1;
			Page page = null;
			// The displayed pages take precedence over the stored page with the same number.
			if (leftPage != null && leftPage.getNumber() == pageNumber) {
				page = leftPage;
			} else if (rightPage != null && rightPage.getNumber() == pageNumber) {
				page = rightPage;
			} else {
				page = getPage(pageNumber);
			}
			// An unknown page number ends the job.
			if (page == null) {
				return Printable.NO_SUCH_PAGE;
			}

			// Fire engine event

			tps.fireTaskUpdated("Printing", "Page " + pageNumber, null, 1, pageNumber,
					mediaSheets);

			// Request garbage collection
			System.gc();

			// Get graphics object from buffer or given graphics object

			Graphics2D g2d = null;
			if (!isProductionPrint) {
				g2d = buffer.createGraphics();

				Color savedColor = g2d.getColor();
				g2d.setColor(Color.WHITE);
				g2d.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
				g2d.setColor(savedColor);

				// This fits the page plus a 36 pt margin on each side into the imageable area. The
				// smaller ratio keeps the aspect ratio: 468/(500+72) ≈ 0.818 and 648/(700+72) ≈
				// 0.839 give 0.818.
				double pageWidthScale = pageFormat.getImageableWidth() / (page.getWidth() + 72.0F);
				double pageHeightScale = pageFormat.getImageableHeight() / (page.getHeight() + 72.0F);
				double pageSizeScale = Math.min(pageWidthScale, pageHeightScale);

				g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
				g2d.scale(pageSizeScale * bufferDPI / 72.0, pageSizeScale * bufferDPI / 72.0);
			} else {
				g2d = (Graphics2D) graphics.create();
			}

			// Clip and render page item(s)

			g2d.setClip(new Rectangle2D.Double(bleedBounds.getX(), bleedBounds.getY(), bleedBounds.getWidth(), bleedBounds
					.getHeight()));
			// The clip was set in paper coordinates, so up to 9 pt of bleed stays visible. The
			// renderer draws from the page's top-left corner.
			g2d.translate(pageBounds.getX(), pageBounds.getY());

			// The partner is looked up by handle and is null when the page has none.
			Page partnerPage = (page.getPartner() != null) ? book.get(Page.class, page.getPartner()) : null;
			PageRenderer pRenderer = new PageRenderer(page, partnerPage, attManager, quality, printBackground);
			pRenderer.render(g2d);

			// Restore transform and reset clip (so clip marks and watermark
			// aren't hidden)

			g2d.translate(-pageBounds.getX(), -pageBounds.getY());
			// The clip widens to the whole paper plus 72 pt, so the marks outside the bleed are
			// drawn.
			g2d.setClip(new Rectangle2D.Double(0, 0, pageFormat.getWidth() + 72.0, pageFormat.getHeight()
					+ 72.0));

			drawClippingMarks(g2d);

			// For test prints, draw watermark and copy buffer to graphics
			// object

			if (!isProductionPrint) {
				// The watermark goes onto the buffer before it is copied out.
				drawWatermark(buffer);

				// Scale back to 72 DPI
				((Graphics2D) graphics).scale(72.0 / bufferDPI, 72.0 / bufferDPI);
				// After the scale of 72/bufferDPI, each buffer pixel maps back onto the printer's
				// point grid.
				graphics.drawImage(buffer, 0, 0, null);
			}

			// Cleanup time

			g2d.dispose();

			Thread.yield();

			return Printable.PAGE_EXISTS;
		} catch (Exception e) {
			// Any exception is logged and rethrown as a PrinterException, which aborts the whole
			// job.
			logger.log(Level.SEVERE, "Printing failed.", e);
			throw new CausedPrinterException("Printing aborted by DorveVo error.", e);
		}
	}

	/**
	 * Retrieves a page from the data store.
	 * 
	 * @param pageNumber
	 *            Page number of page to retrieve
	 * 
	 * @return Page object retrieved or <code>null</code>
	 */
	private Page getPage(int pageNumber) {
		Page page = null;

		Map<String, Object> props = new HashMap<String, Object>();
		props.put("page_number_property", pageNumber);

		// If several pages share a number the first one listed is used; an empty list yields null.
		List<Page> pages = book.list(Page.class, props);
		if (!pages.isEmpty()) {
			page = pages.get(0);
		}

		return page;
	}

	/**
	 * Implements abstract class method.
	 */
	public int getNumberOfPages() {
		// This is the stored page count and bounds the valid indices 0 to count-1.
		return book.count(Page.class);
	}

	/**
	 * Implements abstract class method.
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		if (0 <= pageIndex && pageIndex < getNumberOfPages()) {
			return pageFormat;
		} else {
			throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
		}
	}

	/**
	 * Implements abstract class method.
	 */
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		if (0 <= pageIndex && pageIndex < getNumberOfPages()) {
			return this;
		} else {
			throw new IndexOutOfBoundsException("Invalid page index: " + pageIndex);
		}
	}
}

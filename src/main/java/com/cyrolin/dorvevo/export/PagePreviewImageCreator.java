/*
 * Renders one page into an in-memory RGB image for previews. drawPageImage sizes a page format to
 * the page plus a margin, fills a white image scaled from 72 points per inch to the requested DPI,
 * and lets a PagePrintView draw the page, with its partner page, onto it. The graphics context is
 * disposed even when printing throws.
 */
package com.cyrolin.dorvevo.export;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.printing.PagePrintView;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

public class PagePreviewImageCreator
{
	private final AttachmentManager manager;
	private final ApplicationSettings settings;
	
	public PagePreviewImageCreator(final AttachmentManager manager, final ApplicationSettings settings)
	{
		this.manager = manager;
		this.settings = settings;
	}

	public BufferedImage drawPageImage(final Page page, final Page partner, final PrintQuality printQuality, final float imageDpi) throws PrinterException
	{
		// Leave a margin of 72 points in total around the page
		final float paperWidth = page.getWidth() + 72.0F;
		final float paperHeight = page.getHeight() + 72.0F;
		final Paper paper = new Paper();
		paper.setSize(paperWidth, paperHeight);
		paper.setImageableArea(0, 0, paperWidth, paperHeight);
		
		final PageFormat format = new PageFormat();
		format.setPaper(paper);
		format.setOrientation(PageFormat.PORTRAIT);

		// Draw the whole page image
		final float imageDPIMultiplier = imageDpi/72;
		// A 612 by 792 page becomes 684 by 864 points. At 150 DPI the multiplier is about 2.083,
		// giving 1425 by 1800 pixels, and ceil rounds any fraction up.
		final BufferedImage image = new BufferedImage((int)Math.ceil(paperWidth*imageDPIMultiplier), (int)Math.ceil(paperHeight*imageDPIMultiplier), BufferedImage.TYPE_INT_RGB);
		final Graphics2D imageGraphics = image.createGraphics();
		imageGraphics.setColor(Color.WHITE);
		imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		imageGraphics.scale((double)imageDPIMultiplier, (double)imageDPIMultiplier);

		final PagePrintView printable = new PagePrintView(
			page, 
			partner,
			this.manager,
			this.settings, 
			printQuality,
			format, 
			true, 
			true,
			null,
			null,
			null,
			null
		);

		try
		{
			// Page numbers are 1-based while the print index is 0-based, so page 3 is drawn with
			// index 2.
			printable.print(imageGraphics, format, page.getNumber()-1);
		}
		finally
		{
			imageGraphics.dispose();
		}

		return image;
	}
}

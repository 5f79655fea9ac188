/*
 * Renders a cover into an in-memory RGB image for previews. drawCoverImage sizes a page format to
 * the cover plus its container margin, fills a white image scaled from 72 points per inch to the
 * requested DPI, and lets a CoverPrintView paint onto it using the stored manager and settings.
 */
package com.cyrolin.dorvevo.export;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.printing.CoverPrintView;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

public class CoverPreviewImageCreator
{
	private final AttachmentManager manager;
	private final ApplicationSettings settings;
	
	public CoverPreviewImageCreator(final AttachmentManager manager, final ApplicationSettings settings)
	{
		this.manager = manager;
		this.settings = settings;
	}

	public BufferedImage drawCoverImage(final Cover cover, final PrintQuality printQuality, final float imageDpi) throws PrinterException
	{
		// The margin is added on both sides, so a 500-point cover with a 20-point margin gives a
		// 540-point sheet.
		final float paperWidth = cover.getWidth() + 2*cover.getContainerMargin();
		final float paperHeight = cover.getHeight() + 2*cover.getContainerMargin();
		final Paper paper = new Paper();
		paper.setSize(paperWidth, paperHeight);
		paper.setImageableArea(0, 0, paperWidth, paperHeight);
		
		final PageFormat format = new PageFormat();
		format.setPaper(paper);
		format.setOrientation(PageFormat.PORTRAIT);

		// Draw the whole cover image
		final float imageDPIMultiplier = imageDpi/72;
		// At 144 DPI the multiplier is 2, so 540 points become 1080 pixels; ceil keeps a
		// fractional edge from being cut off.
		final BufferedImage image = new BufferedImage((int)Math.ceil(paperWidth*imageDPIMultiplier), (int)Math.ceil(paperHeight*imageDPIMultiplier), BufferedImage.TYPE_INT_RGB);
		final Graphics2D imageGraphics = image.createGraphics();
		imageGraphics.setColor(Color.WHITE);
		imageGraphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		imageGraphics.scale((double)imageDPIMultiplier, (double)imageDPIMultiplier);

		final CoverPrintView printable = new CoverPrintView(
			cover,
			format,
			printQuality,
			true,
			this.manager,
			this.settings,
			null,
			null,
			null,
			null, 
			true
		);

		try
		{
			printable.print(imageGraphics, format, 1);
		}
		finally
		{
			// Runs even when print throws, so the graphics context is released.
			imageGraphics.dispose();
		}

		return image;
	}
}

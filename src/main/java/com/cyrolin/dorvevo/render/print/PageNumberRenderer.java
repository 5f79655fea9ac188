/*
 * Draws the page's number in black, centered horizontally, with its baseline halfway into the
 * bottom margin. It uses the default typeface from the attachment manager and falls back to the
 * current font at the default size. The caller's font and color are restored afterwards.
 */
package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * The PageNumberRenderer class draws a page's number centered in the bottom margin of the page,
 * in page coordinates, with the default typeface.
 */
public class PageNumberRenderer implements Renderer {

	private final Page page;
	private final AttachmentManager manager;

	public PageNumberRenderer(Page page, AttachmentManager manager) {
		this.page = page;
		this.manager = manager;
	}

	@Override
	public void render(Graphics2D graphics) {
		Font savedFont = graphics.getFont();
		Color savedColor = graphics.getColor();

		Typeface typeface = manager.getTypefaceWithName(null, ModelConstants.DEFAULT_TYPEFACE_NAME);
		Font font = typeface != null ? manager.getFont(typeface, ModelConstants.DEFAULT_TEXT_SIZE) : null;
		// When the typeface or its font is missing, the caller's font family is kept and only its
		// size changes.
		graphics.setFont(font != null ? font : savedFont.deriveFont(ModelConstants.DEFAULT_TEXT_SIZE));
		graphics.setColor(Color.black);

		String number = String.valueOf(page.getNumber());
		// The width is measured after setFont so that centering uses the font actually drawn; a
		// 612-point page and a number 12 points wide give x = 300.
		float x = (page.getWidth() - graphics.getFontMetrics().stringWidth(number)) / 2f;
		// The baseline sits half the bottom margin above the bottom edge: a height of 792 with a
		// margin of 36 gives y = 774.
		float y = page.getHeight() - page.getContainerMargin() / 2f;
		graphics.drawString(number, x, y);

		graphics.setColor(savedColor);
		graphics.setFont(savedFont);
	}

}

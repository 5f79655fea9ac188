/*
 * Turns a PrintQuality into Java2D rendering hints and an attachment key, and decides from a
 * picture's format whether it can be drawn.
 */
package com.cyrolin.dorvevo.util;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.resources.Picture;

import java.awt.RenderingHints;

/**
 * Static helpers shared by the renderers: rendering hints and attachments for a print quality,
 * and the check that a picture's format can be drawn.
 */
public class RenderUtil {

	public static RenderingHints getRenderingHintsForQuality(PrintQuality quality) {
		RenderingHints hints;
		// Only FAST_SCREEN gets speed-first hints; every other quality, null included, gets the
		// full quality set.
		if (quality == PrintQuality.FAST_SCREEN) {
			hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			// Nearest-neighbour scaling is the fastest and the coarsest; text antialiasing and
			// fractional metrics are left unset on this branch.
			hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		} else {
			hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		}
		return hints;
	}

	public static AttachmentKey getAttachmentForQuality(PrintQuality quality) {
		// The switch throws NullPointerException on a null quality; every value other than PRINT
		// and SCREEN, FAST_SCREEN included, maps to DRAFT.
		switch (quality) {
		case PRINT:
			return AttachmentKey.PRINT;
		case SCREEN:
			return AttachmentKey.SCREEN;
		default:
			return AttachmentKey.DRAFT;
		}
	}

	/**
	 * Formats outside ImageFormat are blacklisted: they are not drawn.
	 */
	public static boolean isUsableFormat(String magickFormat) {
		// True only when ImageFormat maps the given format name to an entry.
		return ImageFormat.valueOfImageMagickFormat(magickFormat) != null;
	}

	public static boolean isUsablePicture(Picture picture) {
		// The picture's extension is used as its format name; a null picture is never usable.
		return picture != null && isUsableFormat(picture.getExtension());
	}
}

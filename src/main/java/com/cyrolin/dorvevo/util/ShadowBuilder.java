/*
 * Turns a source image into a shadow image of the same size. The shape is filled with a flat
 * colour at reduced opacity, then blurred.
 */
package com.cyrolin.dorvevo.util;

import com.cyrolin.dorvevo.model.Shadow;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

/**
 * Builds the drop shadow of an image: the image's alpha inside a clip, filled with the shadow
 * colour, faded by the shadow's opacity and blurred by its fuzziness.
 */
public class ShadowBuilder {

	/**
	 * Supplies the opacity, colour and fuzziness read each time buildShadow runs.
	 */
	private final Shadow shadow;

	public ShadowBuilder(Shadow shadow) {
		this.shadow = shadow;
	}

	/**
	 * @return an image the size of source holding the shadow
	 */
	public BufferedImage buildShadow(BufferedImage source, Shape clip) {
		int w = source.getWidth();
		int h = source.getHeight();
		BufferedImage shadowImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

		Graphics2D g = shadowImage.createGraphics();
		// Only source pixels inside the clip end up in the shadow.
		g.clip(clip);
		g.drawImage(source, 0, 0, null);
		// Keep the alpha drawn so far, replace the colour and scale the alpha by the opacity.
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, (float) shadow.getOpacity()));
		g.setColor(shadow.getColor().getColor());
		g.fillRect(0, 0, w, h);
		g.dispose();

		int fuzziness = shadow.getFuzziness();
		// With a fuzziness of 0 or less the unblurred image is returned, in ARGB rather than
		// premultiplied ARGB.
		if (fuzziness > 0) {
			// A box blur, applied across and then down, on a copy padded by the blur's reach so
			// the edges fade out instead of being cut off.
			int size = fuzziness * 2 + 1;
			float[] weights = new float[size];
			// Each side reaches fuzziness pixels; fuzziness 2 gives 5 weights of 0.2 each.
			Arrays.fill(weights, 1f / size);
			// The copy is premultiplied and padded by fuzziness on every side; at fuzziness 2 a
			// 100 by 50 image becomes 104 by 54.
			BufferedImage padded = new BufferedImage(w + 2 * fuzziness, h + 2 * fuzziness, BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics2D pg = padded.createGraphics();
			pg.drawImage(shadowImage, fuzziness, fuzziness, null);
			pg.dispose();
			padded = new ConvolveOp(new Kernel(size, 1, weights), ConvolveOp.EDGE_ZERO_FILL, null).filter(padded, null);
			// Two 1-D passes give the same result as a square box blur with fewer multiplications;
			// zero fill only blanks the edge pixels that fall in the padding.
			padded = new ConvolveOp(new Kernel(1, size, weights), ConvolveOp.EDGE_ZERO_FILL, null).filter(padded, null);
			// Cuts the padding off again, so the result has the size of the source.
			shadowImage = padded.getSubimage(fuzziness, fuzziness, w, h);
		}
		return shadowImage;
	}
}

/*
 * Shows an image scaled into a fixed-size tile with a caption panel beneath it, leaving ordering
 * and refresh logic to subclasses through compareTo and update. Callers store a new image with
 * setThumbnail or prepareImage and a zoom factor with prepareScale, then call updateDisplay, which
 * resizes the inner TileImage to the unscaled size times the scale and repaints it. While
 * isLoading is true, TileImage paints the shared LoadingImage instead of the thumbnail, fitting
 * either image inside its insets with its aspect ratio kept and centring it.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public abstract class ThumbnailTile extends JPanel implements
		Comparable<ThumbnailTile> {
	/**
	 * The two fonts are the look-and-feel label font at 10 and 8 points; the border colour has
	 * zero alpha, so the border takes up space but is not visible.
	 */
	public static final Font LargeFont;
	public static final Font SmallFont;
	public static final Color EmptyBorderColor;
	public static final BufferedImage LoadingImage;
	static {
		int smallFontSize = 8;
		int largeFontSize = 10;
		LargeFont = ((Font) UIManager.get("Label.font")).deriveFont(
				(float) largeFontSize);
		SmallFont = ((Font) UIManager.get("Label.font")).deriveFont(
				(float) smallFontSize);
		EmptyBorderColor = new Color(0, 0, 0, 0);
		LoadingImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
	}

	protected TileImage tileImage;
	protected JPanel captionPanel;
	protected Dimension tileSize;
	protected double tileScale;
	protected BufferedImage thumbnail;
	/**
	 * Starts true, so the tile paints LoadingImage until setLoadingImage(false) is called.
	 */
	protected boolean isLoading;

	protected ThumbnailTile(int unscaledWidth, int unscaledHeight) {
		tileImage = new TileImage();
		captionPanel = new JPanel();
		tileScale = 1;
		tileSize = new Dimension();
		tileSize.setSize(unscaledWidth, unscaledHeight);
		tileImage.setImageSize(unscaledWidth, unscaledHeight);
		thumbnail = null;
		isLoading = true;
		setLayout(new BorderLayout());
		add(tileImage, BorderLayout.CENTER);
		add(captionPanel, BorderLayout.SOUTH);
		// A transparent border reserves the same 3 pixels per side that a coloured border uses
		// later, so the tile does not change size when it is highlighted.
		setBorderColor(EmptyBorderColor);
	}

	/**
	 * This variant shows a centred icon with the name in LargeFont below it, and adds neither
	 * TileImage nor captionPanel to the tile.
	 */
	protected ThumbnailTile(int unscaledWidth, int unscaledHeight, String name,
			ImageIcon icon) {
		tileImage = new TileImage();
		captionPanel = new JPanel();
		tileScale = 1;
		thumbnail = null;
		isLoading = true;
		tileSize = new Dimension();
		tileSize.setSize(unscaledWidth, unscaledHeight);
		JLabel iconLabel = new JLabel();
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setIcon(icon);
		JLabel nameLabel = new JLabel();
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setVerticalAlignment(SwingConstants.CENTER);
		nameLabel.setFont(LargeFont);
		nameLabel.setText(name);
		setLayout(new BorderLayout());
		add(iconLabel, BorderLayout.CENTER);
		add(nameLabel, BorderLayout.SOUTH);
	}

	public void setThumbnail(BufferedImage thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public abstract int compareTo(ThumbnailTile tile);

	/*
	 * Properties
	 */

	public void setLoadingImage(boolean newStatus) {
		isLoading = newStatus;
	}

	public void prepareScale(double scale) {
		tileScale = scale;
	}

	public void prepareImage(BufferedImage newImage) {
		thumbnail = newImage;
	}

	/**
	 * A 1-pixel line plus 2 pixels of padding gives a 3-pixel inset on each side.
	 */
	public void setBorderColor(Color color) {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(
				color, 1), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	}

	public abstract void update();

	/**
	 * For example, a 100x80 tile at scale 0.5 becomes 50x40.
	 */
	public void updateDisplay() {
		int width = PixelUtil.intRound(tileSize.width * tileScale);
		int height = PixelUtil.intRound(tileSize.height * tileScale);

		tileImage.setImageSize(width, height);
		tileImage.revalidate();
		tileImage.repaint();
	}

	/*
	 * Helpers
	 */

	private class TileImage extends JComponent {
		private Dimension imageSize;

		public TileImage() {
			imageSize = new Dimension();

			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		/**
		 * Giving the same size as minimum, preferred and maximum fixes the image area under the
		 * BorderLayout centre.
		 */
		public void setImageSize(int width, int height) {
			imageSize.setSize(width, height);
			setMinimumSize(imageSize);
			setPreferredSize(imageSize);
			setMaximumSize(imageSize);
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			// The loading flag takes precedence over any thumbnail that is already stored.
			BufferedImage image = ((isLoading) ? LoadingImage : thumbnail);
			Dimension componentSize = getSize();
			Insets insets = getInsets();

			if (image != null) {
				int compWidth = componentSize.width - (insets.left + insets.right);
				int compHeight = componentSize.height - (insets.top + insets.bottom);
				int origWidth = image.getWidth();
				int origHeight = image.getHeight();
				// Taking the smaller ratio fits the whole image. For example, a 90x90 area and a
				// 200x100 image give ratios 0.45 and 0.9, so the image is drawn at 90x45.
				double requiredScale = Math.min((double) compWidth / origWidth,
						(double) compHeight / origHeight);
				int width = PixelUtil.intRound(origWidth * requiredScale);
				int height = PixelUtil.intRound(origHeight * requiredScale);
				// Integer division happens before rounding, so in that example y = (90 - 45) / 2 =
				// 22.
				int x = PixelUtil.intRound((compWidth - width) / 2);
				int y = PixelUtil.intRound((compHeight - height) / 2);
				Object savedHint = null;

				// The current interpolation hint is saved so that bicubic scaling affects only
				// this image and not later painting with the same Graphics.
				if (graphics instanceof Graphics2D) {
					// paint high quality image
					savedHint = ((Graphics2D)graphics).getRenderingHint(RenderingHints.KEY_INTERPOLATION);
					((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				}

				// The translation makes x and y relative to the area inside the insets, and it is
				// undone straight after drawing.
				graphics.translate(insets.left, insets.top);
				graphics.drawImage(image, x, y, width, height, null);
				graphics.translate(-insets.left, -insets.top);

				// The saved hint is put back only when one was set before; otherwise bicubic
				// interpolation stays set.
				if ((savedHint != null) && (graphics instanceof Graphics2D)) {
					((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
							savedHint);
				}
			}
		}
	}
}

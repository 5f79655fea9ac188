/*
 * Fills a slot with a blank tile the size of an interior page tile. It starts out not loading and
 * shares one 1 by 1 image whose pixels are fully transparent. update does nothing, and compareTo
 * always returns -1.
 */
package com.cyrolin.dorvevo.thumbnail;

import java.awt.image.BufferedImage;

public class EmptyThumbnailTile extends ThumbnailTile {
	private static final BufferedImage EmptyImage = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB_PRE);
	
	public EmptyThumbnailTile() {
		super(InteriorPageThumbnailTile.MaxPageThumbnailWidth,InteriorPageThumbnailTile.MaxPageThumbnailHeight);
		
		isLoading = false;
		thumbnail = EmptyImage;
	}

	@Override
	public void update() {}

	@Override
	public int compareTo(ThumbnailTile other) {
		return -1;
	}
}

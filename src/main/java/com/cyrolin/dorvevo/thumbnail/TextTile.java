/*
 * A fixed-size tile that shows only a label. Its constructor pins its minimum, maximum and
 * preferred size to the given size, and update does no work. It compares equal to every tile, so a
 * stable sort leaves it where it was.
 */
package com.cyrolin.dorvevo.thumbnail;

import java.awt.Dimension;

import javax.swing.ImageIcon;

public class TextTile extends ThumbnailTile {
	
	private static final long serialVersionUID = -1619369239306381868L;

	public TextTile(int width, int height, String labelText, ImageIcon blankTile) {
		super(width, height, labelText, blankTile);
		
		Dimension size = new Dimension(width, height);
		
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
	}

	@Override
	public void update() {
		// Nothing to do to update a TextTile
	}

	@Override
	public int compareTo(ThumbnailTile other) {
		return 0;
	}

}

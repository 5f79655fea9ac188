package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.enumerations.ShapeType;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/**
 * This class provides a simple shape tile for drag and drop in the user interface. Shape tiles do not have thumbnail
 * support, so instead an icon of the shape is shown.
 */
public class ShapeTile extends ThumbnailTile {

	/** The generated serial version UID for this class. */
	private static final long serialVersionUID = -6841808860311790733L;

	private ShapeType type;

	/**
	 * Constructs a new shape tile with a specified width, height, tile name, icon and shape type.
	 * 
	 * @param maximumWidth the maximum horizontal pixels for the thumbnail
	 * @param maximumHeight the maximum vertical pixels for the thumbnail
	 * @param tileName the name to display in the tile caption
	 * @param icon the thumbnail image icon to display in the tile
	 * @param type the shape type this tile represents
	 */
	public ShapeTile(int maximumWidth, int maximumHeight, String tileName, ImageIcon icon, ShapeType type) {
		super(maximumWidth, maximumHeight, tileName, icon);
		this.type = type;
		// Minimum, maximum and preferred sizes are all equal, so the layout keeps every shape tile
		// at exactly maximumWidth by maximumHeight.
		Dimension size = new Dimension(maximumWidth, maximumHeight);
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
	}

	/**
	 * There is nothing to load, because the icon is supplied at construction.
	 */
	@Override
	public void update() {

	}

	/**
	 * Getter method to get the shape type.
	 * 
	 * @return type the shape type
	 */
	public ShapeType getType() {
		return type;
	}

	/**
	 * Compares this object with the specified object for order. This method is implemented to make all shape tiles
	 * sort in the same order.
	 * 
	 * @param other the other tile to compare this shape tile with
	 * @return zero, because shape tiles should not be sorted
	 */
	@Override
	public int compareTo(ThumbnailTile other) {
		// Every pair compares equal, so a stable sort such as Collections.sort keeps shape tiles
		// in the order they were added.
		return 0;
	}
}

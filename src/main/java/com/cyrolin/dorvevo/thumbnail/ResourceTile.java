package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.resources.NamedResource;
import com.cyrolin.dorvevo.resources.Resource;

/**
 * This abstract class extends the {@link ThumbnailTile} class and creates a comparator type. A {@link NamedResource}
 * object is passed in upon instantiation and is used to provide thumbnails and other basic handling routines.
 */
public abstract class ResourceTile extends ThumbnailTile {
	/**
	 * Never null after construction, because the constructor rejects a null resource.
	 */
	protected NamedResource resource = null;

	/**
	 * Constructor to set the maximum thumbnail resolution and store the resource it represents.
	 * 
	 * @param maximumWidth the maximum horizontal resolution of the resource thumbnail in pixels
	 * @param maximumHeight the maximum vertical resolution of the resource thumbnail in pixels
	 * @param resource the named resource this tile represents
	 * @throws IllegalArgumentException if the resource is null
	 */
	public ResourceTile(int maximumWidth, int maximumHeight, NamedResource resource) {
		// Java requires the super call first, so the tile base is built even when the resource is
		// then rejected.
		super(maximumWidth, maximumHeight);
		if (resource != null) {
			this.resource = resource;
		} else {
			throw new IllegalArgumentException("LibraryResourceData can not be null.");
		}	
	}
	
	/**
	 * Getter method to get the name resource object stored in this tile.
	 * @return the named resource this tile represents
	 */
	public NamedResource getResource() {
		return resource;
	}

	@Override
	public int compareTo(ThumbnailTile otherTile) {
		// Orders tiles by resource name, ignoring case, so "apple" sorts before "Banana". If the
		// other tile holds no resource, both compare as equal (0). Any tile that is not a
		// ResourceTile throws ClassCastException.
		int comparison = 0;

		if (otherTile instanceof ResourceTile) {
			Resource otherResource = ((ResourceTile) otherTile).getResource();
			if (otherResource != null) {
				String otherName = ((ResourceTile) otherTile).getResource().getName();
				comparison = this.resource.getName().compareToIgnoreCase(otherName);
			}
		} else {
			throw new ClassCastException("Comparison between subclasses is not supported.");
		}

		return comparison;
	}

}

/*
 * Tests whether a box refers to a given picture: a picture box by its single picture, a portrait
 * group box by any of its pictures. Every other box type gives false.
 */
package com.cyrolin.dorvevo.predicates;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.Picture;

import java.util.Iterator;

/**
 * Determines if a box references a given picture.
 * 
 *
 */
public class BoxUsesPicture implements Predicate<Box> {
	private final Picture picture;

	public BoxUsesPicture(Picture picture) {
		this.picture = Preconditions.checkNotNull(picture);
	}

	public boolean apply(Box box) {
		boolean applies = false;
		Class<?> bClass = box.getClass();
		// Exact class equality is used, so subclasses of PictureBox or PortraitGroupBox are not
		// matched and give false.
		if (PictureBox.class.equals(bClass)) {
			applies = picture.equals(((PictureBox) box).getPicture());
		} else if (PortraitGroupBox.class.equals(bClass)) {
			// The loop stops at the first equal picture, and an empty group leaves the result
			// false.
			for (Iterator<Picture> iterator = ((PortraitGroupBox) box).getPictures().iterator(); iterator.hasNext();) {
				Picture boxPicture = iterator.next();
				applies = picture.equals(boxPicture);
				if (applies) {
					break;
				}
			}
		}
		return applies;
	}
}

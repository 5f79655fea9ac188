/*
 * Holds images in a two-level map from handle to attachment key and keeps a running byte total
 * using ImageUtil.getByteCount. put adds or replaces an image only while the total is below
 * CAPACITY, adding the new image's bytes and subtracting those of any image it replaces. The
 * remove methods subtract the bytes of what they drop, and clear resets both the map and the
 * total.
 */
package com.cyrolin.dorvevo.storage;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of images keyed by ResourceHandle and AttachmentKey.  This class
 * tracks the byte size of the cached images and stops accepting new ones once the capacity is reached.
 *
 */
public class ResourceCache {

	/**
	 * This is a byte limit of 134,217,728 (128 MiB). It is checked before adding, so one put can
	 * carry the total past it: at 134,217,000 bytes, a 4,000-byte image is still accepted.
	 */
	private static int CAPACITY = 128 * 1024 * 1024;
	
	private Map<ResourceHandle, Map<AttachmentKey, BufferedImage>> cache;

    private long size;
    
	public ResourceCache() {
        this.size = 0;
		this.cache = new HashMap<>();
	}
	
	public void put(ResourceHandle handle, AttachmentKey key, BufferedImage image) {
		// Null images are ignored, and once the total is at or above capacity even replacements of
		// existing entries are refused.
		if(this.size < CAPACITY && image != null) {
			if(this.cache.containsKey(handle)) {
				BufferedImage previous = this.cache.get(handle).put(key, image);
                this.size += ImageUtil.getByteCount(image);
                if(previous != null) {
                    this.size -= ImageUtil.getByteCount(previous);
                }
			}
			else {
				Map<AttachmentKey,BufferedImage> keymap = new HashMap<>();
				keymap.put(key,image);
				this.cache.put(handle, keymap);
				this.size += ImageUtil.getByteCount(image);
			}
		}
	}
	
	public BufferedImage get(ResourceHandle handle, AttachmentKey key) {
		return this.cache.get(handle).get(key);
	}
	
	public void remove(ResourceHandle handle, AttachmentKey key) {
		if(this.cache.containsKey(handle)) {
			this.size -= ImageUtil.getByteCount(this.cache.get(handle).get(key));
			this.cache.get(handle).remove(key);
		}
	}
	
	public void remove(ResourceHandle handle) {
		Map<AttachmentKey,BufferedImage> map = this.cache.get(handle);
		if(map != null) {
			// Every image under the handle is subtracted from the total before the inner map is
			// dropped.
			for(AttachmentKey key : map.keySet()) {
				this.size -= ImageUtil.getByteCount(this.cache.get(handle).get(key));
			}
		}
		this.cache.remove(handle);
	}
	
	public void clear() {
		this.cache.clear();
		this.size = 0;
	}
	
	public boolean contains(ResourceHandle handle, AttachmentKey key) {
		boolean contains = false;
		if (this.cache.containsKey(handle)) {
			contains = this.cache.get(handle).containsKey(key);
		}
		return contains;
	}
}

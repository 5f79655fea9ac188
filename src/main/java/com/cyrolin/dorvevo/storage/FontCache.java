package com.cyrolin.dorvevo.storage;

import com.cyrolin.dorvevo.resources.Typeface;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple cache for fonts, keyed by typeface and point size.
 */
public class FontCache {

    /* This value type is a map of point sizes, which are implied as the keys, to real Font
    objects. */
    private Map<Typeface,Map<Float,Font>> cache;
    
    /**
     * Creates a new instance.
     */
    public FontCache() {
        super();
        this.cache = new HashMap<Typeface,Map<Float,Font>>();
    }
    
    public boolean containsFont(Typeface typeface, float size) {
        Map<Float,Font> fonts = cache.get(typeface);
        // Sizes are boxed Float keys, so only exactly equal values match. For example, 12.0f and
        // 12.000001f are distinct entries.
        return fonts != null && fonts.containsKey(size);
    }
    
    public Font getFont(Typeface typeface, float size) {
        Font font = null;
        Map<Float,Font> fonts = cache.get(typeface);
        if(fonts != null) {
            font = fonts.get(size);            
        }
        return font;
    }
    
    public void putFont(Typeface typeface, Font font) {
        Map<Float,Font> fonts = cache.get(typeface);
        if(fonts != null) {
            // The key is the font's own getSize2D, not a caller-supplied size. Lookups must use
            // that same value, and a font of equal size replaces the earlier one.
            fonts.put(font.getSize2D(), font);
        }
        else {
            fonts = new HashMap<Float,Font>();
            fonts.put(font.getSize2D(), font);
            cache.put(typeface, fonts);
        }
    }
}

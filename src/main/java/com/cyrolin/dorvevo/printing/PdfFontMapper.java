package com.cyrolin.dorvevo.printing;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps AWT fonts to a PDF font for use in PDF document generation
 * where an AWT {@link java.awt.Graphics2D} object is being used to generate a PDF
 * document.
 * <p>
 * This mapper is not thread-safe; if threading is involved, respective
 * thread-safe measures should be applied by the consumer.
 * 
 */
public class PdfFontMapper implements FontMapper {
    
    Logger logger = Logger.getLogger(PdfFontMapper.class.getName());
    /**
     * Maps are created on demand and cached here; the number of 
     * typefaces for an individual book is variable.
     */
    private Map<String, BaseFont> mappedFonts;
    
    private AttachmentManager attManager;
    
    private Typeface defaultTypeface;
    
    private String defaultFontName;
    
    public PdfFontMapper(AttachmentManager attManager) {
        if(attManager == null) throw new NullPointerException();
        this.attManager = attManager;
        // The default typeface is resolved once here; awtToPdf falls back to its font name for
        // unmapped fonts.
        this.defaultTypeface = attManager.getTypefaceWithName(null, "Lynn");
        this.defaultFontName = attManager.getFont(defaultTypeface).getName();
    }
    
    /**
     * Creates a new mapping of the current typefaces
     */
    private void createMap() {
        // Create the PDF base fonts from the known Java Font objects
        mappedFonts = new HashMap<>();
        List<Typeface> typefaces = attManager.listTypefaces(
                null);
        for(Typeface availableTypeface : typefaces) {
        
            // A typeface that fails is logged and skipped so the rest still map; lookups for its
            // name then fall back to the default.
            try {
                Font font = attManager.getFont(availableTypeface);
                String fontName = font.getName();
                byte[] fontBytes = attManager.getFontAttachment(availableTypeface);
                // The ".ttf" suffix makes iText read the bytes as TrueType. The font is embedded
                // with Identity-H encoding and built from the attachment bytes, not from a file.
                BaseFont baseFont = BaseFont.createFont(fontName + ".ttf", BaseFont.IDENTITY_H,
                        BaseFont.EMBEDDED, false, fontBytes, null);
                // The key is the AWT font name, the same key awtToPdf looks up; a later typeface
                // with a duplicate name replaces the earlier one.
                mappedFonts.put(fontName, baseFont);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to generate PDF font for " 
                        + availableTypeface.getName() + ". ", e);
            }
        }
    }
    
    @Override
    public BaseFont awtToPdf(Font targetFont) {
        // The map is built once on the first lookup and not rebuilt afterwards. An empty result
        // still counts as built.
        if(mappedFonts == null) createMap();
        String targetFontName = targetFont.getName();
        BaseFont baseFont = mappedFonts.get(targetFontName);
        if(baseFont == null) {
            baseFont = mappedFonts.get(defaultFontName);
            logger.info("Mapping " + targetFontName + " to the default DorveVo typeface.");
        }
        // This point is reached only when neither the requested font nor the default typeface
        // produced a PDF font.
        if(baseFont == null) {
            throw new RuntimeException("The font " + targetFontName + " could not be mapped to "
                    + "an DorveVo typeface.");
        }
        return baseFont;
    }
    
    @Override
    public Font pdfToAwt(BaseFont baseFont, int size) {
        // The default typeface is always returned, regardless of baseFont and size.
        return attManager.getFont(attManager.getTypefaceWithName(null, "Lynn"));
    }
}

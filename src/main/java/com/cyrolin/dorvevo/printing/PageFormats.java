package com.cyrolin.dorvevo.printing;

import com.cyrolin.dorvevo.enumerations.PrintQuality;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;

/**
 * Wrapper methods which generate page formats to be used for interior pages and covers.
 * 
 */
public class PageFormats {

    /**
     * Creates a new portrait-oriented page format instance with the specification height
     * and width.  For the height and width parameters, the general rule is that if the
     * height is greater than the width then the PDF output is portrait; if the height
     * is slight than the width, then the output is landscape.
     * 
     * @param pageWidth the width value (in inches).
     * @param pageHeight the height value (in inches).
     * @param printService the printer services to use for imageable area values.
     * @param printQuality the print quality; PRINT adds an inch to the page width and height.
     * @return a new page format reference.
     */
    public static final PageFormat newInteriorPageFormat(double pageWidth, 
            double pageHeight, PrintService printService, PrintQuality printQuality) {
        return newPageFormat(pageWidth, pageHeight, printService, printQuality);
    }
    
    /**
     * Creates a new landscape-oriented page format instance with the specification height
     * and width.  For the height and width parameters, the general rule is that if the
     * height is greater than the width then the PDF output is portrait; if the height
     * is slight than the width, then the output is landscape.
     * 
     * @param pageWidth the width value (in inches).
     * @param pageHeight the height value (in inches).
     * @param printService the printer services to use for imageable area values.
     * @param printQuality the print quality; PRINT adds an inch to the page width and height.
     * @return a new page format reference.
     * @see PageFormat#LANDSCAPE 
     */
    public static final PageFormat newCoverPageFormat(double pageWidth, 
            double pageHeight, PrintService printService, PrintQuality printQuality) {
        // Width and height are passed swapped, and LANDSCAPE swaps them back when read. Example: a
        // 12 x 9 inch cover gets 9 x 12 inch paper (648 x 864 points), but the format reports 864
        // x 648.
        PageFormat pageFormat = newPageFormat(pageHeight/* width and height swapped */, 
                pageWidth, printService, printQuality);
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
        return pageFormat;
    }
    
    /**
     * Generates a new paper format at the specified width and height.  The formatting 
     * information is tuned according to the specified print quality value.
     * 
     * @param pageWidth the width of the page (in inches).
     * @param pageHeight the height of the page (in inches).
     * @param printService the printer services to use for imageable area values.
     * @param printQuality the quality of the print.
     * @return the newly created paper rendering format.
     */
    private static PageFormat newPageFormat(double pageWidth, double pageHeight, 
            PrintService printService, PrintQuality printQuality) {
        Paper paper = new Paper();
        // Inches become points at 72 per inch; PRINT adds one inch to each side length. Example: 6
        // x 9 inches gives 504 x 720 points with PRINT and 432 x 648 otherwise.
        if(PrintQuality.PRINT.equals(printQuality)) {
            paper.setSize((pageWidth + 1) * 72.0,
                    (pageHeight + 1) * 72.0);
        } else {
            paper.setSize(pageWidth * 72.0,
                    pageHeight * 72.0);
        }

        //If there is a printer selected, use its printable area information,
        //  if possible
        MediaPrintableArea printableArea = null;
        // printService must not be null, because it is queried unconditionally.
        Object supportedAttributeValue = printService.getSupportedAttributeValues(
                MediaPrintableArea.class, DocFlavor.SERVICE_FORMATTED.PAGEABLE,
                printService.getAttributes()); 

        if(supportedAttributeValue instanceof MediaPrintableArea[]) {
            // Only the first supported area is used; an empty array throws
            // ArrayIndexOutOfBoundsException.
            printableArea = ((MediaPrintableArea[])supportedAttributeValue)[0];
        } else if(supportedAttributeValue instanceof MediaPrintableArea) {
            printableArea = ((MediaPrintableArea)supportedAttributeValue);
        }
        
        //If a printable area is available, use it, otherwise use values set above
        if (printableArea != null) {
            // The values are x, y, width and height in inches, each scaled by 72 into points. They
            // come from the printer and are not limited to the paper size.
            float[] drawCoords = printableArea.getPrintableArea(
                    MediaPrintableArea.INCH);
            //  Calculate print preview image width and height based on printable area
            //  (independent of printer resolution)
            //  NOTE: The printable area measurements are preset in decimal inches
            paper.setImageableArea(drawCoords[0] * 72.0F, 
                    drawCoords[1] * 72.0F, 
                    drawCoords[2] * 72.0F, 
                    drawCoords[3] * 72.0F);
        } else {
            // Without printer information, the whole paper is imageable.
            paper.setImageableArea(0, 0, paper.getWidth(), 
                    paper.getHeight());
        }

        //Set up the PageFormat with the paper and (default) orientation
        PageFormat pageFormat = new PageFormat();
        // The orientation stays at the PageFormat default, portrait; only newCoverPageFormat
        // changes it.
        pageFormat.setPaper(paper);
        return pageFormat;
    }
}

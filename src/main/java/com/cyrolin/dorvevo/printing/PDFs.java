package com.cyrolin.dorvevo.printing;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A wrapper class which combines commonly-used classes for PDF generation and writing
 * to and from locations.
 * 
 */
public class PDFs {

    /**
     * Creates a new iText PDF document with a single page with the specified dimensions.
     * 
     * @param width the width (in points) of the page.
     * @param height the height (in points) of the page.
     * @return the newly create document element.
     */
    public static Document createiTextDocument(float width, float height) {
        // The page rectangle has its lower-left corner at the origin.
        return new Document(new Rectangle(width, height));
    }
    
    /**
     * Creates a new iText PDF writer to write to a file represented by the 
     * specified location.
     * 
     * @param document the document to create a writer for.
     * @param file the location of the file which the returned writer will write to.
     * @return the newly created PDF writer.
     * @throws FileNotFoundException thrown if the parent directory of the specified location
     * does not exist.
     * @throws DocumentException if there is a problem associating the writer to the
     * specified document.
     */
    public static PdfWriter createiTextPdfWriter(Document document, File file) 
            throws FileNotFoundException, DocumentException {
        FileOutputStream fileOutput = new FileOutputStream(file);
        PdfWriter writer = PdfWriter.getInstance(document, fileOutput);
        // Full compression stores objects in compressed object streams, which requires PDF 1.5
        // output.
        writer.setFullCompression();
        return writer;
    }
    
    /**
     * Creates a new iText PDF writer to write to the specified output stream.
     * 
     * @param document the document the writer is associated with.
     * @param output the location where the data is written to.
     * @return the newly created PDF writer.
     * @throws DocumentException thrown if there is a problem associating the writer to the
     * specified document.
     */
    public static PdfWriter createiTextPdfWriter(Document document, OutputStream output) 
            throws DocumentException {
        PdfWriter writer = PdfWriter.getInstance(document, output);
        // Same setup as the file variant; the caller keeps ownership of the stream.
        writer.setFullCompression();
        return writer;
    }
}

/*
 * Prints small SQLite books through PrintUtil to the program's PDF print service and counts the
 * pages of the resulting PDF with PdfReader. The service is found among the platform print
 * services by its name. Each job carries the same attributes: a job name from the book's handle, a
 * BookAttribute wrapping the book, a Destination pointing at a temporary PDF file, and normal
 * quality. The first test checks that each book page becomes one PDF page. The second rewrites a
 * book's SQLite user_version so it reads as made by version 11, then checks that both its pages
 * and its cover still print.
 */
package com.cyrolin.dorvevo.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.lowagie.text.pdf.PdfReader;

import java.awt.print.PrinterJob;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.UUID;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PrintQuality;

import org.junit.Test;

public class PrintPdfTest {

	@Test
	public void pdfPrinterWritesOnePagePerBookPage() throws Exception {
		File file = File.createTempFile("print", ".ezb");
		// Only the name is wanted: deleting the empty file lets SQLiteDataStore create the book
		// itself, and deleteOnExit removes it when the JVM ends.
		file.delete();
		file.deleteOnExit();
		SQLiteDataStore book = new SQLiteDataStore(file, UUID.randomUUID());
		// Three letter-size pages numbered 1 to 3, which the assert below expects to come out as
		// three PDF pages.
		for (int number = 1; number <= 3; number++)
			book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), number, PageSize._8_5x11_0));
		DataStoreManager dsManager = new DataStoreManager();
		// The book must be registered with the manager that the AttachmentManager reads from.
		dsManager.putDataStore(book);
		// The artwork libraries hold the default typeface the PDF font mapper needs.
		dsManager.addSource(new JarDataStoreSource());
		AttachmentManager manager = new AttachmentManager(dsManager);

		// As File > Print... does with the PDF printer chosen in the print dialog.
		PrintUtil util = new PrintUtil(manager, new ApplicationSettings(new ApplicationProperties()));
		PrintService pdfPrinter = null;
		// If no service has the name PdfPrintService.SERVICE_NAME, pdfPrinter stays null.
		for (PrintService service : PrinterJob.lookupPrintServices())
			if (service.getName().equals(PdfPrintService.SERVICE_NAME))
				pdfPrinter = service;
		File pdf = File.createTempFile("print", ".pdf");
		pdf.deleteOnExit();
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new JobName(book.getHandle().getName(), null));
		attributes.add(new BookAttribute(book));
		// The PDF is written to this file, which is read back afterwards.
		attributes.add(new Destination(pdf.toURI()));
		attributes.add(PrintQuality.NORMAL);

		// call() runs the print task on this thread and must report success before the PDF is
		// opened.
		assertTrue(util.printBook(book, new BoxContainer[2], pdfPrinter, attributes, true, null).call());
		assertEquals(3, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
	}

	@Test
	public void versionElevenBookPrintsThroughTheCompatViews() throws Exception {
		File file = File.createTempFile("print11", ".ezb");
		file.delete();
		file.deleteOnExit();
		SQLiteDataStore made = new SQLiteDataStore(file, UUID.randomUUID());
		for (int number = 1; number <= 2; number++)
			made.put(new Page(new ResourceHandle(made.getHandle(), UUID.randomUUID()), number, PageSize._8_5x11_0));
		// A cover besides the two pages, so Print Cover has something to print.
		made.put(new Cover(new ResourceHandle(made.getHandle(), UUID.randomUUID()), PageSize._8_5x11_0, CoverTemplate.SOFT_PERFECT_C));
		// Committed and closed before a separate JDBC connection edits the file.
		made.commit();
		made.close();
		// A book made by version 11 carries SQLite user_version 1.
		Connection c = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
		c.createStatement().execute("pragma user_version = 1");
		c.close();
		SQLiteDataStore book = new SQLiteDataStore(file, UUID.randomUUID());
		// Reopened, the book reports creator version 11 from that user_version.
		assertEquals(11, book.getCreatorMajorVersion());
		DataStoreManager dsManager = new DataStoreManager();
		dsManager.putDataStore(book);
		dsManager.addSource(new JarDataStoreSource());
		PrintUtil util = new PrintUtil(new AttachmentManager(dsManager), new ApplicationSettings(new ApplicationProperties()));
		PrintService pdfPrinter = null;
		for (PrintService service : PrinterJob.lookupPrintServices())
			if (service.getName().equals(PdfPrintService.SERVICE_NAME))
				pdfPrinter = service;
		// File > Print... (one PDF page per book page), then File > Print Cover... (one page).
		for (int pages = 2; pages >= 1; pages--) {
			// Each pass writes a new PDF, so the page count read afterwards belongs to that job
			// alone.
			File pdf = File.createTempFile("print11", ".pdf");
			pdf.deleteOnExit();
			PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new JobName(book.getHandle().getName(), null));
			attributes.add(new BookAttribute(book));
			attributes.add(new Destination(pdf.toURI()));
			attributes.add(PrintQuality.NORMAL);
			// The pass with pages set to 2 prints the two book pages; the pass with pages set to 1
			// prints the cover, which must come out as one page.
			assertTrue(pages == 2 ? util.printBook(book, new BoxContainer[2], pdfPrinter, attributes, true, null).call()
					: util.printCover(book, null, pdfPrinter, attributes, true, null).call());
			assertEquals(pages, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
		}
	}
}

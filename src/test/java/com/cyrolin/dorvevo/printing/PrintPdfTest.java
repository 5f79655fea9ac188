package com.cyrolin.dorvevo.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.lowagie.text.pdf.PdfReader;

import java.awt.print.PrinterJob;
import java.io.File;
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
		file.delete();
		file.deleteOnExit();
		SQLiteDataStore book = new SQLiteDataStore(file, UUID.randomUUID());
		for (int number = 1; number <= 3; number++)
			book.put(new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), number, PageSize._8_5x11_0));
		DataStoreManager dsManager = new DataStoreManager();
		dsManager.putDataStore(book);
		// The artwork libraries hold the default typeface the PDF font mapper needs.
		dsManager.addSource(new JarDataStoreSource());
		AttachmentManager manager = new AttachmentManager(dsManager);

		// As File > Print... does with the PDF printer chosen in the print dialog.
		PrintUtil util = new PrintUtil(manager, new ApplicationSettings(new ApplicationProperties()));
		PrintService pdfPrinter = null;
		for (PrintService service : PrinterJob.lookupPrintServices())
			if (service.getName().equals(PdfPrintService.SERVICE_NAME))
				pdfPrinter = service;
		File pdf = File.createTempFile("print", ".pdf");
		pdf.deleteOnExit();
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new JobName(book.getHandle().getName(), null));
		attributes.add(new BookAttribute(book));
		attributes.add(new Destination(pdf.toURI()));
		attributes.add(PrintQuality.NORMAL);

		assertTrue(util.printBook(book, new BoxContainer[2], pdfPrinter, attributes, true, null).call());
		assertEquals(3, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
	}
}

/*
 * Supplies the single PDF print service for every lookup, whatever the flavor or attributes asked
 * for, and never offers multi-document services.
 */
package com.cyrolin.dorvevo.printing;

import com.cyrolin.dorvevo.model.ApplicationSettings;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

class PdfPrintServiceLookup extends PrintServiceLookup {
	
	/**
	 * The field is static, so each new lookup replaces the array that every instance returns.
	 */
	private static PrintService[] printServices = null;
	
	public PdfPrintServiceLookup(final PdfFontMapper fontMapper, final ApplicationSettings appSettings) {
		if (fontMapper == null) {
			throw new NullPointerException();
		}
		if (appSettings == null) {
			throw new NullPointerException("The appSettings argument can not be null.");
		}
		printServices = new PrintService[] { new PdfPrintService(fontMapper, appSettings) };
	}
	
	@Override
	public PrintService[] getPrintServices(final DocFlavor flavor, final AttributeSet attributes) {
		// The flavor and attributes are ignored, so even a flavor the service rejects gets the
		// service back.
		return printServices;
	}
	
	@Override
	public PrintService[] getPrintServices() {
		return getPrintServices(null, null);
	}
	
	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(final DocFlavor[] flavors, final AttributeSet attributes) {
		return new MultiDocPrintService[] {};
	}
	
	@Override
	public PrintService getDefaultPrintService() {
		// The default is the only service in the array.
		return printServices[0];
	}
}

/*
 * Exposes a javax.print PrintService that writes the print data to a PDF file instead of sending
 * it to a printer. The attribute queries return fixed answers: the service is always idle, always
 * accepting jobs and colour-capable, and it supports a fixed list of categories. Flavor checks
 * accept only the service-formatted Pageable and Printable flavors and throw for any other flavor.
 * createPrintJob returns an inner job whose print method reads the book store, the destination and
 * the page ranges from the request attributes. It then picks the page size and layout from the
 * kind of print view and from whether production quality applies, and feeds each selected page to
 * a DocumentCreator.
 */
package com.cyrolin.dorvevo.printing;

import com.google.common.collect.Iterables;
import com.lowagie.text.DocumentException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.printing.compat.CompatBookPrintView;
import com.cyrolin.dorvevo.printing.compat.CompatCoverPrintView;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.AttributeSetUtilities;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.ColorSupported;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.Finishings;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.PrinterResolution;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class PdfPrintService implements PrintService {
	
	public static final String SERVICE_NAME = ApplicationProperties.APPLICATION_NAME + " PDF Printer";
	
	/**
	 * getAttribute returns this cached PrinterName, and the constructor adds an equal but separate
	 * instance to the attribute set.
	 */
	private static final PrintServiceAttribute printerNameAttribute = new PrinterName(SERVICE_NAME, null);
	
	/**
	 * isDocFlavorSupported matches requested flavors against this list with equals, so the order
	 * does not matter.
	 */
	private static final DocFlavor[] supportedDocFlavors = {
			DocFlavor.SERVICE_FORMATTED.PAGEABLE,
			DocFlavor.SERVICE_FORMATTED.PRINTABLE
	};
	
	/**
	 * These are the categories that isAttributeCategorySupported answers true for; the service
	 * attributes in supportedPrintServiceAttributes are a separate set.
	 */
	private static final Class[] supportedAttributeCategories = {
			Chromaticity.class,
			Copies.class,
			Destination.class,
			JobName.class,
			Media.class,
			MediaPrintableArea.class,
			Fidelity.class,
			Finishings.class,
			PageRanges.class,
			PrinterResolution.class,
			PrintQuality.class,
			Sides.class
	};
	
	private List<PrintServiceAttributeListener> printServiceAttributeListeners = new Vector<PrintServiceAttributeListener>();
	
	/**
	 * Filled once in the constructor and exposed by getAttributes only as a read-only view.
	 */
	private PrintServiceAttributeSet supportedPrintServiceAttributes = new HashPrintServiceAttributeSet();
	
	private MediaSize mediaSize = null;
	
	private PdfFontMapper fontMapper;
	
	private boolean flattenedEnabled = true;
	
	private final ApplicationSettings appSettings;
	
	/**
	 * Both arguments are required. fontMapper is checked first, so a null fontMapper throws an NPE
	 * with no message even when appSettings is also null. The four attributes seeded here are the
	 * same values getAttribute returns.
	 */
	public PdfPrintService(final PdfFontMapper fontMapper, final ApplicationSettings appSettings) {
		if (fontMapper == null) {
			throw new NullPointerException();
		}
		this.fontMapper = fontMapper;
		if (appSettings == null) {
			throw new NullPointerException("The appSettings argument can not be null.");
		}
		this.appSettings = appSettings;
		supportedPrintServiceAttributes.add(ColorSupported.SUPPORTED);
		supportedPrintServiceAttributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
		supportedPrintServiceAttributes.add(new PrinterName(SERVICE_NAME, null));
		supportedPrintServiceAttributes.add(PrinterState.IDLE);
	}
	
	/**
	 * Sets the MediaSize.
	 * 
	 * @param mediaSize
	 *        The MediaSize to set, can be null to clear it.
	 */
	public void setMediaSize(final MediaSize mediaSize) {
		this.mediaSize = mediaSize;
	}
	
	/**
	 * Sets flattening to the enabled state.
	 * 
	 * @param enable
	 *        Flag indicating whether flattening should be enabled.
	 */
	public void setFlattenedEnabled(final boolean enable) {
		this.flattenedEnabled = enable;
	}
	
	public void addPrintServiceAttributeListener(final PrintServiceAttributeListener listener) {
		printServiceAttributeListeners.add(listener);
	}
	
	public DocPrintJob createPrintJob() {
		return new PdfDocPrintJob();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends PrintServiceAttribute> T getAttribute(final Class<T> category) {
		
		// This throws if category is null or is not a PrintServiceAttribute type. Valid categories
		// other than the four below get null.
		AttributeSetUtilities.verifyAttributeCategory(category, PrintServiceAttribute.class);
		
		if (category == PrinterState.class) {
			return (T) PrinterState.IDLE;
		} else if (category == PrinterIsAcceptingJobs.class) {
			return (T) PrinterIsAcceptingJobs.ACCEPTING_JOBS;
		} else if (category == PrinterName.class) {
			return (T) printerNameAttribute;
		} else if (category == ColorSupported.class) {
			return (T) ColorSupported.SUPPORTED;
		}
		
		return null;
	}
	
	public PrintServiceAttributeSet getAttributes() {
		return AttributeSetUtilities.unmodifiableView(supportedPrintServiceAttributes);
	}
	
	public Object getDefaultAttributeValue(final Class<? extends Attribute> category) {
		
		AttributeSetUtilities.verifyAttributeCategory(category, Attribute.class);
		
		// SheetCollate is the only category with a default, COLLATED; every other category gets
		// null.
		return category.equals(SheetCollate.class) ? SheetCollate.COLLATED : null;
	}
	
	public String getName() {
		return SERVICE_NAME;
	}
	
	public ServiceUIFactory getServiceUIFactory() {
		// The service offers no UI factory, so callers get no service-specific dialogs.
		return null;
	}
	
	public Class<?>[] getSupportedAttributeCategories() {
		return supportedAttributeCategories;
	}
	
	public Object getSupportedAttributeValues(final Class<? extends Attribute> category, final DocFlavor flavor,
			final AttributeSet attributes) {
		
		AttributeSetUtilities.verifyAttributeCategory(category, Attribute.class);
		
		if (isDocFlavorSupported(flavor)) {
			
			// For a supported flavor, only Copies has a value, CopiesSupported(1), which allows
			// exactly one copy. Other categories get null. An unsupported flavor throws, and a
			// null flavor throws an NPE from isDocFlavorSupported.
			return category.equals(Copies.class) ? new CopiesSupported(1) : null;
		}
		
		throw new IllegalArgumentException("Specified DocFlavor is not supported");
	}
	
	public DocFlavor[] getSupportedDocFlavors() {
		return supportedDocFlavors;
	}
	
	public AttributeSet getUnsupportedAttributes(final DocFlavor flavor, final AttributeSet attributes) {
		
		if (isDocFlavorSupported(flavor)) {
			
			// Under the PrintService contract, null means nothing in the request is unsupported.
			return null; // all attributes are supported...
		}
		
		throw new IllegalArgumentException("Specified DocFlavor is not supported");
	}
	
	public boolean isAttributeCategorySupported(final Class<? extends Attribute> category) {
		
		AttributeSetUtilities.verifyAttributeCategory(category, Attribute.class);
		// Matching uses exact class equality, so a subclass of a listed category is not reported
		// as supported.
		for (Class c : supportedAttributeCategories) {
			if (category.equals(c)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Is the given Attribute value supported?
	 * <p>
	 * Please note, currently only the null condition is verified since an Attribute can be of any type.
	 * 
	 * @param attrval
	 *        Attribute whose support is to be queried.
	 * @param flavor
	 *        DocFlavor.
	 * @param attributes PrintRequestAttributeSet.
	 * @return Whether the given attribute is supported.
	 */
	public boolean isAttributeValueSupported(final Attribute attrval, final DocFlavor flavor,
			final AttributeSet attributes) {
		
		if (attrval == null) {
			throw new NullPointerException();
		}
		
		// Any non-null value counts as supported once the flavor is accepted.
		if (isDocFlavorSupported(flavor)) {
			return true;
		}
		
		throw new IllegalArgumentException("Specified DocFlavor is not supported");
	}
	
	public boolean isDocFlavorSupported(final DocFlavor flavor) {
		
		// A null flavor throws an NPE here rather than returning false, and the methods that call
		// this inherit that behaviour.
		if (flavor == null) {
			throw new NullPointerException();
		}
		
		for (DocFlavor supported : supportedDocFlavors) {
			if (flavor.equals(supported)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void removePrintServiceAttributeListener(final PrintServiceAttributeListener listener) {
		printServiceAttributeListeners.remove(listener);
	}
	
	/**
	 * Inner class bound to its outer service, so getPrintService can return that exact instance.
	 * It keeps only the listener and set from the latest addPrintJobAttributeListener call.
	 */
	private class PdfDocPrintJob implements DocPrintJob {
		PrintJobAttributeListener listener = null;
		PrintJobAttributeSet attributes = null;
		
		public void addPrintJobAttributeListener(final PrintJobAttributeListener listener,
				final PrintJobAttributeSet attributes) {
			
			// A second call replaces the first listener and set; only one of each is held.
			this.listener = listener;
			this.attributes = attributes;
		}
		
		public void addPrintJobListener(final PrintJobListener listener) {
			// Since the printing of the PDF is synchronous, and the API document
			// for this method says the "listener is notified of events
			// affecting
			// the print job", we will not notify the listener of anything...
		}
		
		public PrintJobAttributeSet getAttributes() {
			// Read-only view of the set passed to addPrintJobAttributeListener.
			return AttributeSetUtilities.unmodifiableView(attributes);
		}
		
		@Override
		public String toString() {
			return SERVICE_NAME;
		}
		
		public PrintService getPrintService() {
			return PdfPrintService.this;
		}
		
		@SuppressWarnings("unchecked")
		public void print(final Doc doc, final PrintRequestAttributeSet attributes)
				throws PrintException {
			// The request must carry a BookAttribute, which supplies the data store, and a
			// Destination, which supplies the output file URI.
			BookAttribute bookAttribute = (BookAttribute)attributes.get(BookAttribute.class);
			DataStore book = bookAttribute.getDataStore();
			// Default page size in points, US Letter at 72 points per inch: 8.5×72 = 612 and 11×72
			// = 792.
			float pageWidth = 612;
			float pageHeight = 792;
			PageRanges pageRanges = (PageRanges)attributes.get(PageRanges.class);
			if (pageRanges == null) {
				// With no PageRanges, every page is printed. For a 10-page book this becomes the
				// range 1–10.
				pageRanges = new PageRanges(1, book.count(Page.class));
			}
			DocumentCreator creator = null;
			try {
				File destination = new File(((Destination)attributes.get(Destination.class)).getURI());
				if (destination.exists()) {
					// Any existing file is removed before the new PDF is written to the same path.
					destination.delete();
				}
				Object printData = doc.getPrintData();
				// Matching uses exact class equality, so a subclass of a view sets neither flag.
				// In that case pageCount stays 0, creator stays null and nothing is written.
				Class<?> printDataType = printData.getClass();
				boolean interiorPrint =
						BookPrintView.class.equals(printDataType)
						|| CompatBookPrintView.class.equals(printDataType);
				boolean coverPrint =
						CoverPrintView.class.equals(printDataType)
						|| CompatCoverPrintView.class.equals(printDataType);
				// The production layout needs both the production feature switch in the settings
				// and PrintQuality.HIGH in the request.
				boolean productionPrint = appSettings.productionFeaturesEnabled()
						&& attributes.containsValue(PrintQuality.HIGH);
				int pageCount = 0;
				Cover cover = null;
				if (coverPrint) {
					// A cover is always one page. getOnlyElement returns null for an empty list
					// and throws IllegalArgumentException if there is more than one cover.
					cover = Iterables.getOnlyElement(book.list(Cover.class), null);
					pageCount = 1;
					if (productionPrint) {
						pageWidth = cover.getWidth();
						pageHeight = cover.getHeight();
					}
				}
				if (interiorPrint) {
					pageCount = book.count(Page.class);
					// Only the first page's size sets the document size for the whole interior.
					Page first = Iterables.getFirst(book.list(Page.class), null);
					if (productionPrint) {
						pageWidth = first.getWidth();
						pageHeight = first.getHeight();
					}
				}
				if (interiorPrint && productionPrint) {
					// Production interior: the page size comes from the book, with a 36 pt
					// (half-inch) content margin and a 9 pt bleed.
					creator = new DocumentCreator.Builder()
							.withContentWidth(pageWidth)
							.withContentHeight(pageHeight)
							.withContentMargin(36.0f)
							.withBleedDistance(9.0f)
							.withMapper(fontMapper)
							.withDestination(destination)
							.build();
				} else if (interiorPrint && !productionPrint) {
					// Draft interior: there is no margin or bleed, and images are compressed at
					// quality 0.9.
					creator = new DocumentCreator.Builder()
							.withContentWidth(pageWidth)
							.withContentHeight(pageHeight)
							.withImageCompression(true)
							.withImageQuality(0.9f)
							.withMapper(fontMapper)
							.withDestination(destination)
							.build();
				} else if (coverPrint && productionPrint) {
					// Production cover: the margin is 36 pt plus the cover's own bleed, so a 9 pt
					// bleed gives a 45 pt margin and a 9 pt bleed distance.
					creator = new DocumentCreator.Builder()
							.withContentWidth(pageWidth)
							.withContentHeight(pageHeight)
							.withContentMargin(36.0f + cover.getBleed())
							.withBleedDistance(cover.getBleed())
							.withOrientation(0)
							.withMapper(fontMapper)
							.withDestination(destination)
							.build();
				} else if (coverPrint && !productionPrint) {
					// The draft cover swaps width and height, so the default 612×792 becomes a
					// page 792 wide and 612 high.
					creator = new DocumentCreator.Builder()
							.withContentWidth(pageHeight)
							.withContentHeight(pageWidth)
							.withOrientation(0)
							.withImageCompression(true)
							.withImageQuality(0.9f)
							.withMapper(fontMapper)
							.withDestination(destination)
							.build();
				}
				for (int i = 0; i < pageCount; i++) {
					// i is the zero-based Pageable index, while the ranges are one-based. With
					// ranges 2–3 over five pages, indices 1 and 2 are added.
					if (pageRanges.contains(i + 1)) {
						creator.addContent(((Pageable)printData).getPrintable(i), i + 1, i + 1);
					}
				}
			} catch (FileNotFoundException e) {
				// Each checked failure is wrapped as a PrintException, as is an out-of-range page
				// index from the Pageable.
				throw new PrintException(e);
			} catch (DocumentException e) {
				throw new PrintException(e);
			} catch (IOException e) {
				throw new PrintException(e);
			} catch (IndexOutOfBoundsException e) {
				throw new PrintException(e);
			} catch (PrinterException e) {
				throw new PrintException(e);
			} finally {
				// The creator is disposed even when writing fails. It is null when no view matched
				// or when a failure came before build.
				if (creator != null) {
					creator.dispose();
				}
			}
		}
		
		public void removePrintJobAttributeListener(final PrintJobAttributeListener listener) {
			// Since the printing of the PDF is synchronous, and the API document
			// for this method says the "listener is notified of events
			// affecting
			// the print job", we will not notify the listener of anything...
		}
		
		public void removePrintJobListener(final PrintJobListener listener) {
			// Since the printing of the PDF is synchronous, and the API document
			// for this method says the "listener is notified of events
			// affecting
			// the print job", we will not notify the listener of anything...
		}
	}
}

/*
 * Background task that builds a watermarked proof PDF from the images attached to a book's cover
 * and pages. doInBackground takes the newest matching ExportProperties and counts the cover and
 * pages for progress. It then adds a landscape letter page for the cover and a portrait letter
 * page per page image, each fitted inside a 36-point margin, centered and stamped with a faint
 * diagonal label. Output goes either to a caller's stream or to a file opened on the background
 * thread, and only the file constructor gives a non-null result. main asks for a book file and
 * writes an interior-only proof next to it.
 */
package net.dorvevo.submission;

import ch.randelshofer.quaqua.QuaquaManager;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.comparison.PageNumberComparator;
import com.cyrolin.dorvevo.event.SwingTask;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.printing.PDFs;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.util.ImageUtil;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.SortedSet;
import java.util.UUID;

import javax.swing.UIManager;

import magick.MagickException;
import magick.MagickImage;

public class PreviewFormTask extends SwingTask<File, Void>
{
	/**
	 * Label stamped across every image by drawWatermark.
	 */
	private static final	String		WATERMARK_TEXT = ApplicationProperties.APPLICATION_NAME + " Proof";
	/**
	 * JPEG quality used when drawn images are embedded in the PDF.
	 */
	private static final	float		PREVIEW_IMAGE_QUALITY = 0.92f;
	
	private final	AttachmentManager	attachments;
	private final	BookSection			section;
	private final	DataStore			store;
	private final	File				outputFile;
	private final	boolean				includeCover;
	/**
	 * Not final: set by the stream constructor, or opened from outputFile in doInBackground.
	 */
	private			OutputStream		output;
	
	//############################################//
	//##  CONSTRUCTORS, INITIALIZATION METHODS  ##//
	//############################################//
	public PreviewFormTask(AttachmentManager attachments, BookSection section, DataStore store, File outputFile, boolean includeCover) {
		this.attachments = Preconditions.checkNotNull(attachments);
		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
		this.outputFile = Preconditions.checkNotNull(outputFile);
		this.includeCover = includeCover;
	}
	
	public PreviewFormTask(AttachmentManager attachments, BookSection section, DataStore store, OutputStream output, boolean includeCover) {
		this.attachments = Preconditions.checkNotNull(attachments);
		this.section = Preconditions.checkNotNull(section);
		this.store = Preconditions.checkNotNull(store);
		this.output = Preconditions.checkNotNull(output);
		this.outputFile = null;
		this.includeCover = includeCover;
	}
	
	//#####################//
	//##  SWINGTASK IMPL ##//
	//#####################//
	@Override
	protected File doInBackground() throws
DocumentException, FileNotFoundException, IOException, MagickException
{
	// The file is opened here on the background thread, not in the constructor.
	if(output == null && outputFile != null)
		output = new FileOutputStream(outputFile);
	
	ExportProperties export = getExportProperties();
	
	// Kept as doubles so task / tasks is a fraction, e.g. a cover and four pages give tasks = 5
	// and progress 0.2, 0.4, ... 1.0.
	double task = 0, tasks = 0;
	
	// Covers.
	Cover cover = null;
	// && binds tighter than ||, so this reads COVER, or INTERIOR together with includeCover; the
	// cover-page block repeats the same test.
	if(	BookSection.COVER.equals(section) ||
		BookSection.INTERIOR.equals(section) && includeCover)
	{
		cover = getCover();
		if(cover != null)
			tasks++;
	}
	
	// Pages.
	SortedSet<Page> pages = null;
	if(BookSection.INTERIOR.equals(section)) {
		// Pages are fetched here only for the count; the loop below fetches them again.
		pages = getPages();
		tasks += pages.size();
	}
	
	// Build PDF.
	Document document = new Document();
	PdfWriter writer = PDFs.createiTextPdfWriter(document, output);
	document.open();
	PdfContentByte content = writer.getDirectContent();
	
	// Create cover page.
	if( cover != null && (BookSection.COVER.equals(section) ||
		BookSection.INTERIOR.equals(section) && includeCover)	)
	{
		// iText's LETTER is 612 x 792 points, so the cover page is 792 x 612 and its image area,
		// after 72 points are taken off each dimension, is 720 x 540.
		Rectangle size = PageSize.LETTER;
		Rectangle landscape = new Rectangle(size.getHeight(),
				size.getWidth());
		document.setPageSize(landscape);
		document.newPage();
		
		// Get the image.
		MagickImage magickImage = attachments.getMagickImage(export.getHandle(), cover.getHandle().getUUID().toString());
		
		// Calculate dimensions to fit image properly.
		Dimension
		md = magickImage.getDimension(),
		pd = new Dimension(
				(int) Math.ceil(size.getHeight() - 72f),
				(int) Math.ceil(size.getWidth() - 72f));
		
		// Determine sizing of output image accounting for orientation.
		double
		scale = ImageUtil.getProportionalScale(
				md.getWidth(), md.getHeight(),
				pd.getWidth(), pd.getHeight()	);
		
		// Dimensions for the formatted, resized image.
		float pw = landscape.getWidth(), ph = landscape.getHeight();
		// The offsets center the scaled image, e.g. a 700 x 500 image on a 792 x 612 page is drawn
		// at (46, 56).
		int
		iw = (int) Math.floor(md.getWidth() * scale),
		ih = (int) Math.floor(md.getHeight() * scale),
		ix = (int) Math.floor((pw - iw) / 2),
		iy = (int) Math.floor((ph - ih) / 2);
		
		// Convert image and create watermark.
		BufferedImage buffered = ImageUtil.magickImageToBufferedImage(magickImage);
		// The watermark goes into the full-size image before it is scaled onto the page; 144 dpi
		// doubles the 72-dpi font size.
		drawWatermark(buffered, 144);	// Increase resolution.
		
		// Draw image.
		Graphics2D graphics = content.createGraphics(pw, ph, true, PREVIEW_IMAGE_QUALITY);
		graphics.drawImage(buffered, ix, iy, iw, ih, null);
		graphics.dispose();
		
		setProgress(++task / tasks);
	}
	
	// Create pages.
	if(BookSection.INTERIOR.equals(section))
	{
		// Portrait letter for interior pages, leaving an image area of 540 x 720 points.
		Rectangle size = PageSize.LETTER;
		document.setPageSize(size);
		
		// Pages come in PageNumberComparator order from a fresh sorted set.
		for(Page page : getPages())
		{
			document.newPage();
			
			// Get the image.
			MagickImage magickImage = attachments.getMagickImage(export.getHandle(), page.getHandle().getUUID().toString());
			
			// Calculate dimensions to fit image properly.
			Dimension
			md = magickImage.getDimension(),
			pd = new Dimension(
					(int) Math.ceil(size.getWidth() - 72f),
					(int) Math.ceil(size.getHeight() - 72f));
			
			// Determine sizing of output image accounting for orientation.
			double
			scale = ImageUtil.getProportionalScale(
					md.getWidth(), md.getHeight(),
					pd.getWidth(), pd.getHeight()	);
			
			// Dimensions for the formatted, resized image.
			float pw = size.getWidth(), ph = size.getHeight();
			int
			iw = (int) Math.floor(md.getWidth() * scale),
			ih = (int) Math.floor(md.getHeight() * scale),
			ix = (int) Math.floor((pw - iw) / 2),
			iy = (int) Math.floor((ph - ih) / 2);
			
			// Convert image and create watermark.
			BufferedImage buffered = ImageUtil.magickImageToBufferedImage(magickImage);
			drawWatermark(buffered, 144);	// Increase resolution.
			
			// Draw image.
			Graphics2D graphics = content.createGraphics(pw, ph, true, PREVIEW_IMAGE_QUALITY);
			graphics.drawImage(buffered, ix, iy, iw, ih, null);
			graphics.dispose();
			
			setProgress(++task / tasks);
		}
	}
	
	// Output the PDF.
	document.close();
	
	// Null when the task was built with an OutputStream.
	return outputFile;
}
	
	/**
	 * Gets the first export properties that matches the section desired
	 * and were created last.
	 */
	private	ExportProperties getExportProperties()
	{
		List<ExportProperties>					props;
		Iterable<ExportProperties>				descriptions;
		Ordering<ExportProperties>				ordering;
		
		props	= store.list(ExportProperties.class);
		// SectionFilter keeps only the properties whose section matches this task's section.
		descriptions = Iterables.filter(props, new SectionFilter(section));
		
		// In case the given section has no export properties, fall back
		// on the most recently-created one.
		if(Iterables.isEmpty(descriptions))
			descriptions = props;
		
		// Ordering.
		ordering = new ExportPropertiesByCreationDate();
		// Ordering.max throws NoSuchElementException when the store lists no ExportProperties at
		// all.
		return ordering.max(descriptions);
	}
	
	/**
	 * Get all the pages, sorted and ready for use.
	 */
	private	SortedSet<Page> getPages()
	{
		SortedSet<Page>		sorted;
		
		// A TreeSet keeps one element per comparator-equal key, so pages that compare as equal
		// yield a single entry.
		sorted = Sets.newTreeSet(new PageNumberComparator());
		sorted.addAll(store.list(Page.class));
		
		return sorted;
	}
	
	/**
	 * Get the cover, or null if there is none.
	 */
	private	Cover getCover()
	{
		// Returns null when there are no covers and throws IllegalArgumentException when there is
		// more than one.
		return Iterables.getOnlyElement(store.list(Cover.class), null);
	}
	
	/**
	 * Builds the label on its own translucent image, then draws it rotated along the buffer's
	 * diagonal at 15% opacity. At 144 dpi, s = 2, so the 96-point font is doubled and the padding
	 * is 12 pixels.
	 */
	protected void drawWatermark(BufferedImage buffer, double dpi) {
		// Create a new scaling factor for a greater resolution.
		double s = dpi / 72;
		
		AffineTransform at;
		at = new AffineTransform();
		at.scale(s, s);
		
		// Create the font.
		Font f = new Font("Courier", Font.BOLD, 12 * 8);
		f = f.deriveFont(at);
		
		Graphics2D g2d = buffer.createGraphics();
		g2d.setFont(f);			
		// Text bounds plus the padding size the label image, so the outline copies and the text
		// fit inside it.
		int	sWidth = (int) Math.ceil(g2d.getFontMetrics().getStringBounds(WATERMARK_TEXT, g2d).getWidth()),
		sHeight= (int) Math.ceil(g2d.getFontMetrics().getStringBounds(WATERMARK_TEXT, g2d).getHeight()),
		sPad   = (int) Math.round(6 * s);
		
		// Create the image holding the watermark text.
		BufferedImage watermarkImage = new BufferedImage(
				sWidth + sPad, sHeight + sPad, BufferedImage.TYPE_INT_ARGB);
		
		// Draw the watermark.
		Graphics2D wg2d = watermarkImage.createGraphics();
		wg2d.setFont(f);
		// With sPad = 12, x = 6 and the baseline sits 6 pixels above the bottom.
		int
		x = sPad / 2,
		y = watermarkImage.getHeight() - sPad / 2;
		
		// Outline.
		int offset = x - 1;
		// With x = 6 the offset is 5, so the four white copies at (1 or 11, y ± 5) form a halo
		// around the black text drawn at (6, y).
		wg2d.setColor(Color.WHITE);
		wg2d.drawString(WATERMARK_TEXT, x - offset, y - offset);
		wg2d.drawString(WATERMARK_TEXT, x - offset, y + offset);
		wg2d.drawString(WATERMARK_TEXT, x + offset, y + offset);
		wg2d.drawString(WATERMARK_TEXT, x + offset, y - offset);
		// Text.
		wg2d.setColor(Color.BLACK);
		wg2d.drawString(WATERMARK_TEXT, x, y);
		wg2d.dispose();
		
		// Apply alpha.
		g2d.setComposite(AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, 0.15f));
		
		// Calculate position and angle.
		x = (int) (buffer.getWidth() / 2.0 - watermarkImage.getWidth() / 2.0);
		// Dividing the height by 1.5 instead of 2 places the label slightly above the vertical
		// center.
		y = (int) (buffer.getHeight() / 2.0 - watermarkImage.getHeight() / 1.5);
		// atan(height / width) is the diagonal's angle, e.g. 800 x 600 gives about 36.87 degrees;
		// rotating by the negative about the center makes the text rise from left to right.
		double angle = Math.atan((double) buffer.getHeight() / buffer.getWidth());
		
		// Rotate to angle.
		g2d.rotate(-angle, buffer.getWidth() / 2, buffer.getHeight() / 2);
		
		// Draw.
		g2d.drawImage(watermarkImage, x, y, null);
		g2d.dispose();
	}
	
	/**
	 * Look-and-feel failures are only printed, so the proof is still produced with the default
	 * look.
	 */
	public static void main(String[] args)
	{
		try {
			if (ApplicationModel.IS_OSX) {
				QuaquaManager.setExcludedUIs(Sets.newHashSet("RootPane"));
			
				UIManager.setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
			} else if (ApplicationModel.IS_WINDOWS) {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				UIManager.put("TextArea.font", UIManager.get("Label.font"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SwingHelper.runOnEdtLater(new Runnable() {
			@Override public void run() {
				SQLiteDataStore store = null;
				try {
					DialogServices ds = new DialogServices(null,
							new DorveVoResources() );
					File file = ds.displayFileOpenDialog(null,
							DialogServices.EZB_EZX_FILE_FILTER);
					// The chosen file is opened as a store with a random UUID and registered, with
					// the JAR source, in a manager that backs the AttachmentManager.
					store = new SQLiteDataStore(file, UUID.randomUUID());
					JarDataStoreSource source = new JarDataStoreSource();
					DataStoreManager dsm = new DataStoreManager();
					dsm.addSource(source);
					dsm.putDataStore(store);
					
					AttachmentManager am = new AttachmentManager(dsm);
					
					PreviewFormTask task = new PreviewFormTask(am, BookSection.INTERIOR,
							store, new File(file.getParentFile(), file.getName() + ".pdf"), false);
					task.execute(); task.get();
				} catch (Exception e) {
					Throwables.propagate(e);
				} finally {
					// The store is closed whether the task succeeded or threw.
					if(store != null) store.close();
				}
			}
		});
	}
}

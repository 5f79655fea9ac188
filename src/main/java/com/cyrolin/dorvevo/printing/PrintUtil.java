/*
 * Builds print jobs for a book's pages or its cover without running them. Each public print method
 * maps the requested print quality to the application's own quality, sizes a PageFormat from the
 * book or the service's printable area, and writes that size into the request attributes. It then
 * picks a renderer by the major version that created the book and wraps it in a callable. Nothing
 * is sent to the printer until call() runs, which submits the view as a pageable document.
 * Building a PrintUtil also registers a PDF service lookup with PrintServiceLookup.
 */
package com.cyrolin.dorvevo.printing;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.VersionConstants;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.event.MonitoredCallable;
import com.cyrolin.dorvevo.event.TaskProgressListener;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.printing.compat.CompatBookPrintView;
import com.cyrolin.dorvevo.printing.compat.CompatCoverPrintView;
import com.cyrolin.dorvevo.printing.compat.CompatPrintView;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.logging.Logger;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobMediaSheets;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public class PrintUtil 
{
  private Logger                logger = Logger.getLogger(PrintUtil.class.getName());
  private AttachmentManager     attManager;
  private ApplicationSettings   appSettings;

  public PrintUtil(AttachmentManager attManager, 
    ApplicationSettings appSettings)
  {
    this.attManager = attManager;
    this.appSettings = appSettings;
    
    PdfFontMapper mapper = new PdfFontMapper(attManager);
    PdfPrintServiceLookup lookup = new PdfPrintServiceLookup(mapper, appSettings);
    // Registration is process-wide, so services offered by this lookup are visible to any later
    // PrintServiceLookup query, not just to this instance.
    PrintServiceLookup.registerServiceProvider(lookup);
  }
  
  /**
   * Returns a callable that has not run yet; the attribute set passed in is changed here, because
   * a media size name may be added before the job exists.
   */
  public MonitoredCallable<Boolean> printBook(
    DataStore       currentBook,
    BoxContainer[]     displayedPages,
    PrintService            printService,
    PrintRequestAttributeSet  attributes,
    boolean                 printBackground,
    String                exportCode)
  {
    // Quality must be known before the page format is built, since the production paper size
    // applies only at PRINT quality.
    PrintQuality quality = mapQuality(attributes);
    PageFormat pageFormat = getPageFormat(currentBook, Page.class, 
      printService, quality);
    setMediaAttributes(pageFormat, printService, attributes);
    JobMediaSheets mediaSheets = (JobMediaSheets)attributes.get(JobMediaSheets.class);
    // With no JobMediaSheets in the request, the view gets 0 as its sheet count.
    int totalSheets = mediaSheets!=null?mediaSheets.getValue():0;
    MonitoredCallable<Boolean> callable = null;
    
    // Books created by major version eleven go through the compat renderers; every other version
    // uses the current ones.
    if(currentBook.getCreatorMajorVersion() == VersionConstants.DORVEVO_ELEVEN)
    {
      logger.info("Rendering pages with DorveVo 11 renderers");
      
      CompatBookPrintView printView = new CompatBookPrintView(
        currentBook,
        displayedPages, 
        pageFormat, 
        totalSheets, 
        null, 
        quality, 
        null, 
        true,
        attManager, 
        appSettings);
      callable = new CompatPrintJobCallable(printService, printView, attributes);
    }else
    {
      logger.info("Rendering pages with DorveVo 12 renderers");
      
      BookPrintView printView = new BookPrintView(
        currentBook,
        displayedPages, 
        attManager, 
        appSettings,
        quality,
        pageFormat, 
        printBackground, 
        totalSheets, 
        exportCode,
        null,
        null,
        currentBook.getHandle().getName());
      callable = new PrintJobCallable(printService, printView, attributes);
    }
    
    return callable;
  }
  
  public MonitoredCallable<Boolean> printCover(
    DataStore       currentBook,
    Cover           displayedCover,
    PrintService            printService,
    PrintRequestAttributeSet  attributes,
    boolean                 printBackground,
    String exportCode)
  {
    PrintQuality quality = mapQuality(attributes);
    PageFormat pageFormat = getPageFormat(currentBook, Cover.class, 
      printService, quality);
    setMediaAttributes(pageFormat, printService, attributes);
    
    // Orientation is set after the media attributes, so the media size comes from the unrotated
    // paper. For a production cover of 864 by 648 points with a 9 point bleed, the paper is 738
    // wide and 954 tall, and in landscape the format reports 954 by 738.
    pageFormat.setOrientation(PageFormat.LANDSCAPE);
    MonitoredCallable<Boolean> callable = null;
    
    if(currentBook.getCreatorMajorVersion() == VersionConstants.DORVEVO_ELEVEN)
    {
      logger.info("Rendering pages with DorveVo 11 renderers");
      
      CompatCoverPrintView printView = new CompatCoverPrintView(
        currentBook,
        displayedCover, 
        pageFormat, 
        null, 
        quality, 
        null, 
        true,
        attManager, 
        appSettings);
      callable = new CompatPrintJobCallable(printService, printView, attributes);
    }else
    {
      logger.info("Rendering pages with DorveVo 12 renderers");
      
      Cover printedCover;
      // With no cover given, the first cover in the book is printed, so the book must hold at
      // least one cover.
      if(displayedCover == null)
      {
        printedCover = currentBook.list(Cover.class).get(0);
      }else
        printedCover = displayedCover;
      
      CoverPrintView printView = new CoverPrintView(
        printedCover, 
        pageFormat, 
        currentBook.getHandle().getName(), 
        quality, 
        exportCode, 
        printBackground, 
        attManager, 
        appSettings, 
        false);
      callable = new PrintJobCallable(printService, printView, attributes);
    }
    
    return callable;
  }
  
  private PrintQuality mapQuality(PrintRequestAttributeSet attributes)
  {
    PrintQuality quality = null;
    
    javax.print.attribute.standard.PrintQuality pq = 
      (javax.print.attribute.standard.PrintQuality)attributes.get(javax.print.attribute.standard.PrintQuality.class);
    // The request must carry a PrintQuality attribute, because pq is dereferenced without a null
    // check. DRAFT, NORMAL and HIGH map to FAST_SCREEN, SCREEN and PRINT. Any other value leaves
    // the result null.
    if(pq.equals(javax.print.attribute.standard.PrintQuality.DRAFT))
      quality = PrintQuality.FAST_SCREEN;
    else if(pq.equals(javax.print.attribute.standard.PrintQuality.NORMAL))
      quality = PrintQuality.SCREEN;
    else if(pq.equals(javax.print.attribute.standard.PrintQuality.HIGH))
      quality = PrintQuality.PRINT;
    
    return quality;
  }

  private PageFormat getPageFormat(DataStore targetBook, 
    Class<? extends BoxContainer> type, PrintService service, PrintQuality quality)
  {
    //create paper
    Paper paper = new Paper();
    
    // Production sizing applies only when production features are on and quality is PRINT. The
    // cover is the first cover in the book, and its height goes into the paper width, which is why
    // the caller later turns the format to landscape.
    if(Cover.class.equals(type) && appSettings.productionFeaturesEnabled() &&
       PrintQuality.PRINT.equals(quality))
    {
      //get the cover
      Cover cover = targetBook.list(Cover.class).get(0);
      
      //we need to add 0.5 inches of margin on all sides
      paper.setSize(
        cover.getHeight()+(2*cover.getBleed())+72.0f,
        cover.getWidth()+(2*cover.getBleed())+72.0f);
    }else if(Page.class.equals(type) && appSettings.productionFeaturesEnabled() &&
       PrintQuality.PRINT.equals(quality))
    {
      //get the page
      Page page = targetBook.list(Page.class).get(0);

      //we need to add 0.5 inches of margin on all sides
      paper.setSize(page.getWidth()+72.0f, page.getHeight()+72.0f);
    }else
    {
      // Anything else falls back to US Letter in points, at 72 points per inch.
      paper.setSize(
        612.0, //8.5 inches wide
        792.0);//11 inches height
    }
      
    //get the printable area
    MediaPrintableArea mediaArea = null;
    float[] printableArea = null;
    // The service may report the printable area as an array or as a single value. Only the first
    // array entry is used.
    Object attValue = service.getSupportedAttributeValues ( 
      MediaPrintableArea.class, DocFlavor.SERVICE_FORMATTED.PAGEABLE, service.getAttributes());
    if (attValue instanceof MediaPrintableArea[]) 
      mediaArea = ((MediaPrintableArea[])attValue)[0];
    else if (attValue instanceof MediaPrintableArea) 
      mediaArea = (MediaPrintableArea)attValue;
    if(mediaArea != null)
      printableArea = mediaArea.getPrintableArea(MediaPrintableArea.INCH);
    
    // getPrintableArea gives x, y, width and height in inches, and each is scaled to points. A
    // 0.25 inch margin becomes an origin of 18 points.
    if(printableArea != null)
    {
      //convert inches to points
      paper.setImageableArea(
        printableArea[0]*72.0f, 
        printableArea[1]*72.0f,
        printableArea[2]*72.0f,
        printableArea[3]*72.0f);  
    }else
    {
      //assume the page is printable everywhere
      paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
    }    
    
    //configure the page format
    PageFormat pageFormat = new PageFormat();
    // A new PageFormat starts in portrait, so its width and height equal the paper's until the
    // orientation changes.
    pageFormat.setPaper(paper);
    
    return pageFormat;
  }
  
  private void setMediaAttributes(PageFormat pageFormat, PrintService service,
    PrintRequestAttributeSet attributes)
  {
    // Points are converted back to inches for MediaSize, so 612 by 792 points becomes 8.5 by 11
    // inches.
    float pageWidth = (float)(pageFormat.getWidth()/72.0);
    float pageHeight = (float)(pageFormat.getHeight()/72.0);
    
    // A PDF service gets the exact page size, including production margins and bleed, rather than
    // the nearest standard size.
    if(service instanceof PdfPrintService)
    {
      PdfPrintService pdfPrintService = (PdfPrintService)service;
      MediaSize mediaSize = new MediaSize(pageWidth, pageHeight, MediaSize.INCH);
      pdfPrintService.setMediaSize(mediaSize);
    }
    
    // findMedia picks the standard media name closest to this size. The name goes into the request
    // only when one is found.
    MediaSizeName mediaSizeName = MediaSize.findMedia(pageWidth,
      pageHeight, MediaSize.INCH);
    if (mediaSizeName != null)
      attributes.add(mediaSizeName); 
  }

  /**
   * Sends a current-version PrintView to a print service as a pageable document when the task
   * runs.
   */
  public static class PrintJobCallable extends MonitoredCallable<Boolean>
  {
    private final PrintService printService;
    private final PrintView printView;
    private final PrintRequestAttributeSet attributes;
    private final Logger logger = Logger.getLogger(PrintJobCallable.class.getName());
    
    protected PrintJobCallable(PrintService printService, PrintView printView,
      PrintRequestAttributeSet attributes)
    {
      super("Print Job");
      // All three values are checked when the callable is built, so a null fails at once instead
      // of later inside call().
      this.printService = Preconditions.checkNotNull(printService);
      this.printView = Preconditions.checkNotNull(printView);
      this.attributes = Preconditions.checkNotNull(attributes);
    }
    
    public Boolean call()
    {
      boolean isFinished = false;
      try {
        DocPrintJob pjob = printService.createPrintJob();
        // No document attributes are given; the job-level settings travel separately in the
        // request attributes.
        Doc doc = new SimpleDoc(printView, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null); 
        pjob.print(doc, attributes);
        // The result is true only when print returned without a PrintException. A PrintException
        // is logged and gives false, while other exceptions pass to the caller.
        isFinished = true;
      }catch(PrintException ex)
      {
        logger.info("The print job was aborted");
      }
      
      return isFinished;
    }

    @Override
    public void addTaskProgressListener(TaskProgressListener listener)
    {
      super.addTaskProgressListener(listener);
      // The listener is also handed to the view, so progress reported while pages render reaches
      // the same listener as the task's own events.
      printView.addTaskProgressListener(listener);
    }
  }
  
  /**
   * Does the same submission as PrintJobCallable, but for the compat view used with books created
   * by version eleven.
   */
  public static class CompatPrintJobCallable extends MonitoredCallable<Boolean>
  {
    private final PrintService printService;
    private final CompatPrintView printView;
    private final PrintRequestAttributeSet attributes;
    private final Logger logger = Logger.getLogger(PrintJobCallable.class.getName());
    
    protected CompatPrintJobCallable(PrintService printService, CompatPrintView printView,
      PrintRequestAttributeSet attributes)
    {
      super("Print Job");
      this.printService = Preconditions.checkNotNull(printService);
      this.printView = Preconditions.checkNotNull(printView);
      this.attributes = Preconditions.checkNotNull(attributes);
    }
    
    public Boolean call()
    {
      boolean isFinished = false;
      try {
        DocPrintJob pjob = printService.createPrintJob();
        Doc doc = new SimpleDoc(printView, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null); 
        pjob.print(doc, attributes);
        // As in PrintJobCallable, true means print returned, and a PrintException turns into
        // false.
        isFinished = true;
      }catch(PrintException ex)
      {
        logger.info("The print job was aborted");
      }
      
      return isFinished;
    }

    @Override
    public void addTaskProgressListener(TaskProgressListener listener)
    {
      super.addTaskProgressListener(listener);
      // Compat renderers report progress through the listener forwarded here.
      printView.addTaskProgressListener(listener);
    }
  }
}

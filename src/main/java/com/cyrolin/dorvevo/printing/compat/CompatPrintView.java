/*
 * Abstract base for a printable, pageable book view that draws printer's marks around a page's
 * bleed area: crop and bleed lines, registration targets, gray and colour bars, a caption and
 * print timestamp, an optional export code, and a proof watermark for raster buffers. Every mark
 * method reads bleedBounds, which starts null, so a subclass must set it (and pageBounds) before
 * any mark is drawn. The constructor fixes the quality, whether this is a production print, and
 * the raster DPI that drawWatermark scales by. drawClippingMarks bundles the text and bleed marks
 * on a scratch graphics copy, while crop targets and colour bars are drawn through their own
 * methods. Progress listeners register with a shared TaskProgressSupport.
 */
package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.event.TaskProgressListener;
import com.cyrolin.dorvevo.event.TaskProgressSupport;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.model.ApplicationSettings;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

public abstract class CompatPrintView implements Printable, Pageable {

    Logger logger = Logger.getLogger(CompatPrintView.class.getName());

    /**
     * The data book to render
     */
    protected final transient DataStore book;

    /**
     * The PageFormat of the print job
     */
    protected final transient PageFormat pageFormat;

    /**
     * Optional export code; while it is null drawExportText prints nothing.
     */
    protected transient String exportCode = null;

    //Printers marks
    // Crop mark length is 1/4"
    protected static final double CROP_MARK_LENGTH = 18.0;
    // Color bar cell length is 3/16"
    protected static final double COLOR_BAR_CELL_LENGTH = 13.5;
    // BLEED_LENGTH for non-margined marks is 1/8"
    protected static final double RADIUS = 9.0;

    /**
     * Date and time of the print
     */
    protected final Date date =
            Calendar.getInstance(TimeZone.getDefault(), Locale.US).getTime();

    /**
     * Caption printed at the bottom left, below the bleed area; null suppresses it.
     */
    protected final String description;

    /**
     * The bounds of the page
     */
    protected Rectangle2D pageBounds = null;

    /**
     * The bounds of the page including bleed
     */
    protected Rectangle2D bleedBounds = null;

    /**
     * Is this a special production print
     */
    protected boolean isProductionPrint = false;

    /**
     * Eleven gray steps from black to white, drawn left to right by drawColorBars as the top-left
     * bar of 13.5-point cells.
     */
    protected Color[] GRAY_COLORS = {
            new Color(0.0f, 0.0f, 0.0f), //0
            new Color(0.1f, 0.1f, 0.1f), //10
            new Color(0.2f, 0.2f, 0.2f), //20
            new Color(0.3f, 0.3f, 0.3f), //30
            new Color(0.4f, 0.4f, 0.4f), //40
            new Color(0.5f, 0.5f, 0.5f), //50
            new Color(0.6f, 0.6f, 0.6f), //60
            new Color(0.7f, 0.7f, 0.7f), //70
            new Color(0.8f, 0.8f, 0.8f), //80
            new Color(0.9f, 0.9f, 0.9f), //90
            new Color(1.0f, 1.0f, 1.0f) //100
    };

    /**
     * Eleven swatches for the top-right bar. drawColorBars sizes that bar from this array's
     * length, so adding entries moves its start further left while its right end stays 22.5 points
     * inside the bleed edge.
     */
    protected Color[] DORVEVO_COLORS = {
            Color.YELLOW,
            Color.MAGENTA, //0/100/0/0
            Color.CYAN,
            Color.BLUE, //100/100/0/0
            Color.GREEN, //100/0/100/0
            Color.RED, //0/100/100/0
            Color.BLACK,
            new Color(1.0f, 1.0f, 0.5f),//LIGHT YELLOW
            new Color(1.0f, 0.5f, 1.0f),//LIGHT MAGENTA
            new Color(0.5f, 1.0f, 1.0f),//LIGHT CYAN
            Color.GRAY
    };

    protected PrintQuality quality;

    protected AttachmentManager attManager;

    /**
     * Raster resolution in dots per inch; drawWatermark divides it by 72 to turn its point-sized
     * font into buffer pixels.
     */
    protected double bufferDPI;

    /**
     * Created with this view as its source; the two listener methods at the end delegate to it.
     */
    protected TaskProgressSupport tps = new TaskProgressSupport(this);

    /**
     * appSettings is read only here and must be non-null. A production print needs both the
     * production feature flag and PRINT quality; for every other combination the DPI becomes 72
     * for FAST_SCREEN and 200 otherwise, so PRINT with the features off gives 200.
     */
    protected CompatPrintView(DataStore book,
                              final PageFormat pageFormat, String description, PrintQuality quality,
                              String exportCode, AttachmentManager attManager, ApplicationSettings appSettings) {
        this.book = book;
        this.pageFormat = pageFormat;
        this.exportCode = exportCode;
        this.description = description;
        this.quality = quality;
        this.attManager = attManager;
        this.isProductionPrint = appSettings.productionFeaturesEnabled() && PrintQuality.PRINT.equals(this.quality);
        if(!isProductionPrint) {
            this.bufferDPI = PrintQuality.FAST_SCREEN == this.quality ? 72.0 : 200.0;
        }
    }

    /**
     * Draws on a child graphics from create() so the fonts, colours and stroke each helper sets
     * stay off the caller's context; dispose releases only that copy.
     */
    protected void drawClippingMarks(Graphics2D graphics) {
        Graphics2D tempGraphics = (Graphics2D)graphics.create();

        drawExportText(tempGraphics);
        drawBleedMarks(tempGraphics);
        drawDescription(tempGraphics);
        drawDateAndTime(tempGraphics);

        tempGraphics.dispose();
    }

    private static final String WATERMARK_TEXT = ApplicationProperties.APPLICATION_NAME+" Proof";

    /**
     * Stamps a translucent diagonal proof label across the whole buffer. The text is drawn into
     * its own ARGB image first so that the white outline and black text are blended as one layer
     * at 15% opacity.
     */
    protected void drawWatermark(BufferedImage buffer) {
        final double scale = bufferDPI / 72.0;
        AffineTransform at = new AffineTransform();
        at.scale(scale, scale);
        // The 96-point font is scaled by bufferDPI/72, about 2.78 at 200 DPI and 1 at 72 DPI, so
        // the label keeps its printed size in buffer pixels.
        Font font = new Font("Courier", Font.BOLD, 96).deriveFont(at);

        Graphics2D g2d = buffer.createGraphics();
        g2d.setFont(font);
        int strWidth = (int)Math.ceil(g2d.getFontMetrics().getStringBounds(WATERMARK_TEXT, g2d).getWidth());
        int strHeight = (int)Math.ceil(g2d.getFontMetrics().getStringBounds(WATERMARK_TEXT, g2d).getHeight());
        // Six points of padding in pixels, round(6 × 2.78) = 17 at 200 DPI, leaves room around the
        // text for the outline copies.
        final int padding = (int)Math.round(6 * scale);
        BufferedImage watermarkImage =
                new BufferedImage(strWidth+padding, strHeight+padding, BufferedImage.TYPE_INT_ARGB);
        Graphics2D wg2d = watermarkImage.createGraphics();
        wg2d.setFont(font);
        int x = padding/2;
        int y = watermarkImage.getHeight()-(padding/2);
        // offset is padding/2 − 1, 7 at 200 DPI and 2 at 72 DPI; the four white copies shifted
        // diagonally by it form an outline around the black text drawn last on top.
        int offset = x-1;
        wg2d.setColor(Color.WHITE);
        wg2d.drawString(WATERMARK_TEXT, x-offset, y-offset);
        wg2d.drawString(WATERMARK_TEXT, x-offset, y+offset);
        wg2d.drawString(WATERMARK_TEXT, x+offset, y+offset);
        wg2d.drawString(WATERMARK_TEXT, x+offset, y-offset);
        wg2d.setColor(Color.BLACK);
        wg2d.drawString(WATERMARK_TEXT, x, y);
        wg2d.dispose();

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.15f));
        x = (int)((buffer.getWidth()/2.0)-(watermarkImage.getWidth()/2.0));
        // Centred horizontally; vertically the top sits height/1.5 above the middle, so the
        // label's centre lies a sixth of its height above the buffer's middle before rotation.
        y = (int)((buffer.getHeight()/2.0)-(watermarkImage.getHeight()/1.5));
        // Rotating by −atan(height/width) about the buffer centre lines the text up with the
        // diagonal rising from bottom left to top right; a 1700 × 2200 buffer gives about 52.3
        // degrees.
        final double angle = Math.atan((double)buffer.getHeight()/buffer.getWidth());
        g2d.rotate(-angle, buffer.getWidth()/2, buffer.getHeight()/2);
        g2d.drawImage(watermarkImage, x, y, null);
        g2d.dispose();
    }

    protected void drawExportText(Graphics2D graphics) {
        if(this.exportCode != null) {
            Font font = new Font("Courier", Font.PLAIN, 18);
            graphics.setFont(font);
            graphics.setColor(Color.RED);
            Page page = book.list(Page.class).get(0);
            int cX = (int)(page.getWidth()*0.10);
            int cY = (int)(page.getHeight()*0.95);
            graphics.drawString("Export Code: " + exportCode, cX, cY);
            graphics.drawString(String.format("%s Version: %s",
                    ApplicationProperties.APPLICATION_NAME,
                    "13.1.4"),
                    cX, cY + 25);
        }
    }


    /**
     * For each of the four bleed corners draws two vertical and two horizontal lines, 16 in all.
     * Each pair has one line on the bleed edge and one moved RADIUS (9 points) inward, and both
     * run CROP_MARK_LENGTH (18) outward, away from the page. A top-left corner at (0,0) gives
     * vertical lines at x = 0 and x = 9 from y = 0 to −18, and horizontal lines at y = 0 and y = 9
     * from x = 0 to −18.
     */
    protected void drawBleedMarks(Graphics2D graphics) {
        graphics.setColor(Color.BLACK);
        graphics.setStroke(new BasicStroke(0.24f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER));
        Line2D clipLine = new Line2D.Double();
        double xCoords[] = {bleedBounds.getX(),
                bleedBounds.getMaxX()};
        double yCoords[] = {bleedBounds.getY(),
                bleedBounds.getMaxY()};
        //Crop line should be extended in the appropriate direction based on the page corner
        double[] cropLineDirectionArray = new double[]{-1, 1};
        //Bleed line should be extended in the appropriate direction based on the page corner
        double[] bleedMarginDirectionArray = new double[]{1, -1};
        //0 length here is for drawing marks with no bleed margin
        double[] bleedLengthArray = new double[]{0, RADIUS};

        for(int x=0;x<xCoords.length;x++) {
            for(int y=0;y<yCoords.length;y++) {
                //Vertical clip lines
                for(int bl=0;bl<bleedLengthArray.length;bl++) {
                    clipLine.setLine(xCoords[x]+(bleedLengthArray[bl]*bleedMarginDirectionArray[x]),
                            yCoords[y],
                            xCoords[x]+(bleedLengthArray[bl]*bleedMarginDirectionArray[x]),
                            yCoords[y]+(CROP_MARK_LENGTH*cropLineDirectionArray[y]));
                    graphics.draw(clipLine);
                }
                //Horizontal clip lines
                for(int bl=0;bl<bleedLengthArray.length;bl++) {
                    clipLine.setLine(xCoords[x],
                            yCoords[y]+(bleedLengthArray[bl]*bleedMarginDirectionArray[y]),
                            xCoords[x]+(CROP_MARK_LENGTH*cropLineDirectionArray[x]),
                            yCoords[y]+(bleedLengthArray[bl]*bleedMarginDirectionArray[y]));
                    graphics.draw(clipLine);
                }
            }
        }
    }

    /**
     * Left-aligns the caption 22.5 points (RADIUS plus one colour cell) inside the bleed's left
     * edge. Subtracting the bounds' x puts the visible glyph edge there, and raising the baseline
     * by the descent keeps descenders inside the 18-point band below the bleed.
     */
    protected void drawDescription(Graphics2D graphics) {
        if(description!=null) {
            Font font = new Font("Courier", Font.PLAIN, 12);
            graphics.setFont(font);
            graphics.setColor(Color.BLACK);
            FontRenderContext fontRenderContext = graphics.getFontRenderContext();
            LineMetrics lineMetrics = font.getLineMetrics(description, fontRenderContext);
            Rectangle2D descriptionStringBounds =
                    font.getStringBounds(description, fontRenderContext);
            graphics.drawString(description,
                    (float)(bleedBounds.getX()+RADIUS+COLOR_BAR_CELL_LENGTH-descriptionStringBounds.getX()),
                    (float)(bleedBounds.getMaxY()+CROP_MARK_LENGTH-lineMetrics.getDescent()));
        }
    }

    /**
     * Formats the time captured at construction, so every page of this view shows the same
     * timestamp, in US medium date and time style and the default time zone. The string is
     * right-aligned to end 22.5 points inside the bleed's right edge, mirroring the caption on the
     * left.
     */
    protected void drawDateAndTime(Graphics2D graphics) {
        Font font = new Font("Courier", Font.PLAIN, 12);
        graphics.setFont(font);
        graphics.setColor(Color.BLACK);
        FontRenderContext fontRenderContext = graphics.getFontRenderContext();
        DateFormat dateFormat =
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                        DateFormat.MEDIUM, Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
        String dateString = dateFormat.format(date);
        Rectangle2D dateStringBounds = font.getStringBounds(dateString, fontRenderContext);
        LineMetrics lineMetrics = font.getLineMetrics(dateString, fontRenderContext);
        graphics.drawString(dateString,
                (float)(bleedBounds.getMaxX()-
                        RADIUS-
                        COLOR_BAR_CELL_LENGTH-
                        dateStringBounds.getWidth()+
                        dateStringBounds.getX()),
                (float)(bleedBounds.getMaxY()+CROP_MARK_LENGTH-lineMetrics.getDescent()));

    }

    /**
     * Centres one target on each bleed edge, 9 points (18 − 9) outside it, so a cross with a
     * 9-point half-length reaches from the bleed edge out to the end of the crop marks.
     */
    protected void drawCropTargets(Graphics2D graphics) {
        drawCropTarget(graphics,
                new Point2D.Double(bleedBounds.getCenterX(), bleedBounds.getY()-CROP_MARK_LENGTH+RADIUS));
        drawCropTarget(graphics,
                new Point2D.Double(bleedBounds.getCenterX(), bleedBounds.getMaxY()+CROP_MARK_LENGTH-RADIUS));
        drawCropTarget(graphics,
                new Point2D.Double(bleedBounds.getX()-CROP_MARK_LENGTH+RADIUS, bleedBounds.getCenterY()));
        drawCropTarget(graphics,
                new Point2D.Double(bleedBounds.getMaxX()+CROP_MARK_LENGTH-RADIUS, bleedBounds.getCenterY()));

    }

    /**
     * Draws an 18-point cross through center, a circle 9 points across and a filled dot 4.5 points
     * across, all in the graphics' current colour and stroke.
     */
    protected void drawCropTarget(Graphics2D graphics, Point2D center) {
        graphics.draw(new Line2D.Double(center.getX()-RADIUS, center.getY(), center.getX()+RADIUS, center.getY()));
        graphics.draw(new Line2D.Double(center.getX(), center.getY()-RADIUS, center.getX(), center.getY()+RADIUS));
        graphics.draw(new Ellipse2D.Double(center.getX()-(RADIUS/2), center.getY()-(RADIUS/2), RADIUS, RADIUS));
        graphics.fill(new Ellipse2D.Double(center.getX()-(RADIUS/4), center.getY()-(RADIUS/4), RADIUS/2, RADIUS/2));
    }

    /**
     * Both bars sit in the 18-point band above the bleed, their 13.5-point cells spanning from 18
     * to 4.5 points above it. The gray bar starts 22.5 points inside the left edge; the second
     * bar's start is set so its last cell ends 22.5 points inside the right edge, e.g. 171 points
     * in for 11 colours, ending at 171 − 148.5 = 22.5.
     */
    protected void drawColorBars(Graphics2D graphics) {
        drawColorBar(graphics,
                new Point2D.Double(bleedBounds.getX()+RADIUS+COLOR_BAR_CELL_LENGTH, bleedBounds.getY()-CROP_MARK_LENGTH),
                GRAY_COLORS);
        drawColorBar(graphics,
                new Point2D.Double(
                        bleedBounds.getMaxX()-RADIUS-(COLOR_BAR_CELL_LENGTH*(DORVEVO_COLORS.length+1)),
                        bleedBounds.getY()-CROP_MARK_LENGTH),
                DORVEVO_COLORS);
    }

    /**
     * Lays cells left to right from position, each filled and then outlined in black, which leaves
     * black as the graphics' colour; an empty array draws nothing.
     */
    protected void drawColorBar(Graphics2D graphics, Point2D position, Color[] colors) {
        for(int i=0;i<colors.length;i++) {
            Rectangle2D colorCell =
                    new Rectangle2D.Double(position.getX()+(i*COLOR_BAR_CELL_LENGTH), position.getY(),
                            COLOR_BAR_CELL_LENGTH, COLOR_BAR_CELL_LENGTH);
            graphics.setColor(colors[i]);
            graphics.fill(colorCell);
            graphics.setColor(Color.BLACK);
            graphics.draw(colorCell);
        }
    }

    public void addTaskProgressListener(TaskProgressListener listener) {
        this.tps.addProgressListener(listener);
    }

    public void removeTaskProgressListener(TaskProgressListener listener) {
        this.tps.removeProgressListener(listener);
    }
}

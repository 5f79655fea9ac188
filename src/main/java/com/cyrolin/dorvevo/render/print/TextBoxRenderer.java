package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.spelling.SpellCheckManager;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;
import com.cyrolin.dorvevo.util.ShapeBuilder;
import com.wintertree.ssce.StringWordParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class TextBoxRenderer extends BoxRenderer 
{
	//
	//  Constants
    //
    /**
     * DPI value for glyph and linebreak metrics calculations.  This value gives utmost accuracy but may
     * introduce rendering performance problems due to higher text rendering resolution. 
     */
	private static final float LINE_BREAK_DPI = 1200;
	
	/**
	 * Conversion factor for points to dpi.
	 */
	private static final float FONT_DPI = 72;
	  
	/**
     * Specified in inches.
     */
    public static final double TAB_WIDTH = 0.75;
    
    /**
     * Specified in inches.
     */
    public static final double ALTERNATE_TAB_WIDTH = 0.125;
    
    // Data
    private AttachmentManager manager;

    private BoxBorderRenderer borderRenderer;
    
    private BoxFillRenderer fillRenderer;
    
    /** 
     * Indicates whether the spell check feature will be enabled.
     */
    private boolean checkSpelling = false;
    
    // Dependencies
    private Logger logger = Logger.getLogger(TextBoxRenderer.class.getName());
    
    /**
     * Height of the zigzag peak (in pixels)
     */
    private static final int zigZagHeight = 3;

    /* Constructors
     **************************************************************************/
    
    public TextBoxRenderer(TextBox box, AttachmentManager manager, PrintQuality quality) 
    {
    	super(box, quality);
    	this.manager = manager;
    	
    	this.borderRenderer = new BoxBorderRenderer(box);
    	fillRenderer = new BoxFillRenderer(box);
    }
    
    /* Rendering TextBoxRenderer
     **************************************************************************/

    @Override
    public TextBox getBox() {
    	return (TextBox) rendered;
    }
    
    public void enableSpellCheck(boolean checkSpelling) {
    	this.checkSpelling = checkSpelling;
    }
    
    public void render(Graphics2D graphics) 
    {
    	TextBox box = (TextBox) rendered;
    	
    	// Remember the graphics state
    	AffineTransform savedTransform = graphics.getTransform();
    	Font savedFont = graphics.getFont();
    	Shape savedClip = graphics.getClip();
    	Color savedColor = graphics.getColor();
    	Stroke savedStroke = graphics.getStroke();
    	
    	// Draw the background & border
        fillRenderer.render(graphics);
    	borderRenderer.render(graphics);
    	
    	// Get the box dimensions and center
    	float borderWidth = box.getStroke().getLineWidth();
    	float borderOffset = borderWidth / 2;
    	float bX = box.getX();
    	float bY = box.getY();
    	float bW = box.getWidth();
    	float bH = box.getHeight();
    	float bCX = bX + (bW / 2);
    	float bCY = bY + (bH / 2);
    	// Rotation is held in degrees and turned about the box centre.
    	double bR = Math.toRadians(box.getRotation());

    	// Define the clip shape
    	ShapeType shape = box.getShape();
		ShapeBuilder shapeBuilder = new ShapeBuilder();
		// The clip is pushed out left and up by three inches, and its width and height grow by
		// that amount less half the border. So its right and bottom edges fall at bX + bW -
		// borderOffset and bY + bH - borderOffset. For example, bX 100, bW 200 and a 4-pixel
		// border give a right edge at 298.
		float fudge = PixelUtil.inchesToPixels(3.0, FONT_DPI);
    	float bdrX = bX - fudge;
		float bdrY = bY - fudge;
		float bdrW = (bW + (fudge - borderOffset));
		float bdrH = (bH + (fudge - borderOffset));
		Shape border = shapeBuilder.build(shape, bdrX, bdrY, bdrW, bdrH);
		
    	// Clip the text to keep it inside the shape
    	graphics.rotate(bR, bCX, bCY);
    	graphics.clip(border);
    	
    	// Set the color and font
    	graphics.setColor(box.getTextColor().getColor());
    	// At FONT_DPI the scale factor is dpi / 72 = 1, so the font's size equals the box's point
    	// size.
    	graphics.setFont(getScaledFont((int) box.getTextSize(), (int)FONT_DPI));
    	
    	// Ensure that text is provided
    	String text = removeCarriageReturns(box.getText());
    	// Blank or null text leaves only the fill and border drawn.
    	if(text != null && !text.trim().equals("")) {
    		// Add space to the X and Y for glyph left & bottom bearing
        	float pt = PixelUtil.pointsToPixels(1, (int)FONT_DPI);
        	// Text starts half a border width plus one point inside the box. Width shrinks by the
        	// same inset on the left and half a border on the right.
        	bX += borderOffset + pt;
        	bY += borderOffset;
        	
        	// Constrict box width and height to ensure text appears inside border
        	bW -= ((2 * borderOffset) + pt);
            bH -= (2 * borderOffset);
        	
            // get the layout rectangles for all lines
            List<List<AnnotatedTextLayout>> textLayouts = renderLines(
            		graphics, 
            		box.getText(),
            		box.getHorizontalAlignment(),
                    (int) Math.ceil(bX),
                    (int) Math.ceil(bY), 
                    (int) bW,
                    (int) bH, 
                    (int) FONT_DPI, 
                    (int) box.getTextSize());
            
            // draw the text line by line
            Graphics2D tempGraphics = null;
            for (List<AnnotatedTextLayout> layoutList : textLayouts) {
            	// Each line draws on its own copy of the context. The copy holds the rotation,
            	// clip, font and colour, and is disposed after the line.
            	tempGraphics = (Graphics2D) graphics.create();
            	for (AnnotatedTextLayout textLayout : layoutList) {
            			
            		// Make sure characters are printable
            		String toDraw = removeNonPrintableCharacters(textLayout.getText());
            		
                    // draw the string with minimal actual content! 
                    // This is necessary to avoid unwanted whitespace 
                    tempGraphics.drawString(
                    		toDraw,
                            (int) textLayout.getLocation().getX(), 
                            (int) textLayout.getLocation().getY());
                    
                    // The zigzag is drawn at the token's baseline, across its measured width.
                    if (checkSpelling && !textLayout.isSpelledCorrectly()) {
                        zigzag(tempGraphics,
                               (int) textLayout.getLocation().getX(), 
                               (int) (textLayout.getLocation().getX() + textLayout.getWidth()), 
                               (int) textLayout.getLocation().getY());
                    }
            	}
            	tempGraphics.dispose();
            }
    	}
        
    	// Restore the graphics state
    	graphics.rotate(-bR, bCX, bCY);
        // The saved transform fully replaces the current one, so the reverse rotation above has no
        // lasting effect.
        graphics.setTransform(savedTransform);
        graphics.setFont(savedFont);
        graphics.setClip(savedClip);
        graphics.setColor(savedColor);
        graphics.setStroke(savedStroke);
    }
    
    /**
     * Function draws the 3 high zigzag.
     * 
     * @param g the graphics context
     * @param xStart the starting x
     * @param xEnd the ending x
     * @param y the y
     */
    private void zigzag (Graphics2D g, int xStart, int xEnd, int y) {     
        
        Color savedColor = g.getColor();
        // The caller's colour is put back afterwards, so later tokens draw in the text colour.
        g.setColor(Color.RED);
        
        // Each pass draws one full "V": a down-stroke over zigZagHeight - 1 pixels, then x is
        // advanced inside the body and again by the loop, so a pass covers 4 pixels. For xStart
        // 10, the pass draws 10,y to 12,y+2, then 12,y+2 to 14,y. Math.min keeps strokes from
        // passing xEnd.
        for (int x = xStart; x < xEnd; x += zigZagHeight - 1) {
            g.drawLine(x, y, Math.min(x + zigZagHeight - 1, xEnd), y + zigZagHeight - 1);
            x += zigZagHeight - 1;
            g.drawLine(x, y + zigZagHeight - 1, Math.min(x + zigZagHeight - 1, xEnd), y);
        }                                                    
        
        g.setColor(savedColor);
    }
    
    /**
     * Method removes carriage return characters from a string.
     * 
     * @param string
     * @return
     */
    private String removeCarriageReturns(String string) {
    	return StringUtils.remove(string, '\r');
    }
    
    /**
     * Method removes non-printable characters from a string.
     * 
     * @param string
     * @return
     */
    private String removeNonPrintableCharacters(String string) {
    	String filtered = string;
    	
    	// This strips every code below 32, including tab and newline, so these never reach
    	// drawString.
    	for(int i=0; i<32; i++)
        	filtered = StringUtils.remove(filtered, (char)i);
        
        return filtered;
    }

    /**
     * Returns the reported tab stops for the passed in horizontal alignment in pixels, based on the
     * passed in pane width and dpi.  
     * 
     * @param alignment horizontal text alignment
     * @param width paragraph width
     * @param dpi the resolution the tab stops are scaled to
     * 
     * @return List of Double
     */
    public List<Double> scaledTabStops(HorizontalAlignment alignment, double width, int dpi) {
        ArrayList<Double> scaledTabs = new ArrayList<Double>();

        // Width is multiplied by dpi, just like the tab widths, so stops run while they are below
        // width * dpi. At dpi 72, Left alignment gives stops 54, 108, ... and other alignments
        // give 9, 18, .... If one tab width reaches width * dpi, the list is empty.
        double scaledWidth = width * dpi;
        double tabWidth = (TAB_WIDTH * dpi);
        if (!alignment.equals(HorizontalAlignment.Left)) {
            tabWidth = (ALTERNATE_TAB_WIDTH * dpi);
        }

        for (double tabPos = tabWidth; tabPos < scaledWidth; tabPos = tabPos + tabWidth) {
            scaledTabs.add(tabPos);
        }

        return scaledTabs;
    }

    /**
     * Breaks a string into lines that are separated by \n.
     * 
     * @param message a string with \n line separation characters
     * @param width paragraph width
     * @param fontSize point size of the current font
     * 
     * @return {@code List<String>} new line broken string list
     */
    private List<String> breakLines(String message, HorizontalAlignment alignment, int width, int dpi, int fontSize) {
        List<String> lines = new LinkedList<String>();
        
        AttributedString paragraph = null;
        AttributedCharacterIterator paragraphIterator = null;
        
        // Faux Graphics for font width determination
        BufferedImage image = new BufferedImage(1, 1,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        
        // Line breaking measures at 1200 dpi. For example, a 12-point font becomes 12 * 1200 / 72
        // = 200.
        Font scaledFont = getScaledFont(fontSize, (int)LINE_BREAK_DPI);
        
        // get the font render context for LineBreakMeasurer
        FontRenderContext fontRenderContext = g2d.getFontRenderContext();

        // process each paragraph (determined by \n)
        String[] paragraphs = message.split("\n");
        for (String p : paragraphs) {
        
            if (p.length() > 0) {
                paragraph = new AttributedString(p);
                paragraph.addAttribute(TextAttribute.FONT, scaledFont);
    
                paragraphIterator = paragraph.getIterator();
    
                int tabLocations[] = getTabLocations(paragraphIterator);
                
                double tabStops[] = getTabStops(alignment, width, (int)LINE_BREAK_DPI);
    
                // Scale the width to the line break resolution, minus a small padding based on the widest character
                float maxLineWidth = (float) ((width * LINE_BREAK_DPI / (float) dpi) - (scaledFont.getMaxCharBounds(fontRenderContext).getWidth() / 16.0));
    
                // tabLocations always holds at least the end-of-paragraph entry, so a length above
                // 1 means the paragraph has a tab. With no tab stops, tabs are not used for
                // breaking.
                if (tabLocations.length > 1 && tabStops.length > 0) {
                    lines.addAll(lineBreakWithTabs(p, paragraphIterator, alignment, width, tabLocations, maxLineWidth,
                            fontRenderContext, fontSize));
                } else {
                    lines.addAll(lineBreakNoTabs(p, paragraphIterator, maxLineWidth, fontRenderContext));
                }
            } else {
                // An empty paragraph becomes an empty line, which gives a blank line's height when
                // rendered.
                lines.add(p);
            }
        }

        return lines;
    }

    /**
     * Method breaks a line of text into several lines, inserting line breaks at the edge of the tab.
     * 
     * @param paragraph the string representation of the text
     * @param paragraphIterator the Swing iterator
     * @param alignment the desired horizontal alignment
     * @param width the width of the parent pane
     * @param tabLocations the locations of the tab characters
     * @param maxLineWidth the max width of the existing line
     * @param fontRenderContext the graphics context
     * @param fontSize the current font size
     * 
     * @return the tab-broken lines
     */
    private List<String> lineBreakWithTabs(String paragraph,
            AttributedCharacterIterator paragraphIterator, HorizontalAlignment alignment, int width, int[] tabLocations,
            float maxLineWidth, FontRenderContext fontRenderContext, int fontSize) {
        List<String> lines = new LinkedList<String>();

        LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(
                paragraphIterator, fontRenderContext);
        TextLayout layout = null;

        double[] tabStops = getTabStops(alignment, width, (int)LINE_BREAK_DPI);

        int currentTab = 0;
        int index = 0;
        boolean lineComplete = false;
        boolean lineContainsText = false;
        double horizontalPosition = 0;
        float wrappingWidth = 0;
        StringBuilder lineText = new StringBuilder();

        while (lineBreakMeasurer.getPosition() < paragraphIterator
                .getEndIndex()) {

            while (!lineComplete) {
                wrappingWidth = (float) (maxLineWidth - horizontalPosition);
                // The limit stops each layout just after the current tab, so every tab starts a
                // new segment. requireNextWord is false only for a line's first segment, so a line
                // always gets some text. Later segments return null when their next word doesn't
                // fit, which ends the line.
                layout = lineBreakMeasurer.nextLayout(wrappingWidth,
                        tabLocations[currentTab] + 1, lineContainsText);

                if (layout != null) {
                    lineText.append(paragraph.substring(index, index
                            + layout.getCharacterCount()));
                    index += layout.getCharacterCount();

                    horizontalPosition += layout.getAdvance();
                } else {
                    lineComplete = true;
                }

                lineContainsText = true;

                // Move on to the next tab only once the measurer sits exactly past the current
                // one. The final entry of tabLocations is the last character's index, so its +1
                // limit is the paragraph end.
                if (lineBreakMeasurer.getPosition() == tabLocations[currentTab] + 1) {
                    currentTab++;
                }

                if (lineBreakMeasurer.getPosition() == paragraphIterator.getEndIndex()) {
                    lineComplete = true;
                }

                // if the next tab is out of control, break 
                // before the tab and 'word wrap' on screen
                else if (horizontalPosition >= tabStops[tabStops.length - 1]) {
                    lineComplete = true;
                }

                if (!lineComplete) {
                    int j = 0;

                    // Snap forward to the first tab stop beyond the current position. This is
                    // reached only when the position is below the last stop, so the scan stays
                    // inside the array.
                    for (j = 0; horizontalPosition >= tabStops[j]; j++) {
                    }

                    horizontalPosition = tabStops[j];
                }
            }

            boolean processedTab = false;

            // process tab breaking and 'word wrapping'
            if (horizontalPosition >= tabStops[tabStops.length - 1]
                    && lineText.charAt(lineText.length() - 1) == '\t') {
                // we are breaking a line due to a trailing tab 
                // check backwards for a line/word break opportunity
                int breakIndex = lineText.length();
                // Start one character before the end to skip the trailing tab, which is itself
                // whitespace. Scan back for a space or word-break character where the line can
                // wrap.
                for (int i = lineText.length() - 2; i >= 0; i--) {
                    if (Character.isWhitespace(lineText.charAt(i))
                            || isWordBreakCharacter(lineText.charAt(i))) {
                        breakIndex = i;
                        break;
                    }
                }

                // if there was a word break found, the wrap may be performed
                if (breakIndex < lineText.length()) {
                    StringBuilder temp = new StringBuilder();
                    for (int i = breakIndex + 1; i < lineText.length(); i++) {
                        temp.append(lineText.charAt(i));
                    }
                    // The break character stays on the finished line. Only the text after it moves
                    // to the next line.
                    lineText.delete(breakIndex + 1, lineText.length());

                    lines.add(lineText.toString());
                    lineComplete = false;
                    lineContainsText = true;
                    wrappingWidth = 0;
                    lineText = new StringBuilder(temp.toString());
                    processedTab = true;

                    // recalculate again due to line break
                    horizontalPosition = new TextLayout(temp.toString(),
                            getScaledFont(fontSize, (int)LINE_BREAK_DPI),
                            fontRenderContext).getAdvance();

                    int j = 0;
                    for (j = 0; horizontalPosition >= tabStops[j]; j++) {
                    }

                    horizontalPosition = tabStops[j];
                }
            }

            // No wrap happened, so the line ends here and all per-line state starts fresh.
            if (!processedTab) {
                lines.add(lineText.toString());
                lineComplete = false;
                lineContainsText = false;
                horizontalPosition = 0;
                wrappingWidth = 0;
                lineText = new StringBuilder();
            }
        }

        // Some line text may still remain
        if (lineText.length() > 0) {
            // Text carried over by the last wrap is kept.
            lines.add(lineText.toString());
        }

        return lines;
    }

    /**
     * Method line breaks using Swing's core wrapping functionality.
     * 
     * @param paragraph the string representation of the text
     * @param paragraphIterator the Swing iterator
     * @param wrappingWidth maximum width 
     * @param fontRenderContext the graphics context
     * 
     * @return the broken lines
     */
    private List<String> lineBreakNoTabs(String paragraph,
            AttributedCharacterIterator paragraphIterator, float wrappingWidth,
            FontRenderContext fontRenderContext) {
        List<String> lines = new LinkedList<String>();

        LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(
                paragraphIterator, fontRenderContext);
        TextLayout layout = null;
        int index = 0;

        while (lineBreakMeasurer.getPosition() < paragraphIterator
                .getEndIndex()) {
            StringBuilder lineText = new StringBuilder();

            layout = lineBreakMeasurer.nextLayout(wrappingWidth);

            lineText.append(paragraph.substring(index, index
                    + layout.getCharacterCount()));
            index += layout.getCharacterCount();

            lines.add(lineText.toString());
        }

        return lines;
    }

    /**
     * Method returns an array of tab locations in the supplied paragraph.  The
     * last entry holds the index of the paragraph's final character.
     * 
     * @param paragraphIterator
     * @return
     */
    public int[] getTabLocations(AttributedCharacterIterator paragraphIterator) {
        int tabCount = getTabCount(paragraphIterator);
        // The extra slot holds the index of the last character. For "a\tb" the result is {1, 2}.
        int tabLocations[] = new int[tabCount + 1];

        int i = 0;
        for (char c = paragraphIterator.first(); c != CharacterIterator.DONE; c = paragraphIterator
                .next()) {
            if (c == '\t') {
                tabLocations[i++] = paragraphIterator.getIndex();
            }
        }

        tabLocations[tabCount] = paragraphIterator.getEndIndex() - 1;

        return tabLocations;
    }

    /**
     * Method will report the tab count in the specified paragraph.
     * 
     * @param paragraphIterator
     * 
     * @return tab count
     */
    public int getTabCount(AttributedCharacterIterator paragraphIterator) {
        int tabCount = 0;
        for (char c = paragraphIterator.first(); c != CharacterIterator.DONE; c = paragraphIterator
                .next()) {
            if (c == '\t') {
                tabCount++;
            }
        }

        return tabCount;
    }

    /**
     * Method returns an array of the scaled tab stops for the given alignment,
     * width and dpi.
     * 
     * @return double array
     */
    public double[] getTabStops(HorizontalAlignment alignment, double width, int dpi) {
        List<Double> tabStopList = scaledTabStops(alignment, width, dpi);
        double[] tabStops = new double[tabStopList.size()];

        int count = 0;
        for (Double tabStop : tabStopList) {
            tabStops[count++] = tabStop.doubleValue();
        }

        return tabStops;
    }

    /**
     * English language characters for word breaks.
     * 
     * @param c the character to test
     * @return breakability state 
     */
    private boolean isWordBreakCharacter(char c) {
        switch (c) {
        case '-':
        case '!':
        case '%':
        case ')':
        case '(':
            return true;
        default:
            return false;
        }
    }

    /**
     * Calculates the starting (x,y) position and width of each line of text in
     * the box.
     * 
     * @param g2d
     *            the graphics context
     * @return the text layouts, grouped by line
     */
    private List<List<AnnotatedTextLayout>> renderLines(Graphics2D g2d, String text,
    		HorizontalAlignment alignment, int x, int y, int width, int height, int dpi, int fontSize) {

    	// get the paragraph line formatted text and tab stops
        List<String> textLines = breakLines(text, alignment, width, dpi, fontSize);

        // These stops are in render-space pixels at dpi, not the 1200-dpi units used for breaking.
        List<Double> tabStops = scaledTabStops(alignment, width, dpi);

        // get the layout rectangles for all lines
        return renderLines(g2d, textLines, tabStops, dpi, x, y,
                width, height, fontSize, alignment);
    }

    /**
     * Figure out text alignment, spacing and tab stops.
     * 
     * @param g2d
     *            the graphics context
     * @param textLines
     *            the list of lines in the box
     * @param tabStops
     *            the tabstops in pixels
     * @param x starting text x
     * @param y starting text y
     * @param width document width
     * @param fontSize point size of the current font
     * @param alignment the desired horizontal alignment
     * 
     * @return the text layouts, grouped by line
     */
    private List<List<AnnotatedTextLayout>> renderLines(Graphics2D g2d,
            List<String> textLines, List<Double> tabStops, int dpi, int x, int y, int width, int height,
            int fontSize, HorizontalAlignment alignment) {

        TextLayout layout = null;
        double horizontalPosition = x;
        double verticalPosition = y;

        // get the font and the current font render context
        Font scaledFont = getScaledFont(fontSize, dpi);
        FontRenderContext fontRenderContext = g2d.getFontRenderContext();

        StringTokenizer st = null;
        String token = null;

        float maxAscent = 0;
        float maxDescent = 0;
        double lineWidth = 0;
        double lineStart = 0;

        LinkedList<List<AnnotatedTextLayout>> layouts = new LinkedList<List<AnnotatedTextLayout>>();

        // process all lines in the document
        for (String textLine : textLines) {
            LinkedList<AnnotatedTextLayout> lineLayouts = new LinkedList<AnnotatedTextLayout>();

            if (textLine.length() > 0) {
                // Split on tabs and spaces
                st = new StringTokenizer(textLine, "\t ", true);
                lineLayouts.clear();
                horizontalPosition = 0;
                maxAscent = 0;
                maxDescent = 0;

                // loop through the tokens and calculate the rectangle that word will fill and test for spelling
                while (st.hasMoreTokens()) {
                    token = st.nextToken();

                    // If a tab, see if we need to autoalign
                    if (token.equals("\t")) {
                        // Find next tab stop
                        if (alignment.equals(HorizontalAlignment.Left)) {
                            // Jump to the first stop strictly past the position. Past the last
                            // stop, a tab adds no space.
                            for (int i = 0; i < tabStops.size(); i++) {
                                if (tabStops.get(i) > horizontalPosition) {
                                    horizontalPosition = tabStops.get(i);
                                    break;
                                }
                            }
                        }
                        // Auto the alignment
                        else {
                            // Non-left alignments move a fixed eighth of an inch per tab, 9 pixels
                            // at dpi 72.
                            horizontalPosition += (ALTERNATE_TAB_WIDTH * dpi);
                        }
                    }

                    // Space token
                    else if (token.equals(" ")) {
                        horizontalPosition += scaledFont.getStringBounds(" ",
                                fontRenderContext).getWidth();
                    } else {
                        layout = new TextLayout(token, scaledFont,
                                fontRenderContext);

                        // Compensate for a negative left bearing on the first token
                        if (horizontalPosition == 0 && layout.getBounds().getX() < 0) {
                            horizontalPosition += Math.abs(layout.getBounds()
                                    .getX());
                        }

                        LineMetrics lineMetrics = scaledFont.getLineMetrics(token, fontRenderContext);

                        maxAscent = Math.max(lineMetrics.getAscent(), maxAscent);
                        maxDescent = Math.max(lineMetrics.getDescent(),
                                maxDescent);

                        double tokenWidth = scaledFont.getStringBounds(token,
                                fontRenderContext).getWidth();

                        // know layout's metrics, add it to the list for alignment
                        lineLayouts.add(new AnnotatedTextLayout(
                                new Point2D.Double(horizontalPosition,
                                        verticalPosition), tokenWidth, token,
                                checkSpelling));

                        // Advance the bounding rectangle
                        horizontalPosition += tokenWidth;
                    }
                }

                // now align each line
                if (lineLayouts.size() > 0) {
                    // The line width includes trailing spaces and tab advances, so these shift
                    // centred and right-aligned text.
                    lineWidth = horizontalPosition;

                    switch (alignment) {
                    case Left:
                        lineStart = x;
                        break;
                    case Center:
                        // width / 2 is integer division, so a width of 201 gives 100.
                        lineStart = x + (width / 2)
                                - (lineWidth / 2.0);
                        break;
                    case Right:
                        lineStart = x + width - lineWidth;
                        break;
                    default:
                        break;
                    }

                    // Each token's y becomes the baseline: the line top plus the tallest ascent on
                    // the line.
                    verticalPosition += maxAscent;

                    // offset each line into place
                    for (AnnotatedTextLayout atl : lineLayouts) {
                        atl.setLocation(new Point2D.Double(atl.getLocation()
                                .getX()
                                + lineStart, verticalPosition));
                    }

                    // A line made only of spaces or tabs adds no entry, so layouts can have fewer
                    // entries than textLines.
                    layouts.add(lineLayouts);
                }

                // A line without visible tokens moves down only by a space's descent. A line with
                // tokens moves by its largest descent.
                verticalPosition += maxDescent == 0 ? scaledFont
                        .getLineMetrics(" ", fontRenderContext).getDescent()
                        : maxDescent;
            } else {
                // An empty line moves down by a full line height of a space.
                LineMetrics lineMetrics = scaledFont.getLineMetrics(" ",
                        fontRenderContext);

                verticalPosition += lineMetrics.getAscent()
                        + lineMetrics.getDescent();
            }
        }

        return layouts;
    }
    
    private Font getScaledFont(int size, int dpi) {
    	Font font = null;
    	
		Typeface typeface = ((TextBox) rendered).getTypeface();
    	
		font = manager.getFont(typeface);
		
		if(font == null) {
			// Build a default font
			font = new Font("serif", Font.PLAIN, (int)((size * dpi)/ FONT_DPI));
			if(typeface != null)
				logger.log(Level.SEVERE, String.format("The font \"%s (%s)\" is not available.", typeface.getName(), typeface.getHandle().getDSHandle().getName()));
			else
				logger.log(Level.SEVERE, "Rendered TextBox has no typeface!");
		} else
			font = font.deriveFont((size * dpi)/ FONT_DPI);
		
		return font;
    }

    /**
     * Accessor for text string tokens contained within the supplied TextLayout.
     */
    private static class AnnotatedTextLayout {
        private Point2D location = null;

        private double width = 0;

        private String text = null;

        private boolean correctSpelling = true;

        public AnnotatedTextLayout(Point2D location, double width, String text,
                boolean checkSpelling) {
            super();

            setLocation(location);
            setWidth(width);
            setText(text);

            // Only the first misspelling matters, because checking stops once a word fails. A
            // check result of 0 counts as correct. With spell check off the token stays marked as
            // correct.
            if (checkSpelling) {
                StringWordParser wordParser = new StringWordParser(text, true);

                while (wordParser.hasMoreElements() && correctSpelling) {
                    correctSpelling = SpellCheckManager.getInstance()
                            .getSentry().check(wordParser.nextWord()) == 0;
                }
            }
        }

        public Point2D getLocation() {
            return location;
        }

        public String getText() {
            return text;
        }

        public double getWidth() {
            return width;
        }

        public boolean isSpelledCorrectly() {
            return correctSpelling;
        }

        public void setLocation(Point2D location) {
            // A null location becomes the origin.
            if (location != null) {
                this.location = location;
            } else {
                this.location = new Point2D.Double();
            }
        }

        private void setText(String text) {
            if (text != null) {
                this.text = text;
            } else {
                // Null text is rejected, so getText never returns null.
                throw new IllegalArgumentException(
                        "String argument can not be null.");
            }
        }

        private void setWidth(double width) {
            this.width = width;
        }
    }
}

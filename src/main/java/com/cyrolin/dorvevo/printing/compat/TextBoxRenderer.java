package com.cyrolin.dorvevo.printing.compat;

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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Renders a text box (fill, border and text) with Java 2D.
 */
public class TextBoxRenderer extends BoxRenderer {
	
	/**
	 * Line breaking is measured at this resolution, and widths are scaled by LINE_BREAK_DPI / dpi.
	 * For example, a width of 144 at 72 dpi becomes 2400.
	 */
	private final static float LINE_BREAK_DPI = 1200;
	
	/**
	 * Text sizes are in points. getScaledFont multiplies them by dpi / FONT_DPI, so size 12 at
	 * 1200 dpi becomes 200.
	 */
	private final static float FONT_DPI = 72;
	
	/**
	 * Tab widths are in inches and get multiplied by dpi. At 72 dpi this gives 54, and the
	 * alternate width gives 9.
	 */
	public final static double TAB_WIDTH = 0.75d;
	
	public final static double ALTERNATE_TAB_WIDTH = 0.125d;
	
	private AttachmentManager manager;
	
	private BoxBorderRenderer borderRenderer;
	
	private BoxFillRenderer fillRenderer;
	
	private boolean checkSpelling = false;
	
	private Logger logger = Logger.getLogger(TextBoxRenderer.class.getName());
	
	private static class AnnotatedTextLayout {

		private Point2D location = null;
		private double width = 0;
		private String text = null;
		private boolean correctSpelling = true;
		
		/**
		 * Sets the location, width and the text, and optionally checks the spelling of the text
		 */
		public AnnotatedTextLayout(Point2D location, double width, String text, boolean checkSpelling) {
			setLocation(location);
			setWidth(width);
			setText(text);
			
			if (checkSpelling) {
				StringWordParser wordParser = new StringWordParser(text, true);
				
				// The loop stops at the first word that fails. The code treats a return of 0 as
				// correctly spelled.
				while (wordParser.hasMoreElements() && correctSpelling) {
					correctSpelling = SpellCheckManager.getInstance().getSentry().check(wordParser.nextWord()) == 0;
				}
			}
		}
		
		/**
		 * Returns the location for this text layout 
		 * @return
		 */
		public Point2D getLocation() {
			return location;
		}

		/**
		 * Returns the text for this object
		 * @return
		 */
		public String getText() {
			return text;
		}
		
		/**
		 * Returns the width for this text layout
		 * @return
		 */
		public double getWidth() {
			return width;
		}
		
		public boolean isSpelledCorrectly() {
			return correctSpelling;
		}
		
		/**
		 * Sets the location for this text layout 
		 */
		public void setLocation(Point2D location) {
			// A null location becomes the origin.
			if (location != null) {
				this.location = location;
			} else {
				this.location = new Point2D.Double();
			}
		}

		/**
		 * Sets the text. Can not be null.
		 * @param text
		 */
		private void setText(String text) {
			// Null text is rejected before spelling is checked.
			if (text != null) {
				this.text = text;
			} else {
				throw new IllegalArgumentException("String argument can not be null.");
			}
		}		
		
		/**
		 * Sets the width
		 */
		private void setWidth(double width) {
			this.width = width;
		}		
	}
	
	public TextBoxRenderer(TextBox box, AttachmentManager manager, PrintQuality quality) {
		super(box, quality);
		this.manager = manager;
		borderRenderer = new BoxBorderRenderer(box);
		fillRenderer = new BoxFillRenderer(box);
	}
	
	@Override
	public TextBox getBox() {
		return (TextBox)rendered;
	}
	
	public void enableSpellCheck(boolean checkSpelling) {
		this.checkSpelling = checkSpelling;
	}
	
	/**
	 * Renders the box fill, the border and the text, being mindful of the
	 * horizontal alignment setting
	 */
	public void render(Graphics2D graphics) {
		
		TextBox box = (TextBox)rendered;
		
		// Saving
		AffineTransform savedTransform = graphics.getTransform();
		Font savedFont = graphics.getFont();
		Shape savedClip = graphics.getClip();
		Color savedColor = graphics.getColor();
		Stroke savedStroke = graphics.getStroke();
		
		// Fill and border are drawn before the text clip is set, so that clip does not affect
		// them.
		fillRenderer.render(graphics);
		borderRenderer.render(graphics);
		
		float bX = box.getX();
		float bY = box.getY();
		float bW = box.getWidth();
		float bH = box.getHeight();
		float bCX = bX + bW/2;
		float bCY = bY + bH/2;
		double bR = Math.toRadians(box.getRotation());
		
		//
		// Create the shape
		//
		ShapeType shape = box.getShape();
		ShapeBuilder shapeBuilder = new ShapeBuilder();
		// The clip is moved out by fudge on the left and top. Width and height grow by the same
		// amount, so the right and bottom edges stay at the box edge.
		float fudge = PixelUtil.inchesToPixels(3, 72);
		float bdrX = bX - fudge;
		float bdrY = bY - fudge;
		float bdrW = bW + fudge;
		float bdrH = bH + fudge;
		Shape border = shapeBuilder.build(shape, bdrX, bdrY, bdrW, bdrH);
		
		//
		// Do the actual rotation about the center of the box
		//
		graphics.rotate(bR, bCX, bCY);
		
		//
		// Specify the shape...
		//
		graphics.clip(border);
		
		//
		// Configure the text appearance
		//
		graphics.setColor(box.getTextColor().getColor());
		graphics.setFont(getScaledFont((int)box.getTextSize(), (int)FONT_DPI));
		
		/////////////////////////////////////////////////////////////////////////////
		//
		// Optimize this code so that the text does not have to be drawn out manually
		// each time that the box is redrawn.
		//
		/////////////////////////////////////////////////////////////////////////////
		
		//
		// Draw the text
		//
		String text = removeCarriageReturns(box.getText());
		// Blank or whitespace-only text draws nothing beyond the fill and border.
		if (text != null && !text.trim().equals("")) {
			List<List<AnnotatedTextLayout>> textLayouts = renderLines(
					graphics, 
					box.getText(), 
					box.getHorizontalAlignment(),
					(int)bX, 
					(int)bY, 
					(int)bW, 
					(int)bH, 
					(int)FONT_DPI,
					(int)box.getTextSize());
			
			for (List<AnnotatedTextLayout> layoutList : textLayouts) {
				
				// Each line draws on its own copy of the graphics, which is disposed right after.
				Graphics2D tempGraphics = (Graphics2D)graphics.create();
				
				for (AnnotatedTextLayout textLayout : layoutList) {
						// Control characters below space are removed before drawing.
						String toDraw = removeNonPrintableCharacters(textLayout.getText());
						tempGraphics.drawString(toDraw,(int)textLayout.getLocation().getX(), (int)textLayout.getLocation().getY());
					
						if (checkSpelling && !textLayout.isSpelledCorrectly()) {
							// The red underline covers the token's measured width at its baseline.
							zigzag(
									tempGraphics, 
									(int)textLayout.getLocation().getX(), 
									(int)(textLayout.getLocation().getX() + textLayout.getWidth()), 
									(int)textLayout.getLocation().getY());
						}
				}
				
				tempGraphics.dispose();
			}
		}
		
		//
		// Undo the rotation
		graphics.rotate(-bR, bCX, bCY);
		
			
		//
		// Restoring 
		//
		graphics.setTransform(savedTransform);
		// The graphics object belongs to the caller, so every attribute changed above is put back.
		graphics.setFont(savedFont);
		graphics.setClip(savedClip);
		graphics.setColor(savedColor);
		graphics.setStroke(savedStroke);
	}
	
	private final static int zigZagHeight = 3;
	
	private void zigzag(Graphics2D g, int xStart, int xEnd, int y) {
		
		Color savedColor = g.getColor();
		
		g.setColor(Color.RED);
		
		// Each pass draws a down stroke and an up stroke, moving x by zigZagHeight - 1 for each,
		// so 4 pixels per pass with a height of 2. Stroke ends are clamped to xEnd.
		for (int x = xStart; x < xEnd; x+=(zigZagHeight - 1)) {
			
			g.drawLine(x, y, Math.min(x + zigZagHeight - 1, xEnd), y + zigZagHeight - 1);
			x+=(zigZagHeight - 1);
			g.drawLine(x, y + zigZagHeight - 1, Math.min(x + zigZagHeight - 1, xEnd), y);
			
		}
		
		g.setColor(savedColor);
	}
	
	/**
	 * Removes carriage return characters from a string
	 * 
	 * @param string the string with the carriage return characters
	 * @return the processed string with the carriage return characters removed
	 */
	private String removeCarriageReturns(String string) {
		return StringUtils.remove(string, '\r');
	}
	
	
	/**
	 * Filters out the non-printable characters in a string.
	 * @param string
	 * @return
	 */
	private String removeNonPrintableCharacters(String string) {
		
		// Remove all non-printable characters
		String filtered = string;
		
		// This removes code points 0 to 31, which includes tab, newline and carriage return.
		for (int i = 0; i < (int)' '; i++) {
			filtered = StringUtils.remove(filtered, (char)i);
		}
				
		return filtered;
	}
	
	/**
	 * Returns a list of the tab stops in screen coordinates
	 * @param dpi
	 * @return
	 */
	public List<Double> scaledTabStops(HorizontalAlignment alignment, double width, int dpi) {		
		
		ArrayList<Double> scaledTabs = new ArrayList<Double>();
		double scaledWidth = width * dpi;
		
		//
		// Left alignment text has different tab stops than
		// right, center, or justified text
		//
		double tabWidth = TAB_WIDTH * dpi;
		// Every alignment other than Left uses the smaller step.
		if (!alignment.equals(HorizontalAlignment.Left)) {
			tabWidth = ALTERNATE_TAB_WIDTH * dpi;
		}
		
		double tabPos = tabWidth;
		// Stops start at one tab width, never at 0, and stay strictly below width * dpi. For
		// example, width 2 at dpi 72 with Left alignment gives 54 and 108.
		for (; tabPos < scaledWidth; tabPos = tabPos + tabWidth) {
			scaledTabs.add(Double.valueOf(tabPos));
		}
		
		return scaledTabs;
	}
	
	private List<String> breakLines(String message, HorizontalAlignment alignment, int width, int dpi, int fontSize) {
		
		// Return value
		List<String> lines = new LinkedList<String>();
		
		// Local variables
		AttributedString paragraph = null;
		AttributedCharacterIterator paragraphIterator = null;
		
		//
		// A graphics context is needed here to get the proper font render context,
		// so a 1x1 image is created to use internally here
		//
		BufferedImage image = new BufferedImage(
				1, 
				1,
				BufferedImage.TYPE_INT_RGB );
		Graphics2D g2d = image.createGraphics();
		
		// Get the font
		Font scaledFont = getScaledFont(fontSize, (int)LINE_BREAK_DPI);
		
		// Get the font render context
		FontRenderContext fontRenderContext = g2d.getFontRenderContext();
		
		// Separate the paragraphs
		String[] paragraphs = message.split("\n");
		// Paragraphs are split on newline. split drops trailing empty strings.
		for (String p : paragraphs) {
			
			// Empty paragraphs stay as empty lines so that renderLines still gives them vertical
			// space.
			if (p.length() > 0) {
				paragraph = new AttributedString(p);
				paragraph.addAttribute(TextAttribute.FONT,scaledFont);
				paragraphIterator = paragraph.getIterator();
	
				// Get the tab locations
				int[] tabLocations = getTabLocations(paragraphIterator);
				
				// Get the tab stops
				double[] tabStops = getTabStops(alignment, width, (int)LINE_BREAK_DPI);
				
				// The amount of space, in points, for the layout
				float maxLineWidth = (float)((width * LINE_BREAK_DPI / dpi) - scaledFont.getMaxCharBounds(fontRenderContext).getWidth()/16d);
				
				// So now we need to do the actual line breaking
				if (tabLocations.length > 1 && tabStops.length > 0) {
					// Both widths here are in LINE_BREAK_DPI units. The box width is rescaled from
					// the caller's dpi, and one sixteenth of the widest glyph is kept back as a
					// margin. For example, width 144 at dpi 72 gives 2400 before that margin. The
					// array from getTabLocations always ends with the last-character entry, so a
					// length above 1 means the paragraph has at least one tab. The tab path also
					// needs at least one tab stop, because it indexes the last stop.
					lines.addAll(lineBreakWithTabs(p, paragraphIterator, alignment, width, tabLocations, maxLineWidth, fontRenderContext, fontSize));
				} else {
					lines.addAll(lineBreakNoTabs(p, paragraphIterator, maxLineWidth, fontRenderContext));
				}
			} else {
				lines.add(p);
			}
		}
		return lines;
	}
	
	private List<String> lineBreakWithTabs(String paragraph, AttributedCharacterIterator paragraphIterator, HorizontalAlignment alignment, int width, int[] tabLocations, float maxLineWidth, FontRenderContext fontRenderContext, int fontSize) {
		
		// Initialize return value
		List<String> lines = new LinkedList<String>();
		
		// Get a line break measurer
		LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(paragraphIterator, fontRenderContext);
												
		// Local variables
		TextLayout layout = null;
		
		// Get the tabstops
		double[] tabStops = getTabStops(alignment, width, (int)LINE_BREAK_DPI);
		
		// Used for keeping track of the index in the different tab locations
		// for which there are still tabs to be processed
		int currentTab = 0;
		int index = 0;
		
		// Working variables
		boolean lineComplete = false;
		boolean lineContainsText = false;
		double nextX = 0;
		float wrappingWidth = 0;
		
		// The StringBuilder which will contain the current line
		StringBuilder lineText = new StringBuilder();
		
		// Do all of the text with different tabs
		while (lineBreakMeasurer.getPosition() < paragraphIterator.getEndIndex()) {
			
			//
			// In this loop we are looking at a single line of text in which there are one or more
			// tabs on the line
			while (!lineComplete) {
						
				//
				// The word wrapping width for this iteration
				//
				wrappingWidth = (float)(maxLineWidth - nextX);
				
				// Each layout stops just after the current tab, so every segment ends on a tab and
				// the last one runs to the paragraph end. After the first segment, requireNextWord
				// is true, so the measurer returns null rather than split a word.
				layout = lineBreakMeasurer.nextLayout(wrappingWidth, tabLocations[currentTab] + 1, lineContainsText);
				
				// A TextLayout will only be returned if there are text to fit on the line
				// if a textlayout is returned then the following steps must be taken:
				//
				// 1.  Append the text to the line buffer
				// 2.  Update the index variable to point to the character after the end of the layout
				// 3.  Update the nextX variable to reflect the position of the next character to be drawn
				//
				// If a null text layout is returned then we know that the word wrapping width
				// is too small to fit even a word on the string, so we will need to go to the
				// next line
				if (layout != null) {
					
					// Append the text to the line
					lineText.append(paragraph.substring(index, index + layout.getCharacterCount()));
					
					// Update the index to point beyond the end of the current layout
					index += layout.getCharacterCount();
					
					// Update the next X location
					nextX += layout.getAdvance();
				} else {
					// A null layout means nothing fits in the remaining width at this point, so
					// the line ends.
					lineComplete = true;
				}
				
				// Always mark the line as containing text
				lineContainsText = true;
				
				//
				// After performing all of the operations, if one includes the fact that
				// at least one tab has been encountered, if the position of the LineBreakMeasurer
				// is pointing beyond the current tab, then the next tab must be processed, provided
				// that a next tab exists.
				//
				if (lineBreakMeasurer.getPosition() == tabLocations[currentTab] + 1) {
					// Once the measurer has passed the current tab, later segments are limited by
					// the next tab.
					currentTab++;
				}
				
				// If we reach the end of the paragraph or the last tab stop then we are done
				if (lineBreakMeasurer.getPosition() == paragraphIterator.getEndIndex()) {
					lineComplete = true;
				} else if (nextX >= tabStops[tabStops.length - 1]) {
					// No stop lies past the last one, so the line ends when x reaches it.
					lineComplete = true;
				}
				
				//
				// At this point we know that a tab has been encountered
				//
				// 1. We also know that the tab is not the last tab stop on the
				//    current line, because this is checked above, so the next
				//    step we need to find the tabstop that is after that location
				//    and set the x-position to that tab stop
				if (!lineComplete) {
				
					int i = 0;
					// This finds the first stop strictly beyond nextX. It stays in range because
					// the line is only incomplete when nextX is below the last stop. For example,
					// with stops 54 and 108, nextX 60 becomes 108.
					for (i = 0; nextX >= tabStops[i]; i++);
					nextX = tabStops[i];
				}
			}
			
			boolean processedTab = false;
			//
			// Before continuing on to the next line, we need to check this line for orphaned texts
			// which lie past the last tab stop.  If we have any then we need to adjust the text and move to the next line
			//
			if (nextX >= tabStops[tabStops.length - 1] && lineText.charAt(lineText.length() - 1) == '\t') {
				
				//
				// What we need to do here is to search backwards from the end of the line until we either
				// have exhausted all of the available characters, or we get to a whitespace or word break
				// character
				//
				int breakIndex = lineText.length();
				// The search starts at the second-to-last character because the last one is the
				// tab. Everything after the found whitespace or break character is carried to the
				// next line.
				for (int i = lineText.length() - 2; i>= 0; i--) {
					if (Character.isWhitespace(lineText.charAt(i)) || isWordBreakCharacter(lineText.charAt(i))) {
						breakIndex = i;
						break;
					}
				}
				
				//
				// If we actually do have a line that needs line breaking, then we need to extract in a slightly
				// different way, and set up a few things so that the statements at the end will not be executed
				
				if (breakIndex < lineText.length()) {
					// Necessary process state variable 
					processedTab = true;
					
					// The break character stays on the current line. Only the characters after it
					// move to the next line.
					StringBuilder temp = new StringBuilder();
					
					// Copy the characters that will be placed on the next line
					for (int i = breakIndex + 1; i < lineText.length(); i++) {
						temp.append(lineText.charAt(i));
					}
					
					// Rip them out
					lineText.delete(breakIndex + 1, lineText.length());
					
					
					// Add the line of text to the list
					lines.add(lineText.toString());
					
					//
					// At this point, we have updated the values.  The next thing we need to do is to reset nextX
					// to reflect the new position, then reset all of the necessary buffers and continue looping
					//
					
					// Reset the lineComplete status
					lineComplete = false;
					
					// And the lineContainsText status
					lineContainsText = true;
					
					// Reset the wrapping width
					wrappingWidth = 0;
												
					// Update the line text
					lineText = new StringBuilder(temp.toString());
											
					// Find the next location
					nextX = new TextLayout(temp.toString(), getScaledFont(fontSize, (int)LINE_BREAK_DPI), fontRenderContext).getAdvance();				
										
					// The carried text is measured with the same 1200 dpi font used for breaking,
					// then snapped to the next tab stop.
					int j = 0;
					for (j = 0; nextX >= tabStops[j]; j++);
					nextX = tabStops[j];
				} 
			} 
			
			// Advance to the next line
			if (!processedTab) {
				lines.add(lineText.toString());
				lineComplete = false;
				lineContainsText = false;
				nextX = 0;
				wrappingWidth = 0;			
				lineText = new StringBuilder();
			}
		}
		// This keeps text carried over from the last line that was broken at a tab.
		if (lineText.length() > 0) {
			lines.add(lineText.toString());
		}
		return lines;
	}
	
	/**
	 * Breaks a paragraph without tabs into lines that fit the wrapping width.
	 * 
	 * @param paragraph
	 * @param paragraphIterator
	 * @param wrappingWidth
	 * @param fontRenderContext
	 * @return
	 */
	private List<String> lineBreakNoTabs(String paragraph, AttributedCharacterIterator paragraphIterator, float wrappingWidth, FontRenderContext fontRenderContext) {
		
		// Return value	
		List<String> lines = new LinkedList<String>();
		
		// Get a line break measurer
		LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(paragraphIterator, fontRenderContext);
		
		// Local variables
		TextLayout layout = null;
		
		int index = 0;
		
		while (lineBreakMeasurer.getPosition() < paragraphIterator.getEndIndex()) {
			
			// Generate the text to append
			StringBuilder lineText = new StringBuilder();
			// The substring is cut by each layout's character count, so the lines match the
			// measurer's breaks. index follows the measurer from the start of the paragraph.
			layout = lineBreakMeasurer.nextLayout(wrappingWidth);
			
			// Append the text to the line
			lineText.append(paragraph.substring(index, index + layout.getCharacterCount()));
			
			// Update the index
			index += layout.getCharacterCount();
			
			// Add the line of text to the list of text lines
			lines.add(lineText.toString());
			
		}
		return lines;
	}
	
	public int[] getTabLocations(AttributedCharacterIterator paragraphIterator) {
		// The array has one slot more than the tab count. That last slot holds the index of the
		// final character, so a paragraph with no tabs still has one entry. For example, "a\tb"
		// gives [1, 2].
		int[] tabLocations = new int[getTabCount(paragraphIterator) + 1];
		
		int i = 0;
		for (char c = paragraphIterator.first(); c != AttributedCharacterIterator.DONE; c = paragraphIterator.next()) {
			if (c == '\t') {
				tabLocations[i++] = paragraphIterator.getIndex();
			}
		}
		
		// The final slot is always written, even when there are no tabs.
		tabLocations[getTabCount(paragraphIterator)] = paragraphIterator.getEndIndex() - 1;
		return tabLocations;
	}

	public int getTabCount(AttributedCharacterIterator paragraphIterator) {
		
		// The tabs
		int tabCount = 0;
		for (char c = paragraphIterator.first(); c != AttributedCharacterIterator.DONE; c = paragraphIterator.next()) {
			if (c == '\t') {
				tabCount++;
			}
		}
		return tabCount;
	}

	public double[] getTabStops(HorizontalAlignment alignment, double width, int dpi) {
		List<Double> tabStopList = scaledTabStops(alignment, width, dpi);
		
		double[] tabStops = new double[tabStopList.size()];
		
		int count = 0;
		for (Double tabStop : tabStopList) {
			tabStops[count++] = tabStop;
		}
		
		return tabStops;
	}
	
	/**
	 * These characters count as break points when text carried past the last tab stop is split.
	 */
	private boolean isWordBreakCharacter(char c) {
		
		// The break characters
		if (c == '-' || c == '!' || c == '%' || c == ')' || c == '(') {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns a list of the text layouts along each row in the page. Line number vs. text layout
	 * 
	 * @param g2d
	 * @param text
	 * @return
	 */
	private List<List<AnnotatedTextLayout>> renderLines(Graphics2D g2d, String text, HorizontalAlignment alignment, int x, int y, int width, int height, int dpi, int fontSize) {
		
		// Get the text lines with the line breaks
		List<String> textLines = breakLines(text, alignment, width, dpi, fontSize);
		
		// Get the tab stops
		List<Double> tabStops = scaledTabStops(alignment, width, dpi);
		
		return renderLines(g2d, textLines, tabStops, dpi, x, y, width, height, fontSize, alignment);
	}
	
	/**
	 * Returns a list of the text layouts along each row in the page. Line number vs. the text layout... A list of the text layouts
	 * 
	 * @param g2d
	 * @param textLines
	 * @param tabStops
	 * @return
	 */
	private List<List<AnnotatedTextLayout>> renderLines(Graphics2D g2d, List<String> textLines, List<Double> tabStops, int dpi, int x, int y, int width, int height, int fontSize, HorizontalAlignment alignment) {
		
		// State variables
		TextLayout layout = null;
		
		// The horizontal and vertical position of the text
		double horizontalPosition = x;
		double verticalPosition 	= y;
				
		// Get the scaled font
		Font scaledFont = getScaledFont(fontSize, dpi);
		
		FontRenderContext frc = g2d.getFontRenderContext();
		
		StringTokenizer st = null;
		String token = null;
		float maxAscent = 0;
		float maxDescent = 0;
		
		// The justification adjustment
		double lineWidth = 0;
		double lineStart = 0;
		
		LinkedList<List<AnnotatedTextLayout>> layouts = new LinkedList<List<AnnotatedTextLayout>>();
		
		for (String textLine : textLines) {
			
			LinkedList<AnnotatedTextLayout> lineLayouts = new LinkedList<AnnotatedTextLayout>();
			
			if (textLine.length() > 0) {
				// Tabs and spaces come back as their own tokens. They only move the x position and
				// produce no layout.
				st = new StringTokenizer(textLine, "\t ", true);
				
				//
				// While there are more tokens on the current line
				//
				lineLayouts.clear();
				horizontalPosition = 0;
				maxAscent = 0;
				maxDescent = 0;
				while (st.hasMoreTokens()) {
					
					token = st.nextToken();
					if (token.equals("\t")) {
						
						if (alignment.equals(HorizontalAlignment.Left)) {
						
							for (int i = 0; i < tabStops.size(); i++) {
								// A tab moves Left-aligned text to the first stop strictly past
								// the current x. If no stop is past it, x stays where it is.
								if (tabStops.get(i).doubleValue() > horizontalPosition) {
									horizontalPosition = tabStops.get(i);
									break;
								}
							}
						} else {
							// Other alignments step a fixed ALTERNATE_TAB_WIDTH, which is 9 at 72
							// dpi.
							horizontalPosition = horizontalPosition + (ALTERNATE_TAB_WIDTH * dpi);
						}
						
						
					} else if (token.equals(" ")) {
						horizontalPosition += scaledFont.getStringBounds(" ", frc).getWidth();
					} else {
						
						layout = new TextLayout(token, scaledFont, frc);
						
						//
						// Adjust for negative bounds
						//
						if (horizontalPosition == 0 && (layout.getBounds().getX() < 0)) {
							horizontalPosition += Math.abs(layout.getBounds().getX());
						} 
						
						// Adjust the ascent and descent
						LineMetrics lineMetrics = scaledFont.getLineMetrics(token, frc);
						maxAscent = Math.max(lineMetrics.getAscent(), maxAscent);
						maxDescent = Math.max(lineMetrics.getDescent(), maxDescent);
						
						// Figure out the width
						double tokenWidth = scaledFont.getStringBounds(token, frc).getWidth();
						
						// Add the layout
						lineLayouts.add(new AnnotatedTextLayout(new Point2D.Double(horizontalPosition, verticalPosition), tokenWidth, token, checkSpelling));
						horizontalPosition += tokenWidth;
					}
				}
				
				if (lineLayouts.size() > 0) {
					// Justification adjustment
					lineWidth = horizontalPosition;
					switch(alignment) {
					case Left:
						lineStart = x;
						break;
					case Center:
						// width/2 is integer division. For example, x 10, width 200 and lineWidth
						// 80 give a start of 70.
						lineStart = x + (width/2) - (lineWidth/2);
						break;
					case Right:
						lineStart = (x + width) - lineWidth;
						break;
					default:
						break;
					}
					
					// Float vertical adjustment
					verticalPosition += maxAscent;
					
					// Do the adjustment
					for (AnnotatedTextLayout atl : lineLayouts) {
						// x is offset by the alignment start, and y becomes the baseline, which is
						// the line top plus the largest ascent.
						atl.setLocation(new Point2D.Double(atl.getLocation().getX() + lineStart, verticalPosition));
					}

					// Add the layout
					layouts.add(lineLayouts);
				}
				

				// Advance the vertical position
				verticalPosition = verticalPosition + (maxDescent == 0 ? scaledFont.getLineMetrics(" ", frc).getDescent() : maxDescent);
				
			} else {
				
				// If the text line is empty then just add some vertical padding
				LineMetrics lineMetrics = scaledFont.getLineMetrics(" ", frc);
				// Non-empty lines advance by their largest ascent and descent, or by a space's
				// descent if no token set one. Empty lines advance by a space's ascent plus
				// descent.
				verticalPosition += lineMetrics.getAscent() + lineMetrics.getDescent();
			}
		}
		
		return layouts;
	}
	
	/**
	 * Returns the scaled font.
	 *  
	 * @param size
	 * @param dpi
	 * @return
	 */
	private Font getScaledFont(int size, int dpi) {
		
		// Return value
		Font font = null;
		
		// Get the typeface
		Typeface typeface = ((TextBox)rendered).getTypeface(); 
		
		// Find the font
		font = manager.getFont(typeface);
		
		// If the font can not be found then fall back to a serif font
		if (font == null) {
			// The fallback serif font is sized directly. For example, size 12 at dpi 1200 gives
			// 200, truncated to an int.
			font = new Font("serif", Font.PLAIN, (int)(size * dpi / FONT_DPI));
			
			// The log line names the missing font, and a different message is used when the box
			// has no typeface.
			if (typeface != null) {
				logger.log(
						Level.SEVERE, 
						String.format(
								"The font \"%s (%s)\" is not available.", 
								typeface.getName(), 
								typeface.getHandle().getDSHandle().getName()));
			} else {
				logger.log(
						Level.SEVERE, 
						"Rendered TextBox has no typeface!");
			}			
		} else {
			// The float overload of deriveFont sets the size, using the same scaling as the
			// fallback.
			font = font.deriveFont(size * dpi/FONT_DPI);
		}
		
		return font;
	}
	
}

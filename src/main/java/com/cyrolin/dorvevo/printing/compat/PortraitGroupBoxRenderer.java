package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.PortraitLayout;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The renderer that is responsible for rendering a PortraitGroupBox on a page.
 */
public class PortraitGroupBoxRenderer extends BoxRenderer {
	
	private final LabelOrientation lOrientation;
	private final PortraitLayout layout;
	private final AttachmentManager dsServices;

	/**
	 * Initializes a PortraitGroupBoxRenderer instance.
	 * 
	 * @param rendered
	 *            the PortraitGroupBox instance to be rendered
	 * @param lOrientation
	 *            the label orientation to use for the rendering
	 * @param quality
	 *            the print quality to use for rendering
	 * @param dsServices
	 *            the data store services instance to load any required
	 *            attachments
	 */
	public PortraitGroupBoxRenderer(PortraitGroupBox rendered,
			LabelOrientation lOrientation, PrintQuality quality, AttachmentManager dsServices) {
		super(rendered, quality);

		if ( dsServices == null)
			throw new NullPointerException("The dsServices argument can not " +
					"be null.");
		this.dsServices = dsServices;
		if ( lOrientation == null)
			throw new NullPointerException("The lOrientation argument can " +
					"not be null.");
		this.lOrientation = lOrientation;
		
		// Layout and child renderers are built once here. Later changes to the box are not
		// reflected by this renderer.
		layout = new PortraitLayout(rendered, lOrientation);
		
		buildBoxRenderers();
	}

	public PortraitGroupBox getBox() {
		return (PortraitGroupBox) rendered;
	}
	
	/**
	 * Returns the portrait layout calculator for the rendered instance.
	 * 
	 * @return the portrait layout for this rendering
	 */
	public PortraitLayout getLayout() {
		return layout;
	}

	/**
	 * This is filled once by buildBoxRenderers and drawn in list order. Each portrait comes before
	 * its under label, and a row's side label comes after that row's portraits.
	 */
	List<Renderer> renderers = new LinkedList<Renderer>();
	/**
	 * Cells are walked row by row, left to right, and each set cell takes the next person in list
	 * order. Set cells beyond the people stay empty, and people beyond the set cells are not
	 * drawn. Every row is walked with the first row's length, so each row needs at least that many
	 * entries.
	 */
	private void buildBoxRenderers() {
		PortraitGroupBox pgb = ((PortraitGroupBox) rendered);
		boolean[][] cells = pgb.getCells();
		List<Person> people = pgb.getPeople();
		List<Person> rowPeople = new LinkedList<Person>();
		ShapeType shape = pgb.getPortraitShape();
		LabelStyle lStyle = pgb.getLabelStyle();
		Typeface typeface = pgb.getTypeface();
		float textSize = pgb.getTextSize();
		PrintColor textColor = pgb.getTextColor();
		boolean useTitles = pgb.getUseTitles();
		boolean useTwoLines = pgb.getUseTwoLines();
		BasicStroke borderStroke = pgb.getBorderStroke();
		PrintColor borderColor = pgb.getBorderColor();
		int index = 0;
		for ( int i = 0; i < cells.length; i++) {
			
			for ( int k = 0; k < cells[0].length; k++) {
				
				if ( cells[i][k] && index < people.size()) {
					Person person = people.get(index);
					renderers.add(getPictureRendererForPerson(i, k, person, 
							getPictureForPerson(pgb, person), shape, 
							borderStroke, borderColor));
					// UNDER labels belong to single portraits. Any other style collects the row's
					// people for one label beside the row.
					if ( lStyle.equals(LabelStyle.UNDER))
						renderers.add(buildUnderTextRenderer(i, k, person, typeface, 
								textSize, textColor, useTitles, useTwoLines)
								);
					else
						rowPeople.add(person);
					index++;
				}
			}
			// A row with no placed people gets no side label.
			if ( !rowPeople.isEmpty() && (lStyle.equals(LabelStyle.SIDE) 
					|| lStyle.equals(LabelStyle.STICKY)))
			{
				// The last column index is passed so the name list is padded to one line per
				// column.
				renderers.add(buildSideTextRenderer(i, cells[i].length - 1,
						rowPeople, typeface, textSize, textColor, lOrientation
						));
				rowPeople.clear();
			}
			// Once everyone is placed, the remaining rows are skipped.
			if (index >= people.size())
				break;
		}
	}

	private SideTextRenderer buildSideTextRenderer(int row, int column, 
			List<Person> people, Typeface typeface, float textSize,
			PrintColor textColor, LabelOrientation lOrientation) {
		// Each row has one text region, taken from column zero.
		Rectangle2D.Float tB = layout.getTextBounds(row, 0);
		List<String> lines = new LinkedList<String>();
		for ( Person person : people) {
			lines.add(String.format("%s %s", person.getFirstName(), 
					person.getLastName()));
		}
		// Names fill the first lines in placement order, not by column, so a gap in a row moves
		// later names up. Padding uses a single space because drawText skips empty lines without
		// giving them height. For example, four columns with two people give two names and two
		// blank lines.
		while ( lines.size() <= column)
			lines.add(" ");
		return new SideTextRenderer(tB.x, tB.y, tB.width, tB.height, typeface, 
				textSize, textColor, lOrientation, lines);
	}

	private UnderTextRenderer buildUnderTextRenderer(int row, int column,
			Person person, Typeface typeface, 
			float textSize, PrintColor textColor, boolean useTitles, 
			boolean useTwoLines) {
		Rectangle2D.Float tB = layout.getTextBounds(row, column);
		
		return new UnderTextRenderer(tB.x, tB.y, tB.width, tB.height, typeface, 
				textSize, textColor, useTitles, useTwoLines, 
				person.getTitle(), person.getFirstName(), 
				person.getLastName());
	}

	/**
	 * Creates a picture box and from that a picture box renderer that can be
	 * used to render the person's portrait.
	 * 
	 * @param row
	 *            the row where the box will be placed
	 * @param column
	 *            the column where the box will be placed
	 * @param person
	 *            the person for the portrait
	 * @param picture
	 *            the picture to be rendered
	 * @param shape
	 *            the shape to which the picture will be clipped
	 * @param borderStroke
	 *            the stroke to use for the border
	 * @param borderColor
	 *            the color to use for the border
	 * @return the renderer instance for the person's portrait
	 */
	private Renderer getPictureRendererForPerson(int row, int column,
			Person person, Picture picture, ShapeType shape,
			BasicStroke borderStroke, PrintColor borderColor) {
		// Bounds are relative to the group origin, which render translates to before drawing. A
		// person with no matching picture gets a box with a null picture, and that box draws
		// nothing.
		Rectangle2D.Float bB = layout.getPortraitBounds(row, column);
		PictureBox pBox  = new PictureBox(UUID.randomUUID(), bB.x, bB.y, 
				bB.width, bB.height, picture);
		pBox.setShape(shape);
		pBox.setStroke(borderStroke);
		pBox.setStrokeColor(borderColor);
		return new PictureBoxRenderer(pBox, dsServices, quality);
	}

	/**
	 * This returns the first group picture whose handle equals the person's picture handle, or
	 * null when none does.
	 */
	private Picture getPictureForPerson(PortraitGroupBox pgb, Person person) {
		Picture picture = null;
		for ( Picture pgbPic : pgb.getPictures()) {
			if ( pgbPic.getHandle().equals(person.getPictureHandle()))
			{
				picture = pgbPic;
				break;
			}
		}
		return picture;
	}

	@Override
	public void render(Graphics2D graphics) {
		PortraitGroupBox pgb = ((PortraitGroupBox) rendered);
		AffineTransform savedTransform = graphics.getTransform();
		// Child renderers work in group-relative coordinates, so the graphics move to the group
		// origin and are restored afterwards.
		graphics.translate(pgb.getX(), pgb.getY());
		for ( Renderer renderer : renderers) {
			renderer.render(graphics);
		}
		graphics.setTransform(savedTransform);
	}

	private abstract class PortraitTextRenderer implements Renderer {
		protected final float x;
		protected final float y;
		protected final float width;
		protected final float height;
		protected final Typeface typeface;
		protected final float textSize;
		protected final PrintColor textColor;
		
		/**
		 * Initializes the PortraitTextRenderer instance.
		 * 
		 * @param x
		 *            the x coordinate of the upper leading point of the region
		 *            where the text will be drawn
		 * @param y
		 *            the y coordinate of the upper leading point of the region
		 *            where the text will be drawn
		 * @param width
		 *            the width of the region where the text will be drawn
		 * @param height
		 *            the height of the region where the text will be drawn
		 * @param typeface
		 *            the typeface to be used for the text
		 * @param textSize
		 *            the size of the text to put in points
		 * @param textColor
		 *            the color of the text
		 */
		public PortraitTextRenderer(float x, float y, float width, 
				float height, Typeface typeface, float textSize, 
				PrintColor textColor) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			if ( typeface == null)
				throw new NullPointerException("The typeface argument can not " +
						"be null.");
			this.typeface = typeface;
			this.textSize = textSize;
			if ( textColor == null)
				throw new NullPointerException("The textColor argument can not " +
						"be null.");
			this.textColor = textColor;
		}
		

		/**
		 * Draws the lines of text on the graphics parameter as per the other
		 * arguments.
		 * 
		 * @param graphics
		 *            the graphics to which the text will be drawn
		 * @param lines
		 *            the list of lines of text to be drawn
		 * @param x
		 *            the x coordinate of the upper leading corner of the area
		 *            where the text will be drawn
		 * @param y
		 *            the y coordinate of the upper leading corner of the area
		 *            where the text will be drawn
		 * @param width
		 *            the width of the area where the text will be drawn
		 * @param height
		 *            the height of the area where the text will be drawn
		 * @param textAlignment
		 *            the horizontal alignment to use for each of the lines of
		 *            text
		 */
		protected void drawText(Graphics2D graphics, List<String> lines,
				float x, float y, float width, float height, 
				HorizontalAlignment textAlignment) {
			TextLayout textLayout = null;
			Font scaledFont = dsServices.getFont(typeface, textSize);
			FontRenderContext fontRenderContext = graphics.getFontRenderContext();
			Rectangle2D lineBounds = null;
			double totalHeight = 0, penX = x, penY = y;
			double[] lineReductionFactors = new double[lines.size()];
			Color savedColor = graphics.getColor();
			Font savedFont = graphics.getFont();
			
			// Find out if any of the lines of text are too long,
			// if any lines are too long, shrink them to fit.
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				if (line != null && line.length() > 0) {
					textLayout = new TextLayout(line, scaledFont,
							fontRenderContext);
					// This factor narrows the line to the region width and is capped at 1 so text
					// never grows. For example, width 100 and advance 125 give 0.8.
					lineReductionFactors[i] = Math.min(
							width / textLayout.getVisibleAdvance(), 
							1f);
					// Heights are summed at full size. Empty or null lines add nothing.
					totalHeight += 
							textLayout.getAscent() + textLayout.getDescent();
				} else
					lineReductionFactors[i] = 1f;
			}

			// If all of the lines of text are too tall, they will all have
			// to be shrunk.
			if (totalHeight > height) {
				// When the lines together are too tall, every factor is capped at the same ratio,
				// e.g. height 60 over 80 gives 0.75. The smaller of the width and height limits
				// wins for each line.
				for (int i = 0; i < lineReductionFactors.length; i++)
					lineReductionFactors[i] = Math.min(lineReductionFactors[i],
							height / totalHeight);
			}

			// All testing is done, let's draw the text, finally.
			graphics.setColor(textColor.getColor());
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				if (line != null && line.length() > 0) {
					// Sizes are rounded down, so 11 points at 0.8 becomes 8.
					Font lineFont = dsServices.getFont(typeface, 
							(float) Math.floor(textSize * lineReductionFactors[i]));
					graphics.setFont(lineFont);
					textLayout = new TextLayout(line, lineFont, 
							fontRenderContext);
					// The baseline sits one ascent below the pen. Lines stack by ascent plus
					// descent with no extra leading, and empty lines take no space.
					penY += textLayout.getAscent();
					
					switch (textAlignment) {
						case Center:
							penX = (x + width / 2) - 
									(textLayout.getBounds().getX() + 
											textLayout.getBounds().getWidth())
									/ 2;
							break;

						case Left:
							penX = x - textLayout.getBounds().getX();
							break;

						case Right:
							lineBounds = textLayout.getBounds();
							penX = x + width - 
									(lineBounds.getX() + lineBounds.getWidth());
							break;

						// Any other alignment keeps the previous pen position, which starts at x.
						default:
							break;
					}
					
					graphics.drawString(line, (float) penX, (float) penY);
					penY += textLayout.getDescent();
				}
			}
			
			// The caller's color and font are restored.
			graphics.setColor(savedColor);
			graphics.setFont(savedFont);
		}
		
	}
	
	/**
	 * A class that renders text when the label style is {@code LabelStyle.SIDE}
	 * or {@code LabelStyle.STICKY}.  The names are right aligned if the label
	 * orientation is leading and left aligned otherwise, one name per line.
	 */
	private class SideTextRenderer extends PortraitTextRenderer {

		private final LabelOrientation lOrientation;
		private final List<String> names;

		/**
		 * Initializes the renderer instance.
		 * @param x the x coordinate of the upper leading corner of the region
		 * to where the text will be rendered
		 * @param y the y coordinate of the upper leading corner of the region
		 * to where the text will be rendered
		 * @param width the width of the section where the text will be 
		 * rendered
		 * @param height the height of the section where the text will be 
		 * rendered
		 * @param typeface the typeface to be used for the text
		 * @param textSize the size of the text to be rendered in points
		 * @param textColor the color for the text
		 * @param lOrientation the label orientation that selects the alignment
		 * @param names the list of names for this text render
		 */
		public SideTextRenderer(float x, float y, float width,
				float height, Typeface typeface, float textSize, PrintColor textColor, 
				LabelOrientation lOrientation, List<String> names) {
			super(x, y, width, height, typeface, textSize, textColor);
			this.lOrientation = lOrientation;
			this.names = names;
		}

		@Override
		public void render(Graphics2D graphics) {
			// LEADING aligns the names right; any other orientation aligns them left.
			drawText(graphics, names, x, y, width, height, lOrientation.equals(LabelOrientation.LEADING) ? 
					HorizontalAlignment.Right 
					: HorizontalAlignment.Left);					
		}
		
	}
	
	/**
	 * Renders the name, and optionally the title, centered in the text region under a single
	 * portrait.
	 */
	private class UnderTextRenderer extends PortraitTextRenderer {

		private final boolean useTitles;
		private final boolean useTwoLines;
		private final String title;
		private final String firstName;
		private final String lastName;

		/**
		 * Initializes a UnderTextRenderer instance.
		 * 
		 * @param x the x coordinate of the upper leading corner of the text
		 * region
		 * @param y the y coordinate of the upper leading corner of the text
		 * region
		 * @param width the width of the text region
		 * @param height the height of the text region
		 * @param typeface the typeface to use for the text
		 * @param textSize the size of the text to use in points
		 * @param textColor the color of the text to use
		 * @param useTitles indicate that the titles should be used
		 * @param useTwoLines indicates that first name and last name should be
		 * on different lines
		 * @param title the title of the person
		 * @param firstName the first name of the person
		 * @param lastName the last name of the person
		 */
		public UnderTextRenderer(float x, float y, float width,
				float height, Typeface typeface, float textSize, PrintColor textColor, 
				boolean useTitles, boolean useTwoLines, String title, 
				String firstName, String lastName) {
			super(x, y, width, height, typeface, textSize, textColor);

			this.useTitles = useTitles;
			this.useTwoLines = useTwoLines;

			this.title = title;
			this.firstName = firstName;
			this.lastName = lastName;
		}

		public void render(Graphics2D graphics) {

			// Get the first names and last names on the same line, if there
			// is room, if not, get them on different lines.  Titles are
			// added on their own line when enabled and present.
			List<String> lines = new LinkedList<String>();

			Font scaledFont = dsServices.getFont(typeface, textSize);
			FontRenderContext fontRenderContext = graphics.getFontRenderContext();
			
			float firstNameWidth = firstName != null && firstName.length() > 0 ? 
					new TextLayout(firstName, 
							scaledFont, fontRenderContext).getVisibleAdvance() : 0f;
			float lastNameWidth = lastName != null && lastName.length() > 0 ? 
					new TextLayout(lastName, 
							scaledFont, fontRenderContext).getVisibleAdvance() : 0f;
			// Names share a line only if their widths, without the separating space, fit strictly
			// inside the region and two lines are not forced.
			if (!useTwoLines && firstNameWidth + lastNameWidth < width) {
				lines.add(firstName + " " + lastName);
			} else {
				lines.add(firstName);
				lines.add(lastName);
			}

			// The title goes on the last line, below the names, and only when enabled and
			// non-empty.
			if ( useTitles && title != null && title.length() > 0)
				lines.add(title);
			drawText(graphics, lines, x, y, width, height, HorizontalAlignment.Center);
		}
		
	}

}

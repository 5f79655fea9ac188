/*
 * Builds a portrait group drawing once, at construction: a flat list of child renderers holding
 * one picture per occupied grid cell, filled with people in list order, plus name labels. Labels
 * sit either under each portrait or as one block per row at the side. The PortraitLayout made from
 * the box and label orientation supplies every portrait and text rectangle, in coordinates
 * relative to the box origin. render shifts the graphics to that origin, draws the children in
 * list order, then restores the transform. Both label renderers share drawText, which shrinks each
 * line's font size to fit its box and gets fonts from the attachment manager.
 */
package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.PortraitLayout;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The PortraitGroupBoxRenderer class is a Renderer object that transforms the data in a
 * model.PortraitGroupBox object into a visual representation to be printed or
 * displayed at the user interface.
 *
 *
 */
public class PortraitGroupBoxRenderer extends BoxRenderer {
    /**
     * Built once from the box and the orientation; every child's bounds are read from it, so it
     * must exist before the child renderers are built.
     */
    private final PortraitLayout layout;
    private final LabelOrientation lOrientation;
    /**
     * Serves two roles: it is handed to every picture renderer, and it supplies the sized fonts
     * used by the text renderers.
     */
    private final AttachmentManager dsServices;

    /**
     * Constructs a new portrait group renderer.
     *
     * @param rendered the Box object to render.
     * @param lOrientation The orientation of the label text (leading/trailing).
     * @param quality the quality level to use for printing.
     * @param dsServices the delegate service object to manage data set classes.
     *
     * @throws NullPointerException if dsServices is null.
     * @throws NullPointerException if lOrientation is null.
     */
    public PortraitGroupBoxRenderer(PortraitGroupBox rendered,
                                    LabelOrientation lOrientation, PrintQuality quality,
                                    AttachmentManager dsServices) {
        super(rendered, quality);
        if (dsServices == null) {
            throw new NullPointerException("The dsServices argument can not " +
                    "be null.");
        }
        this.dsServices = dsServices;
        if (lOrientation == null) {
            throw new NullPointerException("The lOrientation argument can " +
                    "not be null.");
        }
        this.lOrientation = lOrientation;
        // The order matters: dsServices, lOrientation and the layout must all be set before
        // buildBoxRenderers runs, because the builders read each of them. The renderers field
        // initializer has already run by this point, so the list is non-null.
        layout = new PortraitLayout(rendered, lOrientation);
        this.buildBoxRenderers();
    }

    /**
     * Returns the associated Box object.
     *
     * @return the rendered Box object.
     */
    public PortraitGroupBox getBox() {
        return (PortraitGroupBox) this.rendered;
    }

    public PortraitLayout getLayout() {
        return this.layout;
    }

    /**
     * The children in draw order, filled only by buildBoxRenderers; later entries paint over
     * earlier ones.
     */
    List<Renderer> renderers = new LinkedList<>();

    /**
     * Walks the grid row by row and gives people to true cells in list order. Example: cells
     * [T,F,T],[T,T,T] with 3 people places person 0 at (0,0), person 1 at (0,2) and person 2 at
     * (1,0). The remaining cells of row 1 fail the index test, and the loop then stops.
     */
    private void buildBoxRenderers() {
        PortraitGroupBox pgb = (PortraitGroupBox) this.rendered;
        boolean[][] cells = pgb.getCells();
        List<Person> people = pgb.getPeople();
        List<Person> rowPeople = new LinkedList<Person>();
        // These style values are read once and shared by every child built below.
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
        for (int row = 0 ; row < cells.length ; row++) {
            // Every row is bounded by the first row's length, so the grid is taken to be
            // rectangular.
            for (int column = 0 ; column < cells[0].length ; column++) {
                if (cells[row][column] && (index < people.size())) {
                    Person person = people.get(index);
                    renderers.add(getPictureRendererForPerson(row, column,
                            person, getPictureForPerson(pgb, person), shape,
                            borderStroke,borderColor));
                    // With UNDER, each label renderer is added right after its picture; any other
                    // style collects the person for a row label instead.
                    if (lStyle.equals(LabelStyle.UNDER)) {
                        renderers.add(buildUnderTextRenderer(row, column, person,
                                typeface, textSize, textColor, useTitles, useTwoLines));
                    } else {
                        rowPeople.add(person);
                    }
                    index++;
                }
            }
            // A side label is emitted only for SIDE or STICKY. The last column index is passed so
            // the label can be padded to one line per column.
            if ((!rowPeople.isEmpty()) && ((lStyle.equals(LabelStyle.SIDE)) ||
                    (lStyle.equals(LabelStyle.STICKY)))) {
                renderers.add(buildSideTextRenderer(row, cells[row].length - 1,
                        rowPeople, typeface, textSize, textColor, lOrientation));
                rowPeople.clear();
            }
            // Checked after the side label, so the row that places the last person still gets its
            // label, and no later row is visited.
            if (index >= people.size()) {
                break;
            }
        }
    }

    /**
     * Returns the first box picture whose handle equals the person's picture handle, or null when
     * none matches. That null goes straight into the PictureBox.
     */
    private Picture getPictureForPerson(PortraitGroupBox pgb, Person person) {
        Picture picture = null;
        for (Picture pgbPic : pgb.getPictures()) {
            if (pgbPic.getHandle().equals(person.getPictureHandle())) {
                picture = pgbPic;
                break;
            }
        }
        return picture;
    }

    private Renderer getPictureRendererForPerson(int row, int column,
                                                 Person person, Picture picture, ShapeType shape,
                                                 BasicStroke borderStroke, PrintColor borderColor) {
        // Each portrait becomes a PictureBox with a fresh random UUID at the layout bounds. These
        // are relative to the group, since render translates to the box origin first.
        Rectangle2D.Float bB = layout.getPortraitBounds(row, column);
        PictureBox pBox = new PictureBox(UUID.randomUUID(), bB.x, bB.y,
                bB.width, bB.height, picture);
        pBox.setShape(shape);
        pBox.setStroke(borderStroke);
        pBox.setStrokeColor(borderColor);
        return new PictureBoxRenderer(pBox, dsServices, quality);
    }

    private SideTextRenderer buildSideTextRenderer(int row, int column,
                                                   List<Person> people,
                                                   Typeface typeface,
                                                   float textSize, PrintColor textColor,
                                                   LabelOrientation lOrientation) {
        // The bounds always come from column 0 of the row; the column argument only sets how many
        // lines the label has.
        Rectangle2D.Float tB = layout.getTextBounds(row,0);
        List<String> lines = new LinkedList<String>();
        for (Person person : people) {
            lines.add(String.format("%s %s", person.getFirstName(), person.getLastName()));
        }
        // Pads with single spaces to column + 1 lines. For example, 4 columns and 2 people give 2
        // names and 2 blank lines. Because the pads are non-empty, drawText still adds their
        // ascent and descent to the total height.
        while (lines.size() <= column) {
            lines.add(" ");
        }
        return new SideTextRenderer(tB.x, tB.y, tB.width, tB.height, typeface,
                textSize, textColor, lOrientation, lines);
    }

    private UnderTextRenderer buildUnderTextRenderer(int row, int column,
                                                     Person person,
                                                     Typeface typeface,
                                                     float textSize,
                                                     PrintColor textColor,
                                                     boolean useTitles,
                                                     boolean useTwoLines) {
        Rectangle2D.Float tB = layout.getTextBounds(row,column);
        return new UnderTextRenderer(tB.x, tB.y, tB.width, tB.height, typeface,
                textSize, textColor, useTitles, useTwoLines, person.getTitle(),
                person.getFirstName(), person.getLastName());
    }

    /**
     * Renders the object.
     *
     * @param graphics the graphics object to draw into.
     */
    public void render(Graphics2D graphics) {
        PortraitGroupBox pgb = (PortraitGroupBox) rendered;
        // The transform is saved so the translation applies only to this group's children.
        AffineTransform savedTransform = graphics.getTransform();
        graphics.translate(pgb.getX(), pgb.getY());
        for (Renderer renderer : renderers) {
            renderer.render(graphics);
        }
        graphics.setTransform(savedTransform);
    }

    /**
     * Common base for label renderers: it holds the bounds and text style, rejects a null typeface
     * or color, and lays out lines via drawText.
     */
    private abstract class PortraitTextRenderer implements Renderer {
        protected final float x;
        protected final float y;
        protected final float width;
        protected final float height;
        protected final Typeface typeface;
        protected final float textSize;
        protected final PrintColor textColor;

        public PortraitTextRenderer(float x, float y, float width, float height,
                                    Typeface typeface, float textSize, PrintColor textColor) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            if (typeface == null) {
                throw new NullPointerException("The typeface argument can not be null.");
            }
            this.typeface = typeface;
            this.textSize = textSize;
            if (textColor == null) {
                throw new NullPointerException("The textColor argument can not be null.");
            }
            this.textColor = textColor;
        }

        /**
         * Works in two passes. The first measures each line at full size to get a width factor and
         * sums the line heights; the height limit then caps every factor. The second pass stacks
         * the lines down from y at their reduced sizes. Example: a line twice the box width gets
         * 0.5, and a total height of 60 in a 40-high box caps factors at 0.667, so 0.5 stays and a
         * 12pt size becomes 6pt.
         */
        protected void drawText(Graphics2D graphics, List<String> lines, float x,
                                float y, float width, float height, HorizontalAlignment textAlignment) {
            TextLayout textLayout = null;
            Font scaledFont = dsServices.getFont(typeface,textSize);
            FontRenderContext fontRenderContext = graphics.getFontRenderContext();
            Rectangle2D lineBounds = null;
            double totalHeight = 0;
            double penX = x;
            double penY = y;
            double[] lineReductionFactors = new double[lines.size()];
            Color savedColor = graphics.getColor();
            Font savedFont = graphics.getFont();
            for (int i = 0 ; i < lines.size() ; i++) {
                String line = lines.get(i);
                if (line != null && line.length() > 0) {
                    textLayout = new TextLayout(line,scaledFont,fontRenderContext);
                    // A whitespace-only line such as the " " padding has zero visible advance. The
                    // float division gives Infinity, and the minimum keeps the factor at 1.
                    lineReductionFactors[i] = Math.min(width / textLayout.getVisibleAdvance(),1);
                    totalHeight += textLayout.getAscent() + textLayout.getDescent();
                } else {
                    lineReductionFactors[i] = 1;
                }
            }
            // When the text is too tall, one shared height ratio is applied to all lines, on top
            // of each line's own width factor.
            if (totalHeight > height) {
                for (int i = 0 ; i < lineReductionFactors.length ; i++) {
                    lineReductionFactors[i] = Math.min(lineReductionFactors[i],height / totalHeight);
                }
            }
            graphics.setColor(textColor.getColor());
            for (int i = 0 ; i < lines.size() ; i++) {
                String line = lines.get(i);
                if (line != null && line.length() > 0) {
                    // The size is floored to a whole point, so a factor of 0.5 on 11pt gives 5pt,
                    // not 5.5pt.
                    Font lineFont = dsServices.getFont(typeface,
                            (float) Math.floor(textSize * lineReductionFactors[i]));
                    graphics.setFont(lineFont);
                    textLayout = new TextLayout(line,lineFont,fontRenderContext);
                    // The baseline sits one ascent below the pen, and the descent is added after
                    // drawing. No leading is added between lines.
                    penY += textLayout.getAscent();
                    switch (textAlignment) {
                        case Center:
                            // Centers the ink's right edge span: with width 100 and bounds x 1 and
                            // width 50, penX is x + 50 - 25.5 = x + 24.5.
                            penX = x + (width / 2) - ((textLayout.getBounds().getX() +
                                    textLayout.getBounds().getWidth()) / 2);
                            break;
                        case Left:
                            // Subtracting the bounds' x puts the left edge of the ink, rather than
                            // the origin, at x.
                            penX = x - textLayout.getBounds().getX();
                            break;
                        case Right:
                            lineBounds = textLayout.getBounds();
                            // Puts the right edge of the ink at x + width.
                            penX = x + width - (lineBounds.getX() + lineBounds.getWidth());
                            break;
                    }
                    graphics.drawString(line, (float) penX, (float) penY);
                    penY += textLayout.getDescent();
                }
            }
            // Restores the caller's color and font so later children are unaffected.
            graphics.setColor(savedColor);
            graphics.setFont(savedFont);
        }
    }

    private class SideTextRenderer extends PortraitTextRenderer {
        private final LabelOrientation lOrientation;
        private final List<String> names;

        public SideTextRenderer(float x, float y, float width, float height, Typeface typeface,
                                float textSize, PrintColor textColor, LabelOrientation lOrientation,
                                List<String> names) {
            super(x, y, width, height, typeface, textSize, textColor);
            this.lOrientation = lOrientation;
            this.names = names;
        }

        public void render(Graphics2D graphics) {
            // LEADING orientation right-aligns the names; any other orientation left-aligns them.
            drawText(graphics,names,x,y,width,height,lOrientation.equals(LabelOrientation.LEADING) ?
                    HorizontalAlignment.Right : HorizontalAlignment.Left);
        }
    }

    private class UnderTextRenderer extends PortraitTextRenderer {
        private final boolean useTitles;
        private final boolean useTwoLines;
        private final String title;
        private final String firstName;
        private final String lastName;

        public UnderTextRenderer(float x, float y, float width, float height, Typeface typeface,
                                 float textSize, PrintColor textColor, boolean useTitles,
                                 boolean useTwoLines, String title, String firstName,
                                 String lastName) {
            super(x, y, width, height, typeface, textSize, textColor);
            this.useTitles = useTitles;
            this.useTwoLines = useTwoLines;
            this.title = title;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        /**
         * Picks the lines for one person. In single-line mode, "first last" is used only if its
         * measured width fits the box; otherwise it splits into two lines. Two-line mode always
         * splits. A non-empty title is added last when titles are on, and all lines are centered.
         */
        public void render(Graphics2D graphics) {
            List<String> lines = new LinkedList<String>();
            Font font = dsServices.getFont(typeface,textSize);
            if (!useTwoLines) {
                // The copy has default hints and an identity transform, so the width is measured
                // in unscaled units whatever the current translation. Disposing it leaves the
                // caller's graphics untouched.
                Graphics2D lineGraphics = (Graphics2D) graphics.create();
                lineGraphics.setRenderingHints(new RenderingHints(null));
                lineGraphics.setTransform(new AffineTransform());
                FontRenderContext lineContext = lineGraphics.getFontRenderContext();
                String lineText = firstName + " " + lastName;
                float lineWidth = (new TextLayout(lineText,font,lineContext)).getVisibleAdvance();
                lineGraphics.dispose();
                if (lineWidth > this.width) {
                    lines.add(firstName);
                    lines.add(lastName);
                } else {
                    lines.add(lineText);
                }
            } else {
                lines.add(firstName);
                lines.add(lastName);
            }
            if (useTitles && title != null && title.length() > 0) {
                lines.add(title);
            }
            drawText(graphics,lines,x,y,width,height,HorizontalAlignment.Center);
        }
    }
}

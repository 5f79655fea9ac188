/*
 * Computes where portraits and their name labels go in a grid of rows and columns, in points
 * measured from the layout's top-left corner. The two constructors that receive people first clear
 * any used cells beyond the number of people. Each constructor then sizes one portrait with
 * getPortraitSize and one label with getTextSize, and buildLayout fills the portrait bounds and
 * the label bounds for the chosen label style. Finally getLayoutSize takes the farthest right and
 * bottom edges as the layout size, which the getters and getCellAt then read. Static helpers
 * estimate how many rows or columns fit on a page with given margins.
 */
package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.resources.Person;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class PortraitLayout {
    // Sizes are in points (72 per inch); portraits keep a 0.8 width/height ratio.
    public static float MIN_PORTRAIT_WIDTH = 57.6f;
    /**
     * Works out to 72 points, the height of a minimum-width portrait at the 0.8 ratio.
     */
    public static float MIN_PORTRAIT_HEIGHT = PortraitLayout.MIN_PORTRAIT_WIDTH/0.8f;
    
    public static float MAX_PORTRAIT_WIDTH = 126;
    /**
     * Works out to 157.5 points.
     */
    public static float MAX_PORTRAIT_HEIGHT = PortraitLayout.MAX_PORTRAIT_WIDTH/0.8f;

    /**
     * Height of the label band under each portrait row for the UNDER style; getPortraitSize
     * reserves it once per row and getTextSize uses it as the label height.
     */
    public static float UNDER_TEXT_VERTICAL_SPACING = 27.0f;

    public static float UNDER_TEXT_VERTICAL_TITLE_SPACING = 13.5f;

    /**
     * Used only by getMaximumRows, as the gap between rows for styles other than UNDER.
     */
    public static float SIDE_TEXT_VERTICAL_SPACING = 3.375f;
    
    /**
     * Width of the label column reserved beside the grid for the SIDE and STICKY styles.
     */
    public static float SIDE_TEXT_WIDTH = 108.0f;

    /**
     * Math.round gives 3, so the default gap is 3 points rather than 3.375.
     */
    public static float DEFAULT_HORIZONTAL_SPACING = Math.round(3.375f);

    public static float DEFAULT_PADDING = 0.0f;

    /**
     * Overall width and height of the layout, set by getLayoutSize at the end of each constructor.
     */
    private DimensionF lSize;
    /**
     * Portrait rectangle per [row][column]; populatePictureBounds fills every cell, used or not.
     */
    private Rectangle2D.Float[][] pBounds;
    /**
     * Label rectangle per [row][column]; it stays all null when the label style is not SIDE,
     * STICKY or UNDER, since buildLayout fills it only for those.
     */
    private Rectangle2D.Float[][] tBounds;


    /**
     * Uses cells exactly as given, with no trimming to a number of people; rows and columns come
     * from the array, so cells needs at least one row, and cells[0] sets the column count for
     * every row.
     */
    public PortraitLayout(
            float maxWidth, float maxHeight,
            boolean[][] cells,
            LabelOrientation lOrientation,
            LabelStyle lStyle, float typeSize,
            float padding, float hSpace, float vSpace) {
        int rows = cells.length;
        int columns = cells[0].length;

        DimensionF pSize = getPortraitSize(rows, columns, maxWidth, maxHeight, lStyle, padding, hSpace, vSpace);
        // The text size depends on the portrait size, so this must follow getPortraitSize.
        DimensionF tSize = getTextSize(rows, columns, lStyle, typeSize, pSize);

        pBounds = new Rectangle2D.Float[rows][columns];
        tBounds = new Rectangle2D.Float[rows][columns];

        buildLayout(cells, lStyle, lOrientation,
            pSize, tSize,
            padding, hSpace, vSpace,
            pBounds, tBounds);

        // Must run after buildLayout, because it reads the filled bounds.
        lSize = getLayoutSize(pBounds, tBounds);
    }


    /**
     * Takes the size, padding, spacing, type size and label style from the box and lays out its
     * cells for its people.
     */
    public PortraitLayout(PortraitGroupBox box,
            LabelOrientation lOrientation) {
        boolean[][] cells = box.getCells();
        List<Person> people = box.getPeople();

        // Keeps the first people.size() true cells in row-major order and clears the rest; a 2x2
        // grid of all true with 3 people becomes {{true,true},{true,false}}. Unlike the list-based
        // constructor, there is no copyCells call before clearing, so the writes go to the array
        // returned by box.getCells().
        int index = 0;
        for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < cells[0].length; col++) {
            if ((cells[row][col])
                    && (index < people.size()))
                index++;
            else
                cells[row][col] = false;
        }}

        int rows = cells.length;
        int columns = cells[0].length;
        float width = box.getWidth();
        float height = box.getHeight();

        float padding = box.getPadding();
        float hSpace = box.getColSpacing();
        float vSpace = box.getRowSpacing();
        float typeSize = box.getTextSize();
        LabelStyle lStyle = box.getLabelStyle();

        DimensionF pSize = getPortraitSize(rows, columns, width, height, lStyle, padding, hSpace, vSpace);
        DimensionF tSize = getTextSize(rows, columns, lStyle, typeSize, pSize);

        pBounds = new Rectangle2D.Float[rows][columns];
        tBounds = new Rectangle2D.Float[rows][columns];

        buildLayout(cells, lStyle, lOrientation,
            pSize, tSize,
            padding, hSpace, vSpace,
            pBounds, tBounds);

        lSize = getLayoutSize(pBounds, tBounds);
    }

    /**
     * Same steps as the box constructor, but with explicit dimensions and an explicit people list.
     */
    public PortraitLayout(
            float maxWidth, float maxHeight,
            List<Person> people,
            boolean[][] cells,
            LabelOrientation lOrientation,
            LabelStyle lStyle, float typeSize,
            float padding, float hSpace, float vSpace) {
        // Clone the boolean array to adjust for the number of people selected.
        cells = copyCells(cells);
        // The same trimming as in the box constructor, applied to the copy so the caller's array
        // stays unchanged.
        int index = 0;
        for (int row = 0; row < cells.length; row++) {
        for (int col = 0; col < cells[0].length; col++) {
            if ((cells[row][col])
                    && (index < people.size()))
                index++;
            else
                cells[row][col] = false;
        }}

        int rows = cells.length;
        int columns = cells[0].length;

        DimensionF pSize = getPortraitSize(rows, columns, maxWidth, maxHeight, lStyle, padding, hSpace, vSpace);
        DimensionF tSize = getTextSize(rows, columns, lStyle, typeSize, pSize);

        pBounds = new Rectangle2D.Float[rows][columns];
        tBounds = new Rectangle2D.Float[rows][columns];

        buildLayout(cells, lStyle, lOrientation,
            pSize, tSize,
            padding, hSpace, vSpace,
            pBounds, tBounds);

        lSize = getLayoutSize(pBounds, tBounds);
    }


    /**
     * Estimates how many rows fit at the minimum portrait height plus a per-row gap. The page
     * height is multiplied by 72, so it is in inches; for a height of 11, a margin of 36 and UNDER
     * labels, 720 / (72 + 27) floors to 7.
     */
    public static int getMaximumRows(PageSize size,
            float margin, LabelStyle lStyle) {
        float totalHeight = (float) size.getHeight()
            * 72.0f
            - margin*2;

        float pHeight = PortraitLayout.MIN_PORTRAIT_HEIGHT;
        float vSpace = 0f;
        if (lStyle.equals(LabelStyle.UNDER))
            vSpace += UNDER_TEXT_VERTICAL_SPACING;
        else
            vSpace += SIDE_TEXT_VERTICAL_SPACING;
        pHeight += vSpace;

        float padding = 0.0f;
        totalHeight -= (2*padding);
        
        return (int) Math.floor(totalHeight/pHeight);
    }

    /**
     * Fixes the column count first. It sizes the portrait to share the usable width, capped at the
     * maximum width, then counts how many portrait heights fit, with no row gap subtracted. For
     * 8.5 by 11, margin 36, 4 columns and UNDER: (540 - 12) / 4 = 132, capped to 126, height
     * 157.5, and 720 / 157.5 floors to 4.
     */
    public static int getMaximumRowsForColumns(int columns,
            PageSize size, float margin,
            LabelStyle lStyle) {
        float totalHeight = (float) size.getHeight()
            * 72.0f
            - margin*2;

        float totalWidth = (float) size.getWidth()
            * 72.0f
            - margin*2;

        float hSpace = DEFAULT_HORIZONTAL_SPACING;
        float tSpace = ((lStyle.equals(LabelStyle.SIDE))
            || (lStyle.equals(LabelStyle.STICKY)))
            ? SIDE_TEXT_WIDTH
            : 0;

        float portraitWidth = Math.min((totalWidth
            - (columns * hSpace)
            - tSpace)/columns,
            MAX_PORTRAIT_WIDTH);
        float portraitHeight = portraitWidth/0.8f;

        return (int) Math.floor(totalHeight/portraitHeight);
    }

    /**
     * Counts columns at the minimum width plus the default 3-point gap, after taking out the label
     * column for SIDE and STICKY. For a width of 8.5, margin 36 and SIDE labels, (540 - 108) /
     * 60.6 floors to 7.
     */
    public static int getMaximumColumns(PageSize size,
            float margin, LabelStyle lStyle) {
        float totalWidth = (float) size.getWidth()
            * 72.0f
            - margin*2;

        float pWidth = PortraitLayout.MIN_PORTRAIT_WIDTH;
        float hSpace = DEFAULT_HORIZONTAL_SPACING;
        pWidth += hSpace;

        if ((lStyle.equals(LabelStyle.SIDE))
                || (lStyle.equals(LabelStyle.STICKY)))
            totalWidth -= SIDE_TEXT_WIDTH;

        float padding = 0.0f;
        pWidth -= (2*padding);
        
        return (int) Math.floor(totalWidth/pWidth);
    }

    /**
     * Fixes the row count first. It sizes the portrait height from the usable height less the
     * UNDER band per row, capped at the maximum height, then counts how many matching widths fit;
     * no column gap or label column is subtracted. For 8.5 by 11, margin 36, 5 rows and UNDER:
     * (720 - 135) / 5 = 117, width 93.6, and 540 / 93.6 floors to 5.
     */
    public static int getMaximumColumnsForRows(int rows,
            PageSize size, float margin,
            LabelStyle lStyle) {
        float totalHeight = (float) size.getHeight()
            * 72.0f
            - margin*2;

        float totalWidth = (float) size.getWidth()
            * 72.0f
            - margin*2;

        float vSpace = (lStyle.equals(LabelStyle.UNDER))
            ? UNDER_TEXT_VERTICAL_SPACING
            : 0;

        float portraitHeight = Math.min((totalHeight
            - (rows * vSpace))/rows,
            MAX_PORTRAIT_HEIGHT);
        float portraitWidth = portraitHeight*0.8f;

        return (int) Math.floor(totalWidth/portraitWidth);
    }


    /**
     * Measured from x = 0 to the farthest right edge of any portrait or label.
     */
    public float getWidth() {
        return lSize.width;
    }

    public float getHeight() {
        return lSize.height;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for a row or column outside the grid.
     */
    public Rectangle2D.Float getPortraitBounds(int row, int column) {
        return pBounds[row][column];
    }

    /**
     * May be null when the label style produced no label bounds.
     */
    public Rectangle2D.Float getTextBounds(int row, int column) {
        return tBounds[row][column];
    }

    /**
     * Hit-tests only the portrait rectangles, never the labels, and returns null when no portrait
     * contains the point.
     */
    public Cell getCellAt(float x, float y) {
        Cell cell = null;

        for (int row = 0; row < pBounds.length; row++) {
        for (int column = 0; column < pBounds[0].length; column++) {
            if ((pBounds[row][column] != null)
                    && (pBounds[row][column].contains(x, y))) {
                cell = new Cell(row, column);
                break;
            }
        }}

        return cell;
    }

    /**
     * Immutable row and column pair returned by getCellAt.
     */
    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * A Dimension2D backed by floats, so sizes stay in float points; setSize narrows the doubles
     * to float.
     */
    public static class DimensionF extends Dimension2D {
        public float width;
        public float height;

        public DimensionF() {
            width = 0.0f;
            height = 0.0f;
        }

        public DimensionF(float width, float height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public void setSize(double width, double height) {
            this.width = (float) width;
            this.height = (float) height;
        }

    }

    /**
     * Portraits are placed first, because the SIDE and STICKY label passes read the portrait
     * rectangles; the UNDER pass needs only the sizes.
     */
    private void buildLayout(boolean[][] usedCells,
            LabelStyle lStyle, LabelOrientation lOrientation,
            DimensionF portraitSize, DimensionF textSize,
            float padding, float hSpace, float vSpace,
            Rectangle2D.Float[][] portraitBounds,
            Rectangle2D.Float[][] textBounds) {
        populatePictureBounds(usedCells, lStyle, lOrientation,
            portraitSize, textSize, padding, hSpace, vSpace,
            portraitBounds);
        if (lStyle.equals(LabelStyle.SIDE)) {
            populateSideTextBounds(usedCells, lOrientation,
                portraitSize, textSize, padding, hSpace, vSpace,
                portraitBounds, textBounds);
        } else if (lStyle.equals(LabelStyle.STICKY)) {
            populateStickyTextBounds(usedCells, lOrientation,
                portraitSize, textSize, padding, hSpace, vSpace,
                portraitBounds, textBounds);
        } else if (lStyle.equals(LabelStyle.UNDER)) {
            populateUnderTextBounds(usedCells, portraitSize, textSize,
                padding, hSpace, vSpace,
                textBounds);
        }
    }

    private void populatePictureBounds(boolean[][] usedCells,
            LabelStyle lStyle, LabelOrientation lOrientation,
            DimensionF portraitSize, DimensionF textSize,
            float padding, float hSpace, float vSpace,
            Rectangle2D.Float[][] portraitBounds) {
        float rowOrigin = padding;

        // Leading side or sticky labels sit to the left of the grid, so the portraits shift right
        // by the label width plus one gap, e.g. 0 + 108 + 3 = 111 with no padding.
        if (((lStyle.equals(LabelStyle.SIDE))
                || (lStyle.equals(LabelStyle.STICKY)))
                && (lOrientation.equals(LabelOrientation.LEADING)))
            rowOrigin = padding 
                + textSize.width
                + hSpace;

        // Adjust for label style
        vSpace = (lStyle.equals(LabelStyle.UNDER))
            ? textSize.height
            : vSpace;

        // Rows start at y = 0, and each row moves down by the portrait height plus the gap; for
        // UNDER that gap is the 27-point label height, so a label band fits under each row.
        float x = rowOrigin;
        float y = 0;
        for (int row = 0; row < usedCells.length; row++) {
            for (int col = 0; col < usedCells[0].length; col++) {                
                portraitBounds[row][col] = new Rectangle2D.Float(
                    x, y,
                    portraitSize.width, portraitSize.height
                );
                x += (portraitSize.width + hSpace);
            }
            x = rowOrigin;
            y += (portraitSize.height + vSpace);
        }
    }

    private void populateUnderTextBounds(boolean[][] usedCells,
            DimensionF portraitSize, DimensionF textSize,
            float padding, float hSpace, float vSpace,
            Rectangle2D.Float[][] textBounds) {
        // Labels reuse each portrait's x and width (for UNDER, textSize.width is the portrait
        // width) and sit directly below it. Stepping by portrait height plus label height keeps
        // them in line with the picture rows, whose gap is that same label height.
        float rowOrigin = padding;
        float x = rowOrigin;
        float y = portraitSize.height;
        for (int row = 0; row < usedCells.length; row++) {
            for (int col = 0; col < usedCells[0].length; col++) {
                textBounds[row][col] = new Rectangle2D.Float(
                    x, y,
                    textSize.width, textSize.height
                );
                x += (textSize.width + hSpace);
            }
            x = rowOrigin;
            y += (portraitSize.height + textSize.height);
        }
    }

    private void populateSideTextBounds(boolean[][] usedCells,
            LabelOrientation lOrientation,
            DimensionF portraitSize, DimensionF textSize,
            float padding, float hSpace, float vSpace,
            Rectangle2D.Float[][] portraitBounds,
            Rectangle2D.Float[][] textBounds) {
        // There is one label column for the whole grid, at the padding on the leading side, or
        // after the last column plus one gap on the trailing side; 3 columns of 100 points with a
        // gap of 3 give x = 309 with no padding.
        float rowOrigin = padding;

        if (lOrientation.equals(LabelOrientation.TRAILING))
            rowOrigin = padding
                + usedCells[0].length
                * (portraitSize.width + hSpace);

        // Every column of a row gets the same rectangle, which spans the row's portrait height at
        // the column's x.
        float x = rowOrigin, y = 0;
        for (int row = 0; row < usedCells.length; row++) {
            y = portraitBounds[row][0].y;
            for (int col = 0; col < usedCells[0].length; col++) {
                textBounds[row][col] = new Rectangle2D.Float(
                    x, y,
                    textSize.width, portraitBounds[row][0].height
                );
            }
        }
    }

    private void populateStickyTextBounds(boolean[][] usedCells,
            LabelOrientation lOrientation,
            DimensionF portraitSize, DimensionF textSize,
            float padding, float hSpace, float vSpace,
            Rectangle2D.Float[][] portraitBounds,
            Rectangle2D.Float[][] textBounds) {
        // Sticky labels follow each row's used cells rather than the whole grid.
        float[] rowOrigins = new float[usedCells.length];

        // Leading labels sit one gap left of the row's first used portrait, e.g. portrait x 114,
        // width 108 and gap 3 give 3. A row with no used cell keeps origin 0.
        if (lOrientation.equals(LabelOrientation.LEADING)) {
            for (int row = 0; row < usedCells.length; row++) {
                rowOrigins[row] = 0;
                for (int col = 0; col < usedCells[0].length; col++) {
                    if (usedCells[row][col]) {
                        rowOrigins[row] = portraitBounds[row][col].x
                            - textSize.width
                            - hSpace;
                        break;
                    }
                }
            }
        } else {
            // Trailing labels start one gap right of the row's last used portrait, found by
            // scanning the columns from the end.
            for (int row = 0; row < usedCells.length; row++) {
                rowOrigins[row] = 0;
                for (int col = (usedCells[0].length-1); col >= 0; col--) {
                    if (usedCells[row][col]) {
                        rowOrigins[row] = portraitBounds[row][col].x 
                            + portraitBounds[row][col].width
                            + hSpace;
                        break;
                    }
                }
            }
        }

        // As with side labels, all columns of a row share one rectangle that has the row's
        // portrait height.
        float x = 0, y = 0;
        for (int row = 0; row < usedCells.length; row++) {
            x = rowOrigins[row];
            y = portraitBounds[row][0].y;
            for (int col = 0; col < usedCells[0].length; col++) {
                textBounds[row][col] = new Rectangle2D.Float(
                    x, y,
                    textSize.width, portraitBounds[row][0].height
                );
            }
        }
    }

    /**
     * Takes out the room needed for labels, padding and gaps, then sizes the width from the
     * columns and the height from the rows, each clamped between the minimum and maximum. It keeps
     * whichever choice gives the smaller portrait at the 0.8 ratio.
     */
    private DimensionF getPortraitSize(int rows, int columns,
            float totalWidth, float totalHeight,
            LabelStyle labelStyle, float padding,
            float hSpace, float vSpace) {
        // Reserve the room the labels will take.
        if (labelStyle.equals(LabelStyle.UNDER)) {
            totalHeight -= (rows * UNDER_TEXT_VERTICAL_SPACING);
        } else if ((labelStyle.equals(LabelStyle.SIDE))
                || (labelStyle.equals(LabelStyle.STICKY))) {
            totalWidth -= SIDE_TEXT_WIDTH;
        }

        // Calculate the amount of play space for photos.
        // Take into account the padding on the left and right and the
        // horizontal spacing.
        totalWidth -= (2*padding)
            + (columns*hSpace);

        // UNDER adds no label column, so only columns - 1 gaps sit between the portraits and one
        // gap is given back.
        if (labelStyle.equals(LabelStyle.UNDER))
            totalWidth += hSpace;

        // Take into account the padding on the top and the
        // vertical spacing.
        totalHeight -= (2*padding)
            + ((rows-1)*vSpace);

        // Example: 2 rows, 3 columns, 400 by 300, UNDER, no padding, hSpace 3, vSpace 5. The width
        // space 400 - 9 + 3 = 394 gives min(131.3, 126) = 126 and a height of 157.5; the height
        // space 300 - 54 - 5 = 241 gives 120.5. Since 157.5 >= 120.5, the result is 96.4 by 120.5.
        float width = Math.max(
            MIN_PORTRAIT_WIDTH,
            Math.min(totalWidth/columns, MAX_PORTRAIT_WIDTH)
            );
        float height = width/0.8f;

        float heightB = Math.max(
            MIN_PORTRAIT_HEIGHT,
            Math.min(totalHeight/rows, MAX_PORTRAIT_HEIGHT)
            );

        // Too tall for the available height: size from the height instead.
        if (height >= heightB) {
            width = heightB*0.8f;
            height = heightB;
        }

        return new DimensionF(width, height);
    }

    private DimensionF getTextSize(int rows, int columns,
            LabelStyle labelStyle, float typeSize,
            DimensionF portraitSize) {
        DimensionF textSize = new DimensionF();

        // UNDER labels match the portrait width and take the fixed 27-point band.
        if (labelStyle.equals(LabelStyle.UNDER)) {
            textSize.setSize(
                portraitSize.width,
                UNDER_TEXT_VERTICAL_SPACING
                );
        } else if ((labelStyle.equals(LabelStyle.SIDE))
                || (labelStyle.equals(LabelStyle.STICKY))) {
            // Split the portrait height among the columns, capped
            // at the type size.
            float availableHeight = portraitSize.height - columns;
            // Example: a portrait height of 120 and 3 columns give round(117 / 3) = 39, which a
            // type size of 12 caps to 12.
            float expectedHeight = Math.round(availableHeight/columns);
            if (expectedHeight > typeSize)
                expectedHeight = typeSize;

            textSize.setSize(SIDE_TEXT_WIDTH, expectedHeight);
        }

        // Stays 0 by 0 for any style other than UNDER, SIDE or STICKY.
        return textSize;
    }

    /**
     * Finds the farthest right and bottom edges of all non-null rectangles; starting at -1 means
     * the result is -1 by -1 when every rectangle is null. The origin is not subtracted, so the
     * size counts from 0, 0.
     */
    private DimensionF  getLayoutSize(Rectangle2D.Float[][] pBounds,
            Rectangle2D.Float[][] tBounds) {
        float maxX = -1, maxY = -1;

        for (Rectangle2D.Float[] pbr : pBounds)
        for (Rectangle2D.Float pbc : pbr)
            if (pbc != null) {
                if (pbc.x + pbc.width > maxX)
                    maxX = pbc.x + pbc.width;
                if (pbc.y + pbc.height > maxY)
                    maxY = pbc.y + pbc.height;
            }

        for (Rectangle2D.Float[] tbr : tBounds)
        for (Rectangle2D.Float tbc : tbr)
            if (tbc != null) {
                if (tbc.x + tbc.width > maxX)
                    maxX = tbc.x + tbc.width;
                if (tbc.y + tbc.height > maxY)
                    maxY = tbc.y + tbc.height;
            }

        return new DimensionF(maxX, maxY);
    }

    /**
     * Sizes every row by cells[0].length but copies each source row by its own length, so a row
     * longer than the first throws ArrayIndexOutOfBoundsException. The assert checks for null only
     * when assertions are enabled.
     */
    private boolean[][] copyCells(boolean[][] cells) {
        assert(cells != null);

        boolean[][] cellsCopy = new boolean[cells.length][cells[0].length];
        for (int i = 0; i < cells.length; i++)
            System.arraycopy(
                cells[i], 0,
                cellsCopy[i], 0,
                cells[i].length
                );
        return cellsCopy;
    }
}

package com.cyrolin.dorvevo.model;

import com.cyrolin.dorvevo.constants.ModelConstants;
import com.cyrolin.dorvevo.enumerations.EditHint;
import com.cyrolin.dorvevo.enumerations.ExportStatus;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.MoveHint;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.RotateHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.BasicStroke;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * A box that lays out portraits of people in a grid of usable cells, with shared label, text and
 * frame settings. Spacing, padding, label style, title and line options, text color and sequence
 * number are fixed after construction.
 */
public class PortraitGroupBox extends Box implements Copyable {
    public static final int MINIMUM_SPACING = 0;
    public static final int MINIMUM_TEXT_SIZE = 1;

    private PortraitGroup group;
    private final int sequenceNumber;
    private final List<Person> people;
    private final List<Picture> pictures;
    private boolean[][] cells;
    private final float colSpacing;
    private final float rowSpacing;
    private final float padding;
    private final LabelStyle labelStyle;
    private final boolean useTitles;
    private final boolean useTwoLines;
    private Typeface typeface;
    private float textSize;
    private final PrintColor textColor;
    private ShapeType portraitShape;
    private BasicStroke borderStroke;
    private PrintColor borderColor;


    /**
     * Constructs a PortraitGroupBox using given parameters.
     *
     * @param uuid The group's UUID value.
     * @param x The group's x-coordinate.
     * @param y The group's y-coordinate.
     * @param width The group's width.
     * @param height The group's height.
     * @param rotation The group's rotation.
     * @param z The group's z-order.
     * @param resizeHint The group's resize hint.
     * @param moveHint The group's move hint.
     * @param rotateHint The group's rotate hint.
     * @param editHint The group's edit hint.
     * @param group The portrait group to be displayed.
     * @param sequenceNumber The group's sequence number.
     * @param people A list of people to be included.
     * @param pictures A list of pictures to be included. Can be empty but not null.
     * @param cells A boolean matrix representing the portrait layout.
     * @param colSpacing The group's column spacing in points.
     * @param rowSpacing The group's row spacing in points.
     * @param padding The group's portrait padding in points.
     * @param labelStyle The group's label style.
     * @param useTitles True if portraits should use Titles as prefixes.
     * @param useTwoLines True if portraits should be displayed in two lines of text.
     * @param typeface The group's typeface of portraits.
     * @param textSize The group's text size of portraits in points.
     * @param textColor The group's color of portraits.
     * @param portraitShape The shape of each frame.
     * @param borderStroke The outline of each frame.
     * @param borderColor The color of the shape outline.
     */
    public PortraitGroupBox(UUID uuid, float x, float y, float width, float height, int rotation, int z, ResizeHint resizeHint,
                            MoveHint moveHint, RotateHint rotateHint, EditHint editHint, PortraitGroup group, int sequenceNumber,
                            List<Person> people, List<Picture> pictures, boolean[][] cells, float colSpacing, float rowSpacing,
                            float padding, LabelStyle labelStyle, boolean useTitles, boolean useTwoLines, Typeface typeface,
                            float textSize, PrintColor textColor, ShapeType portraitShape, BasicStroke borderStroke, PrintColor borderColor) {
        super(uuid, x, y, width, height, rotation, z, resizeHint, moveHint, rotateHint, editHint);
        // The lists are created before any validation because the fields are final, and setPeople
        // and setPictures clear and refill them rather than replacing them.
        this.people = new LinkedList<>();
        this.pictures = new LinkedList<>();

        if (group == null) {
            throw new NullPointerException("The group argument can not be null.");
        }
        
        this.group = group;

        if (cells == null) {
            throw new NullPointerException("The cells argument can not be null.");
        }

        // This check runs before copyCells. An empty outer array has zero usable cells, so it is
        // rejected here before copyCells would read cells[0].
        if (getUsableCells(cells) < 1) {
            throw new IllegalArgumentException("There must be at least one usable cell.");
        }

        this.cells = copyCells(cells);

        // Spacing and padding may be zero but not negative; MINIMUM_SPACING is 0.
        if (colSpacing < MINIMUM_SPACING) {
            throw new IllegalArgumentException(String.format("%s is less than the minimum column spacing (%d).",
                                                             colSpacing, MINIMUM_SPACING));
        }

        this.colSpacing = colSpacing;

        if (rowSpacing < MINIMUM_SPACING) {
            throw new IllegalArgumentException(String.format("%s is less than the minimum row spacing (%d).",
                                                             rowSpacing, MINIMUM_SPACING));
        }

        this.rowSpacing = rowSpacing;

        if (padding < MINIMUM_SPACING) {
            throw new IllegalArgumentException(String.format("%s is less than the minimum padding (%d).",
                                                             padding, MINIMUM_SPACING));
        }

        this.padding = padding;

        if (labelStyle == null) {
            throw new NullPointerException("The labelStyle argument can not be null.");
        }

        this.labelStyle = labelStyle;

        if (textColor == null) {
            throw new NullPointerException("The textColor argument can not be null.");
        }

        // PrintColor.None is rejected so that portrait labels always have a visible color.
        if (textColor.equals(PrintColor.None)) {
            throw new IllegalArgumentException("The text color must be a visible color.");
        }

        this.textColor = textColor;
        this.useTitles = useTitles;
        this.useTwoLines = useTwoLines;
        this.sequenceNumber = sequenceNumber;
        // This call must run after cells is assigned, because setPeople checks the list size
        // against the usable cells of this.cells. The setters below validate their arguments and
        // fire change events during construction.
        setPeople(people);
        setPictures(pictures);
        // Throws for a null typeface, a text size below 1, or a null border color. Shape and
        // stroke are accepted as given.
        setTypeface(typeface);
        setTextSize(textSize);
        setPortraitShape(portraitShape);
        setBorderStroke(borderStroke);
        setBorderColor(borderColor);
    }

    /**
     * Constructs a PortraitGroupBox using given parameters, using default
     * values when possible.
     *
     * @param uuid The group's UUID value.
     * @param x The group's x-coordinate.
     * @param y The group's y-coordinate.
     * @param width The group's width.
     * @param height The group's height.
     * @param group The portrait group to be displayed.
     * @param sequenceNumber The group's sequence number.
     * @param people A list of people to be included.
     * @param pictures A list of pictures to be included. Can be empty but not null.
     * @param cells A boolean matrix representing the portrait layout.
     * @param labelStyle The group's label style.
     * @param useTitles True if portraits should use Titles as prefixes.
     * @param useTwoLines True if portraits should be displayed in two lines of text.
     * @param typeface The group's typeface of portraits.
     * @param textSize The group's text size of portraits in points.
     * @param textColor The group's color of portraits.
     */
    public PortraitGroupBox(UUID uuid, float x, float y, float width, float height, PortraitGroup group, int sequenceNumber,
                            List<Person> people, List<Picture> pictures, boolean[][] cells, LabelStyle labelStyle,
                            boolean useTitles, boolean useTwoLines, Typeface typeface, float textSize, PrintColor textColor) {
        // Row spacing is 0 for UNDER labels and SIDE_TEXT_VERTICAL_SPACING for every other style.
        // labelStyle is dereferenced here, so a null throws NullPointerException before the main
        // constructor's own check. Other defaults: no rotation, fixed size, zero padding, and
        // rectangle frames with a 0.25 stroke and no border color.
        this(uuid, x, y, width, height, 0, -1, ResizeHint.FIXED_SIZE, MoveHint.DYNAMIC, RotateHint.STATIC, EditHint.NORMAL,
             group, sequenceNumber, people, pictures, cells, PortraitLayout.DEFAULT_HORIZONTAL_SPACING, labelStyle.equals(LabelStyle.UNDER)
             ? 0 : PortraitLayout.SIDE_TEXT_VERTICAL_SPACING, 0, labelStyle, useTitles, useTwoLines, typeface, textSize,
             textColor, ShapeType.Rectangle, new BasicStroke(.25f), PrintColor.None);
    }

    /**
     * Copy constructor for PortraitGroupBox.
     *
     * @param other The PortraitGroupBox to be copied.
     */
    public PortraitGroupBox(PortraitGroupBox other) {
        // Fields are assigned directly instead of through the setters, so no validation runs and
        // no change events fire. People, pictures, group, typeface and cells get new instances;
        // the border stroke is shared, which is harmless because BasicStroke is immutable.
        super(other);
        this.people = new LinkedList<>();
        this.pictures = new LinkedList<>();
        this.group = new PortraitGroup(other.group);
        this.sequenceNumber = other.sequenceNumber;

        for (Person otherPerson : other.getPeople()) {
            people.add(new Person(otherPerson));
        }

        for (Picture otherPicture : other.getPictures()) {
            pictures.add(new Picture(otherPicture));
        }

        this.cells = copyCells(other.cells);
        this.colSpacing = other.colSpacing;
        this.rowSpacing = other.rowSpacing;
        this.padding = other.padding;
        this.labelStyle = other.labelStyle;
        this.useTitles = other.useTitles;
        this.useTwoLines = other.useTwoLines;
        this.typeface = new Typeface(other.typeface);
        this.textSize = other.textSize;
        this.textColor = other.textColor;
        this.portraitShape = other.portraitShape;
        this.borderStroke = other.borderStroke;
        this.borderColor = other.borderColor;
    }

    /**
     * Returns a deep copy of the portrait group.
     *
     * @return A deep copy of the portrait group.
     */
    public PortraitGroup getPortraitGroup() {
        // Returns a new instance, so changes to the result do not reach this box.
        return new PortraitGroup(group);
    }

    /**
     * Sets the portrait group to a deep copy of the given one.
     *
     * @param group The portrait group to be displayed.
     */
    public void setPortraitGroup(PortraitGroup group) {
        this.group = new PortraitGroup(group);
    }

    /**
     * Returns the group's sequence number.
     *
     * @return The group's sequence number.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * A deep copy of the group's 2-dimensional boolean cell array
     *
     * @return A copy of the group's cell array.
     */
    public boolean[][] getCells() {
        return copyCells(cells);
    }

    /**
     * Sets the cell layout of the group.
     *
     * @param cells The cell array.
     */
    public void setCells(boolean[][] cells) {
        // The caller's array is copied, so later changes to it do not alter this layout.
        this.cells = copyCells(cells);
    }

    /**
     * Returns the number of usable cells in the group.
     *
     * @return The number of usable cells.
     */
    public int getCapacity() {
        return getUsableCells(cells);
    }

    /**
     * Returns the group's column spacing in points.
     *
     * @return The column spacing of the group.
     */
    public float getColSpacing() {
        return colSpacing;
    }

    /**
     * Returns the group's row spacing in points.
     *
     * @return The row spacing between portraits.
     */
    public float getRowSpacing() {
        return rowSpacing;
    }

    /**
     * Returns the group's padding in points.
     *
     * @return The padding within a portrait.
     */
    public float getPadding() {
        return padding;
    }

    /**
     * Returns the label style used to render the group.
     *
     * @return The label style used to render the group.
     */
    public LabelStyle getLabelStyle() {
        return labelStyle;
    }

    /**
     * Returns true if titles will be used to render each portrait's label.
     *
     * @return True or false.
     */
    public boolean getUseTitles() {
        return useTitles;
    }

    /**
     * Returns true if two lines will be used to render each portrait's label.
     *
     * @return True or false.
     */
    public boolean getUseTwoLines() {
        return useTwoLines;
    }

    /**
     * @return the borderColor
     */
    public PrintColor getBorderColor() {
        return borderColor;
    }

    /**
     * @param borderColor the borderColor to set
     */
    public void setBorderColor(PrintColor borderColor) {
        if (borderColor == null) {
            throw new NullPointerException("The borderColor argument can not be null.");
        }

        PrintColor oldBorderColor = this.borderColor;
        this.borderColor = borderColor;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.stroke_color_property", oldBorderColor, this.borderColor);
    }

    /**
     * @return the borderStroke
     */
    public BasicStroke getBorderStroke() {
        return borderStroke;
    }

    /**
     * @param borderStroke the borderStroke to set
     */
    public void setBorderStroke(BasicStroke borderStroke) {
        BasicStroke oldBorderStroke = this.borderStroke;
        this.borderStroke = borderStroke;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.stroke_property", oldBorderStroke, this.borderStroke);
    }

    /**
     * @return the portraitShape
     */
    public ShapeType getPortraitShape() {
        return portraitShape;
    }

    /**
     * @param portraitShape the portraitShape to set
     */
    public void setPortraitShape(ShapeType portraitShape) {
        ShapeType oldShape = this.portraitShape;
        this.portraitShape = portraitShape;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.shape_property", oldShape, this.portraitShape);
    }

    /**
     * @return the textColor
     */
    public PrintColor getTextColor() {
        return textColor;
    }

    /**
     * @return the textSize
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * @param textSize the textSize to set
     */
    public void setTextSize(float textSize) {
        if (textSize < MINIMUM_TEXT_SIZE) {
            throw new IllegalArgumentException(String.format("%s is less than the minimum text size (%d).",
                                                             textSize, MINIMUM_TEXT_SIZE));
        }

        float oldSize = this.textSize;
        this.textSize = textSize;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.text_size_property", oldSize, this.textSize);
    }

    /**
     * Returns a deep copy of the group's typeface.
     *
     * @return A deep copy of the group's typeface.
     */
    public Typeface getTypeface() {
        return new Typeface(typeface);
    }

    /**
     * Sets a deep copy of the given typeface to be used by the group.
     *
     * @param typeface The typeface to be used.
     */
    public void setTypeface(Typeface typeface) {
        if (typeface == null) {
            throw  new NullPointerException("The typeface argument can not be null.");
        }

        // Listeners get a copy of the old typeface, which is null on the first call from the
        // constructor.
        Typeface oldTypeface = this.typeface != null ? new Typeface(this.typeface) : null;
        this.typeface = new Typeface(typeface);
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.font_property", oldTypeface, this.typeface);
    }

    /**
     * Returns a list of people to be included in the group.
     *
     * @return A list of the people included in the group.
     */
    public List<Person> getPeople() {
        return new LinkedList<>(people);
    }

    /**
     * Sets the list of people to be included in the group.
     *
     * @param people A list of People to be included.
     */
    public void setPeople(List<Person> people) {
        if (people == null) {
            throw new NullPointerException("The people argument can not be null.");
        }

        // Between one and getCapacity() people are accepted; for example, with 3 usable cells, 4
        // people are rejected. All checks run before clear(), so a rejected list leaves the
        // current people in place.
        if (people.isEmpty()) {
            throw new IllegalArgumentException("The people argument can not be an empty list.");
        }

        if (people.size() > getUsableCells(cells)) {
            throw new IllegalArgumentException("The number of people to flow exceeds the number of usable cells.");
        }

        this.people.clear();

        for (Person person : people) {
            this.people.add(new Person(person));
        }

        // The old value is passed as null, and listeners receive a fresh copy of the new list.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.person_list_property", null, getPeople());
    }

    /**
     * Returns a list of pictures to be included in the group.
     *
     * @return A list of the pictures included in the group.
     */
    public List<Picture> getPictures() {
        return new LinkedList<>(pictures);
    }
    
    /**
     * Sets the list of pictures to be included in the group.
     *
     * @param pictures A list of pictures to be included.
     */
    public void setPictures(List<Picture> pictures) {
        // May be empty. Its size is not compared with the people or the cells.
        if (pictures == null) {
            throw new NullPointerException("The pictures argument can not be null.");
        }

        this.pictures.clear();
        
        for (Picture p : pictures) {
            this.pictures.add(new Picture(p));
        }
        
        pcs.firePropertyChange("com.cyrolin.model.picture_list_property", null, getPictures());
    }

    /**
     * Counts the number of usable cell spaces in a 2-dimensional boolean array.
     *
     * @param cells The boolean array to be counted.
     * @return The number of usable cells.
     */
    private int getUsableCells(boolean[][] cells) {
        assert cells != null;

        int usable = 0;

        // Counts true entries. For example, {{true, false}, {true, true}} gives 3; rows may differ
        // in length.
        for (boolean[] row : cells) {
            for (boolean cell : row) {
                if (cell) {
                    usable++;
                }
            }
        }

        return usable;
    }

    /**
     * Produces a deep copy of a 2-dimension boolean array representing the
     * cell layout of the group.
     *
     * @param cells A 2-dimension boolean array representing the cell layout of
     *      the group.
     * @return A deep copy of the cells array.
     */
    private boolean[][] copyCells(boolean[][] cells) {
        assert cells != null;

        // Every row is sized from row 0. Shorter rows are padded with false, and a row longer than
        // row 0 makes arraycopy throw IndexOutOfBoundsException. The assert only runs when
        // assertions are enabled.
        boolean[][] cellsCopy = new boolean[cells.length][cells[0].length];

        for (int i = 0; i < cells.length; i++) {
            System.arraycopy(cells[i], 0, cellsCopy[i], 0, cells[i].length);
        }

        return cellsCopy;
    }

    /**
     * Returns a deep copy of the group.
     *
     * @return A deep copy of the group.
     */
    @Override
    public PortraitGroupBox copy() {
        return new PortraitGroupBox(this);
    }

    /**
     * Returns true if the group attributes of the other object are equal to
     * this group.
     *
     * @param other The object being compared.
     * @return True if the group attributes are equal to the other object, false
     *      otherwise.
     */
    @Override
    public boolean attributesEqual(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never equals this box, and the
        // cast below cannot fail.
        if (!other.getClass().equals(getClass())) {
            return false;
        }

        PortraitGroupBox otherPgb = (PortraitGroupBox) other;

        return new EqualsBuilder()
            .appendSuper(super.attributesEqual(otherPgb))
            .append(group, otherPgb.group)
            .append(sequenceNumber, otherPgb.sequenceNumber)
            .append(people.containsAll(otherPgb.people) && otherPgb.people.containsAll(people), true)
            .append(pictures.containsAll(otherPgb.pictures) && otherPgb.pictures.containsAll(pictures), true)
            .append(cells, otherPgb.cells)
            .append(colSpacing, otherPgb.colSpacing)
            .append(rowSpacing, otherPgb.rowSpacing)
            .append(padding, otherPgb.padding)
            .append(labelStyle, otherPgb.labelStyle)
            .append(useTitles, otherPgb.useTitles)
            .append(useTwoLines, otherPgb.useTwoLines)
            .append(typeface, otherPgb.typeface)
            .append(textSize, otherPgb.textSize)
            .append(textColor, otherPgb.textColor)
            .append(portraitShape, otherPgb.portraitShape)
            .append(borderStroke, otherPgb.borderStroke)
            .append(borderColor, otherPgb.borderColor)
            .isEquals();
    }

    /**
     * Returns the effective DPI of the group's smallest picture displayed as a portrait.
     *
     * @return The group's smallest effective DPI rounded down, at most 300.
     */
    public int getDpi() {
        int dpi = ModelConstants.IMAGE_DPI;

        // The frame width of the portrait at (0, 0) with LEADING labels is used for every picture
        // in the group.
        PortraitLayout layout = new PortraitLayout(this, LabelOrientation.LEADING);
        double frameWidth = PixelUtil.pointsToInches(layout.getPortraitBounds(0, 0).width);

        for (Picture picture : pictures) {
            // Keeps the lowest floored DPI, never above 300. With no pictures the result stays
            // 300. For example, a 600-pixel picture in a 2-inch frame gives 300, and a 350-pixel
            // one gives 175.
            dpi = Math.min(dpi, (int) Math.floor(picture.getWidth() / frameWidth));
        }
        
        return dpi;
    }

    /**
     * Returns a collection of any warnings associated with the portrait group.
     *
     * @return Any warnings associated with the portraits in the group.
     */
    @Override
    public ExportWarnings getExportWarnings() {
        ExportWarnings warnings = super.getExportWarnings();

        PortraitLayout layout = new PortraitLayout(this, LabelOrientation.LEADING);
        double frameWidth = PixelUtil.pointsToInches(layout.getPortraitBounds(0, 0).width);

        // Picture i is paired with person i, so the people list must be at least as long as the
        // pictures list. The DPI here is compared without flooring, unlike getDpi.
        for (int i = 0; i < pictures.size(); i++) {
            Picture picture = pictures.get(i);
            Person person = people.get(i);
            double dpi = picture.getWidth() / frameWidth;

            if (dpi < ModelConstants.WARNING_DPI) {
                warnings.add(ExportStatus.WARNING, "The DPI of " + person.getFirstName() + " " + person.getLastName()
                             + "'s portrait is less than " + ModelConstants.WARNING_DPI);
            }
        }

        return warnings;
    }
}

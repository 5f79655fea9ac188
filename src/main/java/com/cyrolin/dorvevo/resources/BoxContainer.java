/*
 * Holds the boxes, ruler guides and optional background picture of a laid-out surface, and reports
 * changes to them as property-change events through pcs, which comes from Resource. Subclasses
 * give the size in points, the margin and two rectangles. getExportWarnings checks every box
 * against those rectangles and tags misplaced ones with a caution message; createBoxLabel and
 * shorten supply the wording of that message. The copy constructor and setContents store copies of
 * the elements they receive, while the getters hand out new lists that hold the same element
 * objects.
 */
package com.cyrolin.dorvevo.resources;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.cyrolin.dorvevo.enumerations.ExportStatus;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.ResizeHint;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Base class for resources that lay out content in boxes, so pages and covers.
 */
public abstract class BoxContainer extends Resource {

    /**
     * Box order in this list is the order seen by getContents and getExportWarnings; the field is
     * never reassigned, but setContents, addBox and removeBox change it in place.
     */
    private final List<Box> contents;
    private final List<RulerGuide> guides;
    /**
     * May be null; the copy constructor and contentEquals both allow for that.
     */
    private Picture background;

    protected BoxContainer() {
        contents = Lists.newArrayList();
        guides = Lists.newArrayList();
    }

    protected BoxContainer(ResourceHandle handle) {
        super(handle);
        contents = Lists.newArrayList();
        guides = Lists.newArrayList();
    }

    /**
     * Keeps the passed lists themselves, so later changes the caller makes to them show up here;
     * null lists are refused but a null background is accepted.
     */
    protected BoxContainer(ResourceHandle handle, List<Box> contents,
            List<RulerGuide> guides, Picture background) {
        super(handle);
        if (contents == null) {
            throw new NullPointerException("The contents argument can not be null.");
        }
        this.contents = contents;
        if (guides == null) {
            throw new NullPointerException("The guides argument can not be null.");
        }
        this.guides = guides;
        this.background = background;
    }

    /**
     * Each box, each guide and the background are passed through their own copy methods; a null
     * background stays null.
     */
    protected BoxContainer(BoxContainer container) {
        super(container);
        contents = Lists.newArrayList();
        for (Box content : container.getContents()) {
            contents.add((Box) content.copy());
        }

        guides = Lists.newArrayList();
        for (RulerGuide guide : container.getGuides()) {
            guides.add(guide.copy());
        }

        Picture containerBackground = container.getBackground();
        if (containerBackground != null) {
            this.background = containerBackground.copy();
        }
    }

    /**
     * Gets the width of the container, in points.
     */
    public abstract float getWidth();

    public abstract float getHeight();

    public abstract float getContainerMargin();

    /**
     * Returns a new list, so adding to or removing from the result does not change this container;
     * the boxes inside are the same objects.
     */
    public List<Box> getContents() {
        return Lists.newArrayList(contents);
    }

    /**
     * Replaces the contents with copies of the given boxes and fires the content event with a null
     * old value.
     */
    public void setContents(List<Box> contents) {
        this.contents.clear();
        for (Box box : contents) {
            this.contents.add((Box) box.copy());
        }

        pcs.firePropertyChange("com.cyrolin.dorvevo.model.page_content_property", null, this.contents);
    }

    public void addBox(Box box) {
        contents.add(box);
        // The old value is worked out as one less than the new size, e.g. 3 and 4 after adding to
        // a three-box list.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.page_content_size_property", contents.size() - 1, contents.size());
    }

    public void removeBox(Box box) {
        contents.remove(box);
        // The old value is given as the new size plus one, e.g. 4 and 3 after taking one box from
        // four.
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.page_content_size_property", contents.size() + 1, contents.size());
    }

    public List<RulerGuide> getGuides() {
        return Lists.newArrayList(guides);
    }

    public void addGuide(RulerGuide guide) {
        guides.add(guide);
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.guides_size_property", guides.size() - 1, guides.size());
    }

    public void removeGuide(RulerGuide guide) {
        guides.remove(guide);
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.guides_size_property", guides.size() + 1, guides.size());
    }

    public Picture getBackground() {
        return background;
    }

    public void setBackground(Picture background) {
        Picture oldBackground = this.background;
        this.background = background;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.page_background_property", oldBackground, this.background);
    }

    @Override
    public boolean contentEquals(Object other) {

        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        // Requires the exact same runtime class, so a Page and a Cover never compare equal even
        // with identical boxes.
        if (!other.getClass().equals(this.getClass())) {
            return false;
        }

        // containsAll also ignores how often an element appears, so [a, a, b] matches [a, b]; the
        // background is compared null-safely through equals.
        BoxContainer otherBc = (BoxContainer) other;
        // Contents and guides are compared in both directions, ignoring order.
        return new EqualsBuilder().append(contents.containsAll(otherBc.contents), true)
                .append(otherBc.contents.containsAll(contents), true)
                .append(guides.containsAll(otherBc.guides), true)
                .append(otherBc.guides.containsAll(guides), true).append(background,
                                otherBc.background).isEquals();
    }

    public Map<Box, ExportWarnings> getExportWarnings() {
        Map<Box, ExportWarnings> warnings = Maps.newHashMap();
        for (Box box : contents) {
            ExportWarnings boxWarnings = box.getExportWarnings();

            // Both rectangles depend only on the container, so every pass of the loop gets the
            // same values.
            Rectangle2D.Float containerBounds = getContainerBounds();
            Rectangle2D.Float marginBounds = getMarginBounds();
            Rectangle2D.Float boxBounds = new Rectangle2D.Float(box.getX(),
                    box.getY(), box.getWidth(), box.getHeight());

            // Rectangle2D.contains needs the whole box inside, so a box crossing an edge counts as
            // outside; a box with zero or negative width or height is never contained and so
            // always gets the boundary message.
            if (!containerBounds.contains(boxBounds) && !marginBounds.contains(boxBounds)) {
                boxWarnings.add(ExportStatus.CAUTION, createBoxLabel(box)
                        + " is outside the page boundaries.");
            } else if (containerBounds.contains(boxBounds) && !marginBounds.contains(boxBounds)) {
                boxWarnings.add(ExportStatus.CAUTION, createBoxLabel(box)
                        + " is outside of the page margins.");
            }

            // The map is keyed by box, so two boxes that are equal share one entry and the later
            // box's warnings win.
            warnings.put(box, boxWarnings);
        }

        return warnings;
    }

    /**
     * Retrieves a rectangle whose upper left and lower right points represent the start and
     * end point of where content is allowed to be placed within this container.
     */
    protected abstract Rectangle2D.Float getContainerBounds();

    /**
     * Retrieves a rectangle whose upper left and lower right points represent the margin,
     * or printable area, of the container.
     */
    protected abstract Rectangle2D.Float getMarginBounds();

    /**
     * Creates a human-friendly way of referring to a particular box on the canvas.
     */
    protected String createBoxLabel(Box box) {
        // The generic label stays when no branch matches or the branch lacks its data, such as a
        // picture box with no picture or a text box with empty text.
        String label = "An item";
        // Matching is on the exact class, so a subclass of one of these box types gets the generic
        // label.
        Class<?> type = box.getClass();

        if (PictureBox.class.equals(type)) {
            Picture picture = ((PictureBox) box).getPicture();
            if (picture != null) {
                label = "The image \"" + picture.getName() + "\"";
            }
        } else if (TextBox.class.equals(type)) {
            String text = ((TextBox) box).getText();
            if (text != null && !text.isEmpty()) {
                label = "The text box \"" + shorten(text) + "\"";
            }
        } else if (ShapeBox.class.equals(type)) {
            ShapeType st = ((ShapeBox) box).getShape();
            // An oval whose resize hint keeps its aspect ratio is named a circle.
            st = (ShapeType.Oval.equals(st) && box.getResizeHint().equals(ResizeHint.MAINTAIN_ASPECT_RATIO)) ? ShapeType.Circle
                    : st;
            String sl = st.toString().toLowerCase();
            PrintColor fill = ((ShapeBox) box).getFillColor();
            PrintColor border = ((ShapeBox) box).getStrokeColor();
            // The colour name comes from the fill, else from the stroke; with neither, cl stays
            // empty and the label is "The " followed by the shape name.
            String cl = "";
            if (fill != null) {
                cl = PrintColor.getNameOfColor(fill) + " ";
            } else if (fill == null && border != null) {
                cl = PrintColor.getNameOfColor(border) + " ";
            }
            label = "The " + cl + sl;
        } else if (PortraitGroupBox.class.equals(type)) {
            // Names the group by its first person only, with an ellipsis after the name.
            Person p = ((PortraitGroupBox) box).getPeople().get(0);
            String name = p.getFirstName() + " " + p.getLastName() + "...";
            label = "The portrait flow beginning with \"" + name + "\"";
        }

        return label;
    }

    /**
     * Truncates a long string so it isn't too unwieldly for use in UI messages.
     */
    private String shorten(String string) {
        String shortened = "";

        // Example: a 25-character text becomes its first 20 characters plus "...", 23 characters
        // in all; a text of exactly 20 is kept whole, and null gives the empty string.
        if (string != null && string.length() > 20) {
            shortened = string.substring(0, 20) + "...";
        } else if (string != null) {
            shortened = string;
        }

        return shortened;
    }
}

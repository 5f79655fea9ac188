/*
 * Models a single document page whose PageSize is given in inches and converted at 72 points per
 * inch, with a fixed half-inch margin. A page may carry a partner handle. When it does, its bounds
 * for export checks span two page widths, and odd-numbered pages are treated as the right half of
 * the spread, shifted left by one width. Setting the number, size or partner fires a property
 * change, and all three are compared in contentEquals.
 */
package com.cyrolin.dorvevo.resources;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.RulerGuide;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * A page in a document.
 */
public class Page extends BoxContainer {

    /**
     * Odd numbers mark a right-hand page in the bounds methods; 0 and even numbers count as left.
     */
    private int number;
    private PageSize size;
    /**
     * May be null, which makes the bounds cover this page alone.
     */
    private ResourceHandle partnerHandle;

    private Page() {
    }

    public Page(ResourceHandle handle, int number, PageSize size) {
        // Starts with empty lists, no background and no partner; note that the full constructor
        // takes size before number.
        this(handle, new ArrayList<Box>(), new ArrayList<RulerGuide>(), null, size, number, null);
    }

    public Page(ResourceHandle handle, List<Box> contents, List<RulerGuide> guides, Picture background,
            PageSize size, int number, ResourceHandle partnerHandle) {
        super(handle, contents, guides, background);
        // checkNotNull throws a NullPointerException with this message for a null size and
        // otherwise returns the size.
        this.size = Preconditions.checkNotNull(size, "The size argument can not be null.");
        this.number = number;
        this.partnerHandle = partnerHandle;
    }

    public Page(Page page) {
        super(page);
        this.size = page.getSize();
        this.number = page.getNumber();
        // The partner handle is taken over as is, so the copy refers to the same partner.
        this.partnerHandle = page.getPartner();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        int oldNumber = this.number;
        this.number = number;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.page_number_property", oldNumber, this.number);
    }

    @Override
    public float getWidth() {
        // e.g. an 8.5-inch wide size gives 612 points.
        return (float) size.getWidth() * 72f;
    }

    @Override
    public float getHeight() {
        return (float) size.getHeight() * 72f;
    }

    /*
     * 1/2"
     */
    @Override
    public float getContainerMargin() {
        return 36f;
    }

    public PageSize getSize() {
        return size;
    }

    public void setSize(PageSize size) {
        PageSize oldSize = this.size;
        this.size = size;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.page_size_property", oldSize, this.size);
    }

    public ResourceHandle getPartner() {
        return partnerHandle;
    }

    public void setPartner(ResourceHandle partnerHandle) {
        ResourceHandle oldPartner = this.partnerHandle;
        this.partnerHandle = partnerHandle;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.page_partner_property", oldPartner, this.partnerHandle);
    }

    public Page copy() {
        return new Page(this);
    }

    @Override
    public boolean contentEquals(Object other) {

        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!other.getClass().equals(this.getClass())) {
            return false;
        }

        Page otherP = (Page) other;

        return new EqualsBuilder().appendSuper(super.contentEquals(other)).append(this.number,
                otherP.number).append(this.size, otherP.size).append(this.partnerHandle,
                        otherP.partnerHandle).isEquals();
    }

    @Override
    protected Rectangle2D.Float getContainerBounds() {
        boolean hasPartner = partnerHandle != null;
        // Java's % keeps the sign, so -3 % 2 is -1 and still counts as odd.
        boolean isRightPage = number % 2 != 0;
        float width = getWidth();
        float height = getHeight();
        Rectangle2D.Float containerBounds = new Rectangle2D.Float();

        if (hasPartner && !isRightPage) {
            // A left page with a partner covers its own width and the partner's to its right, e.g.
            // 0 to 1224 points for 612-point pages.
            containerBounds.setRect(0, 0, width * 2f, height);

        } else if (hasPartner && isRightPage) {
            // A right page covers the whole spread, shifted one page width left like its margin rectangle.
            containerBounds.setRect(-width, 0, width * 2f, height);

        } else {
            // A page with no partner covers just itself.
            containerBounds.setRect(0, 0, width, height);
        }

        return containerBounds;
    }

    @Override
    protected Rectangle2D.Float getMarginBounds() {
        boolean hasPartner = partnerHandle != null;
        boolean isRightPage = number % 2 != 0;
        float margin = getContainerMargin();
        float width = getWidth();
        float height = getHeight();
        Rectangle2D.Float marginBounds = new Rectangle2D.Float();

        if (hasPartner && !isRightPage) {
            marginBounds.setRect(margin, margin, (width * 2f) - (margin * 2f), height
                    - (margin * 2f));

        } else if (hasPartner && isRightPage) {
            // Example: with 612 by 792 point pages and a 36-point margin, the rectangle starts at
            // (-576, 36) and is 1152 by 720.
            marginBounds.setRect(-width + margin, margin, (width * 2f) - (margin * 2f), height
                    - (margin * 2f));

        } else {
            // Example: a single 612 by 792 point page gives a rectangle at (36, 36) that is 540 by
            // 720.
            marginBounds.setRect(margin, margin, width - (margin * 2f), height - (margin * 2f));
        }

        return marginBounds;
    }
}

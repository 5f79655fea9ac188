/*
 * Models a book cover laid out as a box container whose size in points comes from the interior
 * page size and a cover template. Each dimension method switches on the template to add inch
 * allowances to the interior size, then converts at 72 points per inch. getContainerMargin adds
 * the bleed to a half-inch margin, and getMarginBounds insets the full rectangle by that margin
 * for BoxContainer's placement checks. The public constructors and both setters refuse a null
 * interior size or template.
 */
package com.cyrolin.dorvevo.resources;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.RulerGuide;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

public class Cover extends BoxContainer {
    private PageSize interiorSize;
    /**
     * The switches in the dimension methods depend on this being set, since a switch on a null
     * enum throws a NullPointerException.
     */
    private CoverTemplate template;

    private Cover() {
    }

    public Cover(ResourceHandle handle, List<Box> contents,
            List<RulerGuide> guides, Picture background, PageSize interiorSize,
            CoverTemplate template) {
        // The base constructor rejects null lists before the size and template are checked here.
        super(handle, contents, guides, background);

        if (interiorSize == null) {
            throw new NullPointerException("The interiorSize argument can not" +
                    " be null.");
        }

        this.interiorSize = interiorSize;

        if (template == null) {
            throw new NullPointerException("The template argument can not be null.");
        }

        this.template = template;
    }

    public Cover(ResourceHandle handle, PageSize interiorSize, CoverTemplate template) {
        super(handle);

        if (interiorSize == null) {
            throw new NullPointerException("The interiorSize argument can not" +
                    " be null.");
        }

        this.interiorSize = interiorSize;

        if (template == null) {
            throw new NullPointerException("The template argument can not be null.");
        }

        this.template = template;
    }

    /**
     * Interior size and template are taken over as they are; contents, guides and background go
     * through the BoxContainer copy constructor.
     */
    public Cover(Cover cover) {
        super(cover);
        this.interiorSize = cover.getInteriorSize();
        this.template = cover.getTemplate();
    }

    public PageSize getInteriorSize() {
        return interiorSize;
    }

    public void setInteriorSize(PageSize interiorSize) {
        if (interiorSize == null) {
            throw new NullPointerException("The interiorSize argument can not" +
                    " be null.");
        }
        this.interiorSize = interiorSize;
    }

    public CoverTemplate getTemplate() {
        return template;
    }

    public void setTemplate(CoverTemplate template) {
        if (template == null) {
            throw new NullPointerException("The template argument can not be null.");
        }

        CoverTemplate old = this.template;
        this.template = template;
        pcs.firePropertyChange("com.cyrolin.dorvevo.model.cover_template_property", old, this.template);
    }

    /**
     * Height is the interior height, plus a quarter inch for every plain and deluxe hard-bound
     * template; e.g. an 11-inch interior gives 792 points for a soft template and 810 points for a
     * hard-bound one.
     */
    public float getHeight() {
        double templateHeight = 0;
        switch (template) {
            case SOFT_SADDLE:
            case SOFT_SADDLE_B:
            case SOFT_PERFECT_A:
            case SOFT_PERFECT_B:
            case SOFT_PERFECT_C:
            case SOFT_PERFECT_D:
            case SOFT_PERFECT_E:
            case SOFT_PERFECT_F:
            case SOFT_PERFECT_G:
            case SOFT_PERFECT_H:
            case SOFT_PERFECT_I:
            case SOFT_PERFECT_J:
                templateHeight = interiorSize.getHeight();
                break;
            case HARD_BOUND_A:
            case HARD_BOUND_B:
            case HARD_BOUND_C:
            case HARD_BOUND_D:
            case HARD_BOUND_E:
            case DELUXE_HARD_BOUND_A:
            case DELUXE_HARD_BOUND_B:
            case DELUXE_HARD_BOUND_C:
            case DELUXE_HARD_BOUND_D:
            case DELUXE_HARD_BOUND_E:
                templateHeight = interiorSize.getHeight() + 0.25;
                break;

            // Templates not listed fall back to the bare interior height.
            default:
                templateHeight = interiorSize.getHeight();
        }

        // The cast applies to templateHeight before the multiply, so the product is computed in
        // float.
        return (float) templateHeight * 72f;
    }

    /**
     * Width spans back, spine and front: twice the interior width plus an allowance. For the
     * saddle and soft perfect templates the allowance equals getSpineLength's inch value, e.g.
     * SOFT_PERFECT_C with an 8.5-inch interior gives (17 + 0.25) × 72 = 1242 points. The
     * hard-bound allowances are larger than their spine values.
     */
    public float getWidth() {
        double templateWidth = 0;
        switch (template) {
            case SOFT_SADDLE:
            case SOFT_SADDLE_B:
                templateWidth = interiorSize.getWidth() * 2;
                break;
            case SOFT_PERFECT_A:
                templateWidth = (interiorSize.getWidth() * 2) + 0.125;
                break;
            case SOFT_PERFECT_B:
                templateWidth = (interiorSize.getWidth() * 2) + 0.1875;
                break;
            case SOFT_PERFECT_C:
                templateWidth = (interiorSize.getWidth() * 2) + 0.25;
                break;
            case SOFT_PERFECT_D:
                templateWidth = (interiorSize.getWidth() * 2) + 0.3125;
                break;
            case SOFT_PERFECT_E:
                templateWidth = (interiorSize.getWidth() * 2) + 0.375;
                break;
            case SOFT_PERFECT_F:
                templateWidth = (interiorSize.getWidth() * 2) + 0.4375;
                break;
            case SOFT_PERFECT_G:
                templateWidth = (interiorSize.getWidth() * 2) + 0.5;
                break;
            case SOFT_PERFECT_H:
                templateWidth = (interiorSize.getWidth() * 2) + 0.5625;
                break;
            case SOFT_PERFECT_I:
                templateWidth = (interiorSize.getWidth() * 2) + 0.625;
                break;
            case SOFT_PERFECT_J:
                templateWidth = (interiorSize.getWidth() * 2) + 0.6875;
                break;
            // Plain and deluxe hard-bound templates with the same letter get the same allowance,
            // and D and E share one value.
            case HARD_BOUND_A:
                templateWidth = (interiorSize.getWidth() * 2) + 0.8125;
                break;
            case HARD_BOUND_B:
                templateWidth = (interiorSize.getWidth() * 2) + 0.875;
                break;
            case HARD_BOUND_C:
                templateWidth = (interiorSize.getWidth() * 2) + 1.0625;
                break;
            case HARD_BOUND_D:
            case HARD_BOUND_E:
                templateWidth = (interiorSize.getWidth() * 2) + 1.3125;
                break;
            case DELUXE_HARD_BOUND_A:
                templateWidth = (interiorSize.getWidth() * 2) + 0.8125;
                break;
            case DELUXE_HARD_BOUND_B:
                templateWidth = (interiorSize.getWidth() * 2) + 0.875;
                break;
            case DELUXE_HARD_BOUND_C:
                templateWidth = (interiorSize.getWidth() * 2) + 1.0625;
                break;
            case DELUXE_HARD_BOUND_D:
            case DELUXE_HARD_BOUND_E:
                templateWidth = (interiorSize.getWidth() * 2) + 1.3125;
                break;
            // Unlisted templates get no allowance, like the saddle templates.
            default:
                templateWidth = (interiorSize.getWidth() * 2);
        }
        return (float) templateWidth * 72f;
    }

    /**
     * Margin is half an inch (36 points) plus the template's bleed, e.g. 36 + 45 = 81 points for a
     * hard-bound template and 36 + 9 = 45 for a soft perfect one.
     */
    @Override
    public float getContainerMargin() {
        return 36f + getBleed();
    }

    /**
     * Spine width in points, zero for the saddle templates; e.g. HARD_BOUND_B gives 0.40625 × 72 =
     * 29.25 points.
     */
    public float getSpineLength() {
        float spineLength = 0.0f;
        switch (template) {
            case SOFT_SADDLE:
            case SOFT_SADDLE_B:
                spineLength = 0.0f;
                break;
            case SOFT_PERFECT_A:
                spineLength = 0.125f;
                break;
            case SOFT_PERFECT_B:
                spineLength = 0.1875f;
                break;
            case SOFT_PERFECT_C:
                spineLength = 0.25f;
                break;
            case SOFT_PERFECT_D:
                spineLength = 0.3125f;
                break;
            case SOFT_PERFECT_E:
                spineLength = 0.375f;
                break;
            case SOFT_PERFECT_F:
                spineLength = 0.4375f;
                break;
            case SOFT_PERFECT_G:
                spineLength = 0.5f;
                break;
            case SOFT_PERFECT_H:
                spineLength = 0.5625f;
                break;
            case SOFT_PERFECT_I:
                spineLength = 0.625f;
                break;
            case SOFT_PERFECT_J:
                spineLength = 0.6875f;
                break;
            case HARD_BOUND_A:
                spineLength = 0.3125f;
                break;
            case HARD_BOUND_B:
                spineLength = 0.40625f;
                break;
            case HARD_BOUND_C:
                spineLength = 0.5625f;
                break;
            case HARD_BOUND_D:
            case HARD_BOUND_E:
                spineLength = 0.78125f;
                break;
            // Deluxe values repeat the plain hard-bound ones letter for letter.
            case DELUXE_HARD_BOUND_A:
                spineLength = 0.3125f;
                break;
            case DELUXE_HARD_BOUND_B:
                spineLength = 0.40625f;
                break;
            case DELUXE_HARD_BOUND_C:
                spineLength = 0.5625f;
                break;
            case DELUXE_HARD_BOUND_D:
            case DELUXE_HARD_BOUND_E:
                spineLength = 0.78125f;
                break;
            default:
                spineLength = 0.0f;
        }
        return spineLength * 72;
    }

    /**
     * Bleed is an eighth of an inch (9 points) by default, a quarter inch (18 points) for
     * SOFT_SADDLE_B, and five eighths of an inch (45 points) for every hard-bound template;
     * getContainerMargin adds it to the base margin.
     */
    public float getBleed() {
        float bleed = 0.0f;
        switch (template) {
            case SOFT_SADDLE_B:
                bleed = 0.25f;
                break;
            case HARD_BOUND_A:
            case HARD_BOUND_B:
            case HARD_BOUND_C:
            case HARD_BOUND_D:
            case HARD_BOUND_E:
            case DELUXE_HARD_BOUND_A:
            case DELUXE_HARD_BOUND_B:
            case DELUXE_HARD_BOUND_C:
            case DELUXE_HARD_BOUND_D:
            case DELUXE_HARD_BOUND_E:
                bleed = 0.625f;
                break;

            default:
                bleed = 0.125f;
        }

        return bleed * 72;
    }

    /**
     * Crimp length is half an inch (36 points) for hard-bound templates and zero otherwise; this
     * class does not use it in the width, height or bounds.
     */
    public float getCrimpLength() {
        float crimpLength = 0.0f;
        switch (template) {
            case SOFT_SADDLE:
            case SOFT_SADDLE_B:
            case SOFT_PERFECT_A:
            case SOFT_PERFECT_B:
            case SOFT_PERFECT_C:
            case SOFT_PERFECT_D:
            case SOFT_PERFECT_E:
            case SOFT_PERFECT_F:
            case SOFT_PERFECT_G:
            case SOFT_PERFECT_H:
            case SOFT_PERFECT_I:
            case SOFT_PERFECT_J:
                crimpLength = 0;
                break;
            case HARD_BOUND_A:
            case HARD_BOUND_B:
            case HARD_BOUND_C:
            case HARD_BOUND_D:
            case HARD_BOUND_E:
            case DELUXE_HARD_BOUND_A:
            case DELUXE_HARD_BOUND_B:
            case DELUXE_HARD_BOUND_C:
            case DELUXE_HARD_BOUND_D:
            case DELUXE_HARD_BOUND_E:
                crimpLength = 0.5f;
                break;

            default:
                crimpLength = 0;
        }

        return crimpLength * 72;
    }

    public Cover copy() {
        return new Cover(this);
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

        Cover otherC = (Cover) other;

        // Adds interior size and template to BoxContainer's comparison of boxes, guides and
        // background.
        return new EqualsBuilder().appendSuper(super.contentEquals(other)).append(interiorSize,
                otherC.interiorSize).append(template, otherC.template).isEquals();
    }

    @Override
    protected Rectangle2D.Float getContainerBounds() {
        // Content may go anywhere on the full cover sheet, from the origin to the full width and
        // height.
        return new Rectangle2D.Float(0, 0, getWidth(), getHeight());
    }

    @Override
    protected Rectangle2D.Float getMarginBounds() {
        float margin = getContainerMargin();
        float width = getWidth();
        float height = getHeight();
        // Example: a 1242 by 792 point cover with a 45-point margin yields a rectangle at (45, 45)
        // that is 1152 by 702.
        return new Rectangle2D.Float(margin, margin, width - (margin * 2f), height - (margin * 2f));
    }
}

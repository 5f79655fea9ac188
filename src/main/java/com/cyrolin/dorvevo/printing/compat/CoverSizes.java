/*
 * Converts a cover template and interior page size into cover dimensions in points. Width is two
 * interior page widths plus a per-template allowance, height adds 1.5 inches for hard-bound and
 * deluxe hard-bound templates, and spine length is a fixed value per template. Each result is
 * taken in inches and multiplied by 72, and bleed is left for callers such as
 * CoverBackgroundRenderer to add.
 */
package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.PageSize;

public class CoverSizes {

    /**
     * The sum is cast to float before the ×72, e.g. an 8.5-inch interior with HARD_BOUND_B gives
     * (17 + 2.125) × 72 = 1377 points. A template with no case gets no allowance, and a null
     * template makes the switch throw NullPointerException.
     */
    public static float getCoverWidth(CoverTemplate template, PageSize interiorSize) {
        double templateWidth = 0;
        switch(template) {
            // SOFT_SADDLE adds nothing, so its width equals the default branch's.
            case SOFT_SADDLE -> {
                templateWidth = (interiorSize.getWidth()*2)+0.0;
            }
            // For the soft perfect templates the allowance equals the spine length from
            // getCoverSpineLength, e.g. SOFT_PERFECT_C adds 0.25 inch, 18 points.
            case SOFT_PERFECT_A -> {
                templateWidth = (interiorSize.getWidth()*2)+0.125;
            }
            case SOFT_PERFECT_B -> {
                templateWidth = (interiorSize.getWidth()*2)+0.187;
            }
            case SOFT_PERFECT_C -> {
                templateWidth = (interiorSize.getWidth()*2)+0.25;
            }
            case SOFT_PERFECT_D -> {
                templateWidth = (interiorSize.getWidth()*2)+0.312;
            }
            // Each deluxe template adds the same as the plain hard-bound template of the same
            // letter; C, D and E all add 2.5625 inches, 184.5 points.
            case HARD_BOUND_A -> {
                templateWidth = (interiorSize.getWidth()*2)+2.0625;
            }
            case HARD_BOUND_B -> {
                templateWidth = (interiorSize.getWidth()*2)+2.125;
            }
            case HARD_BOUND_C -> {
                templateWidth = (interiorSize.getWidth()*2)+2.5625;
            }
            case HARD_BOUND_D -> {
                templateWidth = (interiorSize.getWidth()*2)+2.5625;
            }
            case HARD_BOUND_E -> {
                templateWidth = (interiorSize.getWidth()*2)+2.5625;
            }
            case DELUXE_HARD_BOUND_A -> {
                templateWidth = (interiorSize.getWidth()*2)+2.0625;
            }
            case DELUXE_HARD_BOUND_B -> {
                templateWidth = (interiorSize.getWidth()*2)+2.125;
            }
            case DELUXE_HARD_BOUND_C -> {
                templateWidth = (interiorSize.getWidth()*2)+2.5625;
            }
            case DELUXE_HARD_BOUND_D -> {
                templateWidth = (interiorSize.getWidth()*2)+2.5625;
            }
            case DELUXE_HARD_BOUND_E -> {
                templateWidth = (interiorSize.getWidth()*2)+2.5625;
            }
            default -> {
                templateWidth = (interiorSize.getWidth()*2);
            }
        }
        return ((float)templateWidth)*72f;
    }

    /**
     * Interior height, plus 1.5 inches (108 points) for every hard-bound template; an 11-inch
     * interior gives 792 points soft or 900 points hard-bound.
     */
    public static float getCoverHeight(CoverTemplate template, PageSize interiorSize) {
        double templateHeight = 0;
        switch(template) {
            case SOFT_SADDLE,SOFT_PERFECT_A,SOFT_PERFECT_B,SOFT_PERFECT_C,SOFT_PERFECT_D -> {
                templateHeight = interiorSize.getHeight();
            }
            case HARD_BOUND_A,HARD_BOUND_B,HARD_BOUND_C,HARD_BOUND_D,HARD_BOUND_E -> {
                templateHeight = interiorSize.getHeight()+1.5;
            }
            case DELUXE_HARD_BOUND_A,DELUXE_HARD_BOUND_B,DELUXE_HARD_BOUND_C,DELUXE_HARD_BOUND_D,DELUXE_HARD_BOUND_E -> {
                templateHeight = interiorSize.getHeight()+1.5;
            }
            default -> {
                templateHeight = interiorSize.getHeight();
            }
        }
        return ((float)templateHeight)*72f;
    }

    /**
     * Spine thickness in points, independent of interior size, from 0 for SOFT_SADDLE up to 0.75
     * inch, 54 points, for both E templates; deluxe values match the plain ones, e.g. 0.5 inch
     * gives 36 points.
     */
    public static float getCoverSpineLength(CoverTemplate template) {
        float spineLength = 0;
        switch(template) {
            case SOFT_SADDLE -> {
                spineLength = 0;
            }
            case SOFT_PERFECT_A -> {
                spineLength = 0.125f;
            }
            case SOFT_PERFECT_B -> {
                spineLength = 0.187f;
            }
            case SOFT_PERFECT_C -> {
                spineLength = 0.250f;
            }
            case SOFT_PERFECT_D -> {
                spineLength = 0.312f;
            }
            case HARD_BOUND_A -> {
                spineLength = 0.312f;
            }
            case HARD_BOUND_B -> {
                spineLength = 0.375f;
            }
            case HARD_BOUND_C -> {
                spineLength = 0.5f;
            }
            case HARD_BOUND_D -> {
                spineLength = 0.625f;
            }
            case HARD_BOUND_E -> {
                spineLength = 0.75f;
            }
            case DELUXE_HARD_BOUND_A -> {
                spineLength = 0.312f;
            }
            case DELUXE_HARD_BOUND_B -> {
                spineLength = 0.375f;
            }
            case DELUXE_HARD_BOUND_C -> {
                spineLength = 0.5f;
            }
            case DELUXE_HARD_BOUND_D -> {
                spineLength = 0.625f;
            }
            case DELUXE_HARD_BOUND_E -> {
                spineLength = 0.75f;
            }
            default -> {
                spineLength = 0f;
            }
        }
        return spineLength*72f;
    }


}

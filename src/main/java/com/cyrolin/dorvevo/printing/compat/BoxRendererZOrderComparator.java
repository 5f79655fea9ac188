package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.model.Box;

import java.util.Comparator;

/**
 * The BoxRendererZOrderComparator is used to compare the
 * z order of the <code>Box</code> instances of two renderers.  Elements with a 
 * lesser z order are sorted first to ensure they are
 * behind any <code>Box</code> instance with greater z order.
 */
public class BoxRendererZOrderComparator implements Comparator<BoxRenderer> {
    
    /**
     * The <code>compare()</code> method defines the order between two <code>BoxRenderer</code>
     * instances using the z order of their boxes.  The <code>Box</code> with the lesser z order will be
     * drawn first ensuring that it is behind the <code>Box</code> with the greater z order.
     * 
     * @param one the first <code>BoxRenderer</code> instance to compare.
     * @param two the second <code>BoxRenderer</code> instance to compare.
     * @return 0 if the two <code>Box</code> instances have the same z order; -1 if
     * the z order of the first is less than that of the second and 1 if it is greater.
     */
    public int compare(BoxRenderer one, BoxRenderer two) {
        
        int comparison = 0;
        
        //
        // Compare z order.
        //
        Box boxOne = one.getBox();
        Box boxTwo = two.getBox();
        // This uses comparisons rather than subtraction, so large or negative z values cannot
        // overflow the result. Equal z values return 0, which leaves the tie to the sort's own
        // ordering.
        if (boxOne.getZ() < boxTwo.getZ()) {
            comparison = -1;
        } else if (boxOne.getZ() > boxTwo.getZ()) {
            comparison = 1;
        }
        
        return comparison;
    }
}

package com.cyrolin.dorvevo.ui.rulers;

import com.cyrolin.dorvevo.enumerations.RulerGuideOrientation;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// Manages and displays either the horizontal or a vertical ruler
public class Ruler extends JComponent implements PropertyChangeListener {

    static public enum Orientation { HORIZONTAL , VERTICAL }
    /**
     * Thickness in pixels of either ruler; tick lengths, the grip triangle and the label positions
     * are all measured from its inner edge at SIZE-1.
     */
    public static final int SIZE = 32; // The width or height in pixels of the ruler itself

    public static final Font rulerFont = new Font("SansSerif", Font.PLAIN, 10);

    private final Orientation orientation;
    private PageEditorModel editorModel;
    private final List<RulerGuide> rulerGuides = new LinkedList<RulerGuide>(); // Has a list of RulerGuide objects

    private RulerGuide selectedGuide = null;
    /**
     * Set to -1 whenever no guide is being dragged.
     */
    private float originalLocation = -1f;

    public Ruler(PageEditorModel editorModel, Orientation orientation) {
        this.orientation = orientation;
        this.editorModel = editorModel;
        // Only model-level changes are subscribed here; page and guide events arrive through
        // listeners added later in propertyChange.
        this.editorModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.scale_property", this);
        this.editorModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.left_page_property", this);
        this.editorModel.addPropertyChangeListener("com.cyrolin.dorvevo.model.right_page_property", this);
        addMouseListener(new RulerMouseAdapter());
        addMouseMotionListener(new RulerMouseMotionAdapter());
        setOpaque(true);
        // Takes the background of a fresh JPanel so the ruler matches the panel colour of the
        // current look and feel.
        setBackground(new JPanel().getBackground());
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Assumes the ruler is a scroll pane header, so its parent is a viewport and the grandparent
     * the JScrollPane; any other placement fails this cast.
     */
    private double getViewWidth() {
        return ((JScrollPane)(getParent().getParent())).getHorizontalScrollBar().getMaximum();
    }

    private float getViewHeight() {
        return ((JScrollPane)(getParent().getParent())).getVerticalScrollBar().getMaximum();
    }

    /**
     * Preferred, minimum, maximum and actual size are all set alike so a layout manager cannot
     * stretch or shrink the ruler away from the document length.
     */
    public final void setPreferredLength(double preferredLength) {
        Dimension dimension = new Dimension();
        if(orientation.equals(Orientation.VERTICAL))
            dimension.setSize(SIZE, preferredLength);
        else
            dimension.setSize(preferredLength, SIZE);

        this.setPreferredSize(dimension);
        this.setMinimumSize(dimension);
        this.setMaximumSize(dimension);
        this.setSize(dimension);
    }

    public void removeAllRulerGuides() {
       this.rulerGuides.clear();
       repaint();
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;

        // Get the area of the ruler that needs repainting
        Rectangle clipRect = g2.getClipBounds();

        // Set the size of the ruler in relation to the size of the scrollable document
        switch (orientation) {
            case VERTICAL:
                // Re-sized on every paint so the ruler follows the scrollable document's current
                // length after zooming or a page change.
                setPreferredLength(getViewHeight());
                break;
            case HORIZONTAL:
                setPreferredLength(getViewWidth());
                break;
        }

        // Only need to draw the clipped portion of the ruler
        if(orientation == Orientation.HORIZONTAL) { clipRect.setRect(clipRect.x, 0, clipRect.width, getBounds().getHeight()); }
        else { clipRect.setRect(0, clipRect.y, getBounds().getWidth(), clipRect.height); }

        // Clear the entire collected portion of ruler.
        // This also takes care to remove any previous
        // text/graphics drawing so it can be redrawn in the new portion
        // that is being revealed, otherwise it "scrolls" across the component
        g.clearRect(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

        // Fill the background
        g.setColor ( this.getBackground() );
        g.fillRect ( clipRect.x , clipRect.y , clipRect.width , clipRect.height );

        g.setColor(Color.black);
        // Draw the edge line next to the document (bottom for horizontal, right for vertical)
        if(orientation == Orientation.HORIZONTAL)
            g.drawLine(clipRect.x, clipRect.height - 1, clipRect.x+clipRect.width, clipRect.height-1);
        else
            g.drawLine(clipRect.width -1, clipRect.y, clipRect.width -1, clipRect.y+clipRect.height-1);

        // Establish font
        FontRenderContext frc = ((Graphics2D) g).getFontRenderContext();
        g.setFont(rulerFont);

        g.setColor(Color.black);

        // One inch is rounded to whole pixels, e.g. scale 1.5 gives 108 px, so an eighth is 13.5
        // px.
        double INCH = Math.round(72*editorModel.getScale());
        double INCH_8 = INCH/8;
        double start=0;
        double end=0;
        // Ensure whole number of increments from start mark so numbers don't "shift" as page scrolls
        if(orientation == Orientation.HORIZONTAL){
            // Snapped down to an eighth-inch multiple, e.g. clip x 100 at scale 1 (eighth = 9)
            // gives 99; end adds one eighth past the clip so a partly visible last tick is drawn.
            start=INCH_8*Math.floor(clipRect.x/INCH_8);
            end=(Math.ceil((clipRect.x+clipRect.width)/INCH_8)+1)*INCH_8;
        } else {
            start=INCH_8*Math.floor(clipRect.y/INCH_8);
            end=(Math.ceil((clipRect.y+clipRect.height)/INCH_8)+1)*INCH_8;
        }

        //Ruler marks
        int i = 0;
        // f is recomputed from the counter i, so ticks always start at the first eighth from the
        // origin; start only feeds the first loop test.
        for(double f=start; f<end; ){
            i++;
            String s = null;
            int tickLength = 0;
            f=(i*72f/8f)*editorModel.getScale();

            // Every 8th tick is a whole inch and carries its number, e.g. i = 16 at scale 1 is
            // drawn at 144 px and labelled "2".
            switch ( i % 8 )
            {
                case 0: // 1.00 inch
                    tickLength = 16;
                    s = Integer.toString ( i / 8 );
                    break;
                case 2: // .25 inch
                case 6: // .75 inch
                    tickLength = 8;
                    break;
                case 4: //.50 inch
                    tickLength = 12;
                    break;
                default: // .125, .375, .625 and .875 inches
                    tickLength = 4;
                    break;
            }

            if(orientation == Orientation.HORIZONTAL)
            {
                // Ticks grow from the edge next to the document (SIZE-1) into the ruler by
                // tickLength.
                Line2D tick = new Line2D.Double(f, SIZE-1, f, SIZE -tickLength -1);
                g2.draw(tick);
                if(s != null)
                {
                    TextLayout textLayout = new TextLayout(s, rulerFont, frc);
                    // The number is right-aligned 3 px left of its tick, with its baseline at the
                    // tick's top.
                    textLayout.draw(g2,
                                (float)(f - textLayout.getVisibleAdvance() - 3),
                                SIZE-tickLength );
                }
            }
            else
            {
                g.drawLine(SIZE-1, (int)Math.round(f), SIZE-tickLength-1, (int)Math.round(f));
                if(s != null)
                {
                    TextLayout textLayout = new TextLayout(s, rulerFont, frc);
                    // On the vertical ruler the number is centred on x = 12 with its baseline 3 px
                    // above the tick.
                    textLayout.draw(g2,
                                12f-textLayout.getAdvance()/2,
                                (int)Math.round(f)-3);
                }
            }
        }


        BoxContainer leftPage = editorModel.getLeftPage();
        BoxContainer rightPage = editorModel.getRightPage();
        Polygon p = null;

        // A horizontal ruler shows only VERTICAL guides and a vertical ruler only HORIZONTAL ones.
        if(leftPage != null) {
            for(RulerGuide rg: leftPage.getGuides()) {
                if((rg.getOrientation().equals(RulerGuideOrientation.VERTICAL) && orientation.equals(Orientation.HORIZONTAL)) || (rg.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL))) {
                    // Draw a pointer on the ruler where the ruler guide is located
                    p = getRulerGuideGrip((int)(rg.getLocation() * editorModel.getScale()));
                    g.fillPolygon(p);
                }
            }
        }

        if(rightPage != null) {
            for(RulerGuide rg: rightPage.getGuides()) {
                if(rg.getOrientation().equals(RulerGuideOrientation.VERTICAL) && orientation.equals(Orientation.HORIZONTAL)) {
                    // Right-page guide locations are relative to that page, so on the horizontal
                    // ruler they are shifted by the right page's width.
                    p = getRulerGuideGrip((int)((rg.getLocation() + rightPage.getWidth()) * editorModel.getScale()));
                    g.fillPolygon(p);
                }
                else if(rg.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL)) {
                    // Both pages share the vertical axis, so horizontal guides need no offset.
                    p = getRulerGuideGrip((int)(rg.getLocation() * editorModel.getScale()));
                    g.fillPolygon(p);
                }
            }
        }
    }

    /**
     * Builds the guide marker: a triangle 12 px wide with its tip on the document edge and its
     * base at mid-ruler, e.g. location 100 on the horizontal ruler gives (100,31), (94,16),
     * (106,16).
     */
    private Polygon getRulerGuideGrip(int location){
        int grip_x = 0, grip_y = 0;
        final int[] px = new int[3];
        final int[] py = new int[3];
        if(orientation.equals(Orientation.HORIZONTAL)) {
            grip_x = location;
            
            // Construct the polygon for the grip
            px[0] = grip_x;
            px[1] = grip_x - 6;
            px[2] = grip_x + 6;

            py[0] = SIZE-1;
            py[1] = SIZE/2;
            py[2] = SIZE/2;
        } else {
            grip_y = location;

            // Construct the polygon for the grip
            px[0] = SIZE-1;
            px[1] = SIZE/2;
            px[2] = SIZE/2;

            py[0] = grip_y;
            py[1] = grip_y - 6;
            py[2] = grip_y + 6;
        }

        return new Polygon(px, py, px.length);
    }

    // Note, point passes in is always relative to ruler
    private RulerGuide findRulerGuide(Point p)
    {
        // Hit-tests against each grip's bounding rectangle rather than the triangle; the left page
        // is searched first and the first match wins, so overlapping grips resolve to the left
        // page.
        RulerGuide rg = null;
        BoxContainer leftPage = editorModel.getLeftPage();
        BoxContainer rightPage = editorModel.getRightPage();
        Polygon shape = null;

        if(leftPage != null) {
            for(RulerGuide r: leftPage.getGuides()) {
                if((r.getOrientation().equals(RulerGuideOrientation.VERTICAL) && orientation.equals(Orientation.HORIZONTAL)) || (r.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL))) {
                    shape = getRulerGuideGrip((int)(r.getLocation() * editorModel.getScale()));
                    if(shape.getBounds().contains(p)) {
                        rg = r;
                        break;
                    }
                }
            }
        }

        if(rightPage != null && rg == null) {
            for(RulerGuide r: rightPage.getGuides()) {
                if(r.getOrientation().equals(RulerGuideOrientation.VERTICAL) && orientation.equals(Orientation.HORIZONTAL)) {
                    shape = getRulerGuideGrip((int)((r.getLocation() + rightPage.getWidth()) * editorModel.getScale()));
                    if (shape.getBounds().contains(p)) {
                        rg = r;
                        break;
                    }
                }
                else if(r.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL)) {
                    shape = getRulerGuideGrip((int)(r.getLocation() * editorModel.getScale()));
                    if (shape.getBounds().contains(p)) {
                        rg = r;
                        break;
                    }
                }
            }
        }

        return rg;
    }

    private class RulerMouseAdapter extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            RulerGuide rg = findRulerGuide(e.getPoint());
            RulerGuide newGuide = null;
            int pressLocation = (orientation.equals(Orientation.HORIZONTAL) ? e.getX() : e.getY());
            // Converts ruler pixels to unscaled page units, e.g. x 144 at scale 2 gives 72.
            int updatedLocation = PixelUtil.intRound(pressLocation / editorModel.getScale());

            if(rg == null) {
                BoxContainer leftPage = editorModel.getLeftPage();
                BoxContainer rightPage = editorModel.getRightPage();
                double wScaled = 0;


                if(orientation.equals(Orientation.HORIZONTAL)) {
                    // Scaled width of the left page, or of the right page when only that one is
                    // shown; the right page is taken to occupy the span from this width to twice
                    // it.
                    wScaled = leftPage != null ? leftPage.getWidth() * editorModel.getScale() : rightPage != null ? rightPage.getWidth() * editorModel.getScale() : 0;

                    if(leftPage != null && pressLocation >= 0 && pressLocation <= wScaled) { // check known page and bounds to see if creating a new ruler guide
                        newGuide = new RulerGuide(RulerGuideOrientation.VERTICAL, updatedLocation);
                        leftPage.addGuide(newGuide);
                    }

                    if(rightPage != null && (pressLocation > wScaled && pressLocation <= 2*wScaled)) { // check known page and bounds to see if creating a new ruler guide
                        newGuide = new RulerGuide(RulerGuideOrientation.VERTICAL, updatedLocation-rightPage.getWidth()); // Account for the right page offset because the getX() value always includes the left page
                        rightPage.addGuide(newGuide);
                    }
                } else if(orientation.equals(Orientation.VERTICAL)) {
                    // Here the height is kept unscaled; the scale is applied in the bounds test
                    // below.
                    wScaled = leftPage != null ? leftPage.getHeight() : rightPage != null ? rightPage.getHeight() : 0;

                    if(pressLocation >= 0 && pressLocation <= wScaled*editorModel.getScale()) { // check known page and bounds to see if creating a new ruler guide
                        // The same guide object goes on both pages, so a horizontal guide is
                        // shared across the spread and moves on both together.
                        newGuide = new RulerGuide(RulerGuideOrientation.HORIZONTAL, updatedLocation);

                        if(leftPage != null) {
                            leftPage.addGuide(newGuide);
                        }

                        if(rightPage != null) {
                            rightPage.addGuide(newGuide);
                        }
                    }
                }

                // Stays null when the press fell outside every page, so a following drag does
                // nothing.
                selectedGuide = newGuide; // keep a pointer to the selected guide so it can be moved if the user drags it
            } else {
                selectedGuide = rg; // keep a pointer to the selected guide so it can be moved if the user drags it
            }

            // -1 marks that nothing is selected.
            originalLocation = (selectedGuide != null ? pressLocation : -1); // keep a pointer to the guide's original location in case it is dragged to location outside of the rulers bounding edges so we know which page to remove the ruler from
        }

        public void mouseReleased(MouseEvent e)
        {
            selectedGuide = null;
            originalLocation = -1;
        }

        // Treat entering the ruler the same as pressing on it (if MB1 is already pressed)
        public void mouseEntered(MouseEvent e) {
            // The selection survives mouseExited, so re-entering while dragging runs the press
            // logic again and recreates a guide where the pointer comes back in.
            if(selectedGuide != null) {
                mousePressed(e);
            }
        }

        // Remove the selected guide if it is dragged outside of the ruler
        public void mouseExited(MouseEvent e) {
            int exitLocation = (orientation.equals(Orientation.HORIZONTAL) ? e.getX() : e.getY());

            // Dragging a guide off the ruler deletes it from the page whose span holds the exit
            // point; horizontal guides are removed from both pages because they are shared.
            if(selectedGuide != null) {
                BoxContainer leftPage = editorModel.getLeftPage();
                BoxContainer rightPage = editorModel.getRightPage();
                double wScaled = 0;

                if(orientation.equals(Orientation.HORIZONTAL)) {
                    wScaled = leftPage != null ? leftPage.getWidth() * editorModel.getScale() : rightPage != null ? rightPage.getWidth() * editorModel.getScale() : 0;

                    if (leftPage != null && exitLocation <= wScaled) {
                        leftPage.removeGuide(selectedGuide);
                    }

                    if (rightPage != null && exitLocation > wScaled) {
                        rightPage.removeGuide(selectedGuide);
                    }
                } else if(orientation.equals(Orientation.VERTICAL)) {
                    if(leftPage != null) {
                        leftPage.removeGuide(selectedGuide);
                    }

                    if(rightPage != null) {
                        rightPage.removeGuide(selectedGuide);
                    }
                }
            }
        }
    }

    private class RulerMouseMotionAdapter extends MouseMotionAdapter
    {
        public void mouseDragged(MouseEvent e)
        {
            float dragLocation = (orientation.equals(Orientation.HORIZONTAL) ? (float)e.getX() : e.getY());
            float updatedLocation = 0;

            if(selectedGuide != null) {
                // Unscaled page units, as in mousePressed.
                updatedLocation = PixelUtil.intRound(dragLocation / editorModel.getScale());

                BoxContainer leftPage = editorModel.getLeftPage();
                BoxContainer rightPage = editorModel.getRightPage();
                double wScaled = 0;

                if(orientation.equals(Orientation.HORIZONTAL)) {
                    wScaled = leftPage != null ? leftPage.getWidth() * editorModel.getScale() : rightPage != null ? rightPage.getWidth() * editorModel.getScale() : 0;
                
                    if(leftPage != null && (dragLocation >= 0 && dragLocation <= wScaled)) { // don't allow negative value or further that the editor view
                        if(originalLocation >= 0 && originalLocation <= wScaled) {
                            selectedGuide.setLocation(updatedLocation);

                        } else if(originalLocation > wScaled && originalLocation <= 2*wScaled) {
                            // Crossing into the left page replaces the right-page guide with a new
                            // one on the left; selection and originalLocation are updated so
                            // further drags take the plain move branch.
                            rightPage.removeGuide(selectedGuide);

                            // create a shell of the ruler guide on the left page
                            RulerGuide rg = new RulerGuide(RulerGuideOrientation.VERTICAL, updatedLocation);
                            leftPage.addGuide(rg);
                            selectedGuide = rg; // keep a pointer to the selected guide so it can be moved if the user drags it
                            originalLocation = dragLocation;
                        }
                    }

                    if(rightPage != null && (dragLocation > wScaled && dragLocation <= 2*wScaled)) {
                        if(originalLocation >= 0 && originalLocation <= wScaled) {
                            // The reverse crossing from the left page to the right.
                            leftPage.removeGuide(selectedGuide);

                            // create a shell of the ruler guide on the right page
                            RulerGuide rg = new RulerGuide(RulerGuideOrientation.VERTICAL, updatedLocation-rightPage.getWidth());
                            rightPage.addGuide(rg);
                            selectedGuide = rg; // keep a pointer to the selected guide so it can be moved if the user drags it
                            originalLocation = dragLocation;

                        } else if(originalLocation > wScaled && originalLocation <= 2*wScaled) {
                            // Right-page locations exclude the left page's span.
                            selectedGuide.setLocation(updatedLocation-rightPage.getWidth()); // subtract the page width to account for the left page's width
                        }
                    }
                } else if(orientation.equals(Orientation.VERTICAL)) {
                    wScaled = leftPage != null ? leftPage.getHeight() : rightPage != null ? rightPage.getHeight() : 0;

                    // Positions outside the page height are ignored, leaving the guide at its last
                    // in-range location; since the guide is shared, one setLocation already moves
                    // it on both pages.
                    if(dragLocation >= 0 && dragLocation <= wScaled*editorModel.getScale()) { // don't allow negative value or further that the editor view
                        if(leftPage != null) selectedGuide.setLocation(updatedLocation);
                        if(rightPage != null) selectedGuide.setLocation(updatedLocation);
                    }
                }

                repaint(); // a drag always requires a repaint
            }
        }
    }

    /**
     * Removing this ruler before adding it again keeps repeated calls from registering it twice on
     * the same guide.
     */
    private void updateGuideListeners() {
        removeAllRulerGuides();

        BoxContainer leftPage = editorModel.getLeftPage();
        BoxContainer rightPage = editorModel.getRightPage();

        if(leftPage != null) {
            for(RulerGuide rg: leftPage.getGuides()) {
                if((rg.getOrientation().equals(RulerGuideOrientation.VERTICAL) && orientation.equals(Orientation.HORIZONTAL)) || (rg.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL))) {
                    rg.removePropertyChangeListener(this);
                    rg.addPropertyChangeListener(this);
                }
            }
        }

        if(rightPage != null) {
            for(RulerGuide rg: rightPage.getGuides()) {
                if((rg.getOrientation().equals(RulerGuideOrientation.VERTICAL) && orientation.equals(Orientation.HORIZONTAL)) || (rg.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL))) {
                    rg.removePropertyChangeListener(this);
                    rg.addPropertyChangeListener(this);
                }
            }
        }
        // update the ruler component "view"
        repaint();
    }

    // Adjust page guides so they appear the same on center shared facing pages
    private void fixTwoPageGuides() {
        // Only for two known facing non-cover pages: an even page followed by the next odd one,
        // e.g. 2 and 3 but not 3 and 4; only the vertical ruler acts, and only on horizontal
        // guides.
        BoxContainer leftPage = editorModel.getLeftPage();
        BoxContainer rightPage = editorModel.getRightPage();

        if(!(leftPage instanceof Cover) && leftPage != null && rightPage != null) { // do not attempt to reconfigure twin page guides if they aren't both known pages
            int leftPageNum = ((Page)leftPage).getNumber();
            int rightPageNum = ((Page)rightPage).getNumber();

            // do nothing if these aren't facing pages, of if this isn't the left page of the facing pair 
            if (leftPageNum + 1 == rightPageNum && leftPageNum % 2 == 0 && rightPageNum % 2 == 1 ) {
                // Replace matching guides on the right page with the left page's guides
                for(RulerGuide rg: leftPage.getGuides()) {
                    // A right-page guide at the same location is swapped for the left page's
                    // object, so both pages end up holding the same guide instance.
                    if(rg.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL)) {
                        for(RulerGuide rgRight: rightPage.getGuides()) {
                            if(rgRight.getLocation() == rg.getLocation() && rgRight.getOrientation().equals(RulerGuideOrientation.HORIZONTAL)) {
                                rightPage.removeGuide(rgRight);
                            }
                        }
                        rightPage.addGuide(rg);
                    }
                }

                // Add any guides on the right page to the left page
                for(RulerGuide rg: rightPage.getGuides()) {
                    if(rg.getOrientation().equals(RulerGuideOrientation.HORIZONTAL) && orientation.equals(Orientation.VERTICAL)) {
                        boolean alreadyAdded = false;
                        for(RulerGuide rgLeft: leftPage.getGuides()) {
                            if(rgLeft.getLocation() == rg.getLocation() && rgLeft.getOrientation().equals(RulerGuideOrientation.HORIZONTAL)) {
                                alreadyAdded = true;
                            }
                        }
                        // Guides only on the right page are copied to the left, unless the left
                        // already has one at that location.
                        if(!alreadyAdded) {
                            leftPage.addGuide(rg);
                        }
                    }
                }
            }
        }
    }

    public void propertyChange(PropertyChangeEvent property)
    {
        if(property.getPropertyName().equals("com.cyrolin.dorvevo.model.scale_property")) {
            repaint();
        }
        else if(property.getPropertyName().equals("com.cyrolin.dorvevo.model.left_page_property")) {
            // When a page is replaced, this ruler moves its listener from the old page to the new
            // one, then refreshes guide listeners and shares facing-page guides.
            if(property.getOldValue() != null) ((BoxContainer)property.getOldValue()).removePropertyChangeListener(this);
            if(property.getNewValue() != null) ((BoxContainer)property.getNewValue()).addPropertyChangeListener(this);
            updateGuideListeners();
            fixTwoPageGuides();
        }

        else if(property.getPropertyName().equals("com.cyrolin.dorvevo.model.right_page_property")) {
            if(property.getOldValue() != null) ((BoxContainer)property.getOldValue()).removePropertyChangeListener(this);
            if(property.getNewValue() != null) ((BoxContainer)property.getNewValue()).addPropertyChangeListener(this);
            updateGuideListeners();
            fixTwoPageGuides();
        }
        else if(property.getPropertyName().equals("com.cyrolin.dorvevo.model.guides_size_property")) {
            // The guide list changed, so listeners on the guides must be refreshed.
            updateGuideListeners();
        }
        else if(property.getPropertyName().equals("com.cyrolin.dorvevo.model.location_property")) {
            // A guide moved; only its grip needs redrawing.
            repaint();
        }
    }
}

/*
 * Shows one PortraitGroupBox as a page-sized preview by rendering it into an offscreen image at a
 * chosen scale and painting that image. The component reports a size equal to the page size times
 * the scale, and getCell maps a pixel position back to a grid cell of the renderer's layout.
 * setScale must run before getCell, because the scale field is zero until it is set.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.PortraitLayout;
import com.cyrolin.dorvevo.render.print.PortraitGroupBoxRenderer;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class PortraitFlowComponent extends JComponent {

    private static final long serialVersionUID = 9017987661245935907L;
    /**
     * MINIMUM_SCALE and MAXIMUM_SCALE are also the ends of the zoom range that
     * LayoutSelectionPanelDescriptor maps its slider onto.
     */
    public static final double MINIMUM_SCALE = 0.35;
    public static final double DEFAULT_SCALE = 0.35;
    public static final double MAXIMUM_SCALE = 1.0;
    private float pW, pH;
    private double scale;
    private Dimension size;
    private final PortraitGroupBox groupBox;
    private final PortraitGroupBoxRenderer renderer;
    private BufferedImage buffer;

    protected PortraitFlowComponent(PageSize pageSize, LabelOrientation lOrientation, PortraitGroupBox groupBox,
            AttachmentManager dsServices) {
        this((float) pageSize.getWidth() * 72.0f, (float) pageSize.getHeight() * 72.0f, lOrientation, groupBox,
                dsServices);
    }

    protected PortraitFlowComponent(float pW, float pH, LabelOrientation lOrientation, PortraitGroupBox groupBox,
            AttachmentManager dsServices) {
        this.pW = pW;
        this.pH = pH;
        this.groupBox = groupBox;
        // The first size and image use DEFAULT_SCALE; the scale field itself is only set by
        // setScale.
        this.size = new Dimension(PixelUtil.intRound(pW * DEFAULT_SCALE), PixelUtil.intRound(pH * DEFAULT_SCALE));
        this.renderer = new PortraitGroupBoxRenderer(groupBox, lOrientation, PrintQuality.SCREEN, dsServices);
        this.buffer = renderComponent(renderer, pW, pH, DEFAULT_SCALE);
    }

    protected void setScale(double scale) {
        // Clamps the request into the allowed range, so 1.5 becomes 1.0 and 0.2 becomes 0.35, and
        // then resizes and re-renders the image.
        scale = Math.max(scale, MINIMUM_SCALE);
        scale = Math.min(scale, MAXIMUM_SCALE);
        this.scale = scale;
        size.setSize(PixelUtil.intRound(pW * scale), PixelUtil.intRound(pH * scale));
        buffer = renderComponent(renderer, pW, pH, scale);
    }

    protected double getScale() {
        return scale;
    }

    protected PortraitLayout.Cell getCell(int x, int y) {
        // Divides by the scale to turn pixels into page units, then subtracts the box origin; for
        // example, x = 70 at scale 0.35 gives 200, minus the box's X.
        float lX = (float) (x / scale) - groupBox.getX();
        float lY = (float) (y / scale) - groupBox.getY();
        return renderer.getLayout().getCellAt(lX, lY);
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum, preferred and maximum sizes all return a copy of the same size, so a layout
        // manager keeps the preview at exactly the image size and cannot change the stored
        // Dimension.
        return new Dimension(size);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(size);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(size);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        graphics.drawImage(buffer, 0, 0, null);
    }

    private BufferedImage renderComponent(PortraitGroupBoxRenderer renderer, float pW, float pH, double scale) {
        // Width times scale, rounded; for example, 612 * 0.35 = 214.2 gives 214 pixels.
        int bW = PixelUtil.intRound(pW * scale);
        int bH = PixelUtil.intRound(pH * scale);

        BufferedImage buffer = new BufferedImage(bW, bH, BufferedImage.TYPE_INT_ARGB);

        Graphics2D graphics = buffer.createGraphics();
        // The white fill is drawn before scaling, so it covers every pixel of the image.
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, bW, bH);
        // After scaling, the renderer draws in page units and the result lands at the preview
        // scale.
        graphics.scale(scale, scale);
        renderer.render(graphics);
        graphics.dispose();
        return buffer;
    }
}

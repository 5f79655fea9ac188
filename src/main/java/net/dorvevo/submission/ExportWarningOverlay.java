/*
 * Draws one or two page preview images side by side and lays translucent red or orange shapes over
 * the boxes whose export status is caution or warning, showing a balloon pop-up when the cursor
 * rests on one. setDisplayedPages builds the overlay list from the box containers and warning
 * maps, turning point coordinates into image pixels. setScale zooms both painting and the fixed
 * component size. The mouse listener maps the cursor back into unscaled image space to hit-test
 * the same shapes that paintComponent draws. The overlay list is shared by painting, the listener
 * and every setter.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.ExportStatus;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.ui.Balloon;
import com.cyrolin.dorvevo.util.RenderUtil;
import com.cyrolin.dorvevo.util.ShapeBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ExportWarningOverlay extends JComponent {

   private final static Color POP_UP_CAUTION = Color.ORANGE;
   private final static Color POP_UP_WARNING = Color.RED;

   private Icon cautionIcon =
         new DorveVoResources().getIcon(DorveVoResources.DorveVoIcon.Caution, DorveVoResources.IconSize.Small);
   private Icon warningIcon =
         new DorveVoResources().getIcon(DorveVoResources.DorveVoIcon.Stop, DorveVoResources.IconSize.Small);

   /**
    * Zoom factor for the whole component; overlay shapes stay in unscaled image-pixel space, so
    * painting, hit-testing and the size computation each apply it themselves.
    */
   private double scale = 1.0f;

   private BufferedImage leftImage;
   private BufferedImage rightImage;

   /**
    * Rebuilt by each setDisplayedPages call; each entry holds a shape in image-pixel coordinates,
    * its outline colour and its balloon.
    */
   private List<Overlay> overlays = Lists.newArrayList();

   /**
    * When false, paintComponent skips the overlays and mouseMoved hides every pop-up instead of
    * showing one.
    */
   private boolean highlightProblems = true;

   /**
    * Scaled component coordinates; used to clip a hovered shape so its balloon anchors on the part
    * the viewport actually shows.
    */
   private Rectangle visibleArea;

   public void setVisibleArea(Rectangle v) {
      visibleArea = v;
   }

   public ExportWarningOverlay() {
      MouseAdapter adapter = new MouseAdapter() {

         public void mouseMoved(MouseEvent me) {

            Point2D trns = new Point2D.Double();
            // Dividing by scale puts the cursor in the same space as o.shape: at scale 2 a cursor
            // at (200,100) is tested as (100,50).
            AffineTransform.getScaleInstance(1/scale, 1/scale).transform(me.getPoint(), trns);

            // Every overlay is checked on each move: those under the cursor show and the rest
            // hide, so overlapping shapes can show several balloons at once.
            for (Overlay o : overlays) {
               if (o.shape.contains(trns) && highlightProblems) {
                  // Scale the shape back to component coordinates and intersect it with
                  // visibleArea so the anchor is the centre of the visible portion.
                  Shape ss = AffineTransform.getScaleInstance(scale, scale).createTransformedShape(o.shape);
                  Area a = new Area(ss);
                  a.intersect(new Area(visibleArea));
                  ss = a.getBounds2D();

                  // The anchor sits 20 pixels left of that centre.
                  Point p =
                        new Point((int) ss.getBounds().getCenterX() - 20,
                              (int) ss.getBounds().getCenterY());
                  o.popUp.display(p.x, p.y);
               } else {
                  o.popUp.hide();
               }
            }
         }

         @Override
         public void mouseExited(MouseEvent me) {

            // The cursor arrives in screen coordinates and is converted into the scroll pane's or
            // the component's own space before the deepest component under it is found.
            Point cursorLocation = MouseInfo.getPointerInfo().getLocation();

            // If we are in a scrollpane, use it; if not, use
            // the component directly as the root.
            JScrollPane ancestor =
                  (JScrollPane) SwingUtilities.getAncestorOfClass(
                        JScrollPane.class, ExportWarningOverlay.this);
            if (ancestor != null) {
               SwingUtilities.convertPointFromScreen(cursorLocation, ancestor);
            } else {
               SwingUtilities.convertPointFromScreen(cursorLocation, me.getComponent());
            }

            // Only hide the pop ups if the cursor is no longer over the
            // exited component or one of its descendants.

            Component deepest =
                  SwingUtilities.getDeepestComponentAt(me.getComponent().getParent(),
                        cursorLocation.x, cursorLocation.y);

            boolean stillIn =
                  deepest != null
                        && SwingUtilities.isDescendingFrom(deepest, me.getComponent());

            // Pop-ups are hidden only when the cursor has truly left this component and its
            // descendants.
            if (!stillIn) {
               for (Overlay o : overlays) {
                  o.popUp.hide();
               }
            }
         }
      };
      this.addMouseMotionListener(adapter);
      this.addMouseListener(adapter);
   }

   /**
    * Existing balloons were placed for the old zoom, so they are hidden before it changes.
    */
   public void setScale(double scale) {
      for (Overlay overlay : overlays) {
         overlay.popUp.hide();
      }
      this.scale = scale;
      scale();
      repaint();
   }

   /**
    * Sizes the component to the images at the current zoom: left 600x800 and right 600x900 give
    * 1200x900, which becomes 1800x1350 at scale 1.5. Minimum, preferred and maximum are all set,
    * so layout managers cannot stretch it.
    */
   private void scale() {

      int preferredWidth = 0;
      int preferredHeight = 0;
      if (this.leftImage != null) {
         preferredWidth += leftImage.getWidth();
         preferredHeight = leftImage.getHeight();
      }

      if (this.rightImage != null) {
         // With only a right image it is drawn in the right slot, so the width doubles to leave
         // the left slot empty: a 600-pixel image needs 1200.
         preferredWidth += this.leftImage != null ? rightImage.getWidth() : (rightImage
               .getWidth() * 2);
         preferredHeight = Math.max(preferredHeight, rightImage.getHeight());
      }

      preferredWidth = (int) Math.ceil(preferredWidth * scale);
      preferredHeight = (int) Math.ceil(preferredHeight * scale);

      Dimension preferredSize = new Dimension(preferredWidth, preferredHeight);

      setMinimumSize(preferredSize);
      setPreferredSize(preferredSize);
      setMaximumSize(preferredSize);
      setSize(preferredSize);

   }

   /**
    * Turning highlighting back on shows no balloon until the next mouse move.
    */
   public void setHighlightProblems(boolean flag) {
      this.highlightProblems = flag;
      if (!highlightProblems) {
         for (Overlay overlay : overlays) {
            overlay.popUp.hide();
         }
      }
      repaint();
   }

   /**
    * Either container may be null, but a non-null container needs its image; every box in a
    * container with a non-null map needs an entry in that map, since its status is read directly.
    */
   public void setDisplayedPages(BoxContainer left, BufferedImage leftImage,
         Map<Box, ExportWarnings> leftMsgs, BoxContainer right, BufferedImage rightImage,
         Map<Box, ExportWarnings> rightMsgs, int previewDpi) {
      // The condition reduces to left == null || leftImage != null; otherwise an
      // IllegalArgumentException is thrown.
      Preconditions
            .checkArgument(left == null || left != null
                  && leftImage != null);
      Preconditions
            .checkArgument(right == null || right != null
                  && rightImage != null);

      this.leftImage = leftImage;
      this.rightImage = rightImage;

      // The warning shapes are calculated in terms of points, since that is how
      // they are stored in the model. However, the page image may be
      // generated at a different DPI. So we need to scale everything by this
      // amount to account for the difference.
      float txScale = previewDpi / 72.0F;
      
      // Old balloons are hidden before the list is cleared so none stays on screen without an
      // overlay to hide it later.
      for (Overlay o : overlays) {
         o.popUp.hide();
      }
      overlays.clear();

      AffineTransform leftTransform = null;
      Rectangle2D leftBounds = null;
      Area leftClip = null;
      if (leftImage != null) {
         leftBounds =
               new Rectangle2D.Float(0, 0, leftImage.getWidth(), leftImage.getHeight());
         // Translate then scale, so a box coordinate in points is multiplied first: at 150 dpi
         // txScale is about 2.083 and x = 72 pt lands at 150 px.
         leftTransform =
               AffineTransform.getTranslateInstance(leftBounds.getMinX(),
                     leftBounds.getMinY());
         leftTransform.scale(txScale, txScale);
         // Clipping to the image keeps a box's overlay from spilling past its own page.
         leftClip = new Area(leftBounds);
      }

      AffineTransform rightTransform = null;
      Rectangle2D rightBounds = null;
      Area rightClip = null;
      if (rightImage != null) {
         if (leftImage != null) {
            // The right page starts after the left image, or one right-image width in when there
            // is no left page, matching paintComponent.
            rightBounds =
                  new Rectangle2D.Float(leftImage.getWidth(), 0, rightImage
                        .getWidth(), rightImage.getHeight());
         } else {
            rightBounds =
                  new Rectangle2D.Float(rightImage.getWidth(), 0, rightImage
                        .getWidth(), rightImage.getHeight());
         }

         rightTransform =
               AffineTransform.getTranslateInstance(rightBounds.getMinX(),
                     rightBounds.getMinY());
         rightTransform.scale(txScale, txScale);
         rightClip = new Area(rightBounds);
      }

      // For a spread both clips become the union of the two page rectangles, so a box crossing the
      // gutter is drawn across both pages.
      if (displayingPartnerPages(left, right)) {
         leftClip.add(rightClip);
         rightClip.add(leftClip);
      }

      // Only CAUTION and WARNING statuses get an overlay; every other status is skipped.
      if (left != null && leftMsgs != null) {
         for (Box b : left.getContents()) {
            ExportWarnings w = leftMsgs.get(b);
            ExportStatus s = w.getStatus();
            if (!ExportStatus.CAUTION.equals(s)
                  && !ExportStatus.WARNING.equals(s)) {
               continue;
            }
            Balloon p = getOverlayPopUp(w);
            Color c = getOverlayColor(s);
            Area a = getOverlayArea(b, leftTransform, leftClip);
            overlays.add(new Overlay(a, c, p));
         }
      }

      if (right != null && rightMsgs != null) {
         for (Box b : right.getContents()) {
            ExportWarnings w = rightMsgs.get(b);
            ExportStatus s = w.getStatus();
            if (!ExportStatus.CAUTION.equals(s)
                  && !ExportStatus.WARNING.equals(s)) {
               continue;
            }
            Balloon p = getOverlayPopUp(w);
            Color c = getOverlayColor(s);
            Area a = getOverlayArea(b, rightTransform, rightClip);
            overlays.add(new Overlay(a, c, p));
         }
      }

      // Resizes for the new images at the current zoom.
      scale();
   }

   /**
    * True only when both containers are exactly Page, not a subclass, and the left page's partner
    * equals the right page's handle.
    */
   private boolean displayingPartnerPages(BoxContainer left, BoxContainer right) {
      return left != null && Page.class.equals(left.getClass()) && right != null
            && Page.class.equals(right.getClass())
            && ((Page) left).getPartner() != null
            && ((Page) left).getPartner().equals(right.getHandle());
   }

   public void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D) g;
      AffineTransform originalTransform = g2d.getTransform();
      Color originalColor = g2d.getColor();

      g2d.setRenderingHints(RenderUtil
            .getRenderingHintsForQuality(PrintQuality.PRINT));

      // Everything below is drawn in image-pixel space, the same space the overlay shapes use.
      g2d.scale(scale, scale);

      if (leftImage != null) {
         g2d.drawImage(leftImage, 0, 0, null);
      }

      if (rightImage != null && leftImage != null) {
         g2d.drawImage(rightImage, leftImage.getWidth(), 0, null);
      } else if (rightImage != null && leftImage == null) {
         g2d.drawImage(rightImage, rightImage.getWidth(), 0, null);
      }

      if (highlightProblems) {
         for (Overlay overlay : overlays) {
            // Fill in the shape with a lighter color...
            Color fillColor =
                  new Color(overlay.color.getRed(), overlay.color.getGreen(),
                        overlay.color.getBlue(), 125);
            g2d.setColor(fillColor);
            g2d.fill(overlay.shape);

            // Now draw the outline darker.
            g2d.setColor(overlay.color);
            // Stroke width is set in image space so it stays about 2 screen pixels: at scale 0.5
            // it is 4 units; at scale 3 the ceiling gives 1 unit, or 3 pixels.
            g2d.setStroke(new BasicStroke((int) Math.ceil(2 / scale)));
            g2d.draw(overlay.shape);
         }
      }

      g2d.setTransform(originalTransform);
      g2d.setColor(originalColor);
   }

   /**
    * Icon, title and colours follow the overall status; the text joins every message of every
    * status the warnings hold, one per line.
    */
   private Balloon getOverlayPopUp(ExportWarnings warnings) {

      javax.swing.Icon icon = null;
      Color titleColor = null;
      Color borderColor = null;
      Color textColor = Color.BLACK;
      String title = null;
      switch (warnings.getStatus()) {
         case CAUTION:
            icon = cautionIcon;
            titleColor = POP_UP_CAUTION;
            borderColor = POP_UP_CAUTION;
            title = "Caution";
            break;
         case WARNING:
            icon = warningIcon;
            titleColor = POP_UP_WARNING;
            borderColor = POP_UP_WARNING;
            title = "Warning";
            break;
      }

      StringBuffer buffer = new StringBuffer();
      for (ExportStatus es : warnings.getStatuses()) {
         for (String message : warnings.getMessages(es)) {
            buffer.append(message);
            buffer.append('\n');
         }
      }
      String message = buffer.toString();

      return new Balloon(this, icon, title, titleColor, null, textColor,
            message, Color.BLACK, borderColor, Color.WHITE);
   }

   /**
    * Returns null for any status other than CAUTION or WARNING.
    */
   private Color getOverlayColor(ExportStatus status) {
      Color color = null;
      if (ExportStatus.CAUTION.equals(status)) {
         color = POP_UP_CAUTION;
      } else if (ExportStatus.WARNING.equals(status)) {
         color = POP_UP_WARNING;
      }
      return color;
   }

   /**
    * Builds the box outline in points, from the ShapeBox's own shape or a rectangle for a
    * PortraitGroupBox; any other box type leaves built null. It rotates by the box's degrees about
    * the centre of the unrotated bounds, then maps to pixels and clips. Rotating before tx keeps
    * the rotation centre in points.
    */
   private Area getOverlayArea(Box box, AffineTransform tx, Area clip) {
      ShapeBuilder builder = new ShapeBuilder();
      Shape built = null;
      if (box instanceof ShapeBox) {
         built =
               builder.build(((ShapeBox) box).getShape(), box.getX(), box
                     .getY(), box.getWidth(), box.getHeight());
      } else if (box instanceof PortraitGroupBox) {
         built =
               builder.build(ShapeType.Rectangle, box.getX(), box.getY(), box
                     .getWidth(), box.getHeight());
      }
      Rectangle2D b = built.getBounds2D();
      Area area = new Area(built);
      area.transform(AffineTransform.getRotateInstance(Math.toRadians(box
            .getRotation()), b.getCenterX(), b.getCenterY()));
      area.transform(tx);
      area.intersect(clip);
      return area;
   }

   /**
    * Holds one highlighted box: its shape in image pixels, outline colour and the balloon shown on
    * hover.
    */
   private static class Overlay {
      public Shape shape;
      public Color color;
      public Balloon popUp;

      public Overlay(Shape shape, Color color, Balloon popUp) {
         this.shape = shape;
         this.color = color;
         this.popUp = popUp;
      }
   }
}

/*
 * Shows a borderless pop-up window anchored near a target Swing component, with an optional icon,
 * a larger title, an optional detail line and wrapped body text. These are drawn inside a
 * speech-bubble outline with a pointer at its top-left. The constructor attaches listeners to the
 * target and its window, so the pop-up follows the target when it moves, resizes, hides or shows,
 * and hides or returns as the owner window is deactivated or activated. The public show and hide
 * methods and the listeners' show and hide requests pass through setVisible. It only shows the
 * window between display() and hide(), and reports changes under VISIBLE_PROPERTY. dispose()
 * detaches the listeners and releases the window.
 */
package com.cyrolin.dorvevo.ui;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.AbstractBorder;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.WordUtils;

public class Balloon {

  /**
   * Mirrors the owner window's state: activation and de-iconifying ask to show the balloon,
   * deactivation and iconifying ask to hide it, and closing the owner disposes the balloon window.
   * Show requests only take effect while the balloon is displayable, so a balloon hidden by hide()
   * stays hidden.
   */
  private static class BalloonWindowAdapter extends WindowAdapter {

    private final Balloon popUp;

    public BalloonWindowAdapter(Balloon popUp) {
      this.popUp = Preconditions.checkNotNull(popUp, "The popUp argument can not be null");
    }

    @Override
    public void windowActivated(WindowEvent e) {
      popUp.setVisible(true);
    }

    @Override
    public void windowClosed(WindowEvent e) {
      popUp.window.dispose();
    }

    @Override
    public void windowClosing(WindowEvent e) {
      popUp.window.dispose();
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
      popUp.setVisible(false);
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
      popUp.setVisible(true);
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
      popUp.setVisible(true);
    }

    @Override
    public void windowIconified(WindowEvent e) {
      popUp.setVisible(false);
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
      popUp.setVisible(false);
    }
  }

  /**
   * Builds the outline painted by BalloonBorder: a rounded rectangle whose top edge sits yOffset
   * below the component's top, plus a right-triangle pointer rising from that edge. With the
   * defaults the pointer's vertical side runs from (20,0) to (20,20) and its base from (20,20) to
   * (40,20), and each corner is a quadratic curve 5 pixels across.
   */
  private static class BalloonShape {

    public static final float DEFAULT_X_OFFSET = 20f;

    public static final float DEFAULT_Y_OFFSET = 20f;

    public static final float DEFAULT_ARC_WIDTH = 5f;

    public static final float DEFAULT_ARC_HEIGHT = 5f;

    private final float width;

    private final float height;

    private final float xOffset = DEFAULT_X_OFFSET;

    private final float yOffset = DEFAULT_Y_OFFSET;

    private final float arcWidth = DEFAULT_ARC_WIDTH;

    private final float arcHeight = DEFAULT_ARC_HEIGHT;

    private final GeneralPath shape;

    public BalloonShape(float width, float height) {
      // Shrinking by one keeps the right and bottom lines inside the painted area. For a 200x100
      // border the path spans x 0..199 and y 0..99, the last column and row a 1-pixel stroke can
      // still reach.
      this.width = width - 1;
      this.height = height - 1;
      shape = createBalloonShape();
    }

    public Shape getShape() {
      return shape;
    }

    private GeneralPath createBalloonShape() {
      GeneralPath path = new GeneralPath();

      float extraHeight = yOffset + arcHeight;
      // End of the pointer's base along the top edge.
      float extraWidth = xOffset * 2;

      // Starts at the pointer tip and goes round the body: top-left corner, left side, bottom,
      // right side, then back along the top to (40,20). Closing the path from there to the tip
      // draws the pointer's slanted side.
      path.moveTo(xOffset, 0);
      path.lineTo(xOffset, yOffset);
      path.lineTo(arcWidth, yOffset);
      path.quadTo(0, yOffset, 0, extraHeight);
      path.lineTo(0, height - arcHeight); // Left
      path.quadTo(0, height, arcWidth, height); // bottom left corner
      path.lineTo(width - arcWidth, height); // bottom
      path.quadTo(width, height, width, height - arcHeight); // bottom right corner
      path.lineTo(width, extraHeight); // right
      path.quadTo(width, yOffset, width - arcWidth, yOffset); // top right
      path.lineTo(extraWidth, yOffset); // top
      path.closePath();

      return path;
    }
  }

  /**
   * Paints the whole balloon as the panel's border, filling the shape with the background colour
   * and stroking it with the foreground colour, so the transparent window shows only this bubble
   * behind the labels.
   */
  private static class BalloonBorder extends AbstractBorder {

    private final Color backgroundColor;

    private final Color foregroundColor;

    public BalloonBorder(Color foregroundColor, Color backgroundColor) {
      this.foregroundColor =
          Preconditions.checkNotNull(foregroundColor, "The foregroundColor argument can not be null");
      this.backgroundColor =
          Preconditions.checkNotNull(backgroundColor, "The backgroundColor argument can not be null");
    }

    @Override
    public Insets getBorderInsets(Component c) {
      return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
      // 22 at the top is the 20-pixel pointer height plus the 2-pixel margin used on the other
      // sides, so content starts below the pointer.
      insets.top = 22;
      insets.left = 2;
      insets.bottom = 2;
      insets.right = 2;
      return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      Graphics2D g2d = (Graphics2D) g;
      // Stroke and colour are saved here and restored at the end so later painting with the same
      // Graphics is not affected.
      Stroke savedStroke = g2d.getStroke();
      Color savedColor = g2d.getColor();

      // The shape is rebuilt on every paint from the current size, so it follows the window's size
      // after pack().
      Shape shape = new BalloonShape(width, height).getShape();

      g2d.translate(x, y);
      g2d.setStroke(new BasicStroke(1f));
      g2d.setColor(backgroundColor);
      g2d.fill(shape);
      g2d.setColor(foregroundColor);
      g2d.draw(shape);

      g2d.setColor(savedColor);
      g2d.setStroke(savedStroke);
    }
  }

  /**
   * Non-static so it can reach the enclosing balloon's private relocation and visibility methods.
   * It is registered on both the target and its window.
   */
  private class BalloonTargetComponentAdapter extends ComponentAdapter {
    @Override
    public void componentHidden(ComponentEvent e) {
      setVisible(false);
    }

    @Override
    public void componentMoved(ComponentEvent e) {
      relocateWindow();
    }

    @Override
    public void componentResized(ComponentEvent e) {
      relocateWindow();
    }

    @Override
    public void componentShown(ComponentEvent e) {
      relocateWindow();
      setVisible(true);
    }
  }

  /**
   * A click anywhere on the bubble calls hide(), which also clears the displayable flag, so
   * owner-window events do not bring the balloon back until display() is called again.
   */
  private static class BalloonMouseAdapter extends MouseAdapter {

    private final Balloon popUp;

    public BalloonMouseAdapter(Balloon popUp) {
      this.popUp = Preconditions.checkNotNull(popUp, "The popUp argument can not be null");
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      popUp.hide();
    }
  }

  /**
   * Waits the given delay off the event thread, then calls display() from done(), which
   * SwingWorker runs on the event dispatch thread. Cancelling with interruption ends the sleep
   * early, and isCancelled() then stops the display.
   */
  private static class DisplayWorker extends SwingWorker<Void, Void> {

    private final Balloon balloon;

    private final long delay;

    private final TimeUnit delayUnit;

    public DisplayWorker(Balloon balloon, long delay, TimeUnit delayUnit) {
      this.balloon = balloon;
      this.delay = delay;
      this.delayUnit = delayUnit;
    }

    @Override
    protected Void doInBackground() throws Exception {
      try {
        Thread.sleep(delayUnit.toMillis(delay));
      } catch (InterruptedException e) {}

      return null;
    }

    @Override
    protected void done() {
      if (!isCancelled()) {
        balloon.display();
      }
      super.done();
    }
  }

  /**
   * Same timing as DisplayWorker, but calls hide() when the delay ends unless the worker was
   * cancelled.
   */
  private static class HideWorker extends SwingWorker<Void, Void> {

    private final Balloon balloon;

    private final long delay;

    private final TimeUnit delayUnit;

    public HideWorker(Balloon balloon, long delay, TimeUnit delayUnit) {
      this.balloon = balloon;
      this.delay = delay;
      this.delayUnit = delayUnit;
    }

    @Override
    protected Void doInBackground() throws Exception {
      try {
        Thread.sleep(delayUnit.toMillis(delay));
      } catch (InterruptedException e) {}

      return null;
    }

    @Override
    protected void done() {
      if (!isCancelled()) {
        balloon.hide();
      }
      super.done();
    }
  }

  private static final int DEFAULT_WRAP_LENGTH = 80;

  private JWindow window;

  private JPanel panel;

  private JLabel titleIconLabel;

  private JLabel titleLabel;

  private JLabel titleDetailLabel;

  private JLabel bodyLabel;

  private JComponent target;

  private Window targetWindow;

  private WindowListener windowListener;

  private ComponentListener componentListener;

  private MouseListener mouseListener;

  /**
   * True between display() and hide(). setVisible ANDs it with every request, so listener events
   * can never show a balloon the caller has hidden.
   */
  private boolean isDisplayable;

  /**
   * The target must already sit inside a window, because its window ancestor is looked up and
   * given listeners at once. A null icon hides the icon cell, and null or empty detail text hides
   * the detail label.
   */
  public Balloon(
  // @formatter:off
      JComponent target,
      Icon titleIcon,
      String titleText,
      Color titleColor,
      String titleDetailText,
      Color titleDetailColor,
      String bodyText,
      Color bodyColor,
      Color foregroundColor,
      Color backgroundColor)
      // @formatter:on
  {
    // Set target component
    this.target = Preconditions.checkNotNull(target, "The target argument can not be null.");

    // Locate the target component's window.
    targetWindow = findParentWindow();

    // Build window listeners.
    windowListener = new BalloonWindowAdapter(this);
    componentListener = new BalloonTargetComponentAdapter();
    mouseListener = new BalloonMouseAdapter(this);

    // Attach window listener to target component's window.
    targetWindow.addWindowListener(windowListener);

    // Attach component listener to both target component's window and target component.
    targetWindow.addComponentListener(componentListener);
    // Listening on the window as well catches moves of the whole frame, which do not change the
    // target's position inside its parent and so fire no componentMoved on it.
    target.addComponentListener(componentListener);

    // Format title icon.
    titleIconLabel = new JLabel(titleIcon);
    if (titleIcon == null) {
      titleIconLabel.setVisible(false);
    }

    // Format title.
    titleLabel = new JLabel(titleText);
    Font originalFont = titleLabel.getFont();
    // The title is one and a half times the label's default size; for example, 12 pt becomes 18
    // pt.
    Font titleTextFont = originalFont.deriveFont(originalFont.getSize2D() * 1.5f);
    titleLabel.setForeground(titleColor);
    titleLabel.setFont(titleTextFont);

    // Format title details.
    titleDetailLabel = new JLabel(wrapText(titleDetailText));
    titleDetailLabel.setForeground(titleDetailColor);
    titleDetailLabel.setFont(titleDetailLabel.getFont().deriveFont(Font.PLAIN));
    // With hideMode(3) set below, a hidden detail label takes no space in the layout.
    titleDetailLabel.setVisible(titleDetailText != null && !titleDetailText.isEmpty());

    // Format body text.
    bodyLabel = new JLabel(wrapText(bodyText));
    bodyLabel.setForeground(bodyColor);
    bodyLabel.setFont(bodyLabel.getFont().deriveFont(Font.PLAIN));

    // Initialize MigLayout
    MigLayout panelLayout = new MigLayout();

    // Configure MigLayout constraints.
    panelLayout.setLayoutConstraints(new LC().insetsAll("4").hideMode(3).debug(0));
    // Column 0 (icon) keeps its preferred width and column 1 (text) takes all extra width, with 8
    // pixels between them.
    panelLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1).gap("8"));
    // Row gaps: none after the title row, 8 after the detail row and 4 after the body row.
    panelLayout.setRowConstraints(new AC().gap("8", 1).gap("0", 0).gap("4", 2));

    // Create content pane.
    panel = new JPanel();

    // Configure content pane.
    panel.setOpaque(false);
    // The panel is non-opaque, so only the border's filled shape is painted and no rectangular
    // background.
    panel.setBorder(new BalloonBorder(foregroundColor, backgroundColor));

    // Set content pane's layout.
    panel.setLayout(panelLayout);

    // Add components to the content pane.
    panel.add(titleIconLabel, new CC().cell(0, 0));
    panel.add(titleLabel, new CC().cell(1, 0));
    panel.add(titleDetailLabel, new CC().cell(1, 1));
    panel.add(bodyLabel, new CC().cell(1, 2));

    // Create and configure window pop-up window.
    window = new JWindow(targetWindow);
    window.setContentPane(panel);

    // Make the window transparent.
    if (SystemUtils.IS_OS_MAC_OSX) {
      window.getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
    }
    // A fully transparent window background leaves the area outside the bubble, including beside
    // the pointer, unpainted.
    window.setBackground(new Color(0, 0, 0, 0));

    // Size the pop-up window.
    window.pack();

    // Attach mouse listener to the pop-up window.
    panel.addMouseListener(mouseListener);
  }

  /**
   * Source of the VISIBLE_PROPERTY events fired by setVisible.
   */
  private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    pcs.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    pcs.removePropertyChangeListener(listener);
  }

  private static final int DEFAULT_X_OFFSET = 0;

  private static final int DEFAULT_Y_OFFSET = -8;

  public void display() {
    isDisplayable = true;
    xoffset = DEFAULT_X_OFFSET;
    // Places the window 8 pixels above the target's bottom edge. For a target 30 high, the window
    // top, and so the pointer tip, sits 22 pixels below the target's top and 20 pixels in from its
    // left.
    yoffset = target.getHeight() + DEFAULT_Y_OFFSET;
    // If the target is not on screen yet, only the flag and offsets are stored; the componentShown
    // listener later relocates and shows the balloon.
    if (target.isShowing()) {
      relocateWindow();
      setVisible(true);
    }
  }

  /**
   * Offsets run from the target's top-left corner on screen to the window's top-left corner, and
   * the pointer tip lies 20 pixels right of that corner.
   */
  public void display(int xoffset, int yoffset) {
    isDisplayable = true;
    this.xoffset = xoffset;
    this.yoffset = yoffset;
    if (target.isShowing()) {
      relocateWindow();
      setVisible(true);
    }
  }

  public void hide() {
    isDisplayable = false;
    setVisible(false);
  }

  /**
   * Reports the window's actual visibility, which can be false after display() while the target or
   * its window is hidden.
   */
  public boolean isDisplayed() {
    return window.isVisible();
  }

  /**
   * Detaches from the target and its window so that later events on them no longer move or show
   * the pop-up.
   */
  public void dispose() {
    targetWindow.removeWindowListener(windowListener);
    targetWindow.removeComponentListener(componentListener);
    target.removeComponentListener(componentListener);
    window.dispose();
  }

  private void setVisible(boolean visible) {
    boolean oldValue = window.isVisible();
    // A show request only succeeds while displayable; a hide request always hides.
    window.setVisible(isDisplayable && visible);
    boolean newValue = window.isVisible();
    // PropertyChangeSupport sends no event when the old and new values are equal, so listeners
    // only hear real changes.
    pcs.firePropertyChange(VISIBLE_PROPERTY, oldValue, newValue);
  }

  private Window findParentWindow() {
    return SwingUtilities.getWindowAncestor(target);
  }

  public static final String VISIBLE_PROPERTY = Balloon.class.getName() + ".visible";

  private int xoffset = DEFAULT_X_OFFSET;

  private int yoffset = DEFAULT_Y_OFFSET;

  private void relocateWindow() {
    // The listeners call this also while the target is not showing, e.g. on a hidden wizard card,
    // where getLocationOnScreen fails; the balloon then stays where it is, as in display().
    if (!target.isShowing()) {
      return;
    }
    // The window's top-left corner is the target's screen position plus the offsets. For example,
    // a target at (300,200) with offsets (0,22) puts the window at (300,222).
    Point location = new Point();
    if (target != null) {
      Point targetLocation = target.getLocationOnScreen();
      location.x = targetLocation.x + xoffset;
      location.y = targetLocation.y + yoffset;
    }
    window.setLocation(location);
  }

  /**
   * Turns plain text into label HTML: each newline-separated paragraph is wrapped at 80 characters
   * with <br/> breaks, and paragraphs are joined with <br/>, so "a\nb" gives <html>a<br/>b</html>.
   * Single words longer than 80 characters are left unbroken, and null text yields a string with
   * no HTML at all.
   */
  private String wrapText(String text) {
    StringBuffer sb = new StringBuffer();

    if (text != null) {
      sb.append("<html>");
      for (Iterator<String> iterator = Splitter.on("\n").split(text).iterator(); iterator.hasNext();) {
        String paragraph = iterator.next();
        sb.append(WordUtils.wrap(paragraph, DEFAULT_WRAP_LENGTH, "<br/>", false));
        if (iterator.hasNext()) {
          sb.append("<br/>");
        }
      }
      sb.append("</html>");
    }

    return sb.toString();
  }

}

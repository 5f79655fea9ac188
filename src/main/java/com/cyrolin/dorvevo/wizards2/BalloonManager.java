/*
 * Shows one balloon pop-up at a time, attached to a Swing component. The four public display
 * methods differ only in icon and colors, and each goes through showBalloon. showBalloon first
 * hides the current balloon and cancels any pending timed hide, then shows the new one. If a
 * timeout is requested, a HideBalloonWorker sleeps ten seconds in the background and then disposes
 * the balloon. The fields target, popUp and hideWorker describe the latest balloon.
 */
package com.cyrolin.dorvevo.wizards2;

import com.cyrolin.dorvevo.ui.Balloon;

import java.awt.Color;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingWorker;

/**
 * Manages the display and removal of {@link Balloon} instances.
 * 
 */
public class BalloonManager {
  // Colors
  public static final Color MONEY_GREEN = new Color(0x21, 0x6c, 0x2a);
  
  /**
   * The component of the most recently shown balloon; hideBalloon does not clear it, so target()
   * still returns it after hiding.
   */
  private JComponent target;
  private Balloon popUp;
  /**
   * Null when no timed hide is pending; cancelDelayedHide relies on this.
   */
  private HideBalloonWorker hideWorker;
  
  private Icon cautionIcon;
  private Icon warningIcon;
  
  public BalloonManager(Icon cautionIcon, Icon warningIcon) {
    this.cautionIcon = cautionIcon;
    this.warningIcon = warningIcon;
  }
  
  public void displayPlainBalloon(JComponent component, String title,
      String subtitle, String body, boolean allowTimeout) {
    // Plain balloons carry no icon and use black for the title and the border color.
    showBalloon(component, null, title, Color.BLACK, subtitle, Color.BLACK, body,
        Color.BLACK, Color.WHITE, Color.BLACK, allowTimeout, 0, TimeUnit.SECONDS);
  }
  
  public void displayCautionBalloon(JComponent component, String title,
      String subtitle, String body, boolean allowTimeout) {
    showBalloon(component, cautionIcon, title, Color.ORANGE, subtitle, Color.BLACK, body,
        Color.BLACK, Color.WHITE, Color.ORANGE, allowTimeout, 0, TimeUnit.SECONDS);
  }
  
  public void displayWarningBalloon(JComponent component, String title,
      String subtitle, String body, boolean allowTimeout) {
    showBalloon(component, warningIcon, title, Color.RED, subtitle, Color.BLACK, body,
        Color.BLACK, Color.WHITE, Color.RED, allowTimeout, 0, TimeUnit.SECONDS);
  }
  
  public void displayChargeBalloon(JComponent component, String title,
      String subtitle, String body, boolean allowTimeout) {
    // Charge balloons reuse the warning icon but color the title and border MONEY_GREEN.
    showBalloon(component, warningIcon, title, MONEY_GREEN, subtitle, Color.BLACK, body,
        Color.BLACK, Color.WHITE, MONEY_GREEN, allowTimeout, 0, TimeUnit.SECONDS);
  }
  
  public JComponent target() {
    return target;
  }
  
  public void hideBalloon() {
    // The pending worker is cancelled before the balloon is hidden, so no timed hide from an older
    // balloon stays scheduled.
    cancelDelayedHide();
    hidePopUp();
  }
  
  private void showBalloon(JComponent component, Icon icon,
      String title, Color titleColor, String subtitle, Color subtitleColor,
      String body, Color bodyColor, Color backgroundColor,
      Color foregroundColor, boolean hideAutomatically,
      long displayDelay, TimeUnit displayDelayUnit) {
    // Clears any earlier balloon and its timer, so at most one balloon is managed at a time.
    hideBalloon();
    
    target = component;
    popUp = new Balloon(component, icon, title, titleColor, subtitle, subtitleColor,
        body, bodyColor, foregroundColor, backgroundColor);
    
    popUp.display();
    // hideAutomatically carries the public allowTimeout flag; when false, the balloon stays until
    // hideBalloon or the next display call.
    if (hideAutomatically) {
      hideWorker = new HideBalloonWorker(popUp);
      hideWorker.execute();
    }
    else {
      hideWorker = null;
    }
  }
  
  private void hidePopUp() {
    if (popUp != null) {
      popUp.hide();
      popUp.dispose();
    }
  }
  
  private void startDelayedHide() {
    hideWorker = new HideBalloonWorker(popUp);
    hideWorker.execute();
  }
  
  private void cancelDelayedHide() {
    if (hideWorker != null) {
      // cancel(true) interrupts the worker's sleep; doInBackground catches the interrupt and
      // returns.
      hideWorker.cancel(true);
      hideWorker = null;
    }
  }
  
  private static class HideBalloonWorker extends SwingWorker<Void, Void> {
    private Balloon popUp;
    /**
     * Fixed delay: 10 seconds converts to a 10000 ms sleep.
     */
    private long timeout = 10;
    private TimeUnit timeoutUnit = TimeUnit.SECONDS;
    
    public HideBalloonWorker(Balloon popUp) {
      this.popUp = popUp;
    }
    
    
    @Override
    protected Void doInBackground() {
      try {
        Thread.sleep(timeoutUnit.toMillis(timeout));
      }
      catch (InterruptedException ignore) {
      }
      
      return null;
    }
    
    @Override
    protected void done() {
      // done() runs on the event dispatch thread, so the balloon is disposed there.
      popUp.dispose();
      
      super.done();
    }
    
  }
}

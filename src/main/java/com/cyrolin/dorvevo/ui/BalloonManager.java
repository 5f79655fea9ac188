/*
 * Builds Balloon pop-ups in four fixed colour schemes, all on a white bubble with black detail and
 * body text. One is plain black with no icon. The caution, warning and extra-charge schemes give
 * the title and outline orange, red or a dark green, and show the matching icon passed to the
 * constructor.
 */
package com.cyrolin.dorvevo.ui;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

public class BalloonManager {

  private static final Color MONEY_GREEN = new Color(33, 108, 42);

  private final Icon okIcon;

  private final Icon cautionIcon;

  private final Icon warningIcon;

  private final Icon chargeIcon;

  /**
   * Icons may be null; a null icon leaves that kind of balloon without an icon cell.
   */
  public BalloonManager(Icon okIcon, Icon cautionIcon, Icon warningIcon, Icon chargeIcon) {
    this.okIcon = okIcon;
    this.cautionIcon = cautionIcon;
    this.warningIcon = warningIcon;
    this.chargeIcon = chargeIcon;
  }

  /**
   * Passing a null icon makes the Balloon hide its icon label.
   */
  public Balloon newPlainBalloon(JComponent target, String title, String subtitle, String body) {
    return new Balloon(target, null, title, Color.BLACK, subtitle, Color.BLACK, body,
        Color.BLACK, Color.BLACK, Color.WHITE);
  }

  public Balloon newCautionBalloon(JComponent target, String title, String subtitle, String body) {
    return new Balloon(target, cautionIcon, title, Color.ORANGE, subtitle, Color.BLACK, body,
        Color.BLACK, Color.ORANGE, Color.WHITE);
  }

  public Balloon newWarningBalloon(JComponent target, String title, String subtitle, String body) {
    return new Balloon(target, warningIcon, title, Color.RED, subtitle, Color.BLACK, body,
        Color.BLACK, Color.RED, Color.WHITE);
  }

  public Balloon newExtraChargeBalloon(JComponent target, String title, String subtitle, String body) {
    return new Balloon(target, chargeIcon, title, MONEY_GREEN, subtitle, Color.BLACK, body,
        Color.BLACK, MONEY_GREEN, Color.WHITE);
  }

}

/*
 * Wizard panel whose central area shows one message label, wrapped as HTML, that grows with the
 * panel.
 */
package com.cyrolin.dorvevo.wizards2;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ErrorPanel extends WizardPanel {
  private JLabel messageLabel = new JLabel();
  
  public ErrorPanel(String title) {
    // Defaults to a white title background with gray and white borders; the central background is
    // null, so the central panel keeps its default look.
    this(title, null, null, null, Color.WHITE, Color.GRAY, Color.WHITE, null);
  }
  
  public ErrorPanel(String title, Integer currentStep, Integer expectedSteps,
      Color titleFontColor, Color titleBackgroundColor, Color titleInnerBorderColor,
      Color titleOuterBorderColor, Color centralBackgroundColor) {
    super(title, currentStep, expectedSteps, titleFontColor,
        titleBackgroundColor, titleInnerBorderColor, titleOuterBorderColor, centralBackgroundColor);
    
    MigLayout centralLayout = new MigLayout();
    // Fills horizontally and puts one component on each row.
    centralLayout.setLayoutConstraints(new LC().fillX().wrapAfter(1).debug(0));
    
    JPanel central = new JPanel();
    // The central panel is made opaque only when a color is given, so that color is actually
    // painted.
    if (centralBackgroundColor != null) {
      central.setOpaque(true);
      central.setBackground(centralBackgroundColor);
    }
    
    central.setLayout(centralLayout);
    central.add(messageLabel, new CC().grow());
    
    setCentralComponent(central);
  }

  public void setMessage(String throwableMessage) {
    // The HTML wrapper lets the label wrap long text and render markup in the message; a null
    // message shows the text "null".
    messageLabel.setText("<html>" + throwableMessage + "</html>");    
  }
}

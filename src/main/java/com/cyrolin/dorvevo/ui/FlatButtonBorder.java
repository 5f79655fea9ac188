/*
 * Paints a one-pixel bevel around a button only while the mouse interacts with it: white top and
 * left with gray bottom and right while hovered, reversed while pressed, and nothing otherwise.
 * Two flags hold that state; a mouse adapter registered on the button in the constructor updates
 * them, and paintBorder reads them.
 */
package com.cyrolin.dorvevo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.AbstractBorder;

/**
 * A flat button border that shows a raised edge while the mouse is over the
 * button and a lowered edge while it is pressed.
 */
public class FlatButtonBorder extends AbstractBorder {

    /**
     * The flags belong to this instance, so each button needs its own border; sharing one border
     * would mix hover state across buttons.
     */
    private boolean mouseOver;
    private boolean mousePressed;
    private static Insets BorderInsets = new Insets(2, 2, 2, 2);

    public FlatButtonBorder(AbstractButton button) {
        mouseOver = false;
        mousePressed = false;
        button.addMouseListener(new FlatButtonBorderMouseAdapter());
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Fills a fresh Insets, so callers never receive the shared static instance.
        return this.getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.top = BorderInsets.top;
        insets.left = BorderInsets.left;
        insets.bottom = BorderInsets.bottom;
        insets.right = BorderInsets.right;
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The colour is saved here and the translation is undone at the end, leaving the Graphics
        // as it was passed in.
        Color oldColor = g.getColor();
        Color topColor = null;
        Color bottomColor = null;

        if (mousePressed) {
            topColor = Color.gray;
            bottomColor = Color.white;
        } else if (mouseOver) {
            topColor = Color.white;
            bottomColor = Color.gray;
        }

        g.translate(x, y);

        // A null top colour means the button is neither hovered nor pressed, so the area is left
        // unpainted and, with borderIsOpaque false, the button's background shows through.
        if (topColor != null) {
            g.setColor(topColor);
            g.fillRect(0, 0, width, 1);
            g.fillRect(0, 0, 1, height - 1);
            g.setColor(bottomColor);
            g.fillRect(0, height - 1, width, 1);
            g.fillRect(width - 1, 0, width - 1, height);
        }

        g.translate(-x, -y);
        g.setColor(oldColor);
    }

    public boolean borderIsOpaque() {
        return false;
    }

    private class FlatButtonBorderMouseAdapter extends MouseAdapter {

        public void mouseEntered(MouseEvent e) {
            // Repaints so the new hover state is drawn at once.
            mouseOver = true;
            ((JComponent)e.getSource()).repaint();

        }

        public void mouseExited(MouseEvent e) {
            mouseOver = false;
            ((JComponent)e.getSource()).repaint();
        }

        public void mousePressed(MouseEvent e) {
            mousePressed = true;
        }

        public void mouseReleased(MouseEvent e) {
            mousePressed = false;
        }
    }

}

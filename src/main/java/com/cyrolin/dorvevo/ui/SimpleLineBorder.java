/*
 * A Swing border drawn as four filled strips, one per side, each with its own thickness.
 */
package com.cyrolin.dorvevo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A border of solid lines in one color, each side with its own width.
 */
public class SimpleLineBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final int top;
	private final int left;
	private final int bottom;
	private final int right;
	private final Color color;

	public SimpleLineBorder(int top, int left, int bottom, int right, Color color) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.color = color;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		g.setColor(color);
		// Corner pixels are covered by two strips of the same colour; a side of width 0 draws
		// nothing, so (0, 0, 1, 0) gives only a bottom line.
		g.fillRect(x, y, width, top);
		g.fillRect(x, y + height - bottom, width, bottom);
		g.fillRect(x, y, left, height);
		g.fillRect(x + width - right, y, right, height);
		// Restores the colour, so later painting with this Graphics is not tinted.
		g.setColor(oldColor);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		// Fills in and returns the caller's Insets object instead of allocating a new one.
		insets.set(top, left, bottom, right);
		return insets;
	}

	@Override
	public boolean isBorderOpaque() {
		// Each strip is a solid fill, so every pixel of the border is painted.
		return true;
	}
}

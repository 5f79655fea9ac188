/*
 * Paints its text rotated a quarter turn anticlockwise inside a component whose preferred width
 * and height are swapped to match. The selected flag changes only the colours and triggers a
 * repaint.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.ui.SimpleLineBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * A tab label whose text reads from bottom to top. Its name is its text.
 */
public class VerticalLabel extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final int PAD = 6;

	private final String text;

	private boolean selected = false;

	public VerticalLabel(String text) {
		this.text = text;
		setName(text);
		setOpaque(true);
		// A 1-pixel light gray line along the bottom, then 6 pixels of padding above and below and
		// 2 at the sides.
		setBorder(BorderFactory.createCompoundBorder(new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(PAD, 2, PAD, 2)));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		// The width comes from the font height and the height from the text width; a 16-pixel font
		// and 80-pixel text give 28 by 92.
		return new Dimension(fm.getHeight() + 2 * PAD, fm.stringWidth(text) + 2 * PAD);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Works on a copy, so the translation and rotation do not carry over to the caller's
		// Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(selected ? Color.WHITE : getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setFont(getFont());
		g2.setColor(selected ? Color.BLACK : Color.DARK_GRAY);
		FontMetrics fm = g2.getFontMetrics();
		// Centres the line of text across the width, with the ascent moved onto the baseline, and
		// starts it 6 pixels above the bottom.
		g2.translate((getWidth() - fm.getHeight()) / 2 + fm.getAscent(), getHeight() - PAD);
		// After the rotation, drawing at (0, 0) makes the text run upward from that point.
		g2.rotate(-Math.PI / 2);
		g2.drawString(text, 0, 0);
		g2.dispose();
	}
}

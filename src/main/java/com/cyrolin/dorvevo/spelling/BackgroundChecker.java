/*
 * Spell-checks a JTextPane as it is edited, using a PropSpellingSession. Each document insertion
 * or removal schedules one deferred check on the Swing event queue; the check drops this checker's
 * underlines and adds a new one for each word the session rejects. The popup menu finds the
 * underline under a point and offers the session's suggestions, which replace the word in place,
 * plus Ignore All and Add, which update the session and recheck at once. The identity of the
 * painter field tells this checker's highlights apart from all others.
 */
package com.cyrolin.dorvevo.spelling;

import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.StringWordParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

/**
 * Checks the spelling of a text pane while it is edited: misspelt words are underlined in red,
 * and a popup menu offers suggestions, "Ignore All" and "Add" for the word under the mouse.
 */
public class BackgroundChecker implements DocumentListener {

	private final Logger logger = Logger.getLogger(BackgroundChecker.class.getName());

	private final JTextPane textPane;
	private final PropSpellingSession session;
	/**
	 * Its identity marks this checker's highlights, so selection and other highlights on the same
	 * pane are never removed or mistaken for misspellings.
	 */
	private final Highlighter.HighlightPainter painter = new UnderlinePainter();
	/**
	 * Set while a check is queued, so further edits before it runs queue nothing more.
	 */
	private boolean checkPending = false;

	public BackgroundChecker(JTextPane textPane, PropSpellingSession session) {
		this.textPane = textPane;
		this.session = session;
		textPane.getDocument().addDocumentListener(this);
		// Underlines the text already in the pane, because the listener only reports later edits.
		check();
	}

	/**
	 * Is the point, in the text pane's coordinates, inside an underlined word?
	 */
	public boolean isInMisspelledWord(Point point) {
		return getMisspelledWordAt(point) != null;
	}

	/**
	 * The popup for the misspelt word at x, y, or null if there is none there.
	 */
	public JPopupMenu createPopupMenu(int x, int y, int maxSuggestions, String ignoreAllText, String addText, String noSuggestionsText) {
		// Returns null both when no underline lies under the point and when the word's text cannot
		// be read.
		final Highlighter.Highlight word = getMisspelledWordAt(new Point(x, y));
		if (word == null)
			return null;
		final String text;
		try {
			// The word's text is captured now, and the Ignore All and Add actions use this copy
			// even if the document changes before they run.
			text = textPane.getDocument().getText(word.getStartOffset(), word.getEndOffset() - word.getStartOffset());
		} catch (BadLocationException e) {
			return null;
		}

		JPopupMenu popup = new JPopupMenu();
		String[] suggestions = session.suggest(text, maxSuggestions);
		for (final String suggestion : suggestions) {
			JMenuItem item = new JMenuItem(suggestion);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The offsets are read from the highlight when the item is chosen, not when
					// the menu was built.
					replace(word.getStartOffset(), word.getEndOffset(), suggestion);
				}
			});
			popup.add(item);
		}
		// An empty suggestion list still gets a disabled item, so the menu never opens with only
		// the separator and the two actions.
		if (suggestions.length == 0) {
			JMenuItem item = new JMenuItem(noSuggestionsText);
			item.setEnabled(false);
			popup.add(item);
		}
		popup.addSeparator();
		JMenuItem ignoreAll = new JMenuItem(ignoreAllText);
		ignoreAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				session.ignoreAll(text);
				// Rechecks at once, because changing the session triggers no document edit that
				// would schedule a check.
				check();
			}
		});
		popup.add(ignoreAll);
		JMenuItem add = new JMenuItem(addText);
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				session.addWord(text);
				check();
			}
		});
		popup.add(add);
		return popup;
	}

	public void insertUpdate(DocumentEvent event) {
		scheduleCheck();
	}

	public void removeUpdate(DocumentEvent event) {
		scheduleCheck();
	}

	/**
	 * Attribute-only changes leave the text as it was, so they trigger no check.
	 */
	public void changedUpdate(DocumentEvent event) {
	}

	/**
	 * Checks once after the current edit is done; several edits in a row give one check.
	 */
	private void scheduleCheck() {
		if (!checkPending) {
			checkPending = true;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The flag is cleared before checking, so an edit made during the check can
					// queue a new one.
					checkPending = false;
					check();
				}
			});
		}
	}

	/**
	 * Underlines every misspelt word of the pane, dropping the old underlines.
	 */
	private void check() {
		Highlighter highlighter = textPane.getHighlighter();
		for (Highlighter.Highlight highlight : highlighter.getHighlights()) {
			// Compared by identity so that only this checker's underlines are removed.
			if (highlight.getPainter() == painter)
				highlighter.removeHighlight(highlight);
		}
		Document document = textPane.getDocument();
		try {
			// Word offsets are taken in the document's own text.
			StringWordParser parser = new StringWordParser(document.getText(0, document.getLength()), true);
			while (parser.hasMoreElements()) {
				String word = parser.nextWord();
				// Any nonzero result from the session counts as misspelt; getCursor gives the
				// word's start offset in that text.
				if (session.check(word) != 0)
					highlighter.addHighlight(parser.getCursor(), parser.getCursor() + word.length(), painter);
			}
		} catch (BadLocationException e) {
			logger.log(Level.WARNING, "Unable to underline misspelt words.", e);
		}
	}

	private Highlighter.Highlight getMisspelledWordAt(Point point) {
		// Maps the point to the nearest character offset, so a point past the end of a line maps
		// to that line's end.
		int offset = textPane.viewToModel2D(point);
		for (Highlighter.Highlight highlight : textPane.getHighlighter().getHighlights()) {
			// Both ends are inclusive: for a word from offset 5 to 9, offsets 5 through 9 match,
			// so pointing just after the last letter still finds the word.
			if (highlight.getPainter() == painter && highlight.getStartOffset() <= offset && offset <= highlight.getEndOffset())
				return highlight;
		}
		return null;
	}

	/**
	 * Puts the suggestion in place of the word, in the word's own style.
	 */
	private void replace(int start, int end, String suggestion) {
		StyledDocument document = textPane.getStyledDocument();
		// The attributes are read before the removal, while the word's first character still
		// exists, so the suggestion keeps the word's style.
		AttributeSet attributes = document.getCharacterElement(start).getAttributes();
		try {
			// The remove and the insert each notify this listener, but the pending flag folds them
			// into one check.
			document.remove(start, end - start);
			document.insertString(start, suggestion, attributes);
		} catch (BadLocationException e) {
			logger.log(Level.WARNING, "Unable to replace a misspelt word.", e);
		}
	}

	/**
	 * Draws a red line under the highlighted text.
	 */
	private static class UnderlinePainter implements Highlighter.HighlightPainter {
		public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
			try {
				Rectangle start = c.modelToView2D(p0).getBounds();
				Rectangle end = c.modelToView2D(p1).getBounds();
				g.setColor(Color.red);
				// The line runs along the bottom pixel row of the first character's line box, from
				// the x of p0 to the x of p1.
				int y = start.y + start.height - 1;
				g.drawLine(start.x, y, end.x, y);
			} catch (BadLocationException e) {
			}
		}
	}
}

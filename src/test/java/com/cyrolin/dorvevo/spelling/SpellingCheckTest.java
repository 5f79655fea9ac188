/*
 * Checks BackgroundChecker on a text pane holding one misspelt word. It hit-tests points against
 * misspelt words and builds a popup of suggestions followed by the given Ignore All and Add
 * labels. It also checks that clicking a suggestion replaces the word.
 */
package com.cyrolin.dorvevo.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.MenuElement;

import org.junit.Test;

public class SpellingCheckTest {

	@Test
	public void popupOffersSuggestionsIgnoreAllAndAdd() throws Exception {
		JTextPane pane = new JTextPane();
		// The pane needs a size to lay out its text, so that modelToView2D returns real positions.
		pane.setSize(400, 100);
		pane.setText("Our shcool year");
		BackgroundChecker checker = new BackgroundChecker(pane, SpellCheckManager.getInstance().getSentry());
		// Offset 6 falls inside shcool, which runs from offset 4 to 9.
		Rectangle word = pane.modelToView2D(6).getBounds();
		Point inWord = new Point(word.x, word.y + word.height / 2);
		assertTrue(checker.isInMisspelledWord(inWord));
		// Offset 1 is inside Our, a correctly spelt word.
		assertFalse(checker.isInMisspelledWord(new Point(pane.modelToView2D(1).getBounds().x, inWord.y)));

		List<String> items = new ArrayList<String>();
		JPopupMenu popup = checker.createPopupMenu(inWord.x, inWord.y, 8, "Ignore All", "Add", "No Suggestions");
		for (MenuElement element : popup.getSubElements())
			items.add(((JMenuItem) element).getText());
		assertTrue(items.toString(), items.contains("school") && items.size() <= 10);
		assertEquals("Ignore All", items.get(items.size() - 2));
		assertEquals("Add", items.get(items.size() - 1));

		((JMenuItem) popup.getSubElements()[items.indexOf("school")]).doClick();
		// Clicking the school item, found at its index among the menu items, rewrote the word in
		// the pane.
		assertEquals("Our school year", pane.getText());
	}
}

// STAND-IN, not project code: a small working replacement for the Wintertree spelling engine
// (com.wintertree.ssce), which cannot be had.
package com.wintertree.ssce;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * A spelling session over a set of lexicons, with options from properties. Option read:
 * IGNORE_ALL_CAPS_WORD_OPT (true: words in capitals only are taken as spelt right).
 */
public class PropSpellingSession {

	public static final int OK_RSLT = 0;
	public static final int MISSPELLED_WORD_RSLT = 1;

	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz'";

	private final boolean ignoreAllCaps;
	private final Set<String> ignored = new LinkedHashSet<String>();
	private Lexicon[] lexicons = new Lexicon[0];

	public PropSpellingSession(Properties properties) {
		ignoreAllCaps = Boolean.parseBoolean(properties.getProperty("IGNORE_ALL_CAPS_WORD_OPT"));
	}

	public void setLexicons(Lexicon[] lexicons) {
		this.lexicons = lexicons;
	}

	/**
	 * @return OK_RSLT (0) if the word is spelt right, else MISSPELLED_WORD_RSLT
	 */
	public int check(String word) {
		String w = word.replace('\u2019', '\'');
		String lower = w.toLowerCase(Locale.ENGLISH);
		boolean ok = ignored.contains(w) || inLexicons(w) || inLexicons(lower) || inLexicons(capitalize(lower))
				|| (ignoreAllCaps && !w.equals(lower) && w.equals(w.toUpperCase(Locale.ENGLISH)));
		return ok ? OK_RSLT : MISSPELLED_WORD_RSLT;
	}

	/** Takes the word as spelt right for the rest of this session. */
	public void ignoreAll(String word) {
		ignored.add(word.replace('\u2019', '\''));
	}

	/** Adds the word to the last text lexicon of the session (the user dictionary). */
	public void addWord(String word) {
		for (int i = lexicons.length - 1; i >= 0; i--) {
			if (lexicons[i] instanceof StreamTextLexicon) {
				((StreamTextLexicon) lexicons[i]).addWord(word.replace('\u2019', '\''));
				return;
			}
		}
	}

	/**
	 * Up to max words spelt right that are one edit (a letter left out, added, changed, or two
	 * letters swapped) from the word, then two edits; capitalized like the word.
	 */
	public String[] suggest(String word, int max) {
		String lower = word.replace('\u2019', '\'').toLowerCase(Locale.ENGLISH);
		boolean capital = !word.isEmpty() && Character.isUpperCase(word.charAt(0));
		Set<String> found = new LinkedHashSet<String>();
		Set<String> once = edits(lower);
		collect(once, capital, found, max);
		for (String edit : once) {
			if (found.size() >= max)
				break;
			collect(edits(edit), capital, found, max);
		}
		return found.toArray(new String[0]);
	}

	private void collect(Set<String> candidates, boolean capital, Set<String> found, int max) {
		// Common words first, then names (words the lexicons hold capitalized).
		for (int pass = 0; pass < 2; pass++) {
			for (String candidate : candidates) {
				if (found.size() >= max)
					return;
				String c = pass == 0 ? candidate : capitalize(candidate);
				if (inLexicons(c))
					found.add(capital ? capitalize(c) : c);
			}
		}
	}

	private static Set<String> edits(String w) {
		Set<String> edits = new LinkedHashSet<String>();
		for (int i = 0; i < w.length() - 1; i++)
			edits.add(w.substring(0, i) + w.charAt(i + 1) + w.charAt(i) + w.substring(i + 2));
		for (int i = 0; i <= w.length(); i++) {
			for (char c : LETTERS.toCharArray()) {
				if (i < w.length())
					edits.add(w.substring(0, i) + c + w.substring(i + 1));
				edits.add(w.substring(0, i) + c + w.substring(i));
			}
			if (i < w.length())
				edits.add(w.substring(0, i) + w.substring(i + 1));
		}
		edits.remove(w);
		return edits;
	}

	private boolean inLexicons(String word) {
		for (Lexicon lexicon : lexicons) {
			if (lexicon != null && lexicon.contains(word))
				return true;
		}
		return false;
	}

	private static String capitalize(String word) {
		return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}
}

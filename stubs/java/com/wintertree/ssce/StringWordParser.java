// STAND-IN, not project code: a small working replacement for the Wintertree spelling engine
// (com.wintertree.ssce), which cannot be had.
package com.wintertree.ssce;

/**
 * Splits text into words: runs of letters, digits and apostrophes, with apostrophes at either end
 * left out.
 */
public class StringWordParser {

	private final String text;
	private final boolean skipDigitWords;
	private int position = 0;
	private int cursor = -1;
	private String next;
	private int nextStart;

	/**
	 * @param skipDigitWords when true, words holding a digit (such as 2013 or 3rd) are not returned
	 */
	public StringWordParser(String text, boolean skipDigitWords) {
		this.text = text == null ? "" : text;
		this.skipDigitWords = skipDigitWords;
		advance();
	}

	public boolean hasMoreElements() {
		return next != null;
	}

	public String nextWord() {
		String word = next;
		cursor = nextStart;
		advance();
		return word;
	}

	/** The offset in the text where the word last returned by nextWord starts. */
	public int getCursor() {
		return cursor;
	}

	private void advance() {
		next = null;
		while (next == null && position < text.length()) {
			while (position < text.length() && !isWordChar(text.charAt(position)))
				position++;
			int start = position;
			while (position < text.length() && isWordChar(text.charAt(position)))
				position++;
			int end = position;
			while (start < end && isApostrophe(text.charAt(start)))
				start++;
			while (end > start && isApostrophe(text.charAt(end - 1)))
				end--;
			String word = text.substring(start, end);
			if (!word.isEmpty() && !(skipDigitWords && word.matches(".*\\d.*"))) {
				next = word;
				nextStart = start;
			}
		}
	}

	private static boolean isApostrophe(char c) {
		return c == '\'' || c == '\u2019';
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || isApostrophe(c);
	}
}

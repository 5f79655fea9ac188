// STAND-IN, not project code: a small working replacement for the Wintertree spelling engine
// (com.wintertree.ssce), which cannot be had.
package com.wintertree.ssce;

import java.io.IOException;
import java.io.InputStream;

/** A text lexicon; words can be added to it while the program runs (they are not saved). */
public class StreamTextLexicon extends Lexicon {

	public StreamTextLexicon(InputStream in) throws LexiconUpdateException, FileFormatException, IOException {
		super(in);
	}

	public void addWord(String word) {
		words.add(word);
	}
}

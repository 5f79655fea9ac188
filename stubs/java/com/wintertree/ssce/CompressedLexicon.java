// STAND-IN, not project code: a small working replacement for the Wintertree spelling engine
// (com.wintertree.ssce), which cannot be had.
package com.wintertree.ssce;

import java.io.IOException;
import java.io.InputStream;

/** A read-only lexicon. */
public class CompressedLexicon extends Lexicon {

	public CompressedLexicon(InputStream in) throws UnsupportedException, IOException, FileFormatException {
		super(in);
	}
}

// STAND-IN, not project code: a small working replacement for the Wintertree spelling engine
// (com.wintertree.ssce), which cannot be had.
// Lexicon file format of the stand-in (both .tlx and .clx): UTF-8 text, one word per line,
// optionally gzip-compressed as a whole. Blank lines and lines starting with '#' are skipped.
package com.wintertree.ssce;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public abstract class Lexicon {

	protected final Set<String> words = new HashSet<String>();

	protected Lexicon(InputStream in) throws IOException, FileFormatException {
		InputStream stream = new BufferedInputStream(in);
		stream.mark(2);
		boolean gzip = stream.read() == 0x1f && stream.read() == 0x8b;
		stream.reset();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				gzip ? new GZIPInputStream(stream) : stream, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.indexOf(' ') >= 0 || line.indexOf('\t') >= 0)
				throw new FileFormatException("More than one word on a line: " + line);
			words.add(line);
		}
	}

	/** True if the word is in this lexicon as given. */
	public boolean contains(String word) {
		return words.contains(word);
	}
}

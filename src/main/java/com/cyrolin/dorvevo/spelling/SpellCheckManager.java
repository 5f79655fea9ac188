/*
 * Builds one shared spell-checking session when the class loads. The private constructor sets the
 * engine license key, reads engine properties and ten lexicons from classpath resources, and
 * attaches them to a PropSpellingSession that getSentry returns. If any step throws, the error is
 * logged as a warning and construction goes on, so callers must allow for a null session. Each
 * loader helper opens a classpath stream, builds one object from it, and closes the stream in a
 * finally block.
 */
package com.cyrolin.dorvevo.spelling;

import com.wintertree.ssce.CompressedLexicon;
import com.wintertree.ssce.FileFormatException;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.LexiconUpdateException;
import com.wintertree.ssce.LicenseKey;
import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.StreamTextLexicon;
import com.wintertree.ssce.UnsupportedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class SpellCheckManager {

	private Logger logger = Logger.getLogger(this.getClass().getName());
	// license key of the spelling engine
	private static final int license = 0;

	/**
	 * Created eagerly during class initialization, which the JVM runs once, so getInstance needs
	 * no locking and every caller shares one session.
	 */
	private static SpellCheckManager instance = new SpellCheckManager();

	/**
	 * Stays null if loading fails before the session is constructed. If setLexicons throws, the
	 * session exists but has no lexicons set.
	 */
	private PropSpellingSession sentry = null;

	private SpellCheckManager(){
		LicenseKey.setKey(license);
		try {
			//init properties
			Properties properties = getSpellingProperties("spelling/ssce.properties");
			//init lexicons
			Lexicon lexicons[] = new Lexicon[10];
			lexicons[0] = getStreamTextLexicon("spelling/lex/accent.tlx");
			lexicons[1] = getStreamTextLexicon("spelling/lex/correct.tlx");
			lexicons[2] = getStreamTextLexicon("spelling/lex/ssceam.tlx");
			lexicons[3] = getCompressedLexicon("spelling/lex/ssceam2.clx");
			lexicons[4] = getStreamTextLexicon("spelling/lex/sscebr.tlx");
			lexicons[5] = getCompressedLexicon("spelling/lex/sscebr2.clx");
			lexicons[6] = getStreamTextLexicon("spelling/lex/ssceca.tlx");
			lexicons[7] = getCompressedLexicon("spelling/lex/ssceca2.clx");
			lexicons[8] = getStreamTextLexicon("spelling/lex/tech.tlx");
			lexicons[9] = getStreamTextLexicon("spelling/lex/userdic.tlx");
			//create sentry
			sentry = new PropSpellingSession(properties);
			sentry.setLexicons (lexicons);
		} catch (Exception e) {
			// Also catches the NullPointerException raised when a resource is missing, because
			// getResourceAsStream returns null for it.
			logger.log(Level.WARNING, "Unable to create spell checker.", e);
		}
	}

	public static SpellCheckManager getInstance(){
		return instance;
	}

	public PropSpellingSession getSentry(){
		return sentry;
	}

	private Properties getSpellingProperties(String resourcePath) throws IOException {
		Properties properties = new Properties();
		InputStream inputStream = null;
		try { 
			inputStream = this.getClass().getClassLoader().getResourceAsStream(resourcePath);
			// A missing resource gives a null stream, and Properties.load then throws
			// NullPointerException.
			properties.load(inputStream);
		} finally {
			// closeQuietly accepts a null stream and ignores close errors.
			IOUtils.closeQuietly(inputStream);
		}
		return properties;
	}

	private StreamTextLexicon getStreamTextLexicon(String resourcePath) throws LexiconUpdateException, FileFormatException, IOException{
		InputStream inputStream = null;
		StreamTextLexicon lexicon = null;
		try {
			inputStream = this.getClass().getClassLoader().getResourceAsStream(resourcePath);
			// The stream is open only for this constructor call.
			lexicon = new StreamTextLexicon (inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		return lexicon;
	}

	private CompressedLexicon getCompressedLexicon(String resourcePath) throws UnsupportedException, IOException, FileFormatException {
		InputStream inputStream = null;
		CompressedLexicon lexicon = null;
		try {
			inputStream = this.getClass().getClassLoader().getResourceAsStream(resourcePath);
			lexicon = new CompressedLexicon (inputStream);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		return lexicon;
	}

}

package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.google.common.base.Charsets;
import com.google.common.io.Resources;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

/**
 * A dictionary of common given names and surnames, in upper case, used to guess which columns of
 * an index file hold names. The lists are read from first_names.txt and last_names.txt beside
 * this class, one name a line.
 */
public class NamesDict {
	private final Collection<String> firstNames = read("first_names.txt");
	private final Collection<String> lastNames = read("last_names.txt");

	public Collection<String> getFirstNames() {
		return firstNames;
	}

	public Collection<String> getLastNames() {
		return lastNames;
	}

	private static Collection<String> read(String name) {
		try {
			return new HashSet<String>(Resources.readLines(Resources.getResource(NamesDict.class, name), Charsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("The names list " + name + " could not be read.", e);
		}
	}
}

package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrTokenizer;

/**
 * This class encapsulates an index CSV file read on a portrait CD.
 */
public class Index {
	/**
	 * Column index meaning no column was detected for that field.
	 */
	public static final int UNASSIGNED_FIELD = -1;
	/**
	 * Upper-case tokens, compared against upper-cased cells, so "k" and "pm" also match.
	 */
	public static final List<String> GRADE_TOKENS = Arrays.asList("K", "1", "2", "3", "4", "5", "6", "7", "8", "9",
			"10", "11", "12", "AM", "PM");

	private final File indexFile;
	private NamesDict dictionary;
	private final String[][] fields;
	private int firstNameColumn = UNASSIGNED_FIELD;
	private int lastNameColumn = UNASSIGNED_FIELD;
	private int gradeColumn = UNASSIGNED_FIELD;
	private int teacherColumn = UNASSIGNED_FIELD;
	private int pictureColumn = UNASSIGNED_FIELD;

	private final Logger logger = Logger.getLogger(Index.class.getName());

	/**
	 * Throws NullPointerException for a null file and FileNotFoundException for a missing one.
	 * Columns are guessed only when the file parsed into a table.
	 */
	public Index(File indexFile, NamesDict dictionary) throws FileNotFoundException {
		if (indexFile == null) {
			throw new NullPointerException("The indexFile argument can not be null.");
		} else if (!indexFile.exists()) {
			throw new FileNotFoundException("The indexFile arugment does not exist.");
		}

		this.indexFile = indexFile;
		this.dictionary = dictionary;

		this.fields = parseIndexFile(this.indexFile, this.dictionary);

		if (fields != null) {
			// A null extension list takes every file under the index's directory, recursively, as
			// candidate portrait names.
			assignColumns(FileUtils.listFiles(indexFile.getParentFile(), null, true));
		}
	}

	public int size() {
		return fields.length;
	}

	public String[] getColumns(int row) {
		String[] columns = null;

		if (row >= 0 && row < fields.length) {
			columns = fields[row];
		}

		return columns;
	}

	public String[][] getFields() {
		return fields;
	}

	public int getFirstNameField() {
		return this.firstNameColumn;
	}

	public void setFirstNameField(int firstNameField) {
		this.firstNameColumn = firstNameField;
	}

	public int getLastNameField() {
		return this.lastNameColumn;
	}

	public void setLastNameField(int lastNameField) {
		this.lastNameColumn = lastNameField;
	}

	public int getGradeField() {
		return this.gradeColumn;
	}

	public void setGradeField(int gradeField) {
		this.gradeColumn = gradeField;
	}

	public int getTeacherField() {
		return this.teacherColumn;
	}

	public void setTeacherField(int teacherField) {
		this.teacherColumn = teacherField;
	}

	public int getPortraitField() {
		return this.pictureColumn;
	}

	private void assignColumns(Collection<File> nearbyFiles) {
		int rows = fields.length;
		// Every parsed row has the same width, so row 0 gives the column count.
		int columns = fields[0].length;
		List<Collection<String>> unfilteredColumns = new LinkedList<Collection<String>>();
		List<Collection<String>> filteredColumns = new LinkedList<Collection<String>>();

		// Iterate over each column in the fields array.
		for (int i = 0; i < columns; i++) {
			List<String> unfilteredColumn = new LinkedList<String>();
			List<String> filteredColumn = new LinkedList<String>();

			// Iterate over each row in the current column.
			for (int j = 0; j < rows; j++) {
				String field = fields[j][i];
				field = (field != null) ? field.toUpperCase() : null;

				// Add the uppercase field to the unfiltered set.
				unfilteredColumn.add(field);

				// Add the uppercase field to the filtered set if it is not
				// already present.
				if (!filteredColumn.contains(field)) {
					filteredColumn.add(field);
				}
			}

			// Names and file names count once per distinct value. Grades use every cell, since a
			// grade column holds few distinct values.
			unfilteredColumns.add(unfilteredColumn);
			filteredColumns.add(filteredColumn);
		}

		// Fetch and combine the first and last names from the dictionary.
		Collection<String> firstNames = dictionary.getFirstNames();
		Collection<String> lastNames = dictionary.getLastNames();
		Collection<String> allNames = new LinkedList<String>();

		allNames.addAll(firstNames);
		allNames.addAll(lastNames);

		Collection<String> filenames = new LinkedList<String>();

		for (File file : nearbyFiles) {
			filenames.add(file.getName().toUpperCase());
		}

		// Columns are detected in this order, and each later search skips those already chosen, so
		// no column is assigned twice. The teacher column matches against any name.
		pictureColumn = getMaxMatchColumn(filteredColumns, filenames);
		gradeColumn = getMaxMatchColumn(unfilteredColumns, GRADE_TOKENS, pictureColumn);
		firstNameColumn = getMaxMatchColumn(filteredColumns, firstNames, pictureColumn, gradeColumn);
		lastNameColumn = getMaxMatchColumn(filteredColumns, lastNames, pictureColumn, gradeColumn, firstNameColumn);
		teacherColumn = getMaxMatchColumn(filteredColumns, allNames, pictureColumn, gradeColumn, firstNameColumn,
				lastNameColumn);

		logger.info(String.format("picture=%d, grade=%d, first=%d, last=%d, teacher=%d", pictureColumn, gradeColumn,
				firstNameColumn, lastNameColumn, teacherColumn));
	}

	private String[][] parseIndexFile(File indexFile, NamesDict dictionary) throws FileNotFoundException {
		Reader fileReader = null;
		LineIterator iterator = null;
		String line = null;

		// Initialize variables that hold the currently available maximum values
		// for the number of rows and columns in the index file's dataset.
		int rows = 0;
		// Stays negative when no line holds a tab or comma, including an empty file; then no table
		// is built and the result is null.
		int cols = Integer.MIN_VALUE;

		// The StrTokenizer instance used to determine the number of columns
		// in a given record.
		StrTokenizer tokenizer = null;

		// Create the line iterator used to iterate over each line in the index
		// file.
		try {
			fileReader = new FileReader(indexFile);
			iterator = new LineIterator(fileReader);

			while (iterator.hasNext()) {
				line = iterator.nextLine().trim();

				if (line.length() > 0) {
					// If no tokenizer has been chosen yet, decide from this
					// line which StrTokenizer instance to use.
					if (tokenizer == null) {
						int tabCount = StringUtils.countMatches(line, "\t");
						int commaCount = StringUtils.countMatches(line, ",");

						// Any tab or comma indicates that this file is likely
						// a CSV or TSV file.
						if (tabCount > 0 || commaCount > 0) {
							tokenizer = (tabCount > commaCount) ? StrTokenizer.getTSVInstance()
									: StrTokenizer.getCSVInstance();
						}
					}

					// Determine the number of columns used in this line if a
					// StrTokenizer instance exists.
					if (tokenizer != null) {
						int lineCols = tokenizer.reset(line).size();
						if (lineCols > cols) {
							cols = lineCols;
						}
					}

					rows++;
				}
			}
		} finally {
			// Closing the iterator also closes its reader.
			LineIterator.closeQuietly(iterator);
		}

		String[][] fields = (String[][]) null;
		if (rows >= 0 && cols >= 0) {
			fields = new String[rows][cols];
		}

		// A second pass fills the table sized by the first. With width 4, "Ann,,Smith" becomes
		// Ann, EDIT, Smith, EDIT.
		try {
			int lineRow = 0;

			fileReader = new FileReader(indexFile);
			iterator = new LineIterator(fileReader);

			while (iterator.hasNext()) {
				line = iterator.nextLine().trim();

				if (line.length() > 0) {
					String[] lineCols;

					if (tokenizer != null) {
						lineCols = tokenizer.reset(line).getTokenArray();
					} else {
						lineCols = new String[] { line };
					}

					// Insert each String instance found on the current line
					// into the fields array.
					for (int i = 0; i < cols; i++) {
						if (i < lineCols.length) {
							fields[lineRow][i] = (!lineCols[i].equals("")) ? lineCols[i] : ImportPanelDescriptor.DEFAULT_FIELD_VALUE;
						} else {
							fields[lineRow][i] = ImportPanelDescriptor.DEFAULT_FIELD_VALUE;
						}
					}

					// Increment the row counter.
					lineRow++;
				}
			}
		} finally {
			LineIterator.closeQuietly(iterator);
		}

		return fields;
	}

	/**
	 * Returns the column with the most values found in the dictionary, or -1 when none matches.
	 * Ties go to the lower index: scores 3, 5, 5 choose column 1.
	 */
	private int getMaxMatchColumn(List<Collection<String>> columns, Collection<String> dictionary, int... fieldsToIgnore) {
		int field = UNASSIGNED_FIELD;
		int matches = 0;
		int maxMatches = 0;
		int columnsSize = columns.size();

		for (int i = 0; i < columnsSize; i++) {
			if (!isIgnoredField(i, fieldsToIgnore)) {
				for (String string : columns.get(i)) {
					if (dictionary.contains(string)) {
						matches++;
					}
				}

				if (matches > maxMatches) {
					field = i;
					maxMatches = matches;
				}
			}

			matches = 0;
		}

		return field;
	}

	private boolean isIgnoredField(int field, int[] fieldsToIgnore) {
		boolean isIgnored = false;

		for (int fieldToIgnore : fieldsToIgnore) {
			if (fieldToIgnore == field) {
				isIgnored = true;
				break;
			}
		}

		return isIgnored;
	}
}

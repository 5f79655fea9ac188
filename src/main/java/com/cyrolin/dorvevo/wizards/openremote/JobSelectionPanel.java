/*
 * Shows the user's remote jobs as a two-column table of ID and label, in which at most one row can
 * be selected. setAvailableDataStores sorts the given entries by job ID, loads those with a
 * positive ID into the model and preselects the first row. getSelectedEntry maps the selected row
 * back to its entry, giving null when no row is selected.
 */
package com.cyrolin.dorvevo.wizards.openremote;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.storage.remote.RemoteDataStoreListEntry;
import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public class JobSelectionPanel extends WizardPanel {
	private static final String TITLE = "Select A Job To Open";
	private static final String FOOTER = "Press \"Next\" To Open The Selected Book";
	private JTable jobTable = new JTable(new JobTableModel());

	public JobSelectionPanel() {
		super(TITLE, FOOTER);
		// The table is wrapped in a scroll pane here; the settings below still apply because they
		// change the same JTable instance.
		super.setBodyComponent(createBodyComponent());
		jobTable.setRowSelectionAllowed(true);
		jobTable.setColumnSelectionAllowed(false);
		jobTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jobTable.setShowHorizontalLines(false);
		jobTable.setShowVerticalLines(true);
		// A null header hides the column titles.
		jobTable.setTableHeader(null);
		jobTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		jobTable.getColumnModel().getColumn(1).setPreferredWidth(300);
	}

	public void setAvailableDataStores(List<RemoteDataStoreListEntry> entries) {
		// Sorts the caller's list in place before filtering, so the passed list is reordered too.
		Collections.sort(entries, new RemoteDataStoreListEntryComparator());
		((JobTableModel) jobTable.getModel()).setEntries(entries);
		// Preselects the first row so Next can proceed without a click.
		jobTable.getSelectionModel().setSelectionInterval(0, 0);
	}

	public RemoteDataStoreListEntry getSelectedEntry() {
		// getSelectedRow is -1 with no selection, and get turns that into null.
		int index = jobTable.getSelectedRow();
		return ((JobTableModel) jobTable.getModel()).get(index);
	}

	private JComponent createBodyComponent() {
		return new JScrollPane(jobTable);
	}

	/**
	 * Table model with two columns, the job ID and the job label.  Only
	 * entries with a positive job ID are listed.
	 */
	private static class JobTableModel extends AbstractTableModel {
		private List<RemoteDataStoreListEntry> entries = new LinkedList<RemoteDataStoreListEntry>();

		public void setEntries(List<RemoteDataStoreListEntry> entries) {
			// Replaces rather than appends, then fires the change so the table redraws.
			this.entries.clear();
			Iterables.addAll(this.entries, Iterables.filter(entries, new Predicate<RemoteDataStoreListEntry>() {
				public boolean apply(RemoteDataStoreListEntry entry) {
					return entry.getJobId() > 0;
				}
			}));
			fireTableDataChanged();
		}

		public RemoteDataStoreListEntry get(int index) {
			// Out-of-range indexes such as -1 return null instead of throwing.
			return ((index >= 0) && (index < entries.size()) ? entries.get(index) : null);
		}

		@Override
        public int getColumnCount() {
	        return 2;
        }

		@Override
        public int getRowCount() {
	        return (entries != null ? entries.size() : 0);
        }

		@Override
        public Object getValueAt(int rowIndex, int columnIndex) {
			Object value = null;
			
			if ((rowIndex >= 0) && (rowIndex < entries.size())) {
				if (columnIndex == 0) {
					// Column 0 gives the job ID and column 1 the label; any other column or row
					// yields null.
					value = entries.get(rowIndex).getJobId();
				}
				else if (columnIndex == 1) {
					value = entries.get(rowIndex).getJobLabel();
				}
			}

			return value;
        }
	}

	/**
	 * Orders RemoteDataStoreListEntry objects by ascending job ID, placing
	 * null entries after non-null ones.
	 */
	private static class RemoteDataStoreListEntryComparator implements 
	Comparator<RemoteDataStoreListEntry> {
		@Override
		public int compare(RemoteDataStoreListEntry first,
				RemoteDataStoreListEntry second) {
			// Example: IDs 7 and 3 give 1, so 3 sorts first; equal IDs give 0 and keep their
			// order, since Collections.sort is stable.
			int comparison = 0;

			if ((first != null) && (second == null)) {
				comparison = -1;
			}
			else if ((first == null) && (second != null)) {
				comparison = 1;
			}
			else {
				int fid = first.getJobId();
				int sid = second.getJobId();

				if (fid < sid) {
					comparison = -1;
				}
				else if (fid > sid) {
					comparison = 1;
				}
			}

			return comparison;
		}
	}
}

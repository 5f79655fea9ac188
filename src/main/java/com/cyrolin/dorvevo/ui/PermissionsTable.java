/*
 * Shows an editable grid of boolean permissions inside a scroll pane, with one row per User and
 * one column per BoxContainer; the row and column header views carry name and container labels.
 * permissions(...) copies the given table and builds a matrix of checkboxes with an extra row and
 * column of select-all boxes. It then queues an EDT task that sizes the cells and lays everything
 * out with MigLayout. An inner listener writes each click into the copied table and keeps every
 * header box equal to the AND of its row or column. clearPermissions, resetPermissions and
 * setEnabled read that matrix and table, so permissions(...) must run before them.
 */
package com.cyrolin.dorvevo.ui;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.TreeBasedTable;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class PermissionsTable extends JPanel {

	private JScrollPane permissionsScrollPane;
	private JPanel columnHeaders = new JPanel();
	private JPanel rowHeaders = new JPanel();
	private JPanel valueEditors = new JPanel();
	/**
	 * The copy this panel owns. EditorActionListener writes into this same instance, so
	 * permissions() returns the state after any clicks.
	 */
	private TreeBasedTable<User, BoxContainer, Boolean> permissions;
	/**
	 * Indexed [row][column], with one row and one column more than the table has keys. [0][0] is a
	 * spacer panel, [0][c] are column select-all boxes, [r][0] are row select-all boxes, and
	 * [r][c] for r and c of at least 1 are the cell boxes. It is null until permissions(...) runs.
	 */
	private JComponent editors[][];

	/**
	 * Replaces the panels from the field initialisers. The two left corner panels get the same
	 * right-hand line as the row header, so that divider runs the full height of the scroll pane.
	 */
	public PermissionsTable() {
		
		valueEditors = new JPanel();
		valueEditors.setBackground(Color.WHITE);
		
		rowHeaders = new JPanel();
		rowHeaders.setBorder(new SimpleLineBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
		
		columnHeaders = new JPanel();
		columnHeaders.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
		
		JPanel ul = new JPanel();
		ul.setOpaque(true);
		ul.setBorder(new SimpleLineBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
		
		JPanel ll = new JPanel();
		ll.setOpaque(true);
		ll.setBorder(new SimpleLineBorder(0, 0, 0, 1, Color.LIGHT_GRAY));
		
		JPanel ur = new JPanel();
		ur.setOpaque(true);
		
		JPanel lr = new JPanel();
		lr.setOpaque(true);
		
		permissionsScrollPane = new JScrollPane(valueEditors);
		permissionsScrollPane.setRowHeaderView(rowHeaders);
		permissionsScrollPane.setColumnHeaderView(columnHeaders);
		
		permissionsScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, ul);
		permissionsScrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, ur);
		permissionsScrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, ll);
		permissionsScrollPane.setCorner(ScrollPaneConstants.LOWER_RIGHT_CORNER, lr);
		
		setLayout(new BorderLayout());
		add(permissionsScrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Unticks every checkbox in the matrix, header boxes included; the spacer is skipped by the
	 * exact-class test. It then sets every table entry to false. Both editors and permissions must
	 * already be set by permissions(...).
	 */
	public void clearPermissions() {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				for (int i=0; i<editors.length; i++) {
					for (int j=0; j<editors[i].length; j++) {
						JComponent component = editors[i][j];
						if (JCheckBox.class.equals(component.getClass())) {
							JCheckBox checkbox = (JCheckBox) component;
							checkbox.setSelected(false);
						}
					}
				}
				
				// Pairs every row key with every column key, so a cell missing from a sparse table
				// is added with the value false.
				for(User user : permissions.rowKeySet()) {
					for (BoxContainer container : permissions.columnKeySet()) {
						permissions.put(user, container, false);
					}
				}
			}	
		});
	}

	/**
	 * Mirror of clearPermissions: ticks every checkbox and writes true for every row and column
	 * key pair.
	 */
	public void resetPermissions() {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				for (int i=0; i<editors.length; i++) {
					for (int j=0; j<editors[i].length; j++) {
						JComponent component = editors[i][j];
						if (JCheckBox.class.equals(component.getClass())) {
							JCheckBox checkbox = (JCheckBox) component;
							checkbox.setSelected(true);
						}
					}
				}
				
				for(User user : permissions.rowKeySet()) {
					for (BoxContainer container : permissions.columnKeySet()) {
						permissions.put(user, container, true);
					}
				}
			}	
		});
	}

	/**
	 * The caller's table is left untouched; only the copy is edited afterwards. The component
	 * matrix is built on the calling thread, while sizing and adding the components to the panels
	 * happen in the queued EDT task.
	 */
	public void permissions(TreeBasedTable<User, BoxContainer, Boolean> permissions) {

		// Take a copy of the permissions but keep the same order
		this.permissions = TreeBasedTable.create(permissions);
		final EditorActionListener listener = new EditorActionListener(this.permissions);
	
		// Create formatted user labels
		final List<JLabel> userLabels = Lists.newArrayList();
		for (User user : this.permissions.rowKeySet()) {
			JLabel userLabel = new JLabel(user.getGivenName() + " " + user.getFamilyName());
			userLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
			userLabels.add(userLabel);
		}
		
		// Create formatted container labels
		final List<JLabel> containerLabels = Lists.newArrayList();
		// Reads the argument's column keys, not the copy's. TreeBasedTable.create keeps the source
		// comparators, so this order matches the editor columns built below.
		for (BoxContainer container : permissions.columnKeySet()) {
			JLabel containerLabel = null;
			if (container instanceof Cover) {
				containerLabel = new JLabel("Cover");
			} else if (container instanceof Page) {
				containerLabel = new JLabel(String.valueOf(((Page) container).getNumber()));
			} else {
				containerLabel = new JLabel();
			}
			containerLabel.setHorizontalAlignment(JLabel.CENTER);
			containerLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			containerLabels.add(containerLabel);
		}

		Set<User> rowKeySet = this.permissions.rowKeySet();
		Set<BoxContainer> columnKeySet = this.permissions.columnKeySet();
		
		// These hold the AND of all cell values in each column and each row, which becomes the
		// starting state of the header boxes. For example, a row whose cells are true, false, true
		// gets an unticked row box.
		Map<BoxContainer, Boolean> columnSelections = Maps.newHashMap();
		Map<User, Boolean> rowSelections = Maps.newHashMap();
		
		editors = new JComponent[rowKeySet.size() + 1][columnKeySet.size() + 1];
		
		JPanel spacer = new JPanel();
		spacer.setOpaque(true);
		spacer.setBackground(Color.LIGHT_GRAY);
		editors[0][0] = spacer;
		
		System.out.println("rows: " + editors.length);
		System.out.println("columns: " + editors[0].length);

		// x counts rows (users) and y counts columns (containers); index 0 on each axis is kept
		// for the header boxes.
		int x = 1; // offset for row 0 used to display headers 
		int y = 1; // offset for column 0 used to display headers
		
		for (User row : rowKeySet) {
			// Seeds the row with true so the AND below only turns false when a cell is false.
			rowSelections.put(row, true);

			for (BoxContainer column : columnKeySet) {
				// Every user and container pair must have a value in the table, because a missing
				// cell returns null and the unboxing into boolean throws.
				boolean value = permissions.get(row, column);
				JCheckBox valueEditor = new JCheckBox();
				valueEditor.setFocusable(false);
				// Cell boxes carry both "user" and "container". Row boxes carry only "user" and
				// column boxes only "container"; the listener uses this to tell the three kinds
				// apart.
				valueEditor.putClientProperty("user", row);
				valueEditor.putClientProperty("container", column);
				valueEditor.addActionListener(listener);

				valueEditor.setSelected(value);
				valueEditor.setOpaque(true);
				valueEditor.setBackground(Color.WHITE);
				valueEditor.setBorderPainted(true);
				// Adds a grid line on the bottom and right, outside the checkbox's own border.
				valueEditor.setBorder(
						BorderFactory.createCompoundBorder(
								new SimpleLineBorder(0, 0, 1, 1, Color.LIGHT_GRAY), 
								valueEditor.getBorder()));

				valueEditor.setVerticalAlignment(SwingConstants.CENTER);
				valueEditor.setHorizontalAlignment(SwingConstants.CENTER);
				editors[x][y++] = valueEditor;
				
				// The first value seen for a column seeds its entry; every later value is ANDed
				// into it.
				if (columnSelections.containsKey(column)) {
					columnSelections.put(column, columnSelections.get(column) && value);
				} else {
					columnSelections.put(column, value);
				}
				
				rowSelections.put(row, rowSelections.get(row) && value);
			}
			x++;
			y = 1;
		}
		
		// Add the column headers to the table
		y = 1; // reset column values
		for (BoxContainer column : columnKeySet) {
			JCheckBox columnEditor = new JCheckBox();
			columnEditor.setFocusable(false);
			columnEditor.putClientProperty("container", column);
			columnEditor.addActionListener(listener);

			columnEditor.setSelected(columnSelections.get(column));
			columnEditor.setOpaque(true);
			columnEditor.setBackground(Color.LIGHT_GRAY);
			columnEditor.setBorderPainted(true);
			columnEditor.setBorder(
					BorderFactory.createCompoundBorder(
							new SimpleLineBorder(0, 0, 1, 1, Color.LIGHT_GRAY), 
							columnEditor.getBorder()));

			columnEditor.setVerticalAlignment(SwingConstants.CENTER);
			columnEditor.setHorizontalAlignment(SwingConstants.CENTER);
			editors[0][y++] = columnEditor;
		}

		// Add the row headers to the table
		x = 1; // reset row values
		for (User row : rowKeySet) {
			JCheckBox rowEditor = new JCheckBox();
			rowEditor.setFocusable(false);
			rowEditor.putClientProperty("user", row);
			rowEditor.addActionListener(listener);
			
			rowEditor.setSelected(rowSelections.get(row));
			rowEditor.setOpaque(true);
			rowEditor.setBackground(Color.LIGHT_GRAY);
			rowEditor.setBorderPainted(true);
			rowEditor.setBorder(
					BorderFactory.createCompoundBorder(
							new SimpleLineBorder(0, 0, 1, 1, Color.LIGHT_GRAY), 
							rowEditor.getBorder()));

			rowEditor.setVerticalAlignment(SwingConstants.CENTER);
			rowEditor.setHorizontalAlignment(SwingConstants.CENTER);
			editors[x++][0] = rowEditor;
		}
		
		// Cell size is the tallest user label, the widest container label and the preferred size
		// of the first cell box, whichever is largest on each axis. Width is then scaled by 1.25;
		// for example, a widest label of 33 gives (int) 41.25 = 41.
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				int preferredHeight = 0;
				int preferredWidth = 0;
				
				// Find the biggest preferred height of user labels
				for (JLabel userLabel : userLabels) {
					Dimension preferred = userLabel.getPreferredSize();
					if (preferred.height > preferredHeight) {
						preferredHeight = preferred.height;
					}
				}
				
				// Find the biggest preferred width of container labels
				for (JLabel containerLabel : containerLabels) {
					Dimension preferred = containerLabel.getPreferredSize();
					if (preferred.width > preferredWidth) {
						preferredWidth = preferred.width;
					}
				}
				
				// Use the first value editor's preferred size as a minimum cell size
				Dimension preferred = ((editors.length > 1) && (editors[1].length > 1))
						? editors[1][1].getPreferredSize() : new Dimension(0, 0);
	
				if (preferred.width > preferredWidth) {
					preferredWidth = preferred.width;
				}
				
				if (preferred.height > preferredHeight) {
					preferredHeight = preferred.height;
				}
				
				preferredWidth = (int) (preferredWidth * 1.25); 
				
				MigLayout columnHeadersLayout = new MigLayout();
				columnHeadersLayout.setLayoutConstraints(new LC().insetsAll("0").gridGap("0", "0"));
				columnHeaders.setLayout(columnHeadersLayout);
				columnHeaders.removeAll();
				// The empty first label lines up with matrix column 0, which holds the row
				// select-all boxes, so each container label sits over its own column. Widths use
				// MigLayout's min:pref:max form with only the preferred size set.
				columnHeaders.add(new JLabel(), new CC().width(":" + preferredWidth + ":").grow());
				for (JLabel label : containerLabels) {
					columnHeaders.add(label, new CC().width(":" + preferredWidth + ":").grow());
				}
				columnHeaders.validate();
				
				MigLayout rowHeadersLayout = new MigLayout();
				rowHeadersLayout.setLayoutConstraints(new LC().insetsAll("0").gridGap("0", "0").wrapAfter(1));
				rowHeaders.setLayout(rowHeadersLayout);
				rowHeaders.removeAll();
				// The empty first label matches matrix row 0, where the column select-all boxes
				// are. Name labels are capped at 200 pixels wide.
				rowHeaders.add(new JLabel(), new CC().height(String.valueOf(preferredHeight)).grow());
				for (JLabel label : userLabels) {
					rowHeaders.add(label, new CC().height(":" + preferredHeight + ":").width("::200").grow());
				}
				rowHeaders.validate();
				
				MigLayout editorsLayout = new MigLayout();
				editorsLayout.setLayoutConstraints(new LC().insetsAll("0").gridGap("0", "0").debug(0));
				valueEditors.removeAll();
				valueEditors.setLayout(editorsLayout);

				for (int r=0; r<editors.length; r++) {
					for (int c=0; c<editors[0].length; c++) {
						// MigLayout cell coordinates are column first and then row, so c and r are
						// swapped relative to the [row][column] matrix.
						valueEditors.add(editors[r][c], 
								new CC().cell(new int[] {c, r}).width(":" + preferredWidth + ":").height(":" + preferredHeight + ":").grow().alignX("center").alignY("center"));								
					}
				}
				valueEditors.validate();
			}
		});
	}
	
	/**
	 * Returns a new copy on each call, so changes the caller makes to the result do not reach this
	 * panel.
	 */
	public TreeBasedTable<User, BoxContainer, Boolean> permissions() {
		return TreeBasedTable.create(permissions);
	}

	/**
	 * Also enables or disables the spacer and every header box. editors must already be built by
	 * permissions(...).
	 */
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		for (JComponent[] row : editors) {
			for (JComponent cell : row) {
				cell.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Shares the panel's table copy and updates it in place. It finds the checkboxes it needs by
	 * scanning valueEditors' components and reading their client properties.
	 */
	private final class EditorActionListener implements ActionListener {

		private final TreeBasedTable<User, BoxContainer, Boolean> values;
		
		public EditorActionListener(TreeBasedTable<User, BoxContainer, Boolean> values) {
			this.values = Preconditions.checkNotNull(values);
		}
		
		public void actionPerformed(ActionEvent event) {
			JCheckBox editor = (JCheckBox) event.getSource();
			boolean isSelected = editor.isSelected();
			
			User user = (User) editor.getClientProperty("user");
			BoxContainer container = (BoxContainer) editor.getClientProperty("container");
			
			if ((user != null) && (container != null)) {
				// A single value was changed
				if (!values.get(user, container).equals(isSelected)) {
					values.put(user, container, editor.isSelected());
					setRowEditorSelected(user);
					setColumnEditorSelected(container);
				}
			} else if ((user != null) && (container == null)) {
				// A row select all change was changed
				Map<BoxContainer, Boolean> row = values.row(user);
				for (BoxContainer key : row.keySet()) {
					row.put(key, isSelected);
					setEditorsSelected(user, key, isSelected); 
					setColumnEditorSelected(key);
				}
			} else if ((user == null) && (container != null)) {
				// A column select all change was changed
				Map<User, Boolean> column = values.column(container);
				for (User key : column.keySet()) {
					column.put(key, isSelected);
					setEditorsSelected(key, container, isSelected); 
					setRowEditorSelected(key);
				}				
			}
		}
		
		/**
		 * A null user or container matches any box. Header boxes never match a fully specified
		 * pair, because each lacks one of the two properties and equals(null) is false.
		 */
		private void setEditorsSelected(User user, BoxContainer container, boolean enabled) {
			Component[] editors = valueEditors.getComponents();
			for (Component editor : editors) {
				if (JCheckBox.class.equals(editor.getClass())) {
					JCheckBox cb = (JCheckBox) editor;
					User cbu = (User) cb.getClientProperty("user");
					BoxContainer bcu = (BoxContainer) cb.getClientProperty("container");
					
					if ((user == null) || ((user != null) && user.equals(cbu))) {
						if ((container == null) || ((container != null) && container.equals(bcu))) {
							cb.setSelected(enabled);
						}
					} 
				}
			}
		}
		
		/**
		 * Finds the box with only this user set and ANDs every cell box of that user into it. For
		 * example, cells true, true, false give an unticked row box. Each call scans every
		 * component in the grid.
		 */
		private void setRowEditorSelected(User user) {
			Component[] editors = valueEditors.getComponents();
			JCheckBox rowEditor = null;
			boolean isSelected = true;
			for (Component editor : editors) {
				if (JCheckBox.class.equals(editor.getClass())) {
					JCheckBox cb = (JCheckBox) editor;
					User cbu = (User) cb.getClientProperty("user");
					BoxContainer bcu = (BoxContainer) cb.getClientProperty("container");
					
					if ((bcu == null) && (cbu != null) && cbu.equals(user)) {
						rowEditor = cb;
					} else if ((bcu != null) && (cbu != null) && cbu.equals(user)) {
						isSelected = isSelected && cb.isSelected();
					}
				}
			}
			if (rowEditor != null) {
				rowEditor.setSelected(isSelected);
			}
		}
			
		/**
		 * Column counterpart of setRowEditorSelected. It picks the box with only this container
		 * set and ANDs all of that container's cell boxes.
		 */
		private void setColumnEditorSelected(BoxContainer container) {
			Component[] editors = valueEditors.getComponents();
			JCheckBox columnEditor = null;
			boolean isSelected = true;
			for (Component editor : editors) {
				if (JCheckBox.class.equals(editor.getClass())) {
					JCheckBox cb = (JCheckBox) editor;
					User cbu = (User) cb.getClientProperty("user");
					BoxContainer bcu = (BoxContainer) cb.getClientProperty("container");
					
					if ((cbu == null) && (bcu != null) && (bcu.equals(container))) {
						columnEditor = cb;
					} else if ((cbu != null) && (bcu != null) && (bcu.equals(container))) {
						isSelected = isSelected && cb.isSelected();
					}
				}
			}
			if (columnEditor != null) {
				columnEditor.setSelected(isSelected);
			}				
		}
	}
}

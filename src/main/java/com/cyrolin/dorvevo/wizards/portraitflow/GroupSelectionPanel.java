/*
 * Builds a wizard page that lists portrait groups, lets the user choose single- or multi-page
 * flow, and shows the chosen group's thumbnail and per-role counts. setGroupList fills the list on
 * the Swing event thread and selects the first row, which fires valueChanged. That starts a
 * background thread running UpdateGroupDisplayTask, which first loads the thumbnail through the
 * AttachmentManager and then re-posts itself to the event thread to update the labels and picture.
 * The constructor must finish building the body before any other method runs, because every method
 * reads control fields that getBodyComponent creates.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.ui.PortraitLabel;
import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

public class GroupSelectionPanel extends WizardPanel implements ListSelectionListener {
	
	private static final long serialVersionUID = -281018324380851737L;

	public static final String GROUP_SELECTION_PANEL_TITLE = "Select Who To Flow";
	public static final String GROUP_SELECTION_PANEL_DESCRIPTION = "Select the group that you wish to flow from the "
			+ "available groups list shown below.";
	public static final String GROUP_SELECTION_PANEL_FOOTER = "Click \"Next\" To Continue...";

	public static final String PAGE_SELECTION_TITLE = "Flow Portraits On To";
	public static final String AVAILABLE_GROUP_TITLE = "Available Groups";
	public static final String SELECTED_GROUP_TITLE = "Selected Group";

	public static final String ONE_PAGE_TEXT = "A Single Page";
	public static final String MULTI_PAGE_TEXT = "Multiple Pages";

	public static final String STUDENTS_TEXT = "Students:";
	public static final String TEACHERS_TEXT = "Teachers:";
	public static final String ASSISTANTS_TEXT = "Assistants:";

	public static final String NOT_FLOWED_TEXT = "Not flowed:";

	private static final Dimension PORTRAIT_SIZE = new Dimension(160, 200);
	private static final String COUNT_FORMAT = "%d";

	private JList groupList;
	private JRadioButton singlePageButton;
	private JRadioButton multiPageButton;
	private PortraitLabel pictureLabel;
	private JLabel studentsFlowedLabel;
	private JLabel teachersFlowedLabel;
	private JLabel assistantsFlowedLabel;
	private JLabel studentsNotFlowedLabel;
	private JLabel teachersNotFlowedLabel;
	private JLabel assistantsNotFlowedLabel;
	/**
	 * Shared by the picture label and by every update task started from valueChanged.
	 */
	private AttachmentManager dsServices;

	public GroupSelectionPanel(AttachmentManager dsServices) {
		super(GROUP_SELECTION_PANEL_TITLE, GROUP_SELECTION_PANEL_FOOTER);
		this.dsServices = dsServices;
		// getBodyComponent assigns every control field, so the public methods are only usable once
		// this returns.
		setBodyComponent(getBodyComponent());
	}

	/**
	 * Fires on every selection change, including the automatic first-row selection from
	 * setGroupList; a null selection, as when the model is cleared, starts no work. Each change
	 * starts its own thread, and each finished task posts its own UI update.
	 */
	public void valueChanged(ListSelectionEvent event) {
		PortraitGroup selected = getSelectedGroup();
		if (selected != null) {
			Runnable task = new UpdateGroupDisplayTask(selected, dsServices);
			Thread t = new Thread(task);
			t.start();
		}
	}

	/**
	 * The model work is posted to the event thread, so any thread may call this. The groups list
	 * must be non-null; an empty list leaves nothing selected, and the display keeps its previous
	 * values.
	 */
	public void setGroupList(final List<PortraitGroup> groups) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DefaultListModel model = (DefaultListModel) groupList
						.getModel();
				model.clear();
				for (PortraitGroup group : groups) {
					model.addElement(group);
				}
				// Select the first entry in the list...
				if (groups.size() > 0) {
					// Selecting row 0 triggers valueChanged, so the right-hand display fills in
					// without any user action.
					groupList.setSelectedIndex(0);
				}
			}
		});
	}

	public PortraitGroup getSelectedGroup() {
		// Returns null while nothing is selected.
		return (PortraitGroup) groupList.getSelectedValue();
	}

	public boolean isMultiPageFlowEnabled() {
		// The ButtonGroup keeps the two buttons mutually exclusive, and single page is selected at
		// start.
		return multiPageButton.isSelected();
	}

	// Private Methods

	private JPanel getBodyComponent() {
		// Create the necessary controls...

		// Create the list of available groups...
		groupList = new JList<>();
		groupList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		groupList.setCellRenderer(new PortraitGroupCellRenderer());
		groupList.setModel(new DefaultListModel<>());
		// The panel itself listens, so selection changes route to valueChanged.
		groupList.addListSelectionListener(this);

		// Create the radio buttons to control the number of pages
		// to use for the flow operation...
		singlePageButton = new JRadioButton(ONE_PAGE_TEXT);
		singlePageButton.setSelected(true);
		multiPageButton = new JRadioButton(MULTI_PAGE_TEXT);

		// ...and add the radio buttons to a container so that only
		// one button can be selected at a time
		ButtonGroup pageGroup = new ButtonGroup();
		pageGroup.add(singlePageButton);
		pageGroup.add(multiPageButton);

		// Create the control that will display a thumbnail image
		// for a selected group of images...
		pictureLabel = new PortraitLabel(dsServices);
		pictureLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		// Fixing the minimum, preferred and maximum sizes to 160x200 keeps the grid bag layout
		// from stretching or shrinking the thumbnail area.
		pictureLabel.setMinimumSize(PORTRAIT_SIZE);
		pictureLabel.setPreferredSize(PORTRAIT_SIZE);
		pictureLabel.setMaximumSize(PORTRAIT_SIZE);

		// Put the entire thing together...

		JPanel groupListPanel = new JPanel();
		groupListPanel
				.setBorder(BorderFactory.createTitledBorder(AVAILABLE_GROUP_TITLE));
		groupListPanel.setLayout(new BorderLayout());
		groupListPanel.add(new JScrollPane(groupList), BorderLayout.CENTER);

		JPanel selectedGroupPanel = new JPanel();
		selectedGroupPanel
				.setBorder(BorderFactory.createTitledBorder(SELECTED_GROUP_TITLE));
		selectedGroupPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.gridwidth = 2;
		gbc.weighty = 1.0;
		// Row 0 of the selected-group panel holds the picture; the counts go in row 1 below it.
		selectedGroupPanel.add(pictureLabel, gbc);

		// Set up the flowed-not flowed counts...
		JPanel countPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		countPanel.setLayout(layout);
		gbc = new GridBagConstraints();

		// Set the default initial values...
		this.studentsFlowedLabel = new JLabel("0");
		this.teachersFlowedLabel = new JLabel("0");
		this.assistantsFlowedLabel = new JLabel("0");
		this.studentsNotFlowedLabel = new JLabel("0");
		this.teachersNotFlowedLabel = new JLabel("0");
		this.assistantsNotFlowedLabel = new JLabel("0");

		// Now use a box layout to combine the labels...

		Box roleBox = Box.createVerticalBox();
		roleBox.add(new JLabel(STUDENTS_TEXT));
		roleBox.add(new JLabel(TEACHERS_TEXT));
		roleBox.add(new JLabel(ASSISTANTS_TEXT));
		// countPanel has four columns in row 0: role names, flowed counts, "Not flowed:" captions
		// and not-flowed counts. The same constraints object is reused, changing only gridx and
		// insets per column.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 10, 0, 0);
		// GridBagLayout stores a copy of the constraints, so later edits to gbc do not affect
		// components already placed.
		layout.setConstraints(roleBox, gbc);
		countPanel.add(roleBox);

		Box flowedBox = Box.createVerticalBox();
		flowedBox.add(this.studentsFlowedLabel);
		flowedBox.add(this.teachersFlowedLabel);
		flowedBox.add(this.assistantsFlowedLabel);
		gbc.gridx = 1;
		gbc.insets = new Insets(0, 10, 0, 15);
		layout.setConstraints(flowedBox, gbc);
		countPanel.add(flowedBox);

		Box nfLabelBox = Box.createVerticalBox();
		nfLabelBox.add(new JLabel(NOT_FLOWED_TEXT));
		nfLabelBox.add(new JLabel(NOT_FLOWED_TEXT));
		nfLabelBox.add(new JLabel(NOT_FLOWED_TEXT));
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 10, 0, 0);
		layout.setConstraints(nfLabelBox, gbc);
		countPanel.add(nfLabelBox);

		Box notFlowedBox = Box.createVerticalBox();
		notFlowedBox.add(this.studentsNotFlowedLabel);
		notFlowedBox.add(this.teachersNotFlowedLabel);
		notFlowedBox.add(this.assistantsNotFlowedLabel);
		gbc.gridx = 3;
		gbc.insets = new Insets(0, 10, 0, 15);
		layout.setConstraints(notFlowedBox, gbc);
		countPanel.add(notFlowedBox);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 1.0;
		gbc.gridwidth = 2;
		gbc.weighty = 1.0;
		gbc.gridy = 1;
		selectedGroupPanel.add(countPanel, gbc);

		// Finally, put everything into one panel...

		JPanel bodyComponent = new JPanel();
		bodyComponent.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		// The description spans both columns in row 0. In row 1 the list (column 0) and the
		// selected-group panel (column 1) both have weight 1.0, so they share extra space equally.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0, 0, 12, 0);
		bodyComponent.add(
				createBodyLabel(GROUP_SELECTION_PANEL_DESCRIPTION), gbc);

		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);
		bodyComponent.add(groupListPanel, gbc);

		gbc.gridx = 1;
		bodyComponent.add(selectedGroupPanel, gbc);

		return bodyComponent;
	}

	/**
	 * Renders a PortraitGroup in the available group list.
	 */
	@SuppressWarnings("rawtypes")
	private class PortraitGroupCellRenderer extends JLabel implements
			ListCellRenderer {

		private static final long serialVersionUID = -430281453795908696L;

		public PortraitGroupCellRenderer() {
			setOpaque(true); // MUST do this for background to show up.
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}

		/**
		 * Colors follow the list's selection state. Names are fixed at 24 characters: a
		 * 30-character name is abbreviated to 21 characters plus "...", a 24-character name is
		 * left unchanged, and a 10-character name is right-padded with 14 spaces.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Render the portrait group...
			if (value != null) {
				String text = ((PortraitGroup) value).getName();
				if (text.length() >= 24) {
					text = StringUtils.abbreviate(text, 24);
				} else {
					text = StringUtils.rightPad(text, 24);
				}
				setText(text);
			} else {
				// This branch is reached only when value is null, so it always sets a single
				// space.
				setText((value != null) ? value.toString() : " ");
			}
			return this;
		}
	}

	/**
	 * This inner class defines a task that will be run on a background
	 * thread whenever a user selects a group to view.
	 */
	private class UpdateGroupDisplayTask implements Runnable {
		private final PortraitGroup group;
		private final AttachmentManager dsServices;
		/**
		 * The same Runnable runs twice: first on a background thread with this false, then on the
		 * event thread after it is set true.
		 */
		private boolean isUITask = false;

		protected UpdateGroupDisplayTask(PortraitGroup group,
				AttachmentManager dsServices) {
			super();
			// Checked only when assertions are enabled.
			assert group != null;
			this.group = group;
			this.dsServices = dsServices;
		}

		public void run() {
			if (isUITask) {
				// Update the UI...
				int unusedS = group.getUnusedStudents();
				int unusedT = group.getUnusedTeachers();
				int unusedA = group.getUnusedAssistants();
				studentsFlowedLabel
						.setText(String.format(COUNT_FORMAT, group
								.getUsedStudents()
								+ unusedS));
				studentsNotFlowedLabel.setText(String.format(COUNT_FORMAT,
						unusedS));
				teachersFlowedLabel
						.setText(String.format(COUNT_FORMAT, group
								.getUsedTeachers()
								+ unusedT));
				teachersNotFlowedLabel.setText(String.format(COUNT_FORMAT,
						unusedT));
				assistantsFlowedLabel.setText(String.format(COUNT_FORMAT, group
						.getUsedAssistants()
						+ unusedA));
				assistantsNotFlowedLabel.setText(String.format(COUNT_FORMAT,
						unusedA));
				// The thumbnail for this handle was requested in the background phase before this
				// phase was posted.
				pictureLabel.setPortraitHandle(group.getRepresentative());
			} else {
				// Prime the cache...
				dsServices.getImage(group.getRepresentative(),
						AttachmentKey.THUMBNAIL);
				// Execute the UI update from the dispatch thread...
				isUITask = true;
				// Posting this instance to the event thread keeps Swing label updates off the
				// background thread. The flag is set before the post, so the second run takes the
				// UI branch.
				SwingUtilities.invokeLater(this);
			}
		}
	}
}

package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.ui.SimpleLineBorder;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * VerticalTabContainer provides a vertical tab container.
 */
public class VerticalTabContainer extends JPanel {
	/**
	 * Marks the clicked tab selected, clears the others, then switches the card. It is only added
	 * to VerticalLabel tabs, so the cast holds.
	 */
	private class ArtworkPanelMouseAdapter extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent event) {
			VerticalLabel label = (VerticalLabel) event.getSource();

			// find the selected tab and deselect all others
			for(VerticalLabel l : labels) {
				if (l != label)
					l.setSelected(false);
				else
					l.setSelected(true);
			}

			// Tab lookup and the card key both depend on getName() matching the label string
			// passed to addComponent.
			setSelectedTab(label.getName());
		}

		@Override
		public void mouseEntered(MouseEvent event) {}

		@Override
		public void mouseExited(MouseEvent event) {}

	}

	/** Button panel. */
	private JPanel buttonPanel = null;

	/** Panel containing the panels. */
	private JPanel cardPanel = null;

	/** Card panel layout. */
	private CardLayout cardLayout = new CardLayout();

	/** Filler. */
	private Box filler = Box.createVerticalBox();

	/** Tab labels. */
	private List<VerticalLabel> labels = new LinkedList<VerticalLabel>();

	/** The mouse adapter for the tab labels. */
	private MouseAdapter mouseListener = new ArtworkPanelMouseAdapter();

	/** List of components. */
	private List<JComponent> components = new LinkedList<JComponent>();

	/** Label of the selected tab. */
	private String selectedLabelName = null;

	/**
	 * Constructs a new VerticalTabContainer.
	 */
	public VerticalTabContainer() {
		super();

		createUI();
	}

	/**
	 * Adds a new component with the specified label.
	 * 
	 * @param label
	 *          the tab label
	 * @param component
	 *          the component to add
	 */
	public void addComponent(String label, JComponent component) {
		insertTab(label);
		insertComponent(label, component);
	}

	/**
	 * Returns the name of the selected tab.
	 * 
	 * @return the name of the selected tab
	 */
	public String getSelectedTab() {
		return selectedLabelName;
	}

	/**
	 * Shows the panel with the specified name.
	 * 
	 * @param tabName
	 *          the panel to show
	 */
	public void setSelectedTab(String tabName) {
		// A null or unknown name finds no component; the current panel keeps processing and
		// nothing changes.
		JComponent current = getComponent(selectedLabelName);
		JComponent next = getComponent(tabName);

		if (next != null) {
			// The outgoing panel is stopped before the incoming one starts. Reselecting the same
			// tab stops and then restarts it.
			if (current instanceof ResourceThumbnailPanel) {
				((ResourceThumbnailPanel)current).stopProcessing();
			}

			if (next instanceof ResourceThumbnailPanel) {
				((ResourceThumbnailPanel)next).startProcessing();
			}

			selectedLabelName = tabName;

			cardLayout.show(cardPanel, selectedLabelName);
		}
	}

	/**
	 * Returns the index for the specified tab.
	 * 
	 * @param tabName
	 *          the name of the tab to find
	 * 
	 * @return the index of the tab; -1 if not found
	 */
	private int getTabIndex(String tabName) {
		int index = -1;
		VerticalLabel label = null;

		// labels and components are parallel lists filled in the same order by addComponent, so
		// index i refers to the same tab in both. With duplicate names, the first match wins.
		for(int i=0; i < labels.size(); i++) {
			label = labels.get(i);
			if (label.getName().equals(tabName)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Returns the component for the specified tab.
	 * 
	 * @param tabName
	 *          the name of the label
	 * 
	 * @return the component; null if not found
	 */
	private JComponent getComponent(String tabName) {
		JComponent comp = null;

		int index = getTabIndex(tabName);

		if (index > -1) {
			comp = components.get(index);
		}

		return comp;
	}

	/**
	 * Creates the user interface.
	 */
	private void createUI() {
		setLayout(new GridBagLayout());
		setBorder(new SimpleLineBorder(0, 0, 0, 1, Color.lightGray));

		// button panel
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.setBorder(new SimpleLineBorder(0, 0, 0, 1, Color.lightGray));

		// card panel
		cardPanel = new JPanel();
		cardPanel.setLayout(cardLayout);

		// add to the ui
		GridBagConstraints gbc = new GridBagConstraints();
		// The button column has weightx 0 and keeps its width; the card panel in column 2 takes
		// all the extra width. Both fill vertically.
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(buttonPanel, gbc);
		gbc.gridx = 2;
		gbc.weightx = 1;
		add(cardPanel, gbc);
	}

	/**
	 * Creates a new tab with the specified label.
	 * 
	 * @param label
	 *          the tab label
	 */
	private void insertTab(String label) {
		VerticalLabel tab = new VerticalLabel(label);
		tab.addMouseListener(mouseListener);

		labels.add(tab);

		// The first tab added is recorded as selected, but startProcessing is not called and the
		// label is not marked selected. CardLayout shows the first card added.
		if (labels.size() == 1) {
			selectedLabelName = label;
		}

		layoutTabs();
	}

	/**
	 * Adds a new component with the specified label.
	 * 
	 * @param label
	 *          the tab label
	 * @param component
	 *          the component to add
	 */
	private void insertComponent(String label, JComponent component) {
		components.add(component);
		cardPanel.add(component, label);
	}

	/**
	 * Creates the tabs.
	 */
	private void layoutTabs() {
		GridBagConstraints gbc = new GridBagConstraints();
		// Rebuilds the whole tab column on every insert. The filler below the tabs takes all the
		// leftover height, which keeps the tabs at the top.
		buttonPanel.removeAll();
		gbc.gridy = 0;

		for(int i=0; i < labels.size(); i++) {
			buttonPanel.add(labels.get(i), gbc);
			gbc.gridy++;
		}

		gbc.gridy++;
		gbc.weighty = 1.0;
		buttonPanel.add(filler, gbc);
	}
}

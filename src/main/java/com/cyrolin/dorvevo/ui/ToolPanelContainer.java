/*
 * Builds a two-part panel: a vertical strip of icon labels on the left and a CardLayout panel on
 * the right. Each call to addComponent adds a tab label and a titled card under the same name.
 * Pressing a tab label reads that name back from the label and shows the matching card.
 */
package com.cyrolin.dorvevo.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Container components with an icon track that can show various tab panels
 * (similar to Microsoft's major component ribbons).
 */
public class ToolPanelContainer extends JPanel {
	private static final long serialVersionUID = 8311960518255024835L;
	
	/**
	 * Client-property key that links each tab label to the name its card was registered under in
	 * the CardLayout.
	 */
	private static final String NAME_PROPERTY = "tab_name";
	
	private static final Border TAB_BORDER = BorderFactory.createCompoundBorder(new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(2, 2, 2, 2));
	
	private Box tabBox = Box.createVerticalBox();
	private JPanel cardPanel = new JPanel();
	private CardLayout layout = new CardLayout();
	
	/**
	 * Holds the tabs in insertion order; layoutTabs rebuilds the strip from this list.
	 */
	private List<JLabel> tabs = new LinkedList<JLabel>();
	
	/**
	 * Registered on the strip rather than on each label, so labels added later need no listener of
	 * their own.
	 */
	private MouseListener listener = new IconTabPanelMouseListener();
	
	public ToolPanelContainer() {
		tabBox.addMouseListener(listener);
		tabBox.setBorder(new SimpleLineBorder(0, 0, 1, 1, Color.LIGHT_GRAY));
		
		cardPanel.setLayout(layout);
		cardPanel.setBorder(new SimpleLineBorder(0, 0, 1, 1, Color.LIGHT_GRAY));
				
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		// A zero horizontal weight keeps the strip at its preferred width, so the card panel takes
		// all extra width.
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		add(tabBox, gbc);
		
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		add(cardPanel, gbc);
	}
	
	public void addComponent(String compName, Icon compIcon, JComponent comp) {
		addTab(compName, compIcon);
		addCard(compName, comp);
	}
	
	private void addTab(String tabName, Icon tabIcon) {
		JLabel tab = new JLabel(tabIcon);
		tab.putClientProperty(NAME_PROPERTY, tabName);
		tabs.add(tab);
		
		layoutTabs();
	}
	
	private void layoutTabs() {
		// Clearing the strip first keeps the glue as the last child after each rebuild.
		tabBox.removeAll();
		
		for(JLabel tab : tabs) {
			tab.setBorder(TAB_BORDER);
			tabBox.add(tab);
		}
		
		// The glue absorbs spare height, so the tabs stay packed at the top.
		tabBox.add(Box.createVerticalGlue());
	}
	
	private void addCard(String cardName, JComponent card) {
		JLabel cardTitle = new JLabel(cardName);
		cardTitle.setHorizontalAlignment(SwingConstants.CENTER);
		
		cardTitle.setBorder(BorderFactory.createCompoundBorder(new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY), 
				BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		cardTitle.setFont(cardTitle.getFont().deriveFont(Font.BOLD, 14.0f));
		
		JPanel compPanel = new JPanel();
		compPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		// A zero vertical weight keeps the title at its preferred height, leaving the rest of the
		// height to the card.
		gbc.weighty = 0;
		compPanel.add(cardTitle, gbc);
		
		gbc.gridy = 1;
		gbc.weighty = 1.0;		
		compPanel.add(card, gbc);
		
		cardPanel.add(compPanel, cardName);
	}
	
	private class IconTabPanelMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent event) {
			// Points off a label hit the strip itself or its glue, which the instanceof check
			// skips.
			Component source = tabBox.getComponentAt(event.getPoint());
			if (source instanceof JLabel) {
				String compName = (String)((JLabel)source).getClientProperty(NAME_PROPERTY);
				
				layout.show(cardPanel, compName);
			}
		}
	}
}

package com.cyrolin.dorvevo.thumbnail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stacks inner panels one per row; after openPanel, only the opened panel takes extra height and
 * the others stay at their own height. Until openPanel is first called, panels keep the default
 * constraints they were added with.
 */
public class ThumbnailPanelContainer extends JPanel implements MouseListener {
	private static final long serialVersionUID = -2802152941515896973L;

	/** storage of the panels within the container */
	private LinkedList<JPanel> panels;

	/** the constraints object used within the layout */
	private GridBagConstraints constraints;

	/** the layout used */
	private GridBagLayout layout;

	/** constructs a new panel container */
	public ThumbnailPanelContainer() {
		panels = new LinkedList<JPanel>();

		constraints = new GridBagConstraints();
		layout = new GridBagLayout();
		setLayout(layout);
	}

	/**
	 * Adds a new inner panel to this container. Inner panels displays the
	 * component in a collapset state until the panel is opened using openPanel().
	 * 
	 * @param label
	 *          the label of the panel
	 * @param innerComp
	 *          the component to display when the panel is open
	 */
	public void addPanel(String label, JComponent innerComp) {
		InnerPanelContainer ipc = new InnerPanelContainer(label, innerComp);
		panels.add(ipc);
		add(ipc);
	}

	/**
	 * Opens the specified panel and closes the others.
	 * 
	 * @param visiblePanel
	 *          the panel to open
	 */
	public void openPanel(JPanel visiblePanel) {
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		// Row order follows the order the panels were added. setConstraints stores a copy, so one
		// constraints object can be reused for every panel.
		for (JPanel panel : panels) {
			if (panel.equals(visiblePanel)) {
				constraints.fill = GridBagConstraints.BOTH;
				constraints.weighty = 1;
			} else {
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.weighty = 0;
			}
			layout.setConstraints(panel, constraints);
			constraints.gridy++;
		}
		// Changing constraints alone does not re-lay out the container.
		revalidate();
	}

	public void mouseClicked(MouseEvent e) {
		// This listener is only registered on InnerPanelContainer instances, so the source is
		// always a JPanel.
		openPanel((JPanel) e.getSource());
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * An inner panel class.
	 */
	class InnerPanelContainer extends JPanel {
		/**
		 * Constructs a new panel.
		 * 
		 * @param label
		 *          the label of the panel
		 * @param innerComp
		 *          the component panel
		 */
		InnerPanelContainer(String label, JComponent innerComp) {
			GridBagConstraints c = new GridBagConstraints();
			GridBagLayout l = new GridBagLayout();
			setLayout(l);

			JPanel labelPanel = new JPanel();
			labelPanel.setBackground(Color.LIGHT_GRAY);
			labelPanel.setBorder(BorderFactory.createEtchedBorder());
			labelPanel.add(new JLabel(label));

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			add(labelPanel, c);

			// A zero minimum size lets the layout shrink this component fully when there is not
			// enough room.
			innerComp.setMinimumSize(new Dimension(0, 0));

			c.fill = GridBagConstraints.BOTH;
			c.weighty = 1;
			c.gridy = 1;
			add(innerComp, c);

			addMouseListener(ThumbnailPanelContainer.this);
		}
	}
}

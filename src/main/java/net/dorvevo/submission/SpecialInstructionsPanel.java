/*
 * Shows a wizard page with a short description and a scrollable text area that grows to fill the
 * space, for free-form special instructions. The getter reads the area directly, while the setter
 * queues the change onto the event thread.
 */
package net.dorvevo.submission;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SpecialInstructionsPanel extends FormPanel {
	private JTextArea notesArea;
	
	public SpecialInstructionsPanel(final DorveVoResources resources) {
		super(resources, "Enter Special Instructions");
		
		/* Add a descriptive label before the text field */
		JLabel descriptionLabel = new JLabel("<html>" +
				"Use the space below to add additional information and instructions." +
				"</html>");
		
		/* Add a text area for providing notes and special instructions */
		notesArea = new JTextArea();
		// The gray line border marks the edges of the text area inside its scroll pane.
		notesArea.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		JScrollPane notesPane = new JScrollPane(notesArea);
		
		/* Assemble UI; hide mode 3 lets hidden components take no space */
		MigLayout centralLayout = new MigLayout();
		centralLayout.setLayoutConstraints(new LC().fill()
				.insets("8", "16", "8", "16").hideMode(3));
		centralLayout.setColumnConstraints(new AC().grow());
		// Row 0, the label, does not grow; row 1 takes all extra height, so the text area fills
		// the page below the label.
		centralLayout.setRowConstraints(new AC().grow(0.0f, 0).grow(1.0f, 1));
		
		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		
		centralPanel.add(descriptionLabel, new CC().gapBottom("8").wrap());
		centralPanel.add(notesPane, new CC().grow());
		
		this.setCentralComponent(centralPanel);
	}
	
	/**
	 * The text is read directly rather than through runOnEdtLater, unlike the setter.
	 */
	public String getSpecialInstructions() {
		return notesArea.getText();
	}
	
	public void setSpecialInstructions(final String instructions) {
		SwingHelper.runOnEdtLater(new Runnable() {
			public void run() {
				notesArea.setText(instructions);
			}
		});
	}
}

/*
 * Builds and shows a modal error window: the caller's details, wrapped in HTML with a fixed
 * closing notice, go in a text panel, and one Close button hides the window. Each call creates its
 * own dialog, so no state is shared between calls.
 */
package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.wizards.TextWizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ApplicationExceptionDialog extends JDialog {
	private static final Dimension STANDARD_SIZE = new Dimension(620, 520);
		
	/**
	 * Starts with two line breaks so the closing notice sits below the caller's details inside the
	 * HTML body.
	 */
	private static final String STANDARD_ERROR_MESSAGE = "<br><br>" + ApplicationProperties.APPLICATION_NAME + " will now be closed to prevent any further problems with your book.";
	
	/**
	 * Create and show the exception dialog
	 * 
	 * @param parent The parent of the dialog
	 * @param exceptionDetails Any additional details about the exception. Can be null or empty.
	 */
	public static void showExceptionDialog(Frame parent, String exceptionDetails) {
		JDialog dialog = new JDialog(parent);
		
		dialog.setModal(true);
		// Setting minimum, maximum and preferred to the same 620 by 520 size asks for a fixed
		// dialog size.
		dialog.setMinimumSize(STANDARD_SIZE);
		dialog.setMaximumSize(STANDARD_SIZE);
		dialog.setPreferredSize(STANDARD_SIZE);
		
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());		
		content.setBorder(BorderFactory.createEmptyBorder(4,4,4,8));
		
		// The details are joined into the HTML as they are, so any markup in them is rendered, and
		// a null value shows as the word null.
		TextWizardPanel panel = new TextWizardPanel(ApplicationProperties.APPLICATION_NAME + " Error", "<html><br>" + exceptionDetails + STANDARD_ERROR_MESSAGE + "</html>", "");		
		content.add(panel, BorderLayout.CENTER);
	
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hiding ends the modal wait in setVisible; the dialog is not disposed.
				dialog.setVisible(false);
			}
		});
		
		Box buttonBox = Box.createHorizontalBox();	
		
		//Sets the border this panel and it's empty space
		buttonBox.setBorder(BorderFactory.createCompoundBorder(new SimpleLineBorder(1,0,0,0, Color.LIGHT_GRAY), BorderFactory.createEmptyBorder(4,0,0,0)));
		// The glue takes up the spare width, which pushes the Close button to the right edge.
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(closeButton);
		
		content.add(buttonBox, BorderLayout.SOUTH);
		
		dialog.setContentPane(content);		
		dialog.setLocationByPlatform(true);
		dialog.setAlwaysOnTop(true);
		dialog.setModal(true);
		dialog.setVisible(true);
		
		if(parent == null) {
			dialog.toFront();
			dialog.requestFocusInWindow();
		}
	}
}

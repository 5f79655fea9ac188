package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A basic panel used to describe an error message.
 *
 */
public class ErrorPanel extends WizardPanel
{
	/**
	 * Constant for the widget's window title.
	 */
	public static final String ERROR_PANEL_TITLE = "Unable To Import Desktop Book";
	
	/**
	 * Constant for the header information text (describing 
	 * this component).
	 */
	public static final String ERROR_PANEL_DESCRIPTION = "A problem has been found while attempting to import the desktop book.";
	
	/**
	 * Constant for the footer bar instructions.
	 */
	public static final String ERROR_PANEL_FOOTER = "Click \"Finish\" To Exit The Wizard...";

	/**
	 * Constant for the title of the error detail panel.
	 */
	public static final String ERROR_DETAIL_PANEL_TITLE = "Problem Details";

	private static final long serialVersionUID = -4404463748936901160L;


	private JLabel errorDetailLabel = null;

	/**
	 * Create a new instance of this class. This contains the error message
	 * describing what went wrong.
	 */
	public ErrorPanel()
	{
		super(ERROR_PANEL_TITLE, ERROR_PANEL_FOOTER);
		// getBodyComponent builds new components and reassigns errorDetailLabel on every call, so
		// it is called once, here.
		setBodyComponent(getBodyComponent());
	}

	/**
	 * Sets the detailed error message to the given text. This will be
	 * shown below the default text, which will indicate that some error
	 * has occurred.
	 * 
	 * @param errorDetail the detailed error information
	 */
	public void setErrorDetail(final String errorDetail)
	{
		// The label is changed on the event dispatch thread, so this may be called from any
		// thread; the text appears once pending events are handled, not when this method returns.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{ errorDetailLabel.setText(errorDetail); }
		});
	}

	/**
	 * Returns the body of the panel as a component filling the majority
	 * of the wizards size below the descriptor header.
	 * 
	 * @return the body of the panel
	 */
	private JPanel getBodyComponent()
	{
		// Starts empty until setErrorDetail fills it in.
		errorDetailLabel = createBodyLabel("");

		JPanel errorDetailPanel = new JPanel();
		errorDetailPanel.setBorder(BorderFactory.createTitledBorder(ERROR_DETAIL_PANEL_TITLE));
		errorDetailPanel.setLayout(new BorderLayout());
		errorDetailPanel.add(errorDetailLabel);
		
		final JPanel bodyComponent = new JPanel();
		bodyComponent.setLayout(new GridBagLayout());

		// The gbc is changed at multiple points in this method
		final GridBagConstraints gbc = new GridBagConstraints();

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		bodyComponent.add(createBodyLabel(ERROR_PANEL_DESCRIPTION), gbc);
		
		gbc.gridy = 1;
		gbc.insets = new Insets(12, 0, 0, 0);
		// Only this row has vertical weight, so it takes the spare height. Fill is still
		// HORIZONTAL, so the detail box stretches across but keeps its own height, pinned to the
		// top left, 12 pixels below the description.
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		bodyComponent.add(errorDetailPanel, gbc);

		return bodyComponent;
	}
}

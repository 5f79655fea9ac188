package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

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
 * This class represents the graphical user interface that displays error information when a
 * portrait CD is being loaded.
 */
public class ErrorPanel extends WizardPanel
{
	/** This constant identifies the title of the error panel */
	public static final String ERROR_PANEL_TITLE =
		"Unable To Import Portrait Database";
	
	/** This constant identifies the description of the error panel */
	public static final String ERROR_PANEL_DESCRIPTION =
		"A problem has been found while attempting to import the portrait database.";
	
	/** This constant identifies the footer of the error panel */
	public static final String ERROR_PANEL_FOOTER =
		"Click \"Next\" To Continue...";

	/** This constant identifies the title of the detail panel */
	public static final String ERROR_DETAIL_PANEL_TITLE =
		"Problem Details";
	
	/** This constant represents the class version number */
	private static final long serialVersionUID = -2528500388122862856L;
	
	/** This variable stores the text component inside the error detail panel */
	private JLabel errorDetailLabel = null;
	
	/**
	 * This constructor creates an error panel.
	 */
	public ErrorPanel()
	{
		// The footer says "Next" because ErrorPanelDescriptor moves on to the additional
		// information panel.
		super(ERROR_PANEL_TITLE, ERROR_PANEL_FOOTER);
		
		// This calls the private builder below, which also creates errorDetailLabel.
		// setErrorDetail relies on that label, so it only works once construction has finished.
		this.setBodyComponent(getBodyComponent());
	}
	
	/**
	 * This method displays the details of an error.
	 * 
	 * @param errorDetail the detail to display
	 */
	public void setErrorDetail(final String errorDetail)
	{
		// The text is set on the event dispatch thread, so this may be called from any thread, and
		// the new text appears only after the queued task runs.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					errorDetailLabel.setText(errorDetail);
				}
			});
	}
	
	private JPanel getBodyComponent()
	{
		errorDetailLabel = createBodyLabel("");
		
		JPanel errorDetailPanel =
			new JPanel();
		errorDetailPanel.setBorder(
			BorderFactory.createTitledBorder(ERROR_DETAIL_PANEL_TITLE));
		errorDetailPanel.setLayout(new BorderLayout());
		errorDetailPanel.add(errorDetailLabel);
		
		JPanel bodyComponent =
			new JPanel();
		bodyComponent.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc =
			new GridBagConstraints();
		// Row 0 is the description, stretched across the full width.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		
		JLabel errorPanelDescriptionLabel =
			createBodyLabel(ERROR_PANEL_DESCRIPTION);
		bodyComponent.add(errorPanelDescriptionLabel, gbc);
		
		gbc.gridy = 1;
		// Row 1 is the details box, 12 pixels below the description. It takes all of the extra
		// vertical space, but with HORIZONTAL fill it keeps its own height and sits at the top
		// left.
		gbc.insets = new Insets(12, 0, 0, 0);
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		bodyComponent.add(errorDetailPanel, gbc);
		
		return bodyComponent;
	}
}

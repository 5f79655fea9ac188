package com.cyrolin.dorvevo.wizards.onlineimport;

import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

/**
 * Instances of this class represent the descriptor for the panel where the
 * user enters the Job Number and a name for the desktop book.
 *
 */
public class JobNumberPanelDescriptor 
extends WizardPanelDescriptor
implements DocumentListener
{
	/**
	 * The unique identifier for this descriptor.
	 */
	public static final String IDENTIFIER = JobNumberPanelDescriptor.class.getName();

	/**
	 * The logger for this class.
	 */
	private final Logger logger =
			Logger.getLogger(JobNumberPanelDescriptor.class.getName());

	/**
	 * Create a new instance of this class.
	 * 
	 * @param panel the JobNumberPanel to be displayed in this descriptor
	 */
	public JobNumberPanelDescriptor(JobNumberPanel panel)
	{ 
		super(IDENTIFIER, panel);
		// Listening to all three fields re-evaluates Next on every edit.
		panel.addDocumentListener(this);
	}

	/**
	 * Return the next descriptor (a string defining the name of a wizard
	 * panel descriptor), indicating the identity of the next panel descriptor to
	 * be added into the full wizard.  Here, as this is the first panel in the 
	 * wizard, the next panel is AccountInformationPanelDescriptor.
	 * 
	 * @return AccountInformationPanelDescriptor.IDENTIFIER
	 */
	@Override
	public Object getNextPanelDescriptor()
	{ return AccountInformationPanelDescriptor.IDENTIFIER; }

	/**
	 * Return null as the back panel in the wizard.  That is, since 
	 * this panel does not have a wizard panel "behind" it, it is the
	 * first panel in the wizard.  Thus, if the user presses the back
	 * button on this panel, nothing will happen (i.e., the back 
	 * button should be disabled at all times when this panel is 
	 * displayed).
	 * 
	 * @return null since there are no panels preceding this one
	 */
	@Override
	public Object getBackPanelDescriptor()
	{ return null; }

	/**
	 * Notify display of the wizard panel that is to be initiated. Here, the
	 * navigation buttons are set up and the fields of the panel are cleared.
	 */
	@Override
	public void aboutToDisplayPanel()
	{
		Wizard w = getWizard();
		if (w != null)
		{
			w.setBackButtonEnabled(false);
			// Next starts disabled; checkJobFields enables it only once the entries below are
			// valid.
			w.setNextFinishButtonEnabled(false);
			w.setCancelButtonEnabled(true);
		}

		((JobNumberPanel)getPanelComponent()).clearFields();
	}

	/**
	 * Notify the wizard that this panel is about to be closed. The action
	 * performed is indicated by the action command.
	 * <p>
	 * Here, if the "next" action is taking place then the job number and
	 * job name, if available, are added to the wizard.
	 */
	@Override
	public void finishingPanel(String actionCommand)
	{
		if (actionCommand.equals("NextButtonActionCommand"))
		{
			Wizard w = getWizard();
			if (w != null)
			{
				// Next is only enabled when both values are valid, so here the number is parsed
				// and the name is non-blank. The int is autoboxed, and JobImportPanelDescriptor
				// casts it back to Integer.
				w.setWizardProperty(DesktopToOnlineImportWizard.JOB_NUMBER, getJobNumber());
				w.setWizardProperty(DesktopToOnlineImportWizard.DATA_STORE_NAME, getJobName());
			}
		}
	}

	/**
	 * Handle changes in any of the fields where information is entered.
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{ checkJobFields(); }

	/**
	 * Handle changes in any of the fields where information is entered.
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{ checkJobFields(); }

	/**
	 * Handle changes in any of the fields where information is entered.
	 */
	@Override
	public void removeUpdate(DocumentEvent e)
	{ checkJobFields(); }

	/**
	 * Check the job number and job name fields and enable/disable the button
	 * appropriately.
	 */
	public void checkJobFields()
	{
		Wizard w = getWizard();
		if (w != null)
		{
			int n = getJobNumber();
			String s = getJobName();

			// Next needs a matching, parsable number and a non-blank name. A number entered as -1
			// in both fields reads the same as no number, since -1 is the "none" result.
			w.setNextFinishButtonEnabled(n != -1 && s != null);
		}
	}

	/**
	 * Return the job number, if it was entered identically in both fields
	 * and is a valid integer.
	 * 
	 * @return the job number, or -1 if none could be determined
	 */
	private int getJobNumber()
	{
		final JobNumberPanel jnp = (JobNumberPanel)getPanelComponent();
		int n = -1;

		String s = jnp.getJobNumberText();
		String c = jnp.getConfirmationText();

		// Both entries must be non-blank and identical as text before parsing: "42" and "042" do
		// not match even though they parse to the same value.
		if (!StringUtils.isBlank(s) && !StringUtils.isBlank(c) && s.equals(c))
		{
			// parseInt rejects surrounding spaces, letters and values beyond the int range such as
			// 3000000000, so any of these clears all three fields.
			try
			{ n = Integer.parseInt(s);	}
			catch (NumberFormatException nfe)
			{
				// The clear runs later, and its document events call checkJobFields again with
				// empty fields, which keeps Next disabled.
				logger.log(Level.WARNING, "User entered incorrectly formatted job number.", nfe);
				// Deferred, since the documents can't be changed while they notify listeners
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{ jnp.clearFields(); }
				});
			}
		}

		return n;
	}

	/**
	 * Return the job name, if any.
	 * 
	 * @return the job name or null if none was entered
	 */
	private String getJobName()
	{
		JobNumberPanel jnp = (JobNumberPanel)getPanelComponent();
		String s = jnp.getJobNameText();
		// A blank name (empty or whitespace only) becomes null so checkJobFields treats it as
		// missing; any other name is returned untrimmed.
		if (StringUtils.isBlank(s))
			s = null;

		return s;
	}
}

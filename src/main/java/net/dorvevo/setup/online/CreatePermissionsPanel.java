package net.dorvevo.setup.online;

import com.cyrolin.dorvevo.wizards2.ProgressPanel;

/**
 * A simple ProgressPanel that displays a title and brief description of the
 * current step
 *
 */
public class CreatePermissionsPanel extends ProgressPanel
{
	public CreatePermissionsPanel()
	{
		// Fixed text; this panel only shows progress for the permissions task.
		super("Setting Up Book","Your book is being configured.  This may take a few moments.");
	}
}

/*
 * A wizard form that asks whether pages should be assigned to users. When the answer is yes, it
 * shows a permissions table with Clear and Reset buttons. The two radio buttons form a named group
 * whose property changes this panel listens to itself, showing or hiding the table and its
 * buttons. Button clicks arrive as action commands and are passed on to the table. A descriptor
 * fills the table with setPermissions, and later reads the choice with shouldSetPermissions and
 * the edited table with getPermissions.
 */
package net.dorvevo.setup.online;

import com.google.common.collect.TreeBasedTable;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.ui.PermissionsTable;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.wizards2.FormPanel;
import com.cyrolin.dorvevo.wizards2.input.NamedButtonGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class AccountPermissionsPanel extends FormPanel implements ActionListener, PropertyChangeListener
{
// START OF DATA FIELDS

	public static final String SET_PERMISSIONS = AccountPermissionsPanel.class.getName() + ".setPermissions";

	/**
	 * Action command of the Clear button; actionPerformed matches on this string, not on its text.
	 */
	public static final String CLEAR_PERMISSIONS = AccountPermissionsPanel.class.getName() + ".clearForm";

	/**
	 * Action command of the Reset button, matched the same way in actionPerformed.
	 */
	public static final String RESET_PERMISSIONS = AccountPermissionsPanel.class.getName() + ".resetForm";

	private JRadioButton setPermissionsButton;

	private JRadioButton skipPermissionsButton;

	private PermissionsTable permissionsTable;

	private JPanel permissionsPanel;

	private JPanel controlPanel;

// START OF CONSTRUCTORS

	public AccountPermissionsPanel(DorveVoResources resources)
	{
		super(resources, "Assign Pages To Users");

		// The panel listens to its own SET_PERMISSIONS property, which the radio group named below
		// reports on.
		addPropertyChangeListener(SET_PERMISSIONS, this);

		addActionListener(this);

		setPermissionsButton = new JRadioButton("Assign pages to users.");
		// Each radio button carries its answer as a Boolean client property, TRUE here and FALSE
		// on the skip button; propertyChange casts the new value to Boolean.
		setPermissionsButton.putClientProperty("value", Boolean.TRUE);

		skipPermissionsButton = new JRadioButton("Do not assign pages to users.  All users will be able to change any page.");
		skipPermissionsButton.putClientProperty("value", Boolean.FALSE);

		permissionsTable = new PermissionsTable();

		MigLayout permissionsLayout = new MigLayout();
		permissionsLayout.setLayoutConstraints(new LC().fill().insetsAll("4"));

		permissionsPanel = new JPanel();
		permissionsPanel.setLayout(permissionsLayout);
		permissionsPanel.setBorder(BorderFactory.createTitledBorder("Permissions"));
		// The table starts hidden and appears only once the assign button is chosen.
		permissionsPanel.setVisible(false);
		permissionsPanel.add(permissionsTable, new CC().grow());

		// The group is named SET_PERMISSIONS so that its changes match the listener added above
		// and the key read in shouldSetPermissions.
		NamedButtonGroup centralGroup = new NamedButtonGroup(SET_PERMISSIONS);
		centralGroup.add(setPermissionsButton);
		centralGroup.add(skipPermissionsButton);
		registerButtonGroup(centralGroup, true);

		MigLayout controlLayout = new MigLayout();
		controlLayout.setLayoutConstraints(new LC().fillX().insets("0"));
		// Column 0 gets grow weight 1 and column 1 weight 0, so column 0 takes all spare width and
		// the right-aligned Clear and Reset buttons stay together at the right.
		controlLayout.setColumnConstraints(new AC().grow(1, 0).grow(0, 1));

		JButton clear = new JButton("Clear");
		clear.setActionCommand(CLEAR_PERMISSIONS);
		registerInput(clear);

		JButton reset = new JButton("Reset");
		reset.setActionCommand(RESET_PERMISSIONS);
		registerInput(reset);

		controlPanel = new JPanel();
		controlPanel.setLayout(controlLayout);
		controlPanel.setVisible(false);
		controlPanel.add(clear, new CC().alignX("right"));
		controlPanel.add(reset, new CC().alignX("right"));

		MigLayout centralLayout = new MigLayout();
		// With hideMode(3), invisible components take up no space, so the hidden table and button
		// row collapse and the skip button moves up under the assign button.
		centralLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
		centralLayout.setColumnConstraints(new AC().fill());

		JPanel centralPanel = new JPanel();
		centralPanel.setLayout(centralLayout);
		centralPanel.add(setPermissionsButton, new CC().wrap());
		// pushY and grow give the table all the spare height, so it gets the most room.
		centralPanel.add(permissionsPanel, new CC().pushY().grow().gapLeft("16").gapRight("16").wrap());
		centralPanel.add(controlPanel, new CC().gapLeft("16").gapRight("16").wrap());
		centralPanel.add(skipPermissionsButton);

		setCentralComponent(centralPanel);
	}

// START OF METHODS

	public void actionPerformed(ActionEvent event)
	{
		// Only the Clear and Reset commands are handled; any other command is ignored.
		String cmd = event.getActionCommand();

		if (CLEAR_PERMISSIONS.equals(cmd))
			permissionsTable.clearPermissions();
		else if (RESET_PERMISSIONS.equals(cmd))
			permissionsTable.resetPermissions();
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		if (SET_PERMISSIONS.equals(event.getPropertyName()))
		{
			Boolean value = (Boolean) event.getNewValue();
			// A null new value counts as false, so the table stays hidden when there is no
			// selection.
			final boolean showPermissions = value != null && value;

			// Visibility is changed later on the event dispatch thread, since the change event may
			// be fired elsewhere.
			SwingHelper.runOnEdtLater(new Runnable()
			{
				public void run()
				{
					permissionsPanel.setVisible(showPermissions);
					controlPanel.setVisible(showPermissions);
				}
			});
		}
	}

	public Boolean shouldSetPermissions()
	{
		return (Boolean) getFieldValue(SET_PERMISSIONS);
	}

	/**
	 * Returns the table as it stands after any edits, Clear or Reset, keyed by user and then by
	 * cover or page.
	 */
	public TreeBasedTable<User, BoxContainer, Boolean> getPermissions()
	{
		return permissionsTable.permissions();
	}

	/**
	 * Replaces the table's contents; called by the descriptor each time the panel is set up.
	 */
	public void setPermissions(TreeBasedTable<User, BoxContainer, Boolean> permissions)
	{
		permissionsTable.permissions(permissions);
	}
}

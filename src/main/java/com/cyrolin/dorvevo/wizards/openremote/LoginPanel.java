package com.cyrolin.dorvevo.wizards.openremote;

import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 *This is a subclass of WizardPanel that will be used to get the username
 *and password to obtain a list of available jobs from a remote server.
 */
public class LoginPanel extends WizardPanel
{
	/**
	 *This is the serial version uid for this class.
	 */
    private static final long serialVersionUID = -9066225231354971608L;
	/**
	 *This is a static string that contains the header for the login panel.
	 */
	public static final String LOGIN_PANEL_HEADER = "Log In";
	/**
	 *This is a static string that contains the footer for the login panel.
	 */
	public static final String LOGIN_PANEL_FOOTER = "Press \"Next\" To Continue.";
	/**
	 *This is a static string that holds the username text.
	 */
	public static final String USERNAME_TEXT = "Username";
	/**
	 *This is a static string that holds the password text.
	 */
	public static final String PASSWORD_TEXT = "Password";
	/**
	 *This is a JLabel that will be used to explain what to put in the username field. 
	 */
	private JLabel usernameLabel;
	/**
	 *This is a JLabel that will be used to explain what to put in the password field. 
	 */
	private JLabel passwordLabel;
	/**
	 *This is a JTextField that will be used to get the username from the user. 
	 */
	private JTextField usernameField;
	/**
	 *This is a JPasswordField that will be used to get the password from the user. 
	 */
	private JPasswordField passwordField;
	
	/**
	 *This is the default constructor for this class. It will pass in the header and footer
	 *strings to the superclass WizardPanel. It will also initialize the JLabels and the
	 *text fields, and set the body component for this panel.
	 */
	public LoginPanel()
	{
		super(LOGIN_PANEL_HEADER,LOGIN_PANEL_FOOTER);
		
		usernameLabel = new JLabel(USERNAME_TEXT);
		passwordLabel = new JLabel(PASSWORD_TEXT);
		usernameField = new JTextField();
		passwordField = new JPasswordField();
		
		// createBodyComponent adds the four components built above, so it must run only after they
		// are assigned.
		super.setBodyComponent(createBodyComponent());
	}
	
	/**
	 *This method will return the string the user entered in the username field.
	 *@return The string that the user entered in the username field.
	 */
	public String getUsername()
	{
		return usernameField.getText();
	}
	
	/**
	 *This method will clear the username field. An example of when this would
	 *need to be called is if the user needs to reenter their username and
	 *password for whatever reason.
	 */
	public void clearUsername()
	{
		// Passing null empties the document, so getUsername afterwards returns an empty string,
		// not null.
		usernameField.setText(null);
	}
	
	/**
	 *This method will return the characters the user entered in the password field.
	 *@return The characters that the user entered in the password field.
	 */
	public char[] getPassword()
	{
		// The password is handed out as characters, not as a String; LoginPanelDescriptor turns it
		// into a String itself where it needs one.
		return passwordField.getPassword();
	}
	
	/**
	 *This method will clear the password field. An example of when this would
	 *need to be called is if the user needs to reenter their username and
	 *password for whatever reason.
	 */
	public void clearPassword()
	{
		passwordField.setText(null);
	}
	
	/**
	 *This method will return the username JTextField.
	 *@return The username JTextField.
	 */
	public JTextField getUsernameField()
	{
		return usernameField;
	}
	
	/**
	 *This method will return the password JPasswordField.
	 *@return The password JPasswordField.
	 */
	public JTextField getPasswordField()
	{
		// The JPasswordField is returned typed as JTextField, which is enough for adding
		// listeners; its contents should be read through getPassword on this panel.
		return passwordField;
	}
	
	/**
	 *This method will create the body component for the panel.
	 *@return The body component for the panel.
	 */
	private JComponent createBodyComponent()
	{
		JPanel body = new JPanel();
		
		body.setLayout(new GridBagLayout());
		
		// One constraints object is reused for all four cells, so every value set for an earlier
		// cell carries over unless it is set again, as the insets are.
		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// With weightx 1.0 on every cell, extra width is shared evenly between the label column
		// and the field column.
		gbc.weightx = 1.0f;
		body.add(usernameLabel,gbc);
		
		gbc.gridx = 1;
		gbc.insets = new Insets(0,12,0,0);
		body.add(usernameField,gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		// Only the second row has weighty, so it takes all extra height; anchoring to NORTH keeps
		// both rows pressed to the top.
		gbc.weighty = 1.0f;
		gbc.anchor = GridBagConstraints.NORTH;
		// Reset so the password label lines up with the username label; the 12-pixel gap is
		// restored below for the field.
		gbc.insets = new Insets(0,0,0,0);
		body.add(passwordLabel,gbc);
		
		gbc.gridx = 1;
		gbc.insets = new Insets(0,12,0,0);
		body.add(passwordField,gbc);
		
		return body;
	}
}

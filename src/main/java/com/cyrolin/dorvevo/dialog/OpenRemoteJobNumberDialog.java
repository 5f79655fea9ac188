/*
 * Asks for a username, password and job number in a small modal dialog and records whether the
 * user confirmed with OK. The constructor rejects a null server URL, builds the fields and
 * buttons, makes OK the default button, packs and centres on the owner. Callers read isCanceled
 * and the entered values once the dialog closes. The getters trim the username and password, and
 * return the job number only when it parses as an int.
 */
package com.cyrolin.dorvevo.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * The OpenRemoteJobNumberDialog asks for a username, password and job number to open a remote book.
 * 
 */

public class OpenRemoteJobNumberDialog extends JDialog implements ActionListener 
{
    /**
     * Applied as the preferred, minimum and maximum size of the content panel, so pack() sizes the
     * dialog around a 250 by 110 content area.
     */
    private Dimension defaultSize                = new Dimension(250, 110);
    
    private JTextField usernameField;
    private JPasswordField passwordField;
    private JTextField jobNumberField;
    private JButton okButton;
    private JButton cancelButton;
    
    /**
     * Starts true and is cleared only by OK, so closing through the title bar reads as a cancel.
     */
    private boolean dialogCanceled = true;

    
    private URL serverLocation                   = null;
    
    public OpenRemoteJobNumberDialog(Frame owner, URL serverLocation)
    {
        // The true argument makes the dialog modal; setVisible(true) blocks the caller until OK or
        // Cancel hides it.
        super(owner, true);

        // Runs before any UI is built, so a null URL fails with IllegalArgumentException and no
        // dialog is created.
        this.setServerLocation(serverLocation);
        
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Open Remote Book");
        this.setModal(true);
        this.setResizable(false);
        
        // Must come before the default-button line, because okButton is only created inside
        // createDialog.
        this.createDialog();
        
        // The default response is OK.
        this.getRootPane().setDefaultButton(this.okButton);        
                
        pack();
        
        // If there is an owner, center our location on the parent.
        if(owner != null) {
            Dimension ownerSize = owner.getSize();
            // Example: owner 600 wide at x 40, dialog 260 wide gives (600 - 260) / 2 + 40 = 210.
            int locX = Math.round((ownerSize.width - this.getSize().width) / 2) + owner.getLocation().x;
            int locY = Math.round((ownerSize.height - this.getSize().height) / 2) + owner.getLocation().y;
            this.setLocation(locX, locY);
        }
    }
        
    /**
     * Returns the field text with outer spaces removed; null would come back only if the field did
     * not exist, but the constructor always creates it.
     */
    public String getEnteredUsername() 
    {
        String content = null;
        
        if(this.usernameField != null) {
            content = this.usernameField.getText().trim();
        }
        
        return content;
    }

    /**
     * Trimming means a password with leading or trailing spaces is returned without them.
     */
    public String getEnteredPassword() 
    {
        String content = null;
        
        if(this.passwordField != null) {
            content = new String(this.passwordField.getPassword()).trim();
        }
        
        return content;
    }
    
    /**
     * Returns the untrimmed text only when it parses as an int. For example, "42" and "-5" come
     * back as typed, while "" returns null. So does " 42" because of the space, and so does any
     * value beyond the int range.
     */
    public String getEnteredJobNumber()
        throws NumberFormatException
    {
        try {
            Integer.parseInt(this.jobNumberField.getText());
            
            return this.jobNumberField.getText();
        } catch( NumberFormatException nfe ) {
            return null;
        }
    }
    
    public boolean isCanceled() 
    {
        return this.dialogCanceled;
    }
    
    private void createDialog()
    {
        JPanel contentPanel = new JPanel();
        
        contentPanel.setLayout(new BorderLayout());
                
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Fixing all three sizes keeps the packed dialog at one size, along with
        // setResizable(false).
        contentPanel.setPreferredSize(defaultSize);
        contentPanel.setMinimumSize(defaultSize);
        contentPanel.setMaximumSize(defaultSize);
        
        contentPanel.add(this.createNorthComponent(), BorderLayout.NORTH);
        contentPanel.add(this.createSouthComponent(), BorderLayout.SOUTH);
        
        this.setContentPane(contentPanel);
    }
    
    private JComponent createNorthComponent()
    {
        JPanel fieldPanel = new JPanel();
        
        fieldPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Labels go in column 0 anchored west, fields in column 1 anchored east, on rows 1 to 3.
        // The equal weights split any spare width evenly between the two columns.
        gbc.weightx = 0.5;
        gbc.weighty = 0.0;
        gbc.insets = new Insets(2, 2, 2, 2);
        
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.WEST;
        
        fieldPanel.add(new JLabel("Username:"), gbc);
        
        this.usernameField = new JTextField(15);
        this.usernameField.setName("NBD.userNameField");
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        fieldPanel.add(this.usernameField, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.WEST;
        
        fieldPanel.add(new JLabel("Password:"), gbc);
        
        this.passwordField = new JPasswordField(15);
        this.passwordField.setName("NBD.passwordField");
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        fieldPanel.add(this.passwordField, gbc);
        
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.WEST;
        
        fieldPanel.add(new JLabel("Job Number:"), gbc);
        
        this.jobNumberField = new JTextField(15);
        this.jobNumberField.setName("NBD.jobNUmberField");
        gbc.gridx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        fieldPanel.add(this.jobNumberField, gbc);
        
        return fieldPanel;
    }
    
    private JComponent createSouthComponent()
    {
        Box buttonBox = Box.createHorizontalBox();
        
        buttonBox.setBorder(new EmptyBorder(8, 0, 0, 0));

        this.okButton = new JButton("OK");
        this.okButton.setName("NBD.OKButton");
        this.okButton.addActionListener(this);
        
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.setName("NBD.CancelButton");
        this.cancelButton.addActionListener(this);
        
        // The leading glue pushes OK and Cancel to the right edge, with a 5 pixel strut between
        // them.
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(this.okButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(this.cancelButton);
        
        return buttonBox;
    }
    
    private void getDataStore()
    {
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        
        // Buttons are told apart by event source rather than action command. OK clears the flag
        // before hiding, so isCanceled reads false once the blocked setVisible call returns.
        if(event.getSource().equals(this.okButton)) {
            getDataStore();
            dialogCanceled = false;
            this.setVisible(false);
            this.dispose();
        } else if(event.getSource().equals(this.cancelButton)) {
            // The flag starts true and only OK clears it. Closing the window through its title bar
            // leaves it true, so isCanceled() then reports true.
            dialogCanceled = true;
            this.setVisible(false);
            this.dispose();
        }
    }
    
    /**
     * Sets the server location to be used for connections.
     * 
     * @param serverLocation The server location as a URL.
     */
    private void setServerLocation(URL serverLocation)
    {
        // The stored URL is only ever non-null, since a null argument throws here.
        if(serverLocation != null) {
            this.serverLocation = serverLocation;
        } else {
            throw new IllegalArgumentException("The serverLocation parameter can not be null.");
        }
    }
}

/*
 * Shows a modal notice that the chosen book is locked, with a checkbox for editing it anyway. The
 * constructor builds the content, packs, centres on the owner and makes the dialog modal. Pressing
 * Continue runs closeDialog. When a data store was given, the box is ticked and the user confirms,
 * it resets the given session on that store and then tries to lock it, warning if that fails,
 * before hiding the dialog.
 */
package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.exception.DataStoreInUseException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The LockedBookDialog is displayed when someone opens a book and it is already in use.
 * 
 */

public class LockedBookDialog extends JDialog  {
    /**
     * Store whose session is reset and relocked when the user forces an unlock; every step in
     * closeDialog depends on it being non-null.
     */
    private final SQLiteDataStore ds;
    /**
     * Session passed to resetSession before the lock is retried.
     */
    private final UUID sessionId;
    
    /**
     * Built in createUI and read in closeDialog; the constructor always calls createDialog, so it
     * is set before Continue can be pressed.
     */
    private JCheckBox checkbox = null;
    
    public LockedBookDialog(Frame owner, SQLiteDataStore ds, UUID sessionId)
    {
        super(owner);
        this.ds = ds;
        this.sessionId = sessionId;
        createDialog();
    }

    private void createDialog()
    {
        // Closing through the title bar disposes the dialog without running closeDialog, so no
        // unlock is attempted that way.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Locked Book Notification");

        createUI();
        pack();
        
        // If there is an owner, center our location on the parent.
        if(super.getOwner() != null) {
            Dimension ownerSize = super.getOwner().getSize();
            // The centring uses the packed size, so pack() must run first. Example: owner 800 wide
            // at x 100, dialog 300 wide gives (800 - 300) / 2 + 100 = 350.
            int locX = Math.round((ownerSize.width - getSize().width) / 2) + super.getOwner().getLocation().x;
            int locY = Math.round((ownerSize.height - getSize().height) / 2) + super.getOwner().getLocation().y;
            this.setLocation(locX, locY);
        }
        
        // Modality is set last, so a caller's setVisible(true) blocks until closeDialog hides the
        // dialog.
        setModal(true);
    }
    
    private void createUI()
    {
        JPanel contentPanel = new JPanel();
        
        contentPanel.setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(10, 20, 10, 20));
    
        Box contentBox = Box.createVerticalBox();
        
        // The HTML wrapper lets the label break onto two lines at the br tag.
        JLabel dialogText = new JLabel(String.format("<html>The selected book is locked.  It may be in use by another instance<br>" +
        		                                      "of %s.  You can view the book, but you will not be able to edit it.</html>",
                                                      ApplicationProperties.APPLICATION_NAME));
        
        checkbox = new JCheckBox("Allow me to edit the book anyway.");
        checkbox.setSelected(false);
        
        JButton continueButton = new JButton("Continue");
        continueButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                closeDialog();
            }
        });
        continueButton.setSelected(true);
        
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(continueButton);
        buttonBox.add(Box.createHorizontalGlue());

        contentBox.add(dialogText);
        contentBox.add(Box.createVerticalStrut(10));
        contentBox.add(checkbox);
        contentBox.add(Box.createVerticalStrut(10));
        
        contentPanel.add(contentBox, BorderLayout.CENTER);
        contentPanel.add(buttonBox, BorderLayout.SOUTH);
        
        setContentPane(contentPanel);
    }
    
    private void closeDialog()
    {
        if(ds != null) {
            // An unticked box skips the unlock, and the dialog just hides.
            if(checkbox.isSelected()) {
                int retVal = JOptionPane.showConfirmDialog(this,  "Forcing a book to unlock can cause saving problems if the book is in use.  Please\n" +
                                                                  "make sure that no one else is using the book before you continue.\n\n" +
                                                                  "Unlock the book?\n",
                                                                  "Confirm Unlock",
                                                                  JOptionPane.YES_NO_OPTION,
                                                                  JOptionPane.QUESTION_MESSAGE);
                // Any answer other than Yes, including closing the confirm box, leaves the store
                // untouched.
                if(retVal == JOptionPane.YES_OPTION) {
                    // The session is reset before lock() is tried, so the lock attempt follows the
                    // reset.
                    ds.resetSession(this.sessionId);

                    try {
                        ds.lock();
                    } catch( DataStoreInUseException dsiue ) {
                        // The dialog still hides after this warning, so the book stays open
                        // without the lock.
                        JOptionPane.showMessageDialog(this, "The book could not be unlocked.  Please use the \"Save As\" function to create\n" +
                                                            "a copy of the book.", "Unlock Operation Failed", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
            
            this.setVisible(false);
        }
    }
}

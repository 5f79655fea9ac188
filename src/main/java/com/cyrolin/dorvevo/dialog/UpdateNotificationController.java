/*
 * Routes the two buttons of an UpdateNotificationDialog by action command: OK disposes the dialog
 * and the details command flips the release-notes panel. Other commands are ignored.
 */
package com.cyrolin.dorvevo.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UpdateNotificationController implements ActionListener{
    private final UpdateNotificationDialog dialog;

    public UpdateNotificationController(UpdateNotificationDialog dialog) {
        this.dialog = dialog;
        // Registers itself with the dialog, so constructing the controller is all the wiring
        // needed.
        this.dialog.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        final String cmd = event.getActionCommand();
        if (UpdateNotificationDialog.OK_COMMAND.equals(cmd)){
            okCommand();
        } else if (UpdateNotificationDialog.DETAILS_COMMAND.equals(cmd)){
            detailsCommand();
        } 
    }
    
    private void okCommand() {
        dialog.dispose();
    }
            
    private void detailsCommand() {
        // The toggle reads the current state, but the change is applied later on the event thread.
        dialog.setDetailsVisible(!dialog.detailsVisible());
    }
}

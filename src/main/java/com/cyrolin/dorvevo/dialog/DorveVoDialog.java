package com.cyrolin.dorvevo.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * Base dialog that tracks a final result and wraps modal display.
 */
public abstract class DorveVoDialog extends JDialog
{
    //------------------------------------------------
    
    // Enumerations
    
    //------------------------------------------------
       
    /**
     * DialogResult
     * 
     * Enumeration of possible end states for the 
     * DorveVoDialog.
     */
    public enum DialogResult
    {
        /**
         * Cancelled is the starting result, so a dialog closed without a call to
         * setDialogResult(Approved) reports Cancelled.
         */
        Approved,
        Cancelled
    }
    
    //------------------------------------------------
    
    // Private Fields
    
    //------------------------------------------------
    
    /** The final result of the dialog. */
    private DialogResult dialogResult = DialogResult.Cancelled;
    
    //------------------------------------------------
    
    // Abstract Methods
    
    //------------------------------------------------
    
    /**
     * This method is called before the dialog is displayed.
     */
    public abstract void aboutToDisplay();
    
    /**
     * This method is called after the dialog is
     * dismissed.
     */
    public abstract void aboutToDispose();
    
    //------------------------------------------------
    
    // Public Constructors
    
    //------------------------------------------------
    
    /**
     * DorveVoDialog
     * 
     * Constructor that takes as parameters the owning 
     * frame and the title.
     * 
     * @param owner
     *      The owning frame.
     */
    public DorveVoDialog(Frame owner, String title)
    {
        super(owner, title);
    }
    
    /**
     * DorveVoDialog
     * 
     * Constructor that takes the owning frame.
     * 
     * @param owner
     *      The owning frame.
     */
    public DorveVoDialog(Frame owner)
    {
        super(owner);
    }
    
    //------------------------------------------------
    
    // Public Methods
    
    //------------------------------------------------
    
    /**
     * showDialog
     * 
     * This method displays the dialog modally and
     * is responsible for cleaning up as well as running.
     * 
     * @return
     *      Approved or Cancelled, depending on what
     *      the user does.
     */
    public DialogResult showDialog()
    {
    	// About to display stuff
    	aboutToDisplay();
    	
    	// Set modal
    	setModal(true);
    	
    	// Set close operation
    	setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    	
        // Display dialog
        setVisible(true);
        
    	
        // Cleanup after finished
        aboutToDispose();
        
        // Return final result
        return dialogResult;
    }
    
    /**
     * setDialogResult
     * 
     * This method is used by subclasses and is called when
     * the user exits the dialog from the built in controls
     * such as hitting ok or cancel.
     * 
     * @param dialogResult
     *      The final result of the dialog.
     */
    protected void setDialogResult(DialogResult dialogResult)
    {
        // Must be called before the dialog closes. showDialog makes the dialog modal, and its
        // setVisible(true) returns only after the dialog is dismissed; the stored value is
        // returned right after that.
        this.dialogResult = dialogResult;
    }
    
    /**
     * setInitialSizeAndPosition
     * 
     * This method is responsible for setting the size and
     * positions of the dialog during creation time of the
     * dialog such that derived dialogs need not worry 
     * about these common tasks.
     * 
     * @param minimumSize 
     *      A Dimension that represents the minimum size
     *      of the dialog.
     */
    protected void setInitialSizeAndPosition(Dimension minimumSize)
    {
        // Setup default things
        setMinimumSize(minimumSize);
        // Preferred size equals the minimum, so pack opens the dialog at its minimum size.
        setPreferredSize(minimumSize);
        
        // Get parent
        Window owner = super.getOwner();
        
        // Bounds objects
        Rectangle ownerBounds = null;
        Rectangle bounds = getBounds();
        
        // With no owner, the dialog is centered on the screen and then sized to the minimum.
        if(owner == null)
        {
            // Window is not available, center in screen
            setLocationRelativeTo(null);
            setSize(minimumSize);
        }
        else 
        {
            // Get owner bounds
            ownerBounds = owner.getBounds();
                    
        }
        
        
    }
}

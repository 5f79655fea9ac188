package com.cyrolin.dorvevo.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog to let users know that they are missing some libraries.
 */
public class LibraryWarningDialog extends JDialog
{
    //------------------------------------------------
    
    // Private Fields
    
    //------------------------------------------------
    
    /** The default size for the dialog. */
    Dimension defaultSize = new Dimension(620, 400);
    
    /**
     * Create the Library Warning Dialog and build its content.
     */
    public LibraryWarningDialog()
    {
        createDialogContent();
    }
    
    //------------------------------------------------
    
    // Private Methods
    
    //------------------------------------------------
    
    /**
     * createDialogContent
     * 
     * Create the main content pane for the Library
     * Warning Dialog. This method is responsible for
     * the overall look/layout of the Dialog.
     */
    private void createDialogContent()
    {
        // Create the content panel
        JPanel contentPanel = new JPanel();
        
        // Make a border layout
        contentPanel.setLayout(new BorderLayout());
        
        // Set preferred size
        contentPanel.setPreferredSize(defaultSize);
        
        // Set minimum size
        contentPanel.setMinimumSize(defaultSize);
        
        // Set maximum size
        contentPanel.setMaximumSize(defaultSize);
        
        // Create top, center and bottom components
        JComponent topComponent = createTopPanel();
        JComponent centerComponent = createCenterPanel();
        JComponent bottomComponent = createBottomPanel();
        
        // Make scroll pane
        JScrollPane centerScroll = new JScrollPane(centerComponent);
        
        // Add components
        contentPanel.add(topComponent, BorderLayout.NORTH);
        // The center part sits in a scroll pane, so a long list scrolls inside the fixed 620 by
        // 400 panel instead of making the dialog larger.
        contentPanel.add(centerScroll, BorderLayout.CENTER);
        contentPanel.add(bottomComponent, BorderLayout.SOUTH);
        
        // Set content pane
        setContentPane(contentPanel);
    }
    
    /**
     * createTopPanel
     * 
     * The top panel of the main content area is 
     * responsible for holding any information
     * that should appear at the top of the dialog.
     * 
     * @return
     *      JComponent consisting of top level panel
     *      contents.
     */
    private JComponent createTopPanel()
    {
        // Top level text
        String warningText = "<html>The following artwork libraries are used in the book, but are "
                + "not installed on this computer.  Some artwork in the book will not appear "
                + "correctly. Please install the requested libraries to view the book with all "
                + "artwork intact.</html>";
        
        // Create box
        Box topBox = Box.createHorizontalBox();
        topBox.setBorder(new EmptyBorder(4, 4, 4, 4));
        
        // Create label
        JLabel warningLabel = new JLabel(warningText);
        // The HTML text wraps to the width the layout gives the label. The text position matters
        // only relative to an icon, and none is set.
        warningLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        
        // Add components
        topBox.add(warningLabel);
        
        return topBox;
    }
    
    /**
     * createCenterPanel
     * 
     * The center panel of the main content area is
     * responsible for holding information about the
     * needed library.
     * 
     * @return
     *      JComponent consisting of center panel
     *      contents.
     */
    private JComponent createCenterPanel()
    {
        // Rows added to this box stack from top to bottom inside the scroll pane.
        Box centerBox = Box.createVerticalBox();
        JLabel libLabel = null;
        
        return centerBox;
    }
    
    /**
     * createBottomPanel
     * 
     * The bottom panel of the main content area
     * holds the OK button that closes the dialog.
     * 
     * @return
     *      JComponent consisting of bottom panel
     *      contents.
     */
    private JComponent createBottomPanel()
    {
        // Create box
        Box bottomBox = Box.createHorizontalBox();
        bottomBox.setBorder(new EmptyBorder(4, 4, 4, 4));
        
        // Create OK button
        JButton okButton = new JButton("OK");
        // This is the component name, not the label; any lookup of the button by name depends on
        // it.
        okButton.setName("OK");
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hides the dialog rather than disposing it, so the window and its content stay
                // allocated and setVisible(true) can show it again.
                setVisible(false);
            }
        });
        
        // Add components
        bottomBox.add(Box.createHorizontalGlue());
        // The leading glue pushes the OK button to the right edge.
        bottomBox.add(okButton);
        
        return bottomBox;
    }
}

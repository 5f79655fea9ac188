/*
 * Assembles a Swing dialog that shows an update message, an info icon, an OK button and a details
 * button. The release notes can be expanded into a scrollable HTML pane. Components are built in
 * field initializers and the constructor. The constructor then fills in the text and starts
 * collapsed at the compact size. One listener, passed in through addActionListener, receives the
 * events of both buttons and tells them apart by OK_COMMAND and DETAILS_COMMAND. Expanding goes
 * through setDetailsVisible, which defers its work to the event thread and resizes the window
 * around its current centre through setStaticSize.
 */
package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.ui.ButtonFactory;
import com.cyrolin.dorvevo.ui.GridBagConstraintsBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Dialog announcing an available update. Shows a message and, on request,
 * a scrollable list of release notes.
 *
 */
public class UpdateNotificationDialog extends JDialog{
    /**
     * Used only when the look and feel has no "OptionPane.okButtonText" entry.
     */
    public static final String DEFAULT_OK_LABEL                 = "OK";
    /**
     * Listeners dispatch on these strings, so they must match the values set on the buttons.
     */
    public static final String OK_COMMAND                       = "ok";
    public static final String DETAILS_COMMAND                  = "details";
    public static final String SHOW_DETAILS_HINT                = "Click here for more information";
    public static final String DIALOG_TITLE                     = "Automatic Update Notification";

    /**
     * Both sizes share a width, so toggling the details changes only the height.
     */
    private static final Dimension COMPACT_SIZE                 = new Dimension(400, 150);
    private static final Dimension EXPANDED_SIZE                = new Dimension(400, 400);
    
    /**
     * Field initializers run in declaration order after super(parent). Each panel is built from
     * the component declared just before it, so reordering these lines would pass null.
     */
    private final JLabel updateMessageLabel                     = buildMessageLabel();
    private final JTextPane releaseNotesPane                    = buildReleaseNotesPane();
    private final JPanel releaseNotesInnerPanel                 = buildReleaseNotesInnerPanel(releaseNotesPane);
    private final JPanel releaseNotesPanel                      = buildReleaseNotesPanel(releaseNotesInnerPanel);
    private final JButton okButton                              = buildOkButton();
    /**
     * Assigned in the constructor because it needs the icon argument.
     */
    private final JButton detailsButton;
    

    public UpdateNotificationDialog(Frame parent,
                                    Icon detailsIcon,
                                    String updateMessage,
                                    Collection<String> releaseNotes){
        super(parent);
        detailsButton = buildDetailsButton(detailsIcon);
        final Icon infoIcon = UIManager.getIcon("OptionPane.informationIcon");
        setContentPane(buildContentPanel(infoIcon, updateMessageLabel, 
                                        releaseNotesPanel, okButton, detailsButton));
        setMessage(updateMessage);
        setReleaseNotes(releaseNotes);
        setDetailsVisible(false);
        // Applied immediately because the setDetailsVisible call above only takes effect later on
        // the event thread.
        setStaticSize(COMPACT_SIZE);
        setTitle(DIALOG_TITLE);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        final JRootPane rootPane = this.getRootPane();
        // Pressing Enter in the dialog activates OK.
        rootPane.setDefaultButton(okButton);    
    }

    /**
     * The same listener is attached to both buttons. Calling this twice with one listener delivers
     * each event twice.
     */
    public void addActionListener(ActionListener listener) {
        okButton.addActionListener(listener);
        detailsButton.addActionListener(listener);
    }
    
    public void setDetailsVisible(final boolean isVisible){
        // The work is deferred with invokeLater, so detailsVisible() keeps returning the old value
        // until this runnable has run.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                releaseNotesInnerPanel.setVisible(isVisible);
                // The details button is hidden while the notes are shown, so in the dialog it can
                // only expand, never collapse.
                detailsButton.setVisible(!isVisible);
                setStaticSize(isVisible ? EXPANDED_SIZE : COMPACT_SIZE);
            }
        });
    }
    
    public boolean detailsVisible(){
        return releaseNotesInnerPanel.isVisible();
    }
    
    /**
     * Resizes while keeping the window's centre in place, and fixes that size as both the minimum
     * and the preferred size.
     */
    private void setStaticSize(final Dimension size){
        final Rectangle bounds = getBounds();
        // Half the growth is subtracted from the position. Going from 400x150 to 400x400, x is
        // unchanged and y drops by (400-150)/2 = 125, so the window grows equally up and down.
        bounds.x -= (size.width - bounds.width) / 2;
        bounds.y -= (size.height - bounds.height) / 2;
        bounds.width = size.width;
        bounds.height = size.height;
        
        this.setMinimumSize(size);
        this.setPreferredSize(size);
        setBounds(bounds);
    }
    
    private void setMessage(String message){
        // message must not be null. Plain text is wrapped as a heading, so "Update ready" becomes
        // "<html><h3>Update ready</h3></html>". Text already starting with "<html>" is used as is.
        if (!message.startsWith("<html>")){
            updateMessageLabel.setText(String.format("<html><h3>%s</h3></html>", message));
        } else {
            updateMessageLabel.setText(message);
        }
    }
    
    private void setReleaseNotes(Collection<String> releaseNotes){
        final StringBuffer buffer = new StringBuffer();
        // An empty collection shows a fallback sentence. A null collection throws
        // NullPointerException.
        if (releaseNotes.size() > 0){
            for(String note : releaseNotes){
                // Each note is followed by a paragraph tag, so ["A", "B"] becomes "A<p>B<p>". This
                // renders as separate paragraphs because the pane uses HTML content.
                buffer.append(note).append("<p>");
            }
        } else {
            buffer.append("There are no additional notes for this release.");
        }
        releaseNotesPane.setText(buffer.toString());
    }
    
    private JLabel buildMessageLabel(){
        final JLabel messageLabel = new JLabel();
        messageLabel.setVerticalAlignment(SwingConstants.TOP);
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        return messageLabel;
    }
    
    private JTextPane buildReleaseNotesPane(){
        final JTextPane pane = new JTextPane();
        pane.setEditable(false);
        // With HTML content the pane would otherwise use its own default font, so the text-area
        // font is applied to match the rest of the look and feel.
        pane.setContentType("text/html");
        pane.setFont(UIManager.getFont("TextArea.font"));
        return pane;
    }

    private JPanel buildReleaseNotesInnerPanel(JTextPane releaseNotesPane){
        final JScrollPane scrollPane = new JScrollPane(releaseNotesPane);
        final JLabel titleLabel = new JLabel("Detailed Information:");
        final JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new BorderLayout());
        innerPanel.add(titleLabel, BorderLayout.NORTH);
        innerPanel.add(scrollPane, BorderLayout.CENTER);
        return innerPanel;
    }
    
    private JPanel buildReleaseNotesPanel(JPanel innerPanel){
        final JPanel notesPanel = new JPanel();
        notesPanel.setLayout(new BorderLayout());
        notesPanel.add(innerPanel, BorderLayout.CENTER);
        return notesPanel;
    }
    
    private JButton buildOkButton(){
        final String okLabel = UIManager.getString("OptionPane.okButtonText");
        // Uses the look and feel's localized OK text when one is available.
        final JButton ok = new JButton(null != okLabel ? okLabel : DEFAULT_OK_LABEL);
        ok.setActionCommand(OK_COMMAND);
        return ok;
    }
    
    private JButton buildDetailsButton(Icon icon){
        final JButton details = ButtonFactory.createToolbarButton(icon);
        details.setActionCommand(DETAILS_COMMAND);
        details.setToolTipText(SHOW_DETAILS_HINT);
        return details;
    }
    
    private JPanel buildContentPanel(Icon dialogIcon, 
                                     JLabel messageLabel, 
                                     JPanel releaseNotesPanel,
                                     JButton okButton, 
                                     JButton detailsButton){
        final JPanel container = new JPanel();
        container.setLayout(new GridBagLayout());
        container.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(detailsButton);
        
        final GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder();
        // The grid has two columns and three rows. The icon and message share row 0, the notes
        // span row 1, and the toolbar and OK button sit at the bottom left and bottom right of row
        // 2.
        container.add(new JLabel(dialogIcon), builder.setWeightX(0.0)
                                                     .setFill(GridBagConstraints.NONE)
                                                     .setInsets(new Insets(4,4,0,24))
                                                     .build());
        // Weight 1.0 lets the message column take all extra width while the icon column stays at
        // its natural size.
        container.add(messageLabel, builder.setWeightX(1.0)
                                           .setFill(GridBagConstraints.HORIZONTAL)
                                           .setGridX(1)
                                           .build());
        // The only component with weightY 1.0, so the notes row absorbs all extra height when the
        // dialog grows to the expanded size.
        container.add(releaseNotesPanel, builder.setGridWidth(2)
                                                .setGridX(0)
                                                .setGridY(1)
                                                .setFill(GridBagConstraints.BOTH)
                                                .setInsets(new Insets(12,0,0,0))
                                                .setWeightX(1.0)
                                                .setWeightY(1.0)
                                                .build());
        // The toolbar holds the details button and anchors it to the bottom-left corner.
        container.add(toolBar, builder.setGridWidth(1)
                                      .setGridX(0)
                                      .setGridY(2)
                                      .setFill(GridBagConstraints.NONE)
                                      .setAnchor(GridBagConstraints.SOUTHWEST)
                                      .setInsets(new Insets(0,0,4,0))
                                      .build());
        // OK shares row 2 with the toolbar but is anchored to the bottom-right corner.
        container.add(okButton, builder.setGridX(1)
                                       .setGridY(2)
                                       .setAnchor(GridBagConstraints.SOUTHEAST)
                                       .setInsets(new Insets(0,0,4,4))
                                       .build()
                                 );
        return container;
    }
}

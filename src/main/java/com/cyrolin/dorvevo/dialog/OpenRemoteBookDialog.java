package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The OpenRemoteBookDialog allows a person to log into the web application and select a book to open.
 * 
 */

public class OpenRemoteBookDialog extends JDialog implements ActionListener
{
    /**
     * Used as the minimum size, the preferred size and the size applied on every display, so the
     * dialog always opens at 480x400.
     */
    private static final Dimension MinimumSize                        = new Dimension(480, 400);
    
    private static final String OpenRemoteBookDialogTitle             = "Open Remote Book";
    
    /**
     * Card names are used both to register cards and to show them, and displayedCard holds one of
     * them. They must stay identical in all three places.
     */
    private static final String AccountInformationCardName            = "AccountInformationCard";
    private static final String BookListCardName                      = "BookListCard";
    private static final String ErrorCardName                         = "ErrorCard";
    
    /**
     * Each ID is both the button's name and its action command. actionPerformed dispatches on the
     * command, so changing a constant changes the routing too.
     */
    private static final String BackButtonId                          = "ORBD.BackButton";
    private static final String NextFinishButtonId                    = "ORBD.NextFinishButton";
    private static final String CancelButtonId                        = "ORBD.CancelButton";
    
    private static final String NextLabel                             = "Next";
    private static final String FinishLabel                           = "Finish";
    private static final String CancelLabel                           = "Cancel";
    private static final String BackLabel                             = "Back";
    private static final String CloseLabel                            = "Close";
    
    private static final String UsernameLabel                         = "Username";
    private static final String PasswordLabel                         = "Password";
    
    private static final String AccountInformationPanelTitle          = "Log In To " + ApplicationProperties.APPLICATION_NAME + " Online";
    private static final String AccountInformationTopInstruction      = "Enter your username and password to access your book.";
    private static final String AccountInformationBottomInstruction   = "Press \"Next\" to continue.";
    
    private static final String BookListPanelTitle                    = "Select Book To Edit";
    private static final String BookListTopInstruction                = "Select the book you want to work on from the list below.";
    private static final String BookListBottomInstruction             = "Press \"Finish\" to continue.";
    
    private static final String ErrorPanelTitle                       = "Unable To Access " + ApplicationProperties.APPLICATION_NAME + " Online";
    private static final String ErrorBottomInstruction                = "Press \"Back\" to try again or \"Close\" to exit.";

    private static final String AuthenticationErrorMessage            = "<html>The username or password entered is incorrect.  Please try again.</html>";
    private static final String NoBooksErrorMessage                   = "<html>There are no yearbooks available for this account.</html>";
    private static final String ConnectionErrorMessage                = "<html>" + ApplicationProperties.APPLICATION_NAME + " was unable to connect to the server.  Please check your internet connection or try again later.</html>";
    private static final String GenericErrorMessage                   = "<html>An unexpected error occurred. Please check your Internet connection or try again later.</html>";
    
    private JButton backButton                                        = null;
    private JButton nextFinishButton                                  = null;
    private JButton cancelButton                                      = null;
    
    private JPanel cardPanel                                          = null;
    private CardLayout cardPanelLayout                                = null;
    private String displayedCard                                      = AccountInformationCardName;
    
    private JLabel panelTitleLabel                                    = null;    
    private JTextField usernameField                                  = null;
    private JPasswordField passwordField                              = null;
    private JLabel errorLabel                                         = null;
    private JTable bookTable                                          = null;
    
    /**
     * Cleared only by the Finish button, so closing the window through its title bar also counts as
     * a cancel.
     */
    private boolean isCanceled                                        = true;
    
    private URL serverLocation                                        = null;
    
    private Logger logger                                             = Logger.getLogger(OpenRemoteBookDialog.class.getName());

    /**
     * Creates a dialog for logging in to the server and selecting a book.
     * 
     * @param owner The owner frame for the dialog.
     * @param serverLocation The server location as a URL.
     */
    public OpenRemoteBookDialog(Frame owner, URL serverLocation)
    {
        super(owner, OpenRemoteBookDialogTitle);
                
        // Validated before any UI is built, so a null URL fails fast with
        // IllegalArgumentException.
        setServerLocation(serverLocation);
        
        createUserInterface();
        prepareForDisplay();
    }
    
    @Override
    public void setVisible(boolean isVisible)
    {
        if(isVisible) {
            // Every time the dialog is shown, it is recentered, resized and returned to the
            // account card with the password cleared. This also happens when an instance is shown
            // again after dispose.
            prepareForDisplay();
        }
        super.setVisible(isVisible);
    }
    
    /**
     * Retrieves the username as entered by the user.
     * 
     * @return The username entered.
     */
    public String getUsername() 
    {        
        return this.usernameField.getText();
    }

    /**
     * Retrieves the password text as entered by the user.
     * 
     * @return The password entered.
     */
    public String getPassword()
    {
        return new String(this.passwordField.getPassword());
    }
    
    /**
     * Determines if the user canceled the dialog.
     * 
     * @return {@code true} if the user canceled the dialog; otherwise, returns {@code false}.
     */
    public boolean isCanceled() 
    {
        return this.isCanceled;
    }
    
    /**
     * Invoked when a button is pressed. The following buttons are handled:
     * 
     * <ul>
     *   <li><span style="font-weight: bold">Back</span> - returns to the account information card
     *                                                     if the dialog is on the book list or error card;
     *                                                     otherwise, this is a no-op.</li>
     *   
     *   <li><span style="font-weight: bold">Next</span> - does nothing while the account information
     *                                                     card is displayed.</li>
     *   
     *   <li><span style="font-weight: bold">Finish</span> / <span style="font-weight: bold">Close</span> - 
     *                                                     closes this dialog.</li>
     *   
     *   <li><span style="font-weight: bold">Cancel</span> - Closes this dialog. {@link OpenRemoteBookDialog#isCanceled()}
     *                                                       will return {@code true}.</li>
     * </ul>
     *
     * @param event information about the event.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        String cmd = event.getActionCommand();
        
        // Back reaches this handler only from the book list or error card, since it is disabled on
        // the account card. The check keeps it a no-op there anyway.
        if(cmd.equals(OpenRemoteBookDialog.BackButtonId)) {
            if(this.displayedCard.equals(OpenRemoteBookDialog.BookListCardName) || this.displayedCard.equals(OpenRemoteBookDialog.ErrorCardName)) {
                displayAccountInformationCard();
            }
        } else if(cmd.equals(OpenRemoteBookDialog.NextFinishButtonId)) {            
            // On the account card this button reads Next, and nothing is done here for it.
            if(!this.displayedCard.equals(OpenRemoteBookDialog.AccountInformationCardName)) {
                if(this.displayedCard.equals(OpenRemoteBookDialog.BookListCardName)) {
                    // The user clicked Finish.
                    this.isCanceled = false;
                    this.dispose();
                } else if(this.displayedCard.equals(OpenRemoteBookDialog.ErrorCardName)) {
                    // The user clicked Close.
                    this.dispose();
                }
            }
        } else if(cmd.equals(OpenRemoteBookDialog.CancelButtonId)) {
            // Cancel is enabled only on the account card.
            this.isCanceled = true;
            this.dispose();
        }
    }
    
    /**
     * Prepares the dialog for display.
     */
    private void prepareForDisplay()
    {
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setModal(true);
        this.setResizable(true);
        
        this.setMinimumSize(MinimumSize);
        this.setPreferredSize(MinimumSize);
        
        // thisBounds is taken before the bounds are changed below, so centering uses the current
        // size. With an owner 1000x800 at (100, 50) and a dialog already at 480x400, x = (1000 -
        // 480) / 2 + 100 = 360 and y = (800 - 400) / 2 + 50 = 250.
        Window owner              = super.getOwner();
        Rectangle ownerBounds     = null;
        Rectangle thisBounds      = this.getBounds();
        
        if(owner == null) {
            // Without an owner, the dialog is centered on screen at its current size first and
            // then set to 480x400. Because of this order, the final position is based on the
            // earlier size.
            this.setLocationRelativeTo(null);
            this.setSize(MinimumSize);
        } else {
            ownerBounds = owner.getBounds();
            
            int x = PixelUtil.intRound((ownerBounds.width - thisBounds.width) / 2.0) + ownerBounds.x;
            int y = PixelUtil.intRound((ownerBounds.height - thisBounds.height) / 2.0) + ownerBounds.y;
            
            this.setBounds(x, y, MinimumSize.width, MinimumSize.height);
        }
        
        // Always ends on the account card, whatever card was showing when the dialog was last
        // hidden.
        displayAccountInformationCard();
    }

    /**
     * Displays the account information panel (username/password).
     */
    private void displayAccountInformationCard()
    {
        this.panelTitleLabel.setText(OpenRemoteBookDialog.AccountInformationPanelTitle);
        this.cancelButton.setEnabled(true);
        this.backButton.setEnabled(false);
        this.nextFinishButton.setText(OpenRemoteBookDialog.NextLabel);
        this.nextFinishButton.setEnabled(true);
        // Enter triggers Next/Finish on the login and book list cards, but triggers Back on the
        // error card.
        this.getRootPane().setDefaultButton(this.nextFinishButton);
        // Clears the password on every return to this card. After Back, the user must type it
        // again while the username is kept.
        this.passwordField.setText(null);
        
        this.cardPanelLayout.show(this.cardPanel, OpenRemoteBookDialog.AccountInformationCardName);        
        this.displayedCard = OpenRemoteBookDialog.AccountInformationCardName;
    }
    
    /**
     * Displays the book list card allowing the user to select a book from the list.
     */
    private void displayBookListCard()
    {
        this.panelTitleLabel.setText(OpenRemoteBookDialog.BookListPanelTitle);
        this.cancelButton.setEnabled(false);
        this.backButton.setEnabled(true);
        this.nextFinishButton.setText(OpenRemoteBookDialog.FinishLabel);
        this.nextFinishButton.setEnabled(true);
        this.getRootPane().setDefaultButton(this.nextFinishButton);
        
        // The layout change and displayedCard are updated together. actionPerformed decides what
        // the buttons do from displayedCard alone.
        this.cardPanelLayout.show(this.cardPanel, OpenRemoteBookDialog.BookListCardName);        
        this.displayedCard = OpenRemoteBookDialog.BookListCardName;
        
        // Preselects the first row so Finish always has a selection. The table must hold at least
        // one row, because JTable rejects an interval on an empty model.
        this.bookTable.setRowSelectionInterval(0, 0);
        this.bookTable.requestFocusInWindow();
    }
    
    /**
     * Displays the error card for showing an error message.
     * 
     * @param exception The exception that caused the error.
     */
    private void displayErrorCard(Exception exception)
    {
        this.panelTitleLabel.setText(OpenRemoteBookDialog.ErrorPanelTitle);
        this.cancelButton.setEnabled(false);
        this.backButton.setEnabled(true);
        this.nextFinishButton.setText(OpenRemoteBookDialog.CloseLabel);
        this.nextFinishButton.setEnabled(true);
        // Back is the default button here, so pressing Enter returns to the login card to retry
        // rather than closing.
        this.getRootPane().setDefaultButton(this.backButton);

        this.cardPanelLayout.show(this.cardPanel, OpenRemoteBookDialog.ErrorCardName);        
        this.displayedCard = OpenRemoteBookDialog.ErrorCardName;
    }
    
    /**
     * Sets the server location to be used for connections.
     * 
     * @param serverLocation The server location as a URL.
     */
    private void setServerLocation(URL serverLocation)
    {
        if(serverLocation != null) {
            this.serverLocation = serverLocation;
        } else {
            throw new IllegalArgumentException("The serverLocation parameter can not be null.");
        }
    }
    
    /**
     * Creates the user interface for this dialog.
     */
    private void createUserInterface()
    {
        this.setLayout(new GridBagLayout());

        this.panelTitleLabel = new JLabel();
        this.panelTitleLabel.setBorder(BorderFactory.createCompoundBorder(new SimpleLineBorder(0, 0, 1, 0, Color.gray),
                                                                          BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        
        // Row 0 holds the title, row 1 the cards and row 2 the buttons. Only the card row has
        // weighty 1, so it takes all extra height when the dialog is resized.
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.add(panelTitleLabel, gbc);
        
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        this.add(createCardPanel(), gbc);
        
        // weightx stays 1.0 from the card row, so the button panel is stretched across the full
        // width.
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        
        this.add(createButtonPanel(), gbc);
    }
    
    /**
     * Creates the central card panel used to display different information.
     * 
     * <ul>
     *   <li><span style="font-weight: bold">{@link OpenRemoteBookDialog#AccountInformationCardName}</span> - 
     *          displays a place for the user to enter authentication information.</li>
     *   <li><span style="font-weight: bold">{@link OpenRemoteBookDialog#BookListCardName}</span> displays a 
     *          list of books available for the authenticated user.</li>
     *   <li><span style="font-weight: bold">{@link OpenRemoteBookDialog#ErrorCardName}</span> - 
     *          displays an error message and the user can fix the problem and try again.</li>
     * </ul>
     * 
     * @return The central card panel used to display different information.
     */
    private JPanel createCardPanel()
    {
        this.cardPanelLayout        = new CardLayout();
        this.cardPanel              = new JPanel();
        JPanel accountInformationPanel = createAccountInformationPanel();
        JPanel bookListPanel = createBookListPanel();
        JPanel errorPanel = createErrorPanel();
        
        this.cardPanel.setLayout(this.cardPanelLayout);
        this.cardPanel.setBorder(BorderFactory.createCompoundBorder(new SimpleLineBorder(0, 0, 1, 0, Color.gray),
                                                                    BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        
        // CardLayout shows the first card added, so the account card must stay first to match the
        // initial value of displayedCard.
        this.cardPanel.add(accountInformationPanel, AccountInformationCardName);
        this.cardPanel.add(bookListPanel, BookListCardName);
        this.cardPanel.add(errorPanel, ErrorCardName);
        
        return this.cardPanel;
    }
    
    /**
     * Creates the button panel.
     * 
     * @return The panel containing the navigation buttons.
     */
    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = new JPanel();
        
        buttonPanel.setLayout(new GridBagLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        nextFinishButton = new JButton(NextLabel);
        
        nextFinishButton.setName(NextFinishButtonId);
        nextFinishButton.setActionCommand(NextFinishButtonId);
        nextFinishButton.addActionListener(this);
        
        this.cancelButton = new JButton(OpenRemoteBookDialog.CancelLabel);
        
        this.cancelButton.setName(OpenRemoteBookDialog.CancelButtonId);
        this.cancelButton.setActionCommand(OpenRemoteBookDialog.CancelButtonId);
        this.cancelButton.addActionListener(this);

        this.backButton = new JButton(OpenRemoteBookDialog.BackLabel);
        
        this.backButton.setName(OpenRemoteBookDialog.BackButtonId);
        this.backButton.setActionCommand(OpenRemoteBookDialog.BackButtonId);
        this.backButton.addActionListener(this);
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Back takes all spare width and anchors EAST, which pushes all three buttons to the right
        // edge.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        buttonPanel.add(this.backButton, gbc);
        
        gbc.gridx = 1;
        gbc.weightx = 0.0;
        // Leaves a 12 pixel gap between Next/Finish and Cancel.
        gbc.insets = new Insets(0, 0, 0, 12);
        buttonPanel.add(this.nextFinishButton, gbc);
        
        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        buttonPanel.add(this.cancelButton, gbc);
        
        return buttonPanel;
    }
    
    /**
     * Creates a {@link JPanel} containing fields for the user to log in with.
     * 
     * @return A {@link JPanel} containing fields for the user to log in with.
     */
    private JPanel createAccountInformationPanel()
    {
        JPanel accountInformationPanel = new JPanel();
        
        accountInformationPanel.setLayout(new GridBagLayout());
        
        JLabel usernameLabel = new JLabel(OpenRemoteBookDialog.UsernameLabel);
        JLabel passwordLabel = new JLabel(OpenRemoteBookDialog.PasswordLabel);
        this.usernameField = new JTextField();
        this.usernameField.setName("ORBD.UsernameField");
        this.passwordField = new JPasswordField();
        this.passwordField.setName("ORBD.PasswordField");
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 12, 0);
        
        gbc.gridy = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 4, 0);
        accountInformationPanel.add(usernameLabel, gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        accountInformationPanel.add(this.usernameField, gbc);

        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        accountInformationPanel.add(passwordLabel, gbc);
        
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        accountInformationPanel.add(this.passwordField, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(0, 0, 0, 0);
        
        return accountInformationPanel;
    }
    
    /**
     * Creates the panel containing the table of books available for the user account.
     * 
     * @return A panel containing the available books.
     */
    private JPanel createBookListPanel()
    {    
        JPanel bookListPanel = new JPanel();
        
        bookListPanel.setLayout(new GridBagLayout());
        
        this.bookTable = new BookListTable(new DefaultTableModel(0, 2));
        this.bookTable.setColumnSelectionAllowed(false);
        this.bookTable.setCellSelectionEnabled(false);
        this.bookTable.setRowSelectionAllowed(true);
        this.bookTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Column 0 is kept narrow and column 1 wide. The table model needs at least two columns,
        // because getColumn throws for a missing index.
        this.bookTable.getColumnModel().getColumn(0).setPreferredWidth(20);
        this.bookTable.getColumnModel().getColumn(1).setPreferredWidth(400);
        JScrollPane scrollPane = new JScrollPane(this.bookTable);
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 12, 0);
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(0, 0, 12, 0);
        bookListPanel.add(scrollPane, gbc);

        gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        
        return bookListPanel;
    }
    
    /**
     * Creates a panel containing error information.
     * 
     * @return A panel containing error information.
     */
    private JPanel createErrorPanel()
    {
        JPanel errorPanel = new JPanel();
        
        errorPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // With weighty 1 and a NORTH anchor, the message stays at the top of the card however tall
        // the dialog becomes.
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        this.errorLabel = new JLabel();
        errorPanel.add(this.errorLabel, gbc);
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 1;
        gbc.weighty = 0.0;
        
        return errorPanel;
    }
    
    /**
     * A BookListTable is a table that ignores the Enter key so it can be used inside this wizard.
     */
    @SuppressWarnings("serial")
    private class BookListTable extends JTable
    {
        public BookListTable(TableModel tm)
        {
            super(tm);
        }
        
        @Override
        public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,  boolean pressed)
        {
            boolean retVal = false;
            boolean ignored = false;
            
            // Only the key code is checked, so Enter with any modifier, pressed or released, and
            // under any condition, is ignored too.
            if( ks.getKeyCode() == KeyEvent.VK_ENTER ) {
                ignored = true;
            }
            
            if(!ignored) {
                retVal = super.processKeyBinding(ks, e, condition, pressed);
            }
            
            // Returning false marks the key as unhandled, which lets the event propagate to the
            // window's bindings.
            return retVal;
        }
    }
    
    public static void main(String[] args)
    {
    }
}

package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The Duplicate Portrait Import Dialog is used for the purpose of interfacing
 * with the user and obtaining the duplicate portrait action from the user.
 * 
 * Instantiation of this Dialog will cause it to appear, so it is not necessary
 * to do so separately.
 */
public class DuplicatePortraitImportDialog extends JDialog implements ActionListener
{
	/*
	 * Defined Enums
	 */
	public enum DuplicatePortraitOption
	{
		/**
		 * Left keeps the current portrait, Right the new one and Both keeps the two. The names
		 * follow where each image sits on screen.
		 */
		Left,
		Right,
		Both
	}
	
	/*
	 * Private Fields
	 */
	private DuplicatePortraitOption chosenOption = DuplicatePortraitOption.Both;

	/**
	 * Used as the minimum, maximum and preferred size, so pack lays the dialog out at 450 by 375.
	 */
	private Dimension size = new Dimension( 450, 375 );

	private ButtonGroup buttonGroup;
	private JRadioButton leftButton;
	private JRadioButton rightButton;
	private JRadioButton bothButton;

	private JCheckBox batchBox;
	private JButton okButton;

	private ImageIcon currentIcon;
	private ImageIcon newIcon;

	private DataStore dataStore;

	//------------------------------------------------
	
	private AttachmentManager attManager;

	//------------------------------------------------

	/*
	 * Public Constructor
	 */

	/**
	 * Public Constructor
	 * 
	 * <p>
	 * Constructs a new Duplicate Portrait Import Dialog
	 * with the given parameters, which will be displayed to the user.</p>  
	 * @param owner The owner <code>Frame</code> from which the Modal Dialog will be
	 * dependent on. 
	 * @param attManager The <code>AttachmentManager</code> containing attachments that
	 * should be used to provide the image contents in the Dialog
	 * @param currentPerson The <code>Person</code> already existing in the application
	 * associated with the <b>Current Image</b> display 
	 * @param newPerson The <code>Person</code> existing independent of the application
	 * associated with the <b>New Image</b> display
	 */
	public DuplicatePortraitImportDialog(
			Frame owner,
			AttachmentManager attManager,
			Person currentPerson,
			Person newPerson)
	{ 		
		// Initialize super Dialog
		super( owner );
		
		// Save off data
		this.attManager = attManager;

		/*
		 * Setup size/layout of Dialog
		 */
		setMinimumSize( size );
		setMaximumSize( size );
		setPreferredSize( size );
		setTitle( "Possible Duplicate" );

		/*
		 * Create GUI Widgets
		 */
		// Create Radio Buttons
		leftButton = new JRadioButton( "Keep Current" );
		leftButton.setName( "DPID.LeftButton" );
		leftButton.addActionListener( this );
		rightButton = new JRadioButton( "Keep New" );
		rightButton.setName( "DPID.RightButton" );
		rightButton.addActionListener( this );
		bothButton = new JRadioButton( "Keep Both" );
		bothButton.setName( "DPID.BothButton" );
		bothButton.addActionListener( this );
		buttonGroup = new ButtonGroup();
		buttonGroup.add( leftButton );
		buttonGroup.add( rightButton );
		buttonGroup.add( bothButton );
		// Both is preselected to match the chosenOption default, so pressing OK at once keeps both
		// portraits.
		bothButton.setSelected( true );

		// Create batchBox
		batchBox = new JCheckBox( "Do this for all" );
		batchBox.setName( "DPID.BatchBox" );
		// Checked by default. getBatchChecked reports this box's state once the dialog has closed.
		batchBox.setSelected( true );

		// Create Ok Button
		okButton = new JButton( "OK" );
		okButton.setName( "DPID.OkButton" );
		okButton.addActionListener( this );

		// Create mainPanel
		JPanel mainPanel = new JPanel();		
		mainPanel.setLayout( new BoxLayout( mainPanel, BoxLayout.Y_AXIS ) );
		mainPanel.setBorder( new EmptyBorder(new Insets( 10, 10, 10, 10 )) );

		// Create header text - Text Area
		String text = String.format("%s has found a possible duplicate in your databases.  Please select the image(s) you want to keep and click 'OK' to continue.",
				ApplicationProperties.APPLICATION_NAME );
		JTextArea textArea = new JTextArea();
		textArea.setEditable( false );
		textArea.setLineWrap( true );
		textArea.setWrapStyleWord( true );
		// A null background makes the text area take its parent's background, so it reads like a
		// label.
		textArea.setBackground( null );
		textArea.setBorder( new EmptyBorder(10, 10, 10, 10) );
		textArea.setText( text );
		mainPanel.add( textArea );

		// Create component for displaying current image
		Box currentPortraitBox = new Box( BoxLayout.Y_AXIS );
		JLabel currentPortraitLabel = new JLabel( "Current Image" );
		currentPortraitLabel.setAlignmentX( Component.CENTER_ALIGNMENT );
		currentPortraitBox.add( currentPortraitLabel );

		// Create current image label
		JLabel currentImageLabel = new JLabel();
		currentImageLabel.setAlignmentX( Component.CENTER_ALIGNMENT );
		// Either icon may be null when the person or its image is missing, and the label then
		// shows nothing.
		currentIcon = getPortraitIcon(currentPerson);
		currentImageLabel.setIcon( currentIcon );
		currentImageLabel.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				leftButton.setSelected( true );
				chosenOption = DuplicatePortraitOption.Left;
			}
		});
		currentPortraitBox.add( currentImageLabel );

		// Create component for displaying new image
		Box newPortraitBox = new Box( BoxLayout.Y_AXIS );
		JLabel newPortraitLabel = new JLabel( "New Image" );
		newPortraitLabel.setAlignmentX( Component.CENTER_ALIGNMENT );
		newPortraitBox.add( newPortraitLabel );

		// Create new image label
		JLabel newImageLabel = new JLabel();
		newImageLabel.setAlignmentX( Component.CENTER_ALIGNMENT );
		newIcon = getPortraitIcon(newPerson);
		newImageLabel.setIcon( newIcon );
		newImageLabel.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				rightButton.setSelected( true );
				chosenOption = DuplicatePortraitOption.Right;
			}
		});
		newPortraitBox.add( newImageLabel );

		// Create component for holding both portraits
		Box portraitBox = new Box( BoxLayout.X_AXIS );
		portraitBox.add( currentPortraitBox );
		portraitBox.add( Box.createHorizontalStrut( 20 ) );
		portraitBox.add( newPortraitBox );

		// Add portrait box to the main panel
		mainPanel.add( portraitBox );

		// Create component to manage and hold radio buttons
		Box radioButtonBox = new Box( BoxLayout.X_AXIS );
		// The order is Left, Both, Right, so Both sits between the two images.
		radioButtonBox.add( leftButton );
		radioButtonBox.add( bothButton );
		radioButtonBox.add( rightButton );

		// Add radio button box to the main panel
		mainPanel.add( radioButtonBox );

		// Create/Add separator to the main panel
		mainPanel.add( new JSeparator() );

		// Create the bottom button controls
		Box bottomBox = new Box( BoxLayout.X_AXIS );
		bottomBox.setBorder( new EmptyBorder(new Insets( 5, 0, 0, 0 )) );
		bottomBox.add( batchBox );
		bottomBox.add( Box.createHorizontalStrut( 75 ) );
		bottomBox.add( okButton );

		// Add bottom box to the main panel
		mainPanel.add( bottomBox );

		/*
		 * Add components to the Dialog
		 */
		setName( "DPID.Dialog" );
		add( mainPanel );
		// These calls must stay last. The dialog is modal, so setVisible(true) blocks until it
		// closes, and the constructor returns only after the user has chosen. Code placed after
		// this line runs only after closing.
		setModal( true );
		pack();
		setLocationRelativeTo( owner );
		setVisible( true );
	}

	//------------------------------------------------

	/*
	 * Private Methods
	 */
	private ImageIcon getPortraitIcon(Person personData)
	{
		// Set Picture Icon
		ImageIcon icon = null;
		BufferedImage image = null;

		// Check if we have person icon image in personData
		if(personData != null) {
			// Uses the screen-sized attachment of the person's picture. A null person or a missing
			// image gives a null icon.
			ResourceHandle imageHandle = personData.getPictureHandle();

			image = this.attManager.getImage(
					imageHandle, 
					AttachmentKey.SCREEN);

			// Check if we have image icon image
			if(image != null) {
				icon = new ImageIcon(image);
			}
		}

		return icon;
	}

	//------------------------------------------------

	/*
	 * Event Handlers Methods
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// Check for leftButton selected
		if (ae.getSource().equals( leftButton ))
		{	
			chosenOption = DuplicatePortraitOption.Left;
		}

		// Check for rightButton selected
		else if (ae.getSource().equals( rightButton ))
		{	
			chosenOption = DuplicatePortraitOption.Right;
		}

		// Check for bothButton selected
		else if (ae.getSource().equals( bothButton ))
		{	
			chosenOption = DuplicatePortraitOption.Both;
		}

		// Check for okButton selected
		else if (ae.getSource().equals( okButton ))
		{
			// Only OK closes the dialog; the radio buttons just record a choice. Closing from the
			// title bar keeps whatever option was last recorded.
			dispose();
		}
	}

	//------------------------------------------------

	/*
	 * Public Accessor Methods
	 */
	public DuplicatePortraitOption getChosenOption()
	{
		return chosenOption;
	}

	/**
	 * Reads the checkbox directly, so it still answers after dispose while this object is held.
	 */
	public boolean getBatchChecked()
	{
		return batchBox.isSelected();
	}
}

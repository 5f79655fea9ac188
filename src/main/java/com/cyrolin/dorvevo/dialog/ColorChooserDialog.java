package com.cyrolin.dorvevo.dialog;

import com.cyrolin.dorvevo.enumerations.PrintColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A new color chooser dialog. Takes the Java JColorChooser out of the Swing UI
 * package and creates a much simpler dialog to pick from one of the 
 * predetermined print colors.
 */
public class ColorChooserDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1995596411826744814L;
	
	private static Font LabelFont = new Font("SansSerif", Font.BOLD, 12);
	private static int SwatchesPerRow = 8;
	private static int SwatchHeight = 34;
	private static int SwatchWidth = 34;
	
	JPanel dialogPanel = new JPanel();

	BorderLayout borderLayout1 = new BorderLayout();
	ColorSwatchPanel colorsPanel = new ColorSwatchPanel();
	JPanel buttonsPanel = new JPanel();
	JButton noColorButton = new JButton();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();

	private PrintColor initialColor = null;
	private PrintColor selectedColor = null;
	
	/**
	 * Create a new color chooser dialog.
	 * 
	 * @param owner The Frame to be used as the owner of the dialog
	 * @param allowNoColor Should the no color option be allowed for the user
	 * to choose
	 * @param locator The parent component used to determine where to place
	 * the dialog on the screen. This can be null.		
	 */
	public ColorChooserDialog(Frame owner, String title, boolean allowNoColor, Component locator) {
		// Modal, so setVisible in showDialog blocks until a button disposes the dialog.
		super(owner, title, true);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setName("CCD.Dialog");
		
		noColorButton.setName("CCD.NoColorButton");
		okButton.setName("CCD.OkButton");
		cancelButton.setName("CCD.CancelButton");
		
		colorsPanel.setName("CCD.CrayonsPanel");
		
		dialogPanel.setLayout(borderLayout1);
		
		okButton.setText("Set Color");
		okButton.addActionListener(this);
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(this);
		
		noColorButton.setText("No Color");
		noColorButton.addActionListener(this);
		this.getContentPane().add(dialogPanel);
		
		dialogPanel.add(colorsPanel, BorderLayout.CENTER);
		
		buttonsPanel.add(okButton);
		
		if(allowNoColor) {
			buttonsPanel.add(noColorButton);
		}
		
		buttonsPanel.add(cancelButton);
		dialogPanel.add(buttonsPanel, BorderLayout.SOUTH);
		
		super.setResizable(false);
		
		if(locator instanceof JButton) {
			//Ugly hack. If the locator is a JButton, then set the location
			//relative to it before packing. Otherwise, pack the dialog and then
			//set its location.
			setLocationRelativeTo(locator);
			pack();
		} else {
			pack();
			setLocationRelativeTo(locator);
		}
	}

	/**
	 * Show the dialog with all color selections and get the user selected
	 * color. If the user cancels the dialog then the initial color is returned.
	 * 
	 * @param initialColor The initial color to have selected in the display
	 * @return The user selected color or the initially set color if the user
	 * closes the dialog without making a selection. If "No Color" is selected,
	 * PrintColor.None will be returned.
	 */
	public PrintColor showDialog(PrintColor initialColor) {
		//If null is set as the initial color, set it to be all black by default
		initialColor = initialColor == null ? PrintColor.Black : initialColor;

		// The starting colour is kept so that Cancel can restore it.
		this.initialColor = initialColor;
		selectedColor = initialColor;
		colorsPanel.setColor(initialColor);
		setVisible(true);

		// Reached once the dialog closes. Closing from the window frame fires no button action, so
		// the initial colour comes back.
		return selectedColor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Every button ends in dispose(), which releases the modal wait in showDialog.
		if(e.getSource().equals(noColorButton)) {
			selectedColor = PrintColor.None;
		} else if(e.getSource().equals(okButton)) {
			selectedColor = colorsPanel.getColor();
		} else if(e.getSource().equals(cancelButton)) {
			selectedColor = initialColor;
		}
		
		dispose();
	}

	/**
	 * Internal color swatch panel that will hold all the color swatch
	 * components. This lets the user see the currently selected color,
	 * it's description, and the other colors that can be selected.
	 */
	private class ColorSwatchPanel extends JPanel {
		private List<Swatch> availableColors = null;
		private JLabel colorTextPanel = null;
		private JPanel swatchPanel = null;
		
		/**
		 * No swatch holds None, so the first setColor has no previous swatch to deselect.
		 */
		private PrintColor activeColor = PrintColor.None;
				
		public ColorSwatchPanel() {
			init();
		}
		
		/**
		 * Set the current color that is active.
		 * 
		 * @param color The active color
		 */
		public void setColor(PrintColor color) {
			// The previous colour is remembered so its swatch border can be cleared.
			PrintColor pColor = activeColor;
			activeColor = color;
			
			//Set the correct color to be shown as text
			colorTextPanel.setText(activeColor.toString() + " (#" + PrintColor.toHexString(color) + ")");
			
			//De-select the previous color and select the new one
			for(Swatch swatch : availableColors) {
				if(swatch.getPrintColor().equals(pColor)) {
					swatch.setSelected(false);
				}
				
				if(swatch.getPrintColor().equals(color)) {
					swatch.setSelected(true);
				}
			}
		}
		
		/**
		 * Get the active color
		 */
		public PrintColor getColor() {
			return activeColor;
		}
		
		/**
		 * Initialize the color panel
		 */
		private void init() {
			createSwatches();
			createTextPanel();
			createSwatchPanel();
			
			setLayout(new BorderLayout());
			add(colorTextPanel, BorderLayout.NORTH);
			add(swatchPanel, BorderLayout.SOUTH);
		}
		
		/**
		 * Create the list of swatches to choose from
		 */
		private void createSwatches() {
			availableColors = new LinkedList<Swatch>();
			
			for(PrintColor color : PrintColor.values()) {
				// None gets no swatch. It can only be chosen with the "No Color" button.
				if(!color.equals(PrintColor.None)) {
					availableColors.add(new Swatch(color));
				}
			}
		}
		
		/**
		 * Create the text panel that will show the currently selected color
		 */
		private void createTextPanel() {
			// This placeholder text shows until setColor is first called.
			colorTextPanel = new JLabel("null", JLabel.CENTER);
			colorTextPanel.setFont(LabelFont);
		}
		
		/**
		 * Create the swatch panel that holds the color swatches
		 */
		private void createSwatchPanel() {
			// The integer division happens before ceil, and the +1 adds the row for any remainder.
			// For example, 20 colours give 20/8 = 2, so numRows = 3. Rows past the last swatch add
			// nothing, because of the count check below.
			int numRows = (int) Math.ceil(availableColors.size() / SwatchesPerRow) + 1;
			int swatchCount = 0;
			
			swatchPanel = new JPanel();
			swatchPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(2, 2, 2, 2);
			
			for(int r = numRows; r >= 0; r--) {
				// gridy counts up from 0 while r counts down.
				gbc.gridy  = (numRows - r);
				
				for(int c = 0; c < SwatchesPerRow ; c++) {
					if(swatchCount < availableColors.size()) {
						gbc.gridx = c;
						swatchPanel.add(availableColors.get(swatchCount), gbc);
					}
					
					// The counter advances even for empty cells, so later rows keep skipping once
					// the swatches run out.
					swatchCount++;
				}
			}
		}
		
		/**
		 * Class that encapsulates the displaying of a color swatch
		 */
		private class Swatch extends JLabel implements MouseListener {
			/**
			 * The border is black when unselected and green, 2 pixels wide, when selected.
			 */
			private Color bColor = Color.BLACK;
			private Color sColor = Color.GREEN;
			private PrintColor color = null;
			
			public Swatch(PrintColor pColor) {
				
				color = pColor;
				setBackground(color.getColor());
				setOpaque(true);
				setPreferredSize(new Dimension(SwatchWidth, SwatchHeight));
				setMinimumSize(new Dimension(SwatchWidth, SwatchHeight));
				
				setBorder(BorderFactory.createLineBorder(bColor));
				
				addMouseListener(this);
			}
			
			/**
			 * Get the PrintColor that this swatch handles
			 * @return The swatch's print color
			 */
			public PrintColor getPrintColor() {
				return color;
			}
			
			/**
			 * Set this swatch's selected status
			 * @param selected True if the swatch is selected, false otherwise
			 */
			public void setSelected(boolean selected) {
				setBorder(
						selected ?
						BorderFactory.createLineBorder(sColor, 2) :
						BorderFactory.createLineBorder(bColor));
			}
			
			/*
			 * (non-Javadoc)
			 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseClicked(MouseEvent me) {
				// A click only changes the active colour. The dialog stays open until a button is
				// pressed.
				colorsPanel.setColor(color);
			}

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseEntered(MouseEvent me) {
				
			}

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseExited(MouseEvent me) {
				
			}

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
			 */
			@Override
			public void mousePressed(MouseEvent me) {
				
			}

			/*
			 * (non-Javadoc)
			 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
			 */
			@Override
			public void mouseReleased(MouseEvent me) {
				
			}
		}
	}
}

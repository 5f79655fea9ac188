/*
 * Builds the import-image wizard step that asks how the images will be used, offering five
 * mutually exclusive radio buttons. Each button's listener passes a fixed number from 1 to 5 to
 * picTypeRadioAction. That method maps the number to a PictureRole and stores it as the
 * "imageType" wizard property, which CategoryWizardPanelDescriptor reads to choose the next step.
 * The layout is a GridBagLayout with a bold title row above a content panel. The content panel
 * stacks a prompt, the radio buttons and an empty filler.
 */
package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CategoryWizardPanel extends JPanel
{
	/**
	 * Used only when a button is clicked, to reach the wizard, so by then the descriptor must be
	 * able to return its wizard.
	 */
	private WizardPanelDescriptor panelDescriptor = null;
    private JPanel contentPanel;
    private JRadioButton candid;
    private JRadioButton clipart;
    private JRadioButton background;
    private JRadioButton coverBackground;
    private JRadioButton spreadBackground;
    private ButtonGroup typeButtonGroup;
	
    public CategoryWizardPanel(WizardPanelDescriptor panelDescriptor)
    {
        super();
        this.panelDescriptor = panelDescriptor;
        super.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel titleLabel = new JLabel("Select Category", JLabel.LEFT);
        titleLabel.setName("EWP.TitleLabel");
        // Derived from the label's current font, so it keeps the font family and changes only the
        // style and size.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15f));
        titleLabel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.lightGray));
        // The weighty values 0.1 and 0.9 split spare height 1:9 between the title and the content.
        // The title fills only horizontally.
        gbc = new GridBagConstraints(1, 1, 1, 1, 1d, 0.1d, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        super.add(titleLabel, gbc);
        
        this.contentPanel = this.getContentPanel();
        gbc = new GridBagConstraints(1, 2, 1, 1, 1d, 0.9d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        super.add(this.contentPanel, gbc);
    }
    
    private JPanel getContentPanel()
    {
    	JPanel mainContentPanel = new JPanel();
    	mainContentPanel.setLayout(new GridBagLayout());
    	
    	JPanel labelPanel = new JPanel();
    	labelPanel.setLayout(new FlowLayout());
    	
    	JLabel label = new JLabel("How will you use these images?");
    	labelPanel.add(label);
    	
    	// The three rows use weighty 0.025, 0.1 and 0.875, which sum to 1.0. The empty filler row
    	// therefore takes most of the spare height and keeps the prompt and buttons near the top.
    	GridBagConstraints constraints = new GridBagConstraints(1, 1, 1, 1, 1d, 0.025, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
    	mainContentPanel.add(labelPanel, constraints);
    	
    	JPanel radioPanel = new JPanel();
    	// One column of five equal rows, one for each button.
    	radioPanel.setLayout(new GridLayout(5, 1));
    	this.typeButtonGroup = new ButtonGroup();
    	
    	this.candid = new JRadioButton("Candids");
    	this.candid.setName("IIWP2.CandidsButton");
    	this.candid.setActionCommand("candid");
    	this.candid.setSelected(true);
    	
    	// Each listener passes the button's position in the list (1 for Candids through 5 for Two
    	// Page Spreads). Adding or reordering buttons means updating both these numbers and the
    	// switch in picTypeRadioAction.
    	this.candid.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) 
		       { picTypeRadioAction(evt, 1); }
		});
    	
    	this.clipart = new JRadioButton("Clipart");
    	this.clipart.setName("IIPW2.ClipartButton");
    	this.clipart.setActionCommand("clipart");
    	this.clipart.setSelected(false);
    	this.clipart.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) 
		       { picTypeRadioAction(evt, 2); }
		});
    	
    	this.background = new JRadioButton("Backgrounds");
    	this.background.setName("IIPW2.BackgroundsButton");
    	this.background.setActionCommand("back");
    	this.background.setSelected(false);
    	this.background.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) 
		       { picTypeRadioAction(evt, 3); }
		});
    	
    	this.coverBackground = new JRadioButton("Backgrounds For Covers");
    	this.coverBackground.setName("IIPW2.CoverBackgroundsButton");
    	this.coverBackground.setActionCommand("coverBack");
    	this.coverBackground.setSelected(false);
    	this.coverBackground.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) 
		       { picTypeRadioAction(evt, 4); }
		});
    	
    	this.spreadBackground = new JRadioButton("Backgrounds For Two Page Spreads");
    	this.spreadBackground.setName("IIPW2.SpreadBackgroundsButton");
    	this.spreadBackground.setActionCommand("spreadBack");
    	this.spreadBackground.setSelected(false);
    	this.spreadBackground.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) 
		       { picTypeRadioAction(evt, 5); }
		});
    	
    	// The group ensures that selecting one button clears the others.
    	this.typeButtonGroup.add(this.candid);
    	this.typeButtonGroup.add(this.clipart);
    	this.typeButtonGroup.add(this.background);
    	this.typeButtonGroup.add(this.coverBackground);
    	this.typeButtonGroup.add(this.spreadBackground);
    	
    	radioPanel.add(this.candid);
    	radioPanel.add(this.clipart);
    	radioPanel.add(this.background);
    	radioPanel.add(this.coverBackground);
    	radioPanel.add(this.spreadBackground);
    	
    	constraints = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
    	mainContentPanel.add(radioPanel, constraints);
    	
    	constraints = new GridBagConstraints(1, 3, 1, 1, 1.0, 0.875, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
    	// An empty panel that absorbs the 0.875 share of spare height.
    	mainContentPanel.add(new JPanel(), constraints);
    	
    	return mainContentPanel;
    }
    
    /**
     * Stores the picture role matching the chosen radio button (1 to 5) as the "imageType" wizard property.
     */
    private void picTypeRadioAction(ActionEvent evt, int selection)
	{
		// Example: clicking "Backgrounds For Covers" passes 4, which stores
		// PictureRole.CoverBackground. Any number outside 1 to 5 leaves the property unchanged.
		switch(selection)
		{
			case 1:
				this.panelDescriptor.getWizard().setWizardProperty("imageType", PictureRole.Candid);
				break;
				
			case 2:
				this.panelDescriptor.getWizard().setWizardProperty("imageType", PictureRole.Clipart);
				break;
				
			case 3:
				this.panelDescriptor.getWizard().setWizardProperty("imageType", PictureRole.PageBackground);
				break;
				
			case 4:
				this.panelDescriptor.getWizard().setWizardProperty("imageType", PictureRole.CoverBackground);
				break;
				
			case 5:
				this.panelDescriptor.getWizard().setWizardProperty("imageType", PictureRole.TwoPageBackground);
				break;
				
			default:
				break;
		}
	}
}

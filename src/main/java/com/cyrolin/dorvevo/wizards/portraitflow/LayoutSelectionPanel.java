/*
 * Builds the wizard step where the user chooses how portraits are flowed. The choices are one page
 * or several, group rows and columns, label position and text colour, and the panel also shows a
 * zoomable, paged preview of one group with per-role counts. The constructor assembles the body
 * through the private builder methods, and those methods create the control fields, so the
 * accessors depend on construction having finished. A controller attaches one ActionListener and
 * one ChangeListener, tells controls apart by action command, reads choices through the getters
 * and pushes state back through the setters. Most setters queue their work on the Swing event
 * thread with invokeLater, so a getter called right after such a setter may still return the old
 * state.
 */
package com.cyrolin.dorvevo.wizards.portraitflow;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.ui.ButtonFactory;
import com.cyrolin.dorvevo.wizards.WizardPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class LayoutSelectionPanel extends WizardPanel
{
	/* Constants - Static Final */
	public static final String LAYOUT_SELECTION_PANEL_TITLE = "Select Layout Options";
	public static final String LAYOUT_SELECTION_PANEL_DESCRIPTION = "";
	public static final String LAYOUT_SELECTION_PANEL_FOOTER = "Click \"Next\" To Continue...";
	/**
	 * One shared listener tells controls apart with these command strings; the page and the Side
	 * and Sticky strings also serve as the visible radio button labels.
	 */
	protected static final String SINGLE_PAGE_COMMAND = "A Single Page";
	protected static final String MULTI_PAGE_COMMAND = "Multiple Pages";
	protected static final String TEXT_SIDE_COMMAND = "Side";
	protected static final String TEXT_STICKY_COMMAND = "Sticky";
	protected static final String TEXT_UNDER_COMMAND = "Under";
	protected static final String NEXT_PREVIEW_COMMAND = "Next Preview";
	protected static final String PREVIOUS_PREVIEW_COMMAND = "Previous Preview";
	protected static final String ROW_COMMAND = "Rows";
	protected static final String COLUMN_COMMAND = "Columns";
	
	
	/* Serialization */
	private static final long serialVersionUID = -6393339624943660749L;
	
	
	/* Instance Variables */
	private JRadioButton singlePageButton;
	private JRadioButton multiPageButton;
	private JRadioButton textSideButton;
	private JRadioButton textStickyButton;
	private JRadioButton textUnderButton;
	private JRadioButton textColorBlackButton;
	private JRadioButton textColorWhiteButton;
	private JCheckBox textUseTitles;
	private JCheckBox textForceTwoLines;
	/**
	 * Holds Integer items only, filled in ascending order by setRowOptions or setColumnOptions;
	 * both combos are empty until then.
	 */
	private JComboBox rowCombo;
	private JComboBox columnCombo;
	private JButton nextGroupButton;
	private JButton previousGroupButton;
	private JSlider zoomSlider;
	private JLabel groupNumberLabel;
	private JLabel totalStudentsLabel;
	private JLabel totalTeachersLabel;
	private JLabel totalAssistantsLabel;
	private JLabel unflowedStudentsLabel;
	private JLabel unflowedTeachersLabel;
	private JLabel unflowedAssistantsLabel;
	/**
	 * Holds the preview currently shown; showGroupPreview clears it before adding, so it has at
	 * most one child.
	 */
	private JPanel groupPanel;
	/**
	 * Reused for every preview added to groupPanel; GridBagLayout keeps its own copy on each add.
	 */
	private GridBagConstraints previewConstraints;
	
	
	/* Constructors */
	protected LayoutSelectionPanel(DorveVoResources resources)
	{
		/* Call to super */
		super( LAYOUT_SELECTION_PANEL_TITLE, LAYOUT_SELECTION_PANEL_FOOTER );
		
		
		/* Param. checks */
		if ( resources == null )
		{
			// Checked before any building because getPreviewPanel calls resources.getIcon.
			throw new NullPointerException("The resources argument can not be null.");
		}
		
		
		/* Set the body panel */
		setBodyComponent( getBodyComponent(resources) );
	}
	
	
	/* Instance Methods */
	public void addActionListener(ActionListener listener)
	{
		// The same listener is attached to thirteen controls, and it must branch on
		// getActionCommand. The colour buttons set no command, so Swing falls back to their
		// labels, "Black" and "White". Calling this twice registers the listener twice.
		singlePageButton.addActionListener(listener);
		multiPageButton.addActionListener(listener);
		rowCombo.addActionListener(listener);
		columnCombo.addActionListener(listener);
		textSideButton.addActionListener(listener);
		textStickyButton.addActionListener(listener);
		textUnderButton.addActionListener(listener);
		textColorBlackButton.addActionListener(listener);
		textColorWhiteButton.addActionListener(listener);
		textUseTitles.addActionListener(listener);
		textForceTwoLines.addActionListener(listener);
		nextGroupButton.addActionListener(listener);
		previousGroupButton.addActionListener(listener);
	}
	
	
	public void addChangeListener(ChangeListener listener)
	{
		// The slider reports through ChangeListener, not ActionListener, so addActionListener does
		// not cover it.
		zoomSlider.addChangeListener(listener);
	}

	
	protected boolean multiPageIsEnabled()
	{
		return multiPageButton.isSelected();
	}
	
	
	protected int getSelectedRowOption()
	{
		// The combo is empty before setRowOptions runs, or after a range with min above max, so
		// getSelectedItem can be null.
		Object selected = rowCombo.getSelectedItem();
		
		// Falls back to 1 when nothing is selected.
		return ( (selected != null) ? (Integer)selected : 1 ); 
	}
	
	
	protected int getMaxRowOption()
	{
		// The last element is the largest because setRowOptions adds values in ascending order.
		DefaultComboBoxModel model = (DefaultComboBoxModel)rowCombo.getModel();
		
		// On an empty model the index is -1; DefaultComboBoxModel returns null for an out-of-range
		// index, so the result is 0.
		Integer max = (Integer)model.getElementAt(model.getSize() - 1);
		
		return ( (max != null) ? max : 0 );
	}
	
	
	/**
	 * Refills the combo with every value from min to max inclusive, then keeps the old selected
	 * index, clamped to the new list. For example, with index 4 (value 5 in 1..5) and a new range
	 * 1..3, the size is 3 and the index becomes 2, which is value 3. The index is kept, not the
	 * value, so moving min from 1 to 2 turns the selected value 2 into 3.
	 */
	protected void setRowOptions(final int minRowValue, final int maxRowValue)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				DefaultComboBoxModel model = (DefaultComboBoxModel)rowCombo.getModel();
				
				// Read before the list is cleared; -1 means nothing was selected.
				int selectedIndex = model.getIndexOf(model.getSelectedItem());
				
				model.removeAllElements();
				
				for ( int i=minRowValue; i<=maxRowValue; i++ )
				{
					model.addElement(i);
				}
				
				// When min exceeds max, the loop adds nothing and no index is set;
				// setSelectedIndex(0) on an empty combo would throw IllegalArgumentException.
				if ( model.getSize() > 0 )
				{
					if ( selectedIndex > (model.getSize()-1) ) 
					{
						rowCombo.setSelectedIndex( model.getSize() - 1 );
					}
					else if ( selectedIndex < 0 )
					{
						// Covers the case where nothing was selected before the refill, so the
						// first value becomes the choice.
						rowCombo.setSelectedIndex(0);
					}
					else
					{
						rowCombo.setSelectedIndex(selectedIndex);
					}
				}
			}
		});
		
	}
	
	
	protected int getSelectedColumnOption()
	{
		Object selected = columnCombo.getSelectedItem();
		
		// Same fallback of 1 as the row getter when the column combo is empty.
		return ( (selected != null) ? (Integer)selected : 1 ); 
	}
	
	
	protected int getMaxColumnOption()
	{
		DefaultComboBoxModel model = (DefaultComboBoxModel)columnCombo.getModel();
		
		// Same rule as getMaxRowOption: the last of the ascending values, or 0 when empty.
		Integer max = (Integer)model.getElementAt(model.getSize() - 1);
		
		return ( (max != null) ? max : 0 );
	}
	
	
	/**
	 * Works the same way as setRowOptions, but on the column combo: it fills the full inclusive
	 * range and keeps the prior index, clamped to the new size.
	 */
	protected void setColumnOptions(final int minColumnValue, final int maxColumnValue)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				DefaultComboBoxModel model = (DefaultComboBoxModel)columnCombo.getModel();
				
				int selectedIndex = model.getIndexOf(model.getSelectedItem());
				
				model.removeAllElements();
				
				for ( int i=minColumnValue; i<=maxColumnValue; i++ )
				{
					model.addElement(i);
				}
				
				if ( model.getSize() > 0 )
				{
					if ( selectedIndex > (model.getSize()-1) ) 
					{
						columnCombo.setSelectedIndex( model.getSize() - 1 );
					}
					else if ( selectedIndex < 0 )
					{
						columnCombo.setSelectedIndex(0);
					}
					else
					{
						columnCombo.setSelectedIndex(selectedIndex);
					}
				}
			}
		});
		
	}
	
	
	/**
	 * Checks the three buttons in order. The result is null only if none is selected, and because
	 * Side starts selected in a ButtonGroup, clicks alone cannot clear the group.
	 */
	protected LabelStyle getSelectedLabelStyle()
	{
		LabelStyle lStyle = null;
		
		if ( textSideButton.isSelected() )
		{
			lStyle = LabelStyle.SIDE;
		}
		else if ( textStickyButton.isSelected() )
		{
			lStyle = LabelStyle.STICKY;
		}
		else if ( textUnderButton.isSelected() )
		{
			lStyle = LabelStyle.UNDER;
		}
		
		
		return lStyle;
	}
	
	
	/**
	 * The two check boxes start disabled; this toggles them only, and their checked state stays as
	 * it was.
	 */
	protected void setUnderTextOptionsEnabled(boolean enabled)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				textUseTitles.setEnabled(enabled);
				
				textForceTwoLines.setEnabled(enabled);
			}
		});
	}
	
	
	/**
	 * Replaces any shown preview with this one and sizes groupPanel to its preferred size. It then
	 * revalidates so the scroll pane picks up the new extent, and shows key in the navigation
	 * label. The zoom is not applied here; setGroupPreviewScale does that.
	 */
	protected void showGroupPreview(final int key, final PortraitFlowComponent preview)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				groupPanel.removeAll();
				
				groupPanel.add(preview, previewConstraints);
				
				groupPanel.setSize( preview.getPreferredSize() );
				
				groupPanel.revalidate();
				
				groupNumberLabel.setText( String.valueOf(key) );
			}
		});
		
	}
	
	
	/**
	 * Empties the preview area; groupNumberLabel keeps its last number.
	 */
	protected void removeGroupPreview(PortraitFlowComponent preview)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				groupPanel.removeAll();
				
				groupPanel.revalidate();
			}
		});
		
	}
	
	
	/**
	 * Maps the slider's 1..100 range to a scale of 0.01..1.0; for example, 50 gives 0.5, and the
	 * starting value of 1 gives 0.01.
	 */
	protected double getZoomValue()
	{
		return zoomSlider.getValue() / 100.0;
	}
	
	
	/**
	 * Each child is cast to PortraitFlowComponent, which holds while showGroupPreview is the only
	 * method that adds children.
	 */
	protected void setGroupPreviewScale(final double scale)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				for ( Component c : groupPanel.getComponents() )
				{
					((PortraitFlowComponent)c).setScale(scale);
					
					// Resizes after scaling so the panel and scroll bars follow the new preferred
					// size.
					groupPanel.setSize( c.getPreferredSize() );
				}
				
				groupPanel.revalidate();
			}
		});
		
	}
	
	
	public boolean isUseTitlesEnabled()
	{
		return textUseTitles.isSelected();
	}
	
	
	public boolean isForceTwoLinesEnabled()
	{
		return textForceTwoLines.isSelected();
	}
	
	
	public PrintColor getSelectedTextColor()
	{
		// Any state other than Black selected is reported as White.
		return ( textColorBlackButton.isSelected() ? PrintColor.Black : PrintColor.White );
	}
	
	
	/**
	 * Unlike the other setters, this sets the labels at once on the calling thread without
	 * invokeLater; each count is written as a plain decimal.
	 */
	public void setPeopleCounts(int tStudents, int tTeachers, int tAssistants,
								int ufStudents, int ufTeachers, int ufAssistants)
	{
		totalStudentsLabel.setText( String.format("%d", tStudents) );
		totalTeachersLabel.setText( String.format("%d", tTeachers) );
		totalAssistantsLabel.setText( String.format("%d", tAssistants) );
		
		unflowedStudentsLabel.setText( String.format( "%d", ufStudents ));
		unflowedTeachersLabel.setText( String.format( "%d", ufTeachers ));
		unflowedAssistantsLabel.setText( String.format( "%d", ufAssistants ));
	}
	
	
	/**
	 * Queued like the other setters, so the button state changes only after pending event-thread
	 * work has run.
	 */
	protected void setNextPreviewButtonEnabled(final boolean enabled)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				nextGroupButton.setEnabled(enabled);
			}
		});
		
	}
	
	
	protected void setPreviousPreviewButtonEnabled(final boolean enabled)
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				previousGroupButton.setEnabled(enabled);
			}
		});
		
	}
	
	
	/* Helper Methods */
	private JPanel getBodyComponent(DorveVoResources resources)
	{
		/* Local Variables */
		JPanel previewPanel;
		JPanel countsPanel;
		JPanel pagePanel;
		JPanel dimensionsPanel;
		JPanel textPositionPanel;
		JPanel textColorPanel;
		JPanel bodyComponent;
		GridBagConstraints gbc;
		
		
		
		// Each builder assigns the control fields it creates, so these calls must run before any
		// accessor is used.
		previewPanel = getPreviewPanel(resources);
		
		countsPanel = getCountsPanel();
				
		pagePanel = getPageSelectionPanel();
		
		dimensionsPanel = getDimensionsPanel();
		
		textPositionPanel = getTextPositionPanel();
		
		textColorPanel = getTextColorPanel();
		
		
		
		bodyComponent = new JPanel();
		bodyComponent.setLayout( new GridBagLayout() );		
		gbc = new GridBagConstraints();
		
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		// The preview occupies column 0 and spans the five option panels' rows, and its weights
		// give it all spare width and height.
		gbc.gridheight = 5;
		bodyComponent.add(previewPanel, gbc);
		
		// Zero weights keep the right column at its preferred width; fill is still BOTH, so each
		// option panel stretches to that column's width.
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		bodyComponent.add(countsPanel, gbc);
		
		gbc.gridy = 1;
		bodyComponent.add(pagePanel, gbc);

		gbc.gridy = 2;
		bodyComponent.add(dimensionsPanel, gbc);
		
		gbc.gridy = 3;
		bodyComponent.add(textPositionPanel, gbc);
		
		gbc.gridy = 4;
		bodyComponent.add(textColorPanel, gbc);
		
		// An empty filler with vertical weight takes the leftover height and keeps the option
		// panels packed at the top.
		gbc.gridy = 5;
		gbc.weighty = 1.0;
		bodyComponent.add( new JPanel(), gbc );
		
		
		return bodyComponent;
	}
	
	
	private JPanel getPreviewPanel(DorveVoResources resources)
	{
		/* Local Variables */
		JToolBar zoomToolBar;
		JToolBar navToolBar;
		JPanel previewPanel;
		JPanel navigationPanel;
		GridBagConstraints gbc;
		JScrollPane groupScroll;
		
		
		
		/* Create the preview navigation toolbar */
		//Create the previous group button
		previousGroupButton = 
			ButtonFactory.createToolbarButton( 
				resources.getIcon(DorveVoResources.DorveVoIcon.PreviousPage, DorveVoResources.IconSize.Small));
		
		previousGroupButton.setActionCommand(PREVIOUS_PREVIEW_COMMAND);
		
		
		//Create the next group button
		nextGroupButton = 
			ButtonFactory.createToolbarButton(
				resources.getIcon(DorveVoResources.DorveVoIcon.NextPage, DorveVoResources.IconSize.Small));
		
		nextGroupButton.setActionCommand(NEXT_PREVIEW_COMMAND);
		
		
		//Create the preview zoom slider
		zoomSlider = new JSlider(1, 100);
		zoomSlider.setValue(1);
		
		
		//Create the current group number label
		groupNumberLabel = new JLabel("1");
		groupNumberLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		//Create the group navigation tool bar
		navToolBar = new JToolBar();
		navToolBar.setFloatable(false);
		
		navToolBar.add(previousGroupButton);
		// Glue on both sides centres the group number between the previous and next buttons.
		navToolBar.add( Box.createHorizontalGlue() );
		navToolBar.add(groupNumberLabel);
		navToolBar.add( Box.createHorizontalGlue() );
		navToolBar.add(nextGroupButton);
		
		
		//Create the preview zoom toolbar
		zoomToolBar = new JToolBar();
		zoomToolBar.setFloatable(false);
		
		zoomToolBar.add( 
			new JLabel(
				resources.getIcon(DorveVoResources.DorveVoIcon.ZoomOut, DorveVoResources.IconSize.Small)));
		
		zoomToolBar.add(zoomSlider);
		zoomToolBar.add(
			new JLabel(
				resources.getIcon(DorveVoResources.DorveVoIcon.ZoomIn, DorveVoResources.IconSize.Small)));
		
		
		//Create the navigation panel
		navigationPanel = new JPanel();
		navigationPanel.setLayout( new GridBagLayout() );
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		
		// The bottom strip holds only the zoom toolbar, stretched across the width.
		navigationPanel.add(zoomToolBar, gbc);

		
		//Create the group panel for the preview pictures
		groupPanel = new JPanel();
		groupPanel.setLayout( new GridBagLayout() );
		
		// With no weight or fill, the preview keeps its preferred size and sits centred when
		// smaller than the viewport; when larger, groupPanel's size makes the scroll pane show
		// bars.
		previewConstraints = new GridBagConstraints();
		previewConstraints.weightx = 0.0;
		previewConstraints.weighty = 0.0;
		previewConstraints.fill = GridBagConstraints.NONE;
		previewConstraints.anchor = GridBagConstraints.CENTER;
		
		groupScroll = new JScrollPane(groupPanel);
		
		
		//Create the preview panel
		previewPanel = new JPanel();		
		previewPanel.setBorder( 
			BorderFactory.createTitledBorder("Preview"));
		
		previewPanel.setLayout( new GridBagLayout() );
		gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		
		// The layout stacks the navigation toolbar at the top, the scrolling preview in the middle
		// with all vertical weight, and the zoom strip at the bottom.
		previewPanel.add(navToolBar, gbc);
		
		gbc.weighty = 1.0;
		gbc.gridy = 1;
		previewPanel.add(groupScroll, gbc);
		
		gbc.gridy = 2;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.BOTH;
		previewPanel.add(navigationPanel, gbc);		
		
		
		return previewPanel;
	}
	
	
	private JPanel getPageSelectionPanel()
	{
		/* Local Variables */
		JPanel selectionPanel;
		
		
		
		singlePageButton = new JRadioButton(SINGLE_PAGE_COMMAND);
		singlePageButton.setActionCommand(SINGLE_PAGE_COMMAND);
		// With single page preselected, multiPageIsEnabled returns false until the user switches.
		singlePageButton.setSelected(true);
		
		multiPageButton = new JRadioButton(MULTI_PAGE_COMMAND);
		multiPageButton.setActionCommand(MULTI_PAGE_COMMAND);
		
		
		//Add to a button group
		ButtonGroup pageGroup = new ButtonGroup();
		pageGroup.add(singlePageButton);
		pageGroup.add(multiPageButton);
		
		
		//Create the panel and add the radio buttons
		selectionPanel = new JPanel();
		selectionPanel.setLayout( new GridLayout(2, 1) );
		selectionPanel.setBorder(
			BorderFactory.createTitledBorder("Flow Portraits On To"));
		
		selectionPanel.add(singlePageButton);
		selectionPanel.add(multiPageButton);
		
		
		return selectionPanel;
	}
	
	
	
	private JPanel getDimensionsPanel()
	{
		/* Local Variables */
		JPanel dimensionsPanel;
		JLabel rowLabel;
		JLabel columnLabel;
		
		
		
		//Create the option combos
		rowCombo = new JComboBox();
		// Both combos start with no items, so the row and column getters return 1 and the max
		// getters return 0 until the options are set.
		rowCombo.setActionCommand(ROW_COMMAND);
		
		
		columnCombo = new JComboBox();
		columnCombo.setActionCommand(COLUMN_COMMAND);
		
		
		//Create the prompt labels
		rowLabel = new JLabel("Rows");
		columnLabel = new JLabel("Columns"); 
		
		
		//Create the main panel
		dimensionsPanel = new JPanel();
		dimensionsPanel.setBorder(
			BorderFactory.createTitledBorder("Group Dimensions"));
		
		
		// Two rows by two columns place the labels directly above their combos.
		dimensionsPanel.setLayout( new GridLayout(2, 2) );
		dimensionsPanel.add(rowLabel);
		dimensionsPanel.add(columnLabel);
		dimensionsPanel.add(rowCombo);
		dimensionsPanel.add(columnCombo);
		
		
		return dimensionsPanel;
	}
	
	
	private JPanel getTextPositionPanel()
	{
		/* Local Variables */
		JPanel positionPanel;
		
		
		textSideButton = new JRadioButton(TEXT_SIDE_COMMAND);
		textSideButton.setActionCommand(TEXT_SIDE_COMMAND);
		textSideButton.setSelected(true);
		
		textStickyButton = new JRadioButton(TEXT_STICKY_COMMAND);
		textStickyButton.setActionCommand(TEXT_STICKY_COMMAND);
		
		textUnderButton = new JRadioButton(TEXT_UNDER_COMMAND);
		
		textUseTitles = new JCheckBox("Display Titles");
		textUseTitles.setActionCommand(TEXT_UNDER_COMMAND);
		// The 16-pixel left inset indents the check boxes beneath the three position choices.
		textUseTitles.setBorder(
			BorderFactory.createEmptyBorder(0, 16, 0, 0));
		
		textUseTitles.setEnabled(false);
		
		
		textForceTwoLines = new JCheckBox("Always Use Two Name Lines");
		textForceTwoLines.setBorder(
			BorderFactory.createEmptyBorder(0, 16, 0, 0));
		
		// Starts checked while disabled; isForceTwoLinesEnabled reports the checked state whether
		// or not the box is enabled.
		textForceTwoLines.setSelected(true);
		textForceTwoLines.setEnabled(false);
		
		
		//Add to a button group
		ButtonGroup textGroup = new ButtonGroup();
		textGroup.add(textSideButton);
		textGroup.add(textStickyButton);
		textGroup.add(textUnderButton);
		
		
		//Create the panel and add the components
		positionPanel = new JPanel();
		positionPanel.setBorder(
			BorderFactory.createTitledBorder("Text Positioning"));
		
		positionPanel.setLayout( new GridLayout(5, 1) );
		positionPanel.add(textSideButton);
		positionPanel.add(textStickyButton);
		positionPanel.add(textUnderButton);
		positionPanel.add(textUseTitles);
		positionPanel.add(textForceTwoLines);
		
		return positionPanel;
	}
	
	
	private JPanel getTextColorPanel()
	{
		/* Local Variables */
		JPanel colorPanel;
		
		
		textColorBlackButton = new JRadioButton("Black");
		// Black starts selected, so getSelectedTextColor returns Black by default.
		textColorBlackButton.setSelected(true);
		
		textColorWhiteButton = new JRadioButton("White");
		
		
		//Add to a button group
		ButtonGroup colorGroup = new ButtonGroup();
		colorGroup.add(textColorBlackButton);
		colorGroup.add(textColorWhiteButton);
		
		
		//Create the panel and add the selection buttons
		colorPanel = new JPanel();
		
		colorPanel.setBorder(BorderFactory.createTitledBorder("Text Color"));
		colorPanel.setLayout( new GridLayout(2, 1));
		colorPanel.add(textColorBlackButton);
		colorPanel.add(textColorWhiteButton);
		
		
		return colorPanel;
	}
	
	
	private JPanel getCountsPanel()
	{
		/* Local Variables */
		JPanel countPanel;
		GridBagLayout layout;
		GridBagConstraints gbc;
		Box roleBox;
		Box flowedBox;
		Box nfLabelBox;
		Box notFlowedBox;
		
		
		
		/* Create the count labels */
		totalStudentsLabel = new JLabel();
		totalTeachersLabel = new JLabel();
		totalAssistantsLabel = new JLabel();
		
		unflowedStudentsLabel = new JLabel();
		unflowedTeachersLabel = new JLabel();
		unflowedAssistantsLabel = new JLabel();
		
		
		//Add prompt labels
		roleBox = Box.createVerticalBox();
		roleBox.add( new JLabel("Students:") );
		roleBox.add( new JLabel("Teachers:") );
		roleBox.add( new JLabel("Assistants:"));
		
		
		// The rows across these vertical boxes line up only because each box adds students,
		// teachers and assistants in the same order.
		flowedBox = Box.createVerticalBox();
		flowedBox.add(totalStudentsLabel);
		flowedBox.add(totalTeachersLabel);
		flowedBox.add(totalAssistantsLabel);
		
		nfLabelBox = Box.createVerticalBox();
		nfLabelBox.add( new JLabel("Not flowed:") );
		nfLabelBox.add( new JLabel("Not flowed:") );
		nfLabelBox.add( new JLabel("Not flowed:") );
		
		notFlowedBox = Box.createVerticalBox();
		notFlowedBox.add(unflowedStudentsLabel);
		notFlowedBox.add(unflowedTeachersLabel);
		notFlowedBox.add(unflowedAssistantsLabel);
		
		
		//Create the panel for the labels
		countPanel = new JPanel();
		countPanel.setBorder(
			BorderFactory.createTitledBorder("Selected Group"));
		
		layout = new GridBagLayout();
		countPanel.setLayout(layout);
		
		// One constraints object is mutated between components; GridBagLayout copies it in
		// setConstraints, so each box keeps its own column and insets.
		gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 10, 0, 0);
		
		layout.setConstraints(roleBox, gbc);
		countPanel.add(roleBox);
		

		gbc.gridx = 1;
		// The wider right inset separates the totals pair from the not-flowed pair.
		gbc.insets = new Insets(0, 10, 0, 15);
		
		layout.setConstraints(flowedBox, gbc);
		countPanel.add(flowedBox);
		
		
		gbc.gridx = 2;
		gbc.insets = new Insets(0, 10, 0, 0);
		
		layout.setConstraints(nfLabelBox, gbc);
		countPanel.add(nfLabelBox);
		
		
		gbc.gridx = 3;
		gbc.insets = new Insets(0, 10, 0, 15);
		
		layout.setConstraints(notFlowedBox, gbc);
		countPanel.add(notFlowedBox);

		
		return countPanel;
	}

}

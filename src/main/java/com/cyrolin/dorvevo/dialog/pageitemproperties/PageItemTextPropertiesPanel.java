/*
 * Lets the user view and change the text color, typeface, size and horizontal alignment of the
 * text boxes in the page editor's current selection. The constructor builds four label and
 * combo-box rows in a SpringLayout grid and hides rows according to the kinds of boxes selected.
 * It then attaches listeners that route each choice to a setter. Each setter writes the value into
 * every selected TextBox, re-reads the common values through the getSelection helpers (null when
 * boxes differ) and pushes them back into the combos. Color and size restrict each other: a chosen
 * size narrows the color list, and a chosen color narrows the size list.
 */
package com.cyrolin.dorvevo.dialog.pageitemproperties;

import com.cyrolin.dorvevo.comparison.TypefaceComparator;
import com.cyrolin.dorvevo.enumerations.HorizontalAlignment;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.ui.FontCellRenderer;
import com.cyrolin.dorvevo.ui.SpringUtilities;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class PageItemTextPropertiesPanel extends JPanel
{
	
	JLabel fontColorLabel = new JLabel("Text Color: ", JLabel.TRAILING);
	JLabel fontNameLabel = new JLabel("Font Name: ", JLabel.TRAILING);
	JLabel fontSizeLabel = new JLabel("Font Size: ", JLabel.TRAILING);
	JLabel horizontalAlignmentLabel = new JLabel("Horizontal Alignment: ", JLabel.TRAILING);
	
	JComboBox fontColorComboBox = new JComboBox();
	JComboBox fontNameComboBox = new JComboBox();
	/**
	 * The leading null is the blank entry shown for a mixed or missing size. updateSelectableSizes
	 * indexes into this array: from 1 (size 6) for Black, from 2 (size 8) for White and from 7
	 * (size 14) for any other color.
	 */
	Integer[] fontSizeComboBoxItems = {null, 6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 48, 56, 60, 72, 108, 144};
	JComboBox fontSizeComboBox = new JComboBox(fontSizeComboBoxItems);
	JComboBox horizontalAlignmentComboBox = new JComboBox(HorizontalAlignment.values());
	
	/**
	 * Row count passed to makeCompactGrid; it has to match the four label/combo pairs added in the
	 * constructor.
	 */
	static final int numPairs = 4;
	
	private final PageEditorModel editorModel;
	
	/**
	 * These hold the value the whole selection shares, as last displayed, or null when there are
	 * no text boxes or the boxes disagree. The setters compare against them so that re-choosing
	 * the shown value writes nothing.
	 */
	PrintColor fontColor = null;
	Typeface fontResource = null;
	Integer fontSize = null;
	HorizontalAlignment horizontalAlignment = null;
	
	double rotate = Double.NaN;
	
	public PageItemTextPropertiesPanel(PageEditorModel model, AttachmentManager attManager)
	{
		this.editorModel = model;
		
		this.setLayout(new SpringLayout());
		
		fontColorLabel.setLabelFor(fontColorComboBox);
		fontNameLabel.setLabelFor(fontNameComboBox);
		fontSizeLabel.setLabelFor(fontSizeComboBox);
		horizontalAlignmentLabel.setLabelFor(horizontalAlignmentComboBox);
		
		// The typefaces are sorted with TypefaceComparator before they fill the name combo, so the
		// list order comes from that comparator.
		List<Typeface> typefaces = attManager.listTypefaces(null);
		Collections.sort(typefaces, new TypefaceComparator());
		
		fontNameComboBox = new JComboBox(typefaces.toArray());
		fontNameComboBox.setRenderer(new FontCellRenderer());
		
		fontColorComboBox = new JComboBox();
		fontColorComboBox.setRenderer(new ColorListCellRenderer());
		// PrintColor.None is left out so it cannot be picked as a text color.
		for(PrintColor color : PrintColor.values())
		{
			if(!color.equals(PrintColor.None))
			{
				fontColorComboBox.addItem(color);
			}
		}
		
		// Index 0 of each combo becomes a blank entry (null for color, an empty string for name
		// and alignment); the size combo already has its null from the array.
		fontColorComboBox.insertItemAt(null, 0);
		fontNameComboBox.insertItemAt("", 0);
		horizontalAlignmentComboBox.insertItemAt("", 0);
		
		// Blanks are selected before the listeners exist, so this initial setup never reaches a
		// setter.
		fontColorComboBox.setSelectedIndex(0);
		fontNameComboBox.setSelectedIndex(0);
		fontSizeComboBox.setSelectedIndex(0);
		horizontalAlignmentComboBox.setSelectedIndex(0);
		
		add(fontColorLabel);
		add(fontColorComboBox);
		add(fontNameLabel);
		add(fontNameComboBox);
		add(fontSizeLabel);
		add(fontSizeComboBox);
		add(horizontalAlignmentLabel);
		add(horizontalAlignmentComboBox);
		
		boolean isPortraitGroupBoxSelected = false;
		boolean isTextBoxSelected = false;
		boolean isShapeBoxSelected = false;
		
		// One pass records which box kinds are present; each box counts only for the first type it
		// matches in this chain.
		for(Box box : model.getSelectionList())
		{
			if(box instanceof TextBox)
			{
				isTextBoxSelected = true;
			}
			else if(box instanceof PortraitGroupBox)
			{
				isPortraitGroupBoxSelected = true;
			}
			else if(box instanceof ShapeBox)
			{
				isShapeBoxSelected = true;
			}
		}
		
		// When any portrait group box is selected, only the text color row stays visible.
		if(isPortraitGroupBoxSelected)
		{
			fontNameComboBox.setVisible(false);
			fontSizeComboBox.setVisible(false);
			horizontalAlignmentComboBox.setVisible(false);
			fontNameLabel.setVisible(false);
			fontSizeLabel.setVisible(false);
			horizontalAlignmentLabel.setVisible(false);
		}
		else if(isPortraitGroupBoxSelected && isTextBoxSelected)
		{
			fontColorComboBox.setVisible(false);
			fontColorLabel.setVisible(false);
		}
		else if(isShapeBoxSelected)
		{
			// With shape boxes selected and no portrait group, all four rows are hidden.
			fontNameComboBox.setVisible(false);
			fontSizeComboBox.setVisible(false);
			horizontalAlignmentComboBox.setVisible(false);
			fontNameLabel.setVisible(false);
			fontSizeLabel.setVisible(false);
			horizontalAlignmentLabel.setVisible(false);
			
			fontColorComboBox.setVisible(false);
			fontColorLabel.setVisible(false);
		}

		// Lays out 4 rows by 2 columns, with initial x/y offsets of 6 and padding of 6 in both
		// directions.
		SpringUtilities.makeCompactGrid(this, numPairs, 2, 6, 6, 6, 6);
		
		// The instanceof check filters out the blank entry, so picking blank leaves the boxes
		// unchanged. Item events also fire for deselection, but a repeated value is dropped by the
		// setter's equality check.
		fontColorComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				Object selectedItem = fontColorComboBox.getSelectedItem();
				if(selectedItem instanceof PrintColor)
				{
					setFontColor((PrintColor) selectedItem);
				}
			}
		});
		
		fontNameComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent event) 
			{
				Object selectedItem = fontNameComboBox.getSelectedItem();
				if(selectedItem instanceof Typeface)
				{
					setFontResource((Typeface) selectedItem);
				}
			}
		});
		
		fontSizeComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) 
			{
				if(fontSizeComboBox.getSelectedItem() instanceof Integer)
				{
					setFontSize((Integer) fontSizeComboBox.getSelectedItem());
				}
			}
		});
		
		horizontalAlignmentComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) 
			{
				if(horizontalAlignmentComboBox.getSelectedItem() instanceof HorizontalAlignment)
				{
					setHorizontalAlignment((HorizontalAlignment) horizontalAlignmentComboBox.getSelectedItem());
				}
			}
		});
		
		// The combos are loaded first, and the lists are narrowed afterwards. For example, if
		// every text box is size 10, the colors shrink to blank, Black and White.
		updateDisplayedSelectionProperties();
		
		if(getSelectionFontSize() != null)
		{
			updateSelectableColors(getSelectionFontSize());
		}
		
		if(getSelectionFontColor() != null)
		{
			updateSelectableSizes(getSelectionFontColor());
		}
	}
	
	public PrintColor getFontColor()
	{
		return fontColor;
	}
	
	/**
	 * Null, or the color already shown, is ignored. Otherwise only text boxes whose color differs
	 * are rewritten. The display is then refreshed from the model and the size list is narrowed
	 * for this color.
	 */
	public void setFontColor(PrintColor color)
	{
		if(color == null || color.equals(this.fontColor))
		{
			return;
		}
		else
		{
			for(Box box : editorModel.getSelectionList())
			{
				if(box instanceof TextBox && color != null && !color.equals(((TextBox)box).getTextColor()))
				{
					((TextBox)box).setTextColor(color);
				}
			}
			
			updateDisplayedSelectionProperties();
			updateSelectableSizes(color);
		}
	}
	
	public Typeface getFontResource()
	{
		return fontResource;
	}
	
	/**
	 * Besides every selected text box, the editor model's own typeface is set. Each text box must
	 * already have a non-null typeface, because equals is called on it.
	 */
	public void setFontResource(Typeface font)
	{
		if(font == null || font.equals(this.fontResource))
		{
			return;
		}
		else
		{
			for(Box box : editorModel.getSelectionList())
			{
				if(box instanceof TextBox)
				{
					Typeface initialFont = ((TextBox) box).getTypeface();
					if(!initialFont.equals(font))
					{
						((TextBox)box).setTypeface(font);
					}
				}
			}
			
			editorModel.setModelTypeface(font);
			
			updateDisplayedSelectionProperties();
		}
	}
	
	public Integer getFontSize()
	{
		return fontSize;
	}
	
	/**
	 * Sizes are compared after truncating the box's float to int, so a box at 12.6 counts as equal
	 * to 12 and is not rewritten. Afterwards the color list is narrowed for the new size.
	 */
	public void setFontSize(Integer fontSize)
	{
		if(fontSize == null || fontSize.equals(this.fontSize))
		{
			return;
		}
		else
		{
			for(Box box : editorModel.getSelectionList())
			{
				if(box instanceof TextBox)
				{
					float initialSize = ((TextBox) box).getTextSize();
					
					if(((int) initialSize) != fontSize.intValue())
					{
						((TextBox)box).setTextSize(fontSize.intValue());
					}
				}
			}
			
			updateDisplayedSelectionProperties();
			updateSelectableColors((float) fontSize.intValue());
		}
		
		
	}
	
	public HorizontalAlignment getHorizontalAlignment()
	{
		return horizontalAlignment;
	}
	
	/**
	 * Each selected text box must have a non-null alignment, because equals is called on it before
	 * writing.
	 */
	public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment)
	{
		if(horizontalAlignment == null || horizontalAlignment.equals(this.horizontalAlignment))
		{
			return;
		}
		else
		{
			for(Box box : editorModel.getSelectionList())
			{
				if(box instanceof TextBox)
				{
					HorizontalAlignment initialAlignment = ((TextBox) box).getHorizontalAlignment();
					
					if(!initialAlignment.equals(horizontalAlignment))
					{
						((TextBox)box).setHorizontalAlignment(horizontalAlignment);
					}
				}
			}
			
			updateDisplayedSelectionProperties();
		}
	}
	
	/**
	 * The color list is rebuilt by size. Below 8 it holds blank and Black; from 8 up to but not
	 * including 14 it holds blank, Black and White; 14 and above gets blank plus every color
	 * except None. The earlier choice is then reselected; if it is no longer listed, the combo
	 * keeps its current selection.
	 */
	private void updateSelectableColors(Float size)
	{
		PrintColor initColor = (PrintColor) fontColorComboBox.getSelectedItem();
		
		// Clearing and refilling fires item events. A null selection is ignored by the listener,
		// and reselecting the shown color hits setFontColor's equality check.
		fontColorComboBox.removeAllItems();
		
		if(size < 8f)
		{
			fontColorComboBox.addItem(null);
			fontColorComboBox.addItem(PrintColor.Black);
			
		}
		else if(size >= 8f && size < 14f)
		{
			fontColorComboBox.addItem(null);
			fontColorComboBox.addItem(PrintColor.Black);
			fontColorComboBox.addItem(PrintColor.White);
			
		}
		else
		{
			fontColorComboBox.addItem(null);
			for(PrintColor color: PrintColor.values())
			{
				if(!color.equals(PrintColor.None))
				{
					fontColorComboBox.addItem(color);
				}
			}
		}
		
		fontColorComboBox.setSelectedItem(initColor);
	}
	
	/**
	 * The color must be non-null, because equals is called on it. Black offers sizes from 6, White
	 * from 8 and any other color from 14, always after the blank entry.
	 */
	private void updateSelectableSizes(PrintColor color)
	{
		Integer initSize = (Integer) fontSizeComboBox.getSelectedItem();
		
		fontSizeComboBox.removeAllItems();
		
		fontSizeComboBox.addItem(null);
		
		if(color.equals(PrintColor.Black))
		{
			for(int i = 1; i < fontSizeComboBoxItems.length; i++)
			{
				fontSizeComboBox.addItem(fontSizeComboBoxItems[i]);
			}
		}
		else if(color.equals(PrintColor.White))
		{
			for(int i = 2; i < fontSizeComboBoxItems.length; i++)
			{
				fontSizeComboBox.addItem(fontSizeComboBoxItems[i]);
			}
		}
		else
		{
			for(int i = 7; i < fontSizeComboBoxItems.length; i++)
			{
				fontSizeComboBox.addItem(fontSizeComboBoxItems[i]);
			}
		}
		
		fontSizeComboBox.setSelectedItem(initSize);
	}
	
	/**
	 * The cached fields are refilled from the selection and then shown. The size is truncated to
	 * an int, so 10.5 appears as 10. The combo updates fire listeners, but the cache already holds
	 * these values, so the setters return early.
	 */
	private void updateDisplayedSelectionProperties()
	{
		// If the selection shares no color, this is null, and the color combo shows its blank
		// entry.
		this.fontColor = getSelectionFontColor() != null ? getSelectionFontColor() : null;
		this.fontResource = getSelectionTypeface();
		this.fontSize = getSelectionFontSize() != null ? (int) (float) getSelectionFontSize() : null;
		this.horizontalAlignment = getSelectionHorizontalAlignment();
		
		fontColorComboBox.setSelectedItem(fontColor == null ? null : fontColor);
		fontNameComboBox.setSelectedItem(fontResource == null ? "" : fontResource);
		fontSizeComboBox.setSelectedItem(fontSize == null ? null : fontSize);
		horizontalAlignmentComboBox.setSelectedItem(horizontalAlignment == null ? "" : horizontalAlignment);
	}
	
	/**
	 * Boxes other than TextBox are skipped. The first text box sets the candidate color, and the
	 * first one that differs makes the result null and ends the loop. With no text boxes the
	 * result is null.
	 */
	private PrintColor getSelectionFontColor()
	{
		PrintColor tempColor = null;
		PrintColor initialColor = null;
		
		for(Box box : editorModel.getSelectionList())
		{
			if(!(box instanceof TextBox))
			{
				continue;
			}
			
			tempColor = ((TextBox) box).getTextColor();
			if(initialColor == null)
			{
				 initialColor = tempColor;
			}
			else if(initialColor != null && !initialColor.equals(tempColor))
			{
				initialColor = null;
				break;
			}
		}
		
		return initialColor;
	}
	
	private Typeface getSelectionTypeface()
	{
		Typeface tempFont = null;
		Typeface initialFont = null;
		
		for(Box box : editorModel.getSelectionList())
		{
			if(!(box instanceof TextBox))
			{
				continue;
			}
			
			tempFont = ((TextBox) box).getTypeface();
			if(initialFont == null)
			{
				initialFont = tempFont;
			}
			else if(initialFont != null && !initialFont.equals(tempFont))
			{
				initialFont = null;
				break;
			}
		}
		
		return initialFont;
	}
	
	/**
	 * Sizes are compared as Float with equals, so 12.0 and 12.5 count as different even though
	 * both display as 12.
	 */
	private Float getSelectionFontSize()
	{
		Float tempSize = null;
		Float initialSize = null;
		
		for(Box box : editorModel.getSelectionList())
		{
			if(!(box instanceof TextBox))
			{
				continue;
			}
			
			tempSize = ((TextBox) box).getTextSize();
			if(initialSize == null)
			{
				initialSize = tempSize;
			}
			else if(initialSize != null && !initialSize.equals(tempSize))
			{
				initialSize = null;
				break;
			}
		}
		
		return initialSize;
	}
	
	private HorizontalAlignment getSelectionHorizontalAlignment()
	{
		HorizontalAlignment tempAlignment = null;
		HorizontalAlignment initialAlignment = null;
		
		for(Box box : editorModel.getSelectionList())
		{
			if(!(box instanceof TextBox))
			{
				continue;
			}
			
			tempAlignment = ((TextBox) box).getHorizontalAlignment();
			if(initialAlignment == null)
			{
				initialAlignment = tempAlignment;
			}
			else if(initialAlignment != null && !initialAlignment.equals(tempAlignment))
			{
				initialAlignment = null;
				break;
			}
		}
		
		return initialAlignment;
	}
	
	/**
	 * For Typeface values the list shows getName() in place of the object's toString. Every other
	 * value, including the blank entry, is passed through unchanged.
	 */
	private class FontListCellRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(
				JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Object usedValue = value;
			if (value instanceof Typeface)
			{
				usedValue = ((Typeface) value).getName();
			}
			return super.getListCellRendererComponent(list, usedValue, index, isSelected, cellHasFocus);
		}
	}
}

/*
 * Lets the user view and edit the drop shadow of the picture boxes in the editor model's current
 * selection. Each control change goes through a setter that writes the value into every selected
 * picture box that already has a Shadow, then calls updateDisplayedSelectionProperties. That
 * method recomputes the cached common values, null where shadows disagree, and pushes them back
 * into the controls with the refreshing flag set. Offsets are shown in inches but stored in
 * pixels, converted by PixelUtil at 72.0, and are applied on Enter, on focus loss or by
 * closePanel. Two semaphores stop an offset commit from re-entering itself or running during
 * closePanel.
 */
package com.cyrolin.dorvevo.dialog.pageitemproperties;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.Shadow;
import com.cyrolin.dorvevo.ui.SpringUtilities;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.concurrent.Semaphore;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageItemDropShadowPropertiesPanel extends JPanel {

	/**
	 * Largest accepted offset magnitude, in shadow pixels. The two offset setters reject any
	 * absolute value above it, while closePanel also requires the offset to be non-negative.
	 */
	static final double MAX_SHADOW_OFFSET = 72.0; // 1 inch
	/**
	 * Inches shown in an offset field when the selection has no common offset, either because the
	 * offsets differ or because no shadow exists.
	 */
	static final double DEFAULT_OFFSET = 1/8.0;

	JLabel enabledLabel = new JLabel("Enable Shadow: ", SwingConstants.TRAILING);
	JLabel fuzzinessLabel = new JLabel("Fuzziness: ", SwingConstants.TRAILING);
	JLabel opacityLabel = new JLabel("Opacity: ", SwingConstants.TRAILING);
	JLabel colorLabel = new JLabel("Color: ", SwingConstants.TRAILING);
	JLabel horizontalOffsetLabel = new JLabel("Horizontal Offset: ", SwingConstants.TRAILING);
	JLabel verticalOffsetLabel = new JLabel("Vertical Offset: ", SwingConstants.TRAILING);
	JCheckBox enabledCheckBox = new JCheckBox();
	JSlider fuzzinessSlider = new JSlider();
	/**
	 * The spinner holds fuzziness directly, from 0 to 20. The slider keeps its default 0 to 100
	 * scale, and the listeners below map between the two.
	 */
	JSpinner fuzzinessSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 20, 1));
	JSlider opacitySlider = new JSlider();
	/**
	 * Opacity spinner runs from 0.0 to 1.0 in 0.05 steps; the slider's 0 to 100 maps to it by
	 * dividing by 100.
	 */
	JSpinner opacitySpinner = new JSpinner(new SpinnerNumberModel(0.5, 0.0, 1.0, 0.05));
	JComboBox<PrintColor> colorComboBox = new JComboBox<PrintColor>();
	JFormattedTextField horizontalOffsetTextField = new JFormattedTextField(
			NumberFormat.getNumberInstance());
	JFormattedTextField verticalOffsetTextField = new JFormattedTextField(
			NumberFormat.getNumberInstance());

	/**
	 * Row count for makeCompactGrid; it must equal the number of three-cell rows added in the
	 * constructor.
	 */
	static final int numPairs = 6;
	private final PageEditorModel editorModel;
	private final Frame ownerFrame;

	/**
	 * Values common to all shadowed picture boxes in the selection, refilled by
	 * updateDisplayedSelectionProperties; null means the shadows disagree or none exist. The
	 * setters compare against these to skip writes that change nothing.
	 */
	Boolean enabled = null;
	Integer fuzziness = null;
	Double opacity = null;
	PrintColor color = null;
	Float horizontalOffset = null;
	Float verticalOffset = null;
	/**
	 * True while the controls are being refreshed from the selection.
	 */
	private boolean refreshing = false;
	
	/**
	 * Each permit guards one offset commit. Commits take it with tryAcquire, so a focus-lost event
	 * raised while that commit runs, as when its error dialog takes focus, is dropped instead of
	 * repeating the commit. closePanel holds both permits while it applies the fields itself.
	 */
	private Semaphore vOffsetSemaphore = new Semaphore(1);
	private Semaphore hOffsetSemaphore = new Semaphore(1);
	
	public PageItemDropShadowPropertiesPanel(PageEditorModel model, Frame owner) {
		this.editorModel = model;
		this.ownerFrame = owner;
		setLayout(new SpringLayout());

		// PrintColor.None is left out, so it can't be picked for a shadow here.
		colorComboBox.setRenderer(new ColorListCellRenderer());
		for (PrintColor color : PrintColor.values()) {
			if (!color.equals(PrintColor.None)) {
				colorComboBox.addItem(color);
			}
		}

		enabledLabel.setLabelFor(enabledCheckBox);
		fuzzinessLabel.setLabelFor(fuzzinessSlider);
		opacityLabel.setLabelFor(opacitySlider);
		colorLabel.setLabelFor(colorComboBox);
		horizontalOffsetLabel.setLabelFor(horizontalOffsetTextField);
		verticalOffsetLabel.setLabelFor(verticalOffsetTextField);

		// Added row by row, three cells each. The strut and empty labels fill the third column
		// where a row has no spinner, keeping six rows of three.
		add(enabledLabel);
		add(enabledCheckBox);
		add(Box.createHorizontalStrut(60));
		add(fuzzinessLabel);
		add(fuzzinessSlider);
		add(fuzzinessSpinner);
		add(opacityLabel);
		add(opacitySlider);
		add(opacitySpinner);
		add(colorLabel);
		add(colorComboBox);
		add(new JLabel(""));
		add(horizontalOffsetLabel);
		add(horizontalOffsetTextField);
		add(new JLabel(""));
		add(verticalOffsetLabel);
		add(verticalOffsetTextField);
		add(new JLabel(""));
		
		// Controls start disabled; the refresh at the end of the constructor ticks the checkbox
		// when appropriate, and its listener enables them.
		fuzzinessSlider.setEnabled(false);
		fuzzinessSpinner.setEnabled(false);
		opacitySlider.setEnabled(false);
		opacitySpinner.setEnabled(false);
		colorComboBox.setEnabled(false);
		horizontalOffsetTextField.setEnabled(false);
		verticalOffsetTextField.setEnabled(false);
		horizontalOffsetTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		verticalOffsetTextField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		SpringUtilities.makeCompactGrid(this, numPairs, 3, 6, 6, 6, 6);

		// Enables the controls before applying, so they follow the checkbox even when a refresh
		// toggles it. In that case setShadowEnabled finds the cache already updated and does
		// nothing.
		enabledCheckBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				Boolean enabled = enabledCheckBox.isSelected();
				updateComponentsEnabled(enabled);
				setShadowEnabled(enabled);
			}
		});

		fuzzinessSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// Maps 0 to 100 onto 0 to 20, truncating and never going below 1: slider 52 gives
				// (int) 10.4 = 10, and slider 3 gives 0, raised to 1. When the spinner value
				// changes, its listener snaps the slider, so 57 becomes 11 and then 55.
				Integer fuzziness = Math.max(1, (int) ((20 * fuzzinessSlider
						.getValue()) / 100f));
				fuzzinessSpinner.setValue(fuzziness);
				setFuzziness(fuzziness);
			}
		});

		fuzzinessSpinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent event) {
				// Inverse mapping: spinner 7 gives slider 35, which maps back to exactly 7. The
				// slider listener's spinner write therefore changes nothing, and setFuzziness
				// finds the cached value, so the exchange stops.
				int fuzziness = (Integer) fuzzinessSpinner.getValue();
				fuzzinessSlider.setValue((int) Math.round((100 * fuzziness) / 20.0));
				setFuzziness(fuzziness);
			}
		});

		opacitySlider.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent event) {
				// Slider 37 gives 0.37. Setting the spinner fires its listener, which moves the
				// slider back to the rounded percentage.
				Double opacity =  opacitySlider.getValue() / 100.0;
				opacitySpinner.setValue(opacity);
				setOpacity(opacity);
			}
		});
		
		opacitySpinner.addChangeListener(new ChangeListener() {			
			
			@Override
			public void stateChanged(ChangeEvent event) {
				Double opacity = (Double) opacitySpinner.getValue();
				// Opacity 0.35 gives slider 35.
				opacitySlider.setValue ((int) Math.round(opacity * 100.0));
				setOpacity(opacity);
			}
		});

		colorComboBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent event) {
				// setColorName returns early when the pick equals the cached color, which is the
				// case for selections made by a refresh.
				PrintColor colorName = (PrintColor) colorComboBox.getSelectedItem();
				setColorName(colorName);
			}
		});

		// Leaving the field applies its text by the same path as Enter.
		horizontalOffsetTextField.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
				commitHorizontalOffset();
			}
			
			@Override
			public void focusGained(FocusEvent event) {
			}
		});
		
		// Enter in the field runs the panel's commit in place of the field's default Enter action.
		horizontalOffsetTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
		horizontalOffsetTextField.getActionMap().put("commit", new AbstractAction() {		
			
			@Override
			public void actionPerformed(ActionEvent event) {
				commitHorizontalOffset();
			}
		});
		
		verticalOffsetTextField.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent event) {
				commitVerticalOffset();			
			}
			
			@Override
			public void focusGained(FocusEvent event) {
			}
		});
		
		verticalOffsetTextField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "commit");
		verticalOffsetTextField.getActionMap().put("commit", new AbstractAction() {		
			
			@Override
			public void actionPerformed(ActionEvent event) {
				commitVerticalOffset();
			}
		});

		updateDisplayedSelectionProperties();
	}

	/**
	 * Switches all seven editing controls together; the checkbox itself stays usable.
	 */
	private void updateComponentsEnabled(Boolean enabled) {
		if (enabled) {
			fuzzinessSlider.setEnabled(true);
			fuzzinessSpinner.setEnabled(true);
			opacitySlider.setEnabled(true);
			opacitySpinner.setEnabled(true);
			colorComboBox.setEnabled(true);
			horizontalOffsetTextField.setEnabled(true);
			verticalOffsetTextField.setEnabled(true);
		} else {
			fuzzinessSlider.setEnabled(false);
			fuzzinessSpinner.setEnabled(false);
			opacitySlider.setEnabled(false);
			opacitySpinner.setEnabled(false);
			colorComboBox.setEnabled(false);
			horizontalOffsetTextField.setEnabled(false);
			verticalOffsetTextField.setEnabled(false);
		}
	}

	/**
	 * Getters return the cached common values from the last refresh, not what the controls
	 * currently show.
	 */
	public Boolean getShadowEnabled() {
		return enabled;
	}

	/**
	 * Enabling gives each selected picture box that lacks a shadow a new one built from fixed
	 * defaults and leaves existing shadows alone. Disabling removes the shadow from every selected
	 * picture box. A mixed selection caches false, so ticking the box fills in only the missing
	 * shadows.
	 */
	public void setShadowEnabled(Boolean enabled) {
		if((enabled) != null && !enabled.equals(this.enabled)) {
			for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
				if(box instanceof PictureBox) {
					PictureBox newBox = (PictureBox) box;
					if(enabled) {
						if(newBox.getShadow() == null) {
							newBox.setShadow(new Shadow(10, 0.5, Shadow.DEFAULT_COLOR, 9f,
									9f));
						}
					}
					else {
						if(newBox.getShadow() != null) {
							newBox.setShadow(null);
						}
					}
				}
			}
			updateDisplayedSelectionProperties();
		}		
	}

	public Double getOpacity() {
		return opacity;
	}

	/**
	 * Skipped while refreshing. When opacities differ, the refresh moves the slider to 50, and
	 * without the guard that placeholder 0.5 would be written into every shadow, since it differs
	 * from the null cache.
	 */
	public void setOpacity(Double opacity) {
		if(!refreshing && (opacity) != null && !opacity.equals(this.opacity)) {
			for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
				if(box instanceof PictureBox) {
					Shadow shadow = ((PictureBox)box).getShadow();
					if((shadow) != null && opacity != null && opacity.doubleValue() != shadow.getOpacity()) {
						shadow.setOpacity(opacity);
					}
				}
			}
			updateDisplayedSelectionProperties();
		}
	}

	public Integer getFuzziness() {
		return fuzziness;
	}

	/**
	 * Guarded like setOpacity: mixed fuzziness puts the slider at 50 and the spinner at 10, and
	 * the refreshing flag stops 10 from being applied to all shadows.
	 */
	public void setFuzziness(Integer fuzziness) {
		if(!refreshing && (fuzziness) != null && !fuzziness.equals(this.fuzziness)) {
			for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
				if(box instanceof PictureBox) {
					Shadow shadow = ((PictureBox)box).getShadow();
					if((shadow) != null && fuzziness != null && fuzziness.intValue() != shadow.getFuzziness()) {
						shadow.setFuzziness(fuzziness);
					}
				}
			}
			updateDisplayedSelectionProperties();
		}
	}

	public PrintColor getColor() {
		return color;
	}

	/**
	 * Not guarded by refreshing, because a refresh selects only the cached color, so the resulting
	 * listener call matches the cache and returns early.
	 */
	public void setColorName(PrintColor color) {
		if((color) != null && !color.equals(this.color)) {
			for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
				if(box instanceof PictureBox) {
					Shadow shadow = ((PictureBox)box).getShadow();
					if((shadow) != null && color != null && !color.equals(shadow.getColor())) {
						shadow.setColor(color);
					}
				}
			}
			updateDisplayedSelectionProperties();
		}
	}

	public Float getHorizontalOffset() {
		return horizontalOffset;
	}

	/**
	 * The offset arrives in pixels from getHorizontalOffsetField, and negative values down to
	 * -MAX_SHADOW_OFFSET pass. A larger magnitude shows an error and changes no shadow. The
	 * refresh still runs and puts the stored offset, or the 1/8 default, back into the field.
	 */
	public void setHorizontalOffset(Float offset) {
		if((offset) != null && !offset.equals(this.horizontalOffset)) {
			if (Math.abs(offset) > MAX_SHADOW_OFFSET) {
				JOptionPane.showMessageDialog(ownerFrame,
						"The offset entered is too large. The maximum offset is " +
						PixelUtil.pixelsToInches(MAX_SHADOW_OFFSET, 72.0),
						"Invalid Offset", JOptionPane.ERROR_MESSAGE);
			}
			else {
				for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
					if(box instanceof PictureBox) {
						Shadow shadow = ((PictureBox)box).getShadow();
						if((shadow) != null && offset != null && offset.floatValue() != shadow.getXOffset()) {
							shadow.setXOffset(offset);
						}
					}
				}
			}
			updateDisplayedSelectionProperties();
		}
	}

	public Float getVerticalOffset() {
		return verticalOffset;
	}

	/**
	 * Same rules as setHorizontalOffset, applied to the y offset.
	 */
	public void setVerticalOffset(Float offset) {
		if((offset) != null && !offset.equals(this.verticalOffset)) {
			if (Math.abs(offset) > MAX_SHADOW_OFFSET) {
				JOptionPane.showMessageDialog(ownerFrame,
						"The offset entered is too large. The maximum offset is " +
						PixelUtil.pixelsToInches(MAX_SHADOW_OFFSET, 72.0),
						"Invalid Offset", JOptionPane.ERROR_MESSAGE);
			}
			else {
				for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
					if(box instanceof PictureBox) {
						Shadow shadow = ((PictureBox)box).getShadow();
						if((shadow) != null && offset != null && offset.floatValue() != shadow.getYOffset()) {
							shadow.setYOffset(offset);
						}
					}
				}
			}
			updateDisplayedSelectionProperties();
		}
	}
	
	/**
	 * Applies both offset fields straight to the shadows, with no dialog and no refresh of the
	 * controls afterwards. Unlike the setters, it accepts only 0 to MAX_SHADOW_OFFSET pixels.
	 * Holding both permits makes any commit fired meanwhile by focus loss skip.
	 */
	public void closePanel() {
		vOffsetSemaphore.acquireUninterruptibly();
		hOffsetSemaphore.acquireUninterruptibly();

		Integer vOffset = null;
		Integer hOffset = null;
		// Vertical is parsed first. If its text fails, the horizontal field is never read and
		// neither offset is applied; if only the horizontal text fails, the vertical offset still
		// is.
		try {
			Float tempV = NumberFormat.getNumberInstance().parse(verticalOffsetTextField.getText()).floatValue();
			vOffset = PixelUtil.inchesToPixels(tempV, 72.0);
			
			Float tempH = NumberFormat.getNumberInstance().parse(horizontalOffsetTextField.getText()).floatValue();
			hOffset = PixelUtil.inchesToPixels(tempH, 72.0);
		} catch (ParseException numberFormat) {}
		
		// Out-of-range offsets are silently ignored when the panel closes
		if ((vOffset) != null && !vOffset.equals(this.verticalOffset)) {
			if (vOffset >= 0 && vOffset <= MAX_SHADOW_OFFSET) {
				for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
					if(box instanceof PictureBox) {
						Shadow shadow = ((PictureBox)box).getShadow();
						if((shadow) != null && vOffset != null && vOffset.intValue() != shadow.getYOffset()) {
							shadow.setYOffset(vOffset);
						}
					}
				}
			}
		}
		
		if ((hOffset) != null && !hOffset.equals(this.horizontalOffset)) {
			if (hOffset >= 0 && hOffset <= MAX_SHADOW_OFFSET) {
				for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
					if(box instanceof PictureBox) {
						Shadow shadow = ((PictureBox)box).getShadow();
						if((shadow) != null && hOffset != null && hOffset.intValue() != shadow.getXOffset()) {
							shadow.setXOffset(hOffset);
						}
					}
				}
			}
		}
		
		hOffsetSemaphore.release();
		vOffsetSemaphore.release();

	}

	/**
	 * tryAcquire rather than acquire, so a commit triggered from inside this one, or during
	 * closePanel, returns at once instead of blocking the event thread.
	 */
	private void commitVerticalOffset() {
		if(vOffsetSemaphore.tryAcquire()) {
			Float value = getVerticalOffsetField();
			// Unparseable text gives null and is ignored here, leaving the field's text to its
			// COMMIT_OR_REVERT focus-lost behaviour.
			if(value != null) {
				setVerticalOffset(value);
			}
			vOffsetSemaphore.release();
		}
	}
	
	private void commitHorizontalOffset() {
		if(hOffsetSemaphore.tryAcquire()) {
			Float value = getHorizontalOffsetField();
			if(value != null) {
				setHorizontalOffset(value);
			}
			hOffsetSemaphore.release();

		}
	}

	/**
	 * Parses with the default locale's number format and converts inches to whole pixels through
	 * PixelUtil. NumberFormat.parse reads only a leading number, so "0.5in" parses as 0.5; text
	 * that doesn't begin with a number gives null.
	 */
	private Float getHorizontalOffsetField() {
		Integer horizontalOffset = null;
		try {
			Float temp = NumberFormat.getNumberInstance().parse(horizontalOffsetTextField.getText()).floatValue();
			horizontalOffset = PixelUtil.inchesToPixels(temp, 72.0);
		} catch (ParseException numberFormat) {}
		return horizontalOffset != null ? Float.valueOf(horizontalOffset) : null;
	}

	/**
	 * Vertical counterpart of getHorizontalOffsetField.
	 */
	private Float getVerticalOffsetField() {
		Integer verticalOffset = null;
		try {
			Float temp = NumberFormat.getNumberInstance().parse(verticalOffsetTextField.getText()).floatValue();
			verticalOffset = PixelUtil.inchesToPixels(temp, 72.0);
		} catch (ParseException numberFormat) {}
		return verticalOffset != null ? Float.valueOf(verticalOffset) : null;
	}

	/**
	 * The cache is filled before any control is touched, so listener calls into the unguarded
	 * setters see equal values and return. Only the sliders are set: their listeners copy the
	 * values into the spinners, while refreshing stops the slider placeholders from reaching the
	 * shadows.
	 */
	private void updateDisplayedSelectionProperties() {
		enabled = getSelectionShadowEnabled();
		fuzziness = getSelectionShadowFuzziness();
		opacity = getSelectionShadowOpacity();
		color = getSelectionShadowColor();
		horizontalOffset = getSelectionShadowXOffset();
		verticalOffset = getSelectionShadowYOffset();

		refreshing = true;
		enabledCheckBox.setSelected(enabled == null ? false : enabled);
		fuzzinessSlider.setValue(fuzziness == null ? 50
				: (int) Math.round((100.0 * fuzziness) / 20.0));
		opacitySlider.setValue(opacity == null ? 50 : (int) Math.round(opacity * 100.0));
		// An empty string is not one of the combo's items, so a mixed color leaves the current
		// item showing.
		colorComboBox.setSelectedItem(color == null ? "" : color);
		// Stored pixels are converted back to inches for display; a null offset shows
		// DEFAULT_OFFSET.
		horizontalOffsetTextField.setValue(horizontalOffset == null ? DEFAULT_OFFSET
				: PixelUtil.pixelsToInches(horizontalOffset, 72.0));
		verticalOffsetTextField.setValue(verticalOffset == null ? DEFAULT_OFFSET
				: PixelUtil.pixelsToInches(verticalOffset, 72.0));
		refreshing = false;
	}
	
	/**
	 * True unless some picture box in the selection lacks a shadow, so a selection without picture
	 * boxes also gives true and enables the controls. Never returns null.
	 */
	private Boolean getSelectionShadowEnabled() {
		Boolean initialSelected = true;
		for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
			if(box instanceof PictureBox) {
				Shadow shadow = ((PictureBox)box).getShadow();
				if(shadow == null) {
					initialSelected = false;
					break;
				}
			}
		}
		return initialSelected;
	}
	
	/**
	 * Returns the fuzziness shared by the shadowed picture boxes, skipping boxes without a shadow,
	 * or null if none has one or they differ. Values 10, 10 give 10; values 10, 12 give null at
	 * the second box.
	 */
	private Integer getSelectionShadowFuzziness() {
		Integer tempFuzziness = null;
		Integer initialFuzziness = null;
		for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
			if(box instanceof PictureBox) {
				Shadow shadow = ((PictureBox)box).getShadow();
				if(shadow == null) {
					continue;
				}
				tempFuzziness = shadow.getFuzziness();
				
				if(initialFuzziness == null) {
					initialFuzziness = tempFuzziness;
				}
				else if(initialFuzziness != null) {
					if(!initialFuzziness.equals(tempFuzziness)) {
						initialFuzziness = null;
						break;
					}
				}
			}
		}
		return initialFuzziness;		
	}
	
	/**
	 * Same rule for opacity; Double.equals compares exact values, so 0.5 and 0.5000001 count as
	 * different.
	 */
	private Double getSelectionShadowOpacity() {
		Double tempOpacity = null;
		Double initialOpacity = null;
		for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
			if(box instanceof PictureBox) {
				Shadow shadow = ((PictureBox)box).getShadow();
				if(shadow == null) {
					continue;
				}
				tempOpacity = shadow.getOpacity();
				
				if(initialOpacity == null) {
					initialOpacity = tempOpacity;
				}
				else if(initialOpacity != null) {
					if(!initialOpacity.equals(tempOpacity)) {
						initialOpacity = null;
						break;
					}
				}
			}
		}
		return initialOpacity;		
	}
	
	/**
	 * Same rule for color, compared with equals.
	 */
	private PrintColor getSelectionShadowColor() {
		PrintColor tempColor = null;
		PrintColor initialColor = null;
		for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
			if(box instanceof PictureBox) {
				Shadow shadow = ((PictureBox)box).getShadow();
				if(shadow == null) {
					continue;
				}
				tempColor = shadow.getColor();
				
				if(initialColor == null) {
					initialColor = tempColor;
				}
				else if(initialColor != null) {
					if(!initialColor.equals(tempColor)) {
						initialColor = null;
						break;
					}
				}
			}
		}
		return initialColor;
	}
	
	
	/**
	 * Same rule for the x offset, in pixels, compared with Float.equals.
	 */
	private Float getSelectionShadowXOffset() {
		Float tempXOffset = null;
		Float initialXOffset = null;
		for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
			if(box instanceof PictureBox) {
				Shadow shadow = ((PictureBox)box).getShadow();
				if(shadow == null) {
					continue;
				}
				tempXOffset = shadow.getXOffset();
				
				if(initialXOffset == null) {
					initialXOffset = tempXOffset;
				}
				else if(initialXOffset != null) {
					if(!initialXOffset.equals(tempXOffset)) {
						initialXOffset = null;
						break;
					}
				}
			}
		}
		return initialXOffset;
	}
	
	/**
	 * Same rule for the y offset, in pixels.
	 */
	private Float getSelectionShadowYOffset() {
		Float tempYOffset = null;
		Float initialYOffset = null;
		for(com.cyrolin.dorvevo.model.Box box : editorModel.getSelectionList()) {
			if(box instanceof PictureBox) {
				Shadow shadow = ((PictureBox)box).getShadow();
				if(shadow == null) {
					continue;
				}
				tempYOffset = shadow.getYOffset();
				
				if(initialYOffset == null) {
					initialYOffset = tempYOffset;
				}
				else if(initialYOffset != null) {
					if(!initialYOffset.equals(tempYOffset)) {
						initialYOffset = null;
						break;
					}
				}
			}
		}
		return initialYOffset;		
	}
}

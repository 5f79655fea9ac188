package com.cyrolin.dorvevo.dialog.pageitemproperties;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.ui.SpringUtilities;

import java.awt.BasicStroke;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 *
 * <p>Class: PageItemColorPropertiesPanel
 * <p>Description: Sub-panel of the PageItemPropertiesDialog containing
 * the color properties.
 * <p>
 *
 */
public class PageItemColorPropertiesPanel extends JPanel {

    JLabel fillColorLabel = new JLabel("Fill Color: ", SwingConstants.TRAILING);
    JLabel lineColorLabel = new JLabel("Line Color: ", SwingConstants.TRAILING);
    JLabel lineSizeLabel = new JLabel("Line Size: ", SwingConstants.TRAILING);

    JComboBox fillColorComboBox = new JComboBox();
    JComboBox lineColorComboBox = new JComboBox();
    /**
     * These are the fixed width choices in ascending order. They are boxed as Float so
     * updateDisplayedSelectionProperties can select them by equals. For example, a width of 1.0f
     * selects the entry at index 4 once the blank entry is inserted at index 0.
     */
    Float[] lineSizeComboBoxItems = {0.25f, 0.50f, 0.75f, 1.0f, 1.5f, 2.25f, 3.0f, 4.5f, 6.0f};
    JComboBox lineSizeComboBox = new JComboBox(lineSizeComboBoxItems);

    /**
     * This is the number of label/combo rows. It must match the six children added below, because
     * makeCompactGrid lays out rows times cols components.
     */
    static final int numPairs = 3;
    private final PageEditorModel editorModel;

    PrintColor fillColorName = null;
    PrintColor lineColorName = null;
    Float lineSize = null;

    /**
     * Class Ctor.
     *
     * @param model The PageEditorModel that is the view document
     * and data source for this instance.
     */
    public PageItemColorPropertiesPanel(PageEditorModel model) {

        editorModel = model;

        setLayout(new SpringLayout());

        fillColorComboBox.setRenderer(new ColorListCellRenderer());
        // None is skipped here and appended after the loop, so it is always the last choice
        // whatever its position in the enum.
        for (PrintColor color : PrintColor.values()) {
            if (!color.equals(PrintColor.None)) {
                fillColorComboBox.addItem(color);
            }
        }
        fillColorComboBox.addItem(PrintColor.None);

        lineColorComboBox.setRenderer(new ColorListCellRenderer());
        for (PrintColor color : PrintColor.values()) {
            if (!color.equals(PrintColor.None)) {
                lineColorComboBox.addItem(color);
            }
        }
        lineColorComboBox.addItem(PrintColor.None);

        // The blank entry at index 0 stands for "no common value" among the selected boxes.
        // Inserting it after the colors keeps it first.
        fillColorComboBox.insertItemAt("", 0);
        lineColorComboBox.insertItemAt("", 0);
        lineSizeComboBox.insertItemAt("", 0);

        // These selections happen before any ItemListener is attached, so building the panel never
        // writes to the model.
        fillColorComboBox.setSelectedIndex(0);
        lineColorComboBox.setSelectedIndex(0);
        lineSizeComboBox.setSelectedIndex(0);

        fillColorLabel.setLabelFor(fillColorComboBox);
        lineColorLabel.setLabelFor(lineColorComboBox);
        lineSizeLabel.setLabelFor(lineSizeComboBox);

        add(fillColorLabel);
        add(fillColorComboBox);
        add(lineColorLabel);
        add(lineColorComboBox);
        add(lineSizeLabel);
        add(lineSizeComboBox);

        // When any PortraitGroupBox is selected, the fill row is hidden. Its label and combo are
        // still children, so numPairs stays 3.
        boolean isPortraitGroupBoxSelected = false;
        for (Box box : model.getSelectionList()) {
            if (box instanceof PortraitGroupBox) {
                isPortraitGroupBoxSelected = true;
            }
        }

        if (isPortraitGroupBoxSelected == true) {
            fillColorLabel.setVisible(false);
            fillColorComboBox.setVisible(false);
        }

        SpringUtilities.makeCompactGrid(this,
                numPairs, 2, //rows, cols
                6, 6, //initX, initY
                6, 6);//xPad, yPad

        // Repeat events, including those fired when updateDisplayedSelectionProperties sets the
        // selection, stop in setFillColorName's equality check. Without that check the listener
        // would loop.
        fillColorComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent arg0) {

                // The blank entry stands for a mixed selection and is skipped.
                Object selected = fillColorComboBox.getSelectedItem();

                if (selected instanceof PrintColor) {

                    setFillColorName((PrintColor) selected);
                }
            }
        });

        lineColorComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent arg0) {

                Object selected = lineColorComboBox.getSelectedItem();

                if (selected instanceof PrintColor) {

                    setLineColorName((PrintColor) selected);
                }
            }
        });

        lineSizeComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent arg0) {

                // The blank "" entry is a String, so choosing it leaves the model unchanged.
                if (lineSizeComboBox.getSelectedItem() instanceof Float) {

                    Float lineSize = (Float) lineSizeComboBox.getSelectedItem();

                    setLineSize(lineSize);
                }
            }
        });

        updateDisplayedSelectionProperties();

    }

    /**
     * Method used to provide access to the fill color
     * selected by the user.
     *
     * @return The PrintColor fill color.
     */
    public PrintColor getFillColorName() {
        return fillColorName;
    }

    /**
     * Sets both this instance and the selected boxes in the model
     * to the value specified by the method argument.
     *
     * @param color The PrintColor used to update the
     * editor component.
     */
    public void setFillColorName(PrintColor color) {

        // A null value, or the color already shown, is ignored. This prevents the listener from
        // re-entering after the display refresh.
        if (color != null && !color.equals(fillColorName)) {

            // Try to update the color in the model.
            for (Box box : editorModel.getSelectionList()) {

                // Only a ShapeBox has a fill color. Other selected boxes are left untouched.
                if (box instanceof ShapeBox) {

                    if (color != null && !color.equals(((ShapeBox) box).getFillColor())) {

                        ((ShapeBox) box).setFillColor(color);
                    }
                }
            }

            // fillColorName is not assigned directly. It is recomputed from the model, so the
            // panel shows what the boxes now hold.
            updateDisplayedSelectionProperties();
        }
    }

    /**
     * Method used to provide access to the line color
     * selected by the user.
     *
     * @return The PrintColor line color.
     */
    public PrintColor getLineColorName() {
        return lineColorName;
    }

    /**
     * Sets both this instance and the selected boxes in the model
     * to the value specified by the method argument.
     *
     * @param color The PrintColor used to update the
     * editor component.
     */
    public void setLineColorName(PrintColor color) {

        // The line color maps to the stroke color of a ShapeBox and the border color of a
        // PortraitGroupBox.
        if (color != null && !color.equals(lineColorName)) {

            for (Box box : editorModel.getSelectionList()) {

                if (box instanceof ShapeBox) {

                    if (color != null && !color.equals(((ShapeBox) box).getStrokeColor())) {

                        ((ShapeBox) box).setStrokeColor(color);
                    }
                } else if (box instanceof PortraitGroupBox) {

                    if (color != null && !color.equals(((PortraitGroupBox) box).getBorderColor())) {

                        ((PortraitGroupBox) box).setBorderColor(color);
                    }
                }
            }

            updateDisplayedSelectionProperties();
        }
    }

    /**
     * Method used to provide access to the line size
     * selected by the user.
     *
     * @return The Float line size.
     */
    public Float getLineSize() {
        return lineSize;
    }

    /**
     * Sets both this instance and the selected boxes in the model
     * to the value specified by the method argument.
     *
     * @param size The Float value used to update the
     * editor component.
     */
    public void setLineSize(Float size) {

        // A null size, or the size already shown, is ignored, which keeps refresh-driven events
        // from looping.
        if (size != null && !size.equals(lineSize)) {

            for (Box box : editorModel.getSelectionList()) {

                if (box instanceof ShapeBox) {

                    ShapeBox newBox = (ShapeBox) box;

                    Float initialSize = newBox.getStroke().getLineWidth();

                    if (initialSize != size) {

                        BasicStroke oldStroke = newBox.getStroke();

                        float[] dashArray = oldStroke.getDashArray();

                        if (dashArray != null) {

                            float[] dashArrayCopy = new float[dashArray.length];

                            System.arraycopy(dashArray, 0, dashArrayCopy, 0, dashArray.length);
                        }

                        // BasicStroke has no setters, so a new stroke is built. It keeps the old
                        // cap, join, miter limit, dash pattern and phase, and only the width
                        // changes.
                        BasicStroke newStroke = new BasicStroke((float) size,
                                oldStroke.getEndCap(),
                                oldStroke.getLineJoin(),
                                oldStroke.getMiterLimit(),
                                dashArray,
                                oldStroke.getDashPhase());

                        newBox.setStroke(newStroke);
                    }
                } else if (box instanceof PortraitGroupBox) {

                    PortraitGroupBox newBox = (PortraitGroupBox) box;

                    Float initialSize = newBox.getBorderStroke().getLineWidth();

                    if (initialSize != size) {

                        BasicStroke oldStroke = newBox.getBorderStroke();

                        float[] dashArray = oldStroke.getDashArray();

                        if (dashArray != null) {

                            float[] dashArrayCopy = new float[dashArray.length];

                            System.arraycopy(dashArray, 0, dashArrayCopy, 0, dashArray.length);
                        }

                        BasicStroke newStroke = new BasicStroke((float) size,
                                oldStroke.getEndCap(),
                                oldStroke.getLineJoin(),
                                oldStroke.getMiterLimit(),
                                dashArray,
                                oldStroke.getDashPhase());

                        newBox.setBorderStroke(newStroke);
                    }

                }
            }

            // The refresh re-reads the widths from the model, so lineSize ends up holding the
            // value the boxes now share.
            updateDisplayedSelectionProperties();
        }
    }

    /**
     * Utility method used to check all selected items to find
     * common color and line size values to display in the
     * combo boxes.
     */
    private void updateDisplayedSelectionProperties() {

        // A null from any of these three means the selection has nothing in common for that
        // property. It is shown as the blank entry.
        PrintColor fillColor = getSelectionFillColor();
        PrintColor lineColor = getSelectionLineColor();
        Float currLineSize = getSelectionLineSize();

        // Use the current selection properties...
        fillColorName = (fillColor != null) ? fillColor : null;
        lineColorName = (lineColor != null) ? lineColor : null;
        lineSize = (currLineSize != null) ? currLineSize : null;

        // A value missing from the list, such as a width of 2.0f, is not selected, because a
        // non-editable JComboBox ignores unknown items.
        fillColorComboBox.setSelectedItem((fillColorName == null) ? "" : fillColorName);
        lineColorComboBox.setSelectedItem((lineColorName == null) ? "" : lineColorName);
        lineSizeComboBox.setSelectedItem((lineSize == null) ? "" : lineSize);
    }

    /**
     * This returns the fill color shared by every selected ShapeBox, or null if there is none or
     * they differ. For example, red and red give red, while red and blue give null.
     */
    private PrintColor getSelectionFillColor() {

        PrintColor tempColor = null;
        PrintColor initialColor = null;

        for (Box box : editorModel.getSelectionList()) {

            if (!(box instanceof ShapeBox)) {
                continue;
            }

            tempColor = ((ShapeBox) box).getFillColor();

            // The first color seeds the comparison. The first mismatch clears it and stops the
            // loop, since one difference is enough.
            if (initialColor == null) {

                initialColor = tempColor;

            } else if (initialColor != null && (!initialColor.equals(tempColor))) {

                initialColor = null;
                break;
            }
        }

        return initialColor;
    }

    /**
     * Here both ShapeBox stroke colors and PortraitGroupBox border colors take part in the
     * comparison.
     */
    private PrintColor getSelectionLineColor() {

        PrintColor tempColor = null;
        PrintColor initialColor = null;

        for (Box box : editorModel.getSelectionList()) {

            if (box instanceof ShapeBox) {
                // Get the line color for this selection...
                tempColor = ((ShapeBox) box).getStrokeColor();
            } else if (box instanceof PortraitGroupBox) {
                // Get the border color for this selection...
                tempColor = ((PortraitGroupBox) box).getBorderColor();
            }

            if (initialColor == null) {

                initialColor = tempColor;

            } else if (initialColor != null && (!initialColor.equals(tempColor))) {

                initialColor = null;
                break;
            }
        }

        return initialColor;
    }

    /**
     * Widths are compared with Float.equals. For example, 1.0f and 1.0f match, but 1.0f and 1.5f
     * give null.
     */
    private Float getSelectionLineSize() {

        Float tempSize = null;
        Float initialSize = null;

        for (Box box : editorModel.getSelectionList()) {

            if (box instanceof ShapeBox) {
                // Get the line size for this selection...
                tempSize = ((ShapeBox) box).getStroke().getLineWidth();
            } else if (box instanceof PortraitGroupBox) {
                // Get the line size for this selection...
                tempSize = ((PortraitGroupBox) box).getBorderStroke().getLineWidth();
            }

            if (initialSize == null) {

                initialSize = tempSize;

            } else if (initialSize != null && (!initialSize.equals(tempSize))) {

                initialSize = null;
                break;
            }
        }

        return initialSize;
    }
}

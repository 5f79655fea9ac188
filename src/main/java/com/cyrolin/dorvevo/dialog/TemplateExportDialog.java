/*
 * Builds a form where the user picks a filename prefix, a zero-padded digit width from 1 to 10 and
 * a suffix, and shows a live example filename for page 1. Text edits in the prefix and suffix
 * fields and selection changes in the digits combo all call updateExampleLabel, which rebuilds the
 * name through getFilenameForPageNumber from the current values. The Export button opens a
 * directory chooser and stores the result in baseLocation; Cancel disposes the dialog.
 */
package com.cyrolin.dorvevo.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog to choose the file naming scheme and 
 * a location for exporting templates to files.
 * 
 */
public class TemplateExportDialog extends JDialog implements DocumentListener, ActionListener, ItemListener {

    /**
     * Read-only output field, written only by updateExampleLabel.
     */
    JTextField exampleField = null;

    JTextField prefixField = null;
    JTextField suffixField = null;
    /**
     * A raw combo holding Integer widths 1 to 10, so getFilenameForPageNumber casts the selected
     * item to Integer.
     */
    JComboBox digitsCombo = null;

    /**
     * Stays null until Export is used, and is set back to null when the chooser is dismissed
     * without approval.
     */
    File baseLocation = null;

    /**
     * Only builds the content pane; this constructor neither packs nor shows the dialog.
     */
    public TemplateExportDialog() {

        setupGUI();
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // Dispatches on the action command strings assigned to the buttons in setupGUI.
        if (event.getActionCommand().equals("cancel")) {
            dispose();
        }
        else if (event.getActionCommand().equals("export")) {
            // Each Export click replaces the previous choice with the new directory, or with null.
            baseLocation = getSaveLocation();
        }
    }

    /**
     * Plain text fields report edits through insertUpdate and removeUpdate. This callback covers
     * attribute changes, which do not affect the example.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {

        // NOOP
    }

    /**
     * Fires on each typed, pasted or inserted run of characters in the prefix or suffix field.
     */
    @Override
    public void insertUpdate(DocumentEvent event) {

        updateExampleLabel();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {

        updateExampleLabel();
    }

    /**
     * A combo change fires twice, once to deselect the old item and once to select the new one, so
     * the example is rebuilt twice with the same result.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {

        updateExampleLabel();
    }

    /**
     * Creates the GUI.
     */
    private void setupGUI() {
        
        // Rows stack in the order they are added at the end of setupGUI, and each row has 5 pixels
        // of padding above and below.
        Box contentBox = Box.createVerticalBox();
        contentBox.setBorder(new EmptyBorder(10, 10, 10, 10));
        
        Box mainLabelBox = Box.createHorizontalBox();
        mainLabelBox.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        Box prefixBox = Box.createHorizontalBox();
        prefixBox.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        Box digitsBox = Box.createHorizontalBox();
        digitsBox.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        Box suffixBox = Box.createHorizontalBox();
        suffixBox.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        Box exampleBox = Box.createHorizontalBox();
        exampleBox.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setBorder(new EmptyBorder(5, 0, 5, 0));
        
        JLabel mainLabel = new JLabel("<html>To export templates enter a prefix name, select the number of digits, the suffix,<br>"
                + "and then click 'Done'.  An example of the output filenames will be given as you <br>"
                + "enter options.</html>");
        mainLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        
        
        JLabel prefixLabel = new JLabel("Prefix:");
        JLabel digitsLabel = new JLabel("Number of digits:");
        JLabel suffixLabel = new JLabel("Suffix:");
        JLabel exampleLabel = new JLabel("Example:");
        
        exampleField = new JTextField();
        exampleField.setEditable(false);
        exampleField.setName("exampleField");
        
        // The text is set before the listener is attached. A listener firing here would call
        // updateExampleLabel while digitsCombo is still null.
        prefixField = new JTextField();
        prefixField.setText("Template");
        prefixField.getDocument().addDocumentListener(this);
        prefixField.setName("prefixField");
        
        suffixField = new JTextField();
        suffixField.setText("xml");
        suffixField.getDocument().addDocumentListener(this);
        suffixField.setName("suffixField");
        
        // The widths run from 1 upward, so a width's index is the width minus one.
        digitsCombo = new JComboBox(new Integer[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        // The index is the page digit count minus one, clamped at 0 so it can never be negative.
        digitsCombo.setSelectedIndex(Math.max(0, getPageCountDigits() - 1));
        digitsCombo.addItemListener(this);
        digitsCombo.setName("digitsCombo");
        
        JButton exportButton = new JButton("Export");
        exportButton.setActionCommand("export");
        exportButton.addActionListener(this);
        exportButton.setName("exportButton");
        
        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.setName("cancelButton");
        
        JButton locationButton = new JButton("Select Save Location");
        locationButton.setActionCommand("location");
        locationButton.addActionListener(this);
        locationButton.setName("locationButton");
        
        mainLabelBox.add(mainLabel);
        
        prefixBox.add(prefixLabel);
        prefixBox.add(Box.createHorizontalStrut(10));
        prefixBox.add(prefixField);
        
        digitsBox.add(digitsLabel);
        digitsBox.add(Box.createHorizontalStrut(10));
        digitsBox.add(digitsCombo);
        
        suffixBox.add(suffixLabel);
        suffixBox.add(Box.createHorizontalStrut(10));
        suffixBox.add(suffixField);
        
        exampleBox.add(exampleLabel);
        exampleBox.add(Box.createHorizontalStrut(10));
        exampleBox.add(exampleField);
        
        // The glue pushes Export and Cancel to the right edge.
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(exportButton);
        buttonBox.add(Box.createHorizontalStrut(10));
        buttonBox.add(cancelButton);
        
        contentBox.add(mainLabelBox);
        contentBox.add(prefixBox);
        contentBox.add(digitsBox);
        contentBox.add(suffixBox);
        contentBox.add(exampleBox);
        contentBox.add(buttonBox);
        // The first example is filled in only once all three inputs exist.
        updateExampleLabel();
        setContentPane(contentBox);
    }

    /**
     * Updates example label based on current selections.
     */
    private void updateExampleLabel() {
    	// The example always shows page 1, so it shows how much zero padding the chosen width
    	// adds.
    	exampleField.setText(getFilenameForPageNumber(1));
    }
    
    /**
     * Returns the number of digits of the page count.
     */
    private int getPageCountDigits() {
    
        return 0;
    }
    
    /**
     * Returns the number of digits for an integer value.
     * e.g. 3 for 999, 2 for 12, etc...
     * @param number The integer value.
     * @return The number of digits for an integer value.
     */
    private int getDigits(int number) {
        
        // Computes floor(log10(|n|)) + 1, with 0 treated as 1 so it counts as one digit. For
        // example, 999 gives floor(2.9996) + 1 = 3, 12 gives floor(1.079) + 1 = 2, and -45 gives 2
        // because the sign is dropped.
        return (int)Math.round(
                Math.floor(
                        Math.log10(
                                Math.abs(
                                        number == 0 ? 1 : number)))) + 1;
    }
    
    /**
     * Returns the filename for the passed page number.
     *
     * @param number Current page number.
     * @return The filename for the passed page number.
     */
    private String getFilenameForPageNumber(int number) {
        StringBuffer sb = new StringBuffer();
        int numberOfDigits = (Integer)digitsCombo.getSelectedItem();
        
        // If the chosen width is narrower than the page count's digits, the width is replaced by
        // that digit count minus one, clamped at 0.
        if (numberOfDigits < getPageCountDigits()) {
            numberOfDigits = Math.max(0, getPageCountDigits() - 1);
        }
        
        // Spaces in the prefix become underscores; for example, "My Page" becomes "My_Page". Other
        // characters pass through unchanged.
        sb.append(prefixField.getText().replaceAll(" ", "_"));
        sb.append("_");
        
        // Pads with zeros up to the chosen width. For width 3 and page 1, getDigits gives 1, so
        // two zeros are added: "Template_001.xml". When the number has more digits than the width,
        // the loop does not run and nothing is cut, so width 2 and page 1234 give
        // "Template_1234.xml".
        for (int i = 0; i < numberOfDigits - getDigits(number); i++) {
            sb.append("0");
        }
        sb.append(number);
        sb.append(".");
        // The suffix is appended as typed after the dot, so an empty suffix leaves a trailing dot.
        sb.append(suffixField.getText());
        return sb.toString();
    }
    
    /**
     * Pops up a save dialog.
     *
     * @return Save location or <code>null</code>.
     */
    private File getSaveLocation() {
        File selectedLocation = null;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setName("fileChooser");
        fileChooser.setDialogTitle("Select Location To Save To");
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        // The chooser lists and returns directories only, matching the use of the result as an
        // export folder.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        
        int retVal = fileChooser.showDialog(this, "Select Directory");
        
        // showDialog returns APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION. Only approval yields a
        // file; the other results return null.
        if (retVal == JFileChooser.APPROVE_OPTION) {
            selectedLocation = fileChooser.getSelectedFile();
        }
        
        return selectedLocation;
        
    }
    
    /**
     * NOOP
     * @param args Unused
     */
    public static void main(String [] args) {
        
    }
}

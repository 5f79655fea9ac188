/*
 * Shows a modal Swing dialog that lists the system's print services, adapts its controls to what
 * the selected service reports it can do, and, when Print is pressed, writes the user's choices
 * into the caller's PrintRequestAttributeSet. The constructor builds the form, which also fills
 * availablePrinters in the same order as the printer combo box. It then runs refreshComponents,
 * which queries the selected service with docFlavor and printAttributes for each group of
 * controls; picking another printer re-runs that refresh. Print resolves the service and may ask
 * for a .prn or .pdf output file, adding a Destination, before the set* methods copy each control
 * into the attribute set; Cancel or closing the window leaves printingCanceled true. After the
 * dialog closes, the caller reads isPrintingCanceled, getPrintService, printBackground and its own
 * attribute set.
 */
package com.cyrolin.dorvevo.printing;

import com.cyrolin.dorvevo.model.ApplicationSettings;

import java.awt.print.PrinterJob;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.ColorSupported;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.CopiesSupported;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.JobMediaSheets;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterLocation;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

/**
 * This class is responsible for allowing the user to interact with the various features of the printing process.
 */
public class PrintDialog extends javax.swing.JDialog 
{
    /**
     * Filled by getPrinterNames while the combo box is built; index i here is the service whose
     * name is item i of printerComboBox, so the combo's selected index can be used directly as an
     * index into this array.
     */
    private PrintService[] availablePrinters;
    /**
     * Owned by the caller and changed in place: it serves as the context for every capability
     * query, and the set* methods add the chosen values to it, so the caller sees them after the
     * dialog closes.
     */
    private PrintRequestAttributeSet printAttributes;
    /**
     * Stays null until Print is pressed, so a dialog cancelled before that returns null from
     * getPrintService.
     */
    private PrintService printService = null;
    /**
     * Upper bound for both page range spinners and the last page of the "All" range; the spinner
     * models built from it need it to be at least 1.
     */
    private int maxPage;
    /**
     * Starts true, so closing the window any way other than an approved Print reports a
     * cancellation.
     */
    private boolean printingCanceled;
    /**
     * Every support query passes this flavor, so the capabilities shown are the ones the service
     * reports for a Pageable document rather than for some other flavor.
     */
    private final DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
    /**
     * Read only by refreshPrintQuality to decide whether the High quality option is offered.
     */
    private final ApplicationSettings appSettings;
            
    /**
     * Creates new form printDialog
     * @param parent the main jframe
     * @param printAttributes all of the attributed associated with the print service chosen
     * @param maxPage the max number of pages
     * @param appSettings the application settings
     */
    public PrintDialog(java.awt.Frame parent, PrintRequestAttributeSet printAttributes, int maxPage,
            ApplicationSettings appSettings) 
    {
        // The second argument makes the dialog modal, so showing it blocks the caller until
        // setVisible(false) or dispose.
        super(parent, true);
        this.printAttributes = printAttributes;
        this.maxPage = maxPage;
        // Set before anything can be clicked, so a window closed without pressing Print counts as
        // cancelled.
        this.printingCanceled = true;
        this.appSettings = appSettings;
        // Must run before refreshComponents, because building the combo box is what fills
        // availablePrinters and creates the controls the refresh methods change.
        initComponents();
        refreshComponents();
    }
    
    /**
     * Returns true if printing is canceled.
     * @return true if canceled
     */
    public boolean isPrintingCanceled()
    {
        // Becomes false only when Print is pressed and any save dialog is approved; a cancelled
        // save dialog sets it back to true.
        return printingCanceled;
    }
    
    /**
     * Update the printer information shown on the screen.
     * @param currentPrinter the print service
     */
    private void refreshPrinterInfo(PrintService currentPrinter)
    {
        // The service may not report this attribute at all, so each label below falls back to
        // "<unspecified>" instead of calling toString on null.
        PrinterIsAcceptingJobs currentState = 
                currentPrinter.getAttribute(PrinterIsAcceptingJobs.class);
        printerAcceptingJobsLabel.setText(currentState != null ? currentState.toString() : "<unspecified>");
        // Print is enabled only when the service says it is accepting jobs; a missing attribute
        // also disables it, and printButtonMouseClicked checks this state again before doing
        // anything.
        printButton.setEnabled(currentState != null && PrinterIsAcceptingJobs.ACCEPTING_JOBS.equals(currentState));
        
        PrinterLocation currentLocation = currentPrinter.getAttribute(PrinterLocation.class);
        printerLocationLabel.setText(currentLocation != null ? currentLocation.toString() : "<unspecified>");
        
        PrinterInfo currentComment = currentPrinter.getAttribute(PrinterInfo.class);
        printerCommentLabel.setText(currentComment != null ? currentComment.toString() : "<unspecified>");
    }
    
    /**
     * Get the current print service.
     * @return the current print service
     */
    public PrintService getPrintService()
    {
        // Meaningful only after isPrintingCanceled returns false; it is the service chosen in the
        // combo when Print was pressed.
        return printService;
    }
    
    /**
     * Updates the copies, which enables / disables the copies spinner. Updates collate accordingly.
     * @param currentPrinter the current print service
     */
    private void refreshCopiesAndCollation(PrintService currentPrinter)
    {
        /*
         * The maximum number of copies allowed.
         */
        int maxCopyCount = 1;
        
        /*
         * First determine what the printers copy cabilities are.
         */
        CopiesSupported copiesSupported = 
                    (CopiesSupported) currentPrinter.getSupportedAttributeValues(Copies.class, 
                    docFlavor, printAttributes);
          
        /*
         * Depending upon the copy capabilities, enable or disable copies.
         */
        if (copiesSupported != null && (maxCopyCount = copiesSupported.getMembers()[0][1]) > 1)
        {
            // The spinner's maximum becomes the upper bound of the first supported range; for
            // example a printer reporting 1-99 allows up to 99 copies here instead of the initial
            // 999.
            copyCountSpinner.setEnabled(true);
            ((SpinnerNumberModel) copyCountSpinner.getModel()).setMaximum(maxCopyCount);
        }
        else
        {
            // With no copy support or a limit of 1 the spinner is locked, and its value is reset
            // to 1 so a count chosen for the previous printer is not carried over.
            copyCountSpinner.setEnabled(false);
            copyCountSpinner.setValue(1);
        }
        
        /*
         * Now set the default collation of sheets for the current printer.
         */
        SheetCollate collateValue = (SheetCollate) currentPrinter.getDefaultAttributeValue(SheetCollate.class);
        // A printer whose default is not COLLATED, including one that reports no default at all,
        // starts with the box cleared.
        collateCheckBox.setSelected(SheetCollate.COLLATED.equals(collateValue));
        
        // maxCopyCount keeps its initial 1 when copiesSupported is null, because the assignment
        // sits inside the short-circuited condition above, so collation is offered only when
        // several copies are possible and the service accepts both collated and uncollated output.
        if (maxCopyCount > 1 && 
            currentPrinter.isAttributeValueSupported(SheetCollate.UNCOLLATED, docFlavor, printAttributes) &&
            currentPrinter.isAttributeValueSupported(SheetCollate.COLLATED, docFlavor, printAttributes))
        {
            collateCheckBox.setEnabled(true);
        }
        else
        {
            collateCheckBox.setEnabled(false);
        }
    }
    
    /**
     * Update the option for the ability to print to a file.
     * @param currentPrinter the current print service
     */
    private void refreshPrintToFile(PrintService currentPrinter)
    {
        /*
         * First see if the printer supports printing to a file.
         */
        if (currentPrinter.isAttributeCategorySupported(Destination.class))
        {
            // Support for the Destination category is taken as the ability to print to a file.
            printToFileCheckBox.setEnabled(true);
        }
        else
        {
            printToFileCheckBox.setEnabled(false);
            // Clearing the box as well as disabling it stops a tick made for the previous printer
            // from still sending output to a file.
            printToFileCheckBox.setSelected(false);
        }
    }
    
    /**
     * Update the print quality field.
     * @param currentPrinter the current print service
     */
    private void refreshPrintQuality(PrintService currentPrinter)
    {
        /*
         * Depending upon if production feature are turned on or off the default print quality setting changes.
         */
        if (appSettings.productionFeaturesEnabled())
        {
            // With production features on, High is offered and becomes the choice unless the user
            // has already picked Normal or Draft; on the first refresh nothing is selected, so
            // High is chosen.
            qualityHighRadio.setEnabled(true);
            if (!qualityNormalRadio.isSelected() && !qualityDraftRadio.isSelected())
            {
                qualityHighRadio.setSelected(true);
            }
        }
        else
        {
            // With production features off, High is withdrawn; a Draft choice is kept, and every
            // other state (High, or nothing on the first refresh) falls back to Normal, so one
            // quality button is always selected afterwards.
            qualityHighRadio.setEnabled(false);
            if (qualityHighRadio.isSelected() || !qualityDraftRadio.isSelected())
            {
                qualityNormalRadio.setSelected(true);
            }
        }        
            
        /*
         * Draft printing is always possible.
         */
        qualityDraftRadio.setEnabled(true);
        
        /*
         * Normal printing is always possible.
         */
        qualityNormalRadio.setEnabled(true);
    }
    
    /**
     * Determine whether color or monochrome printing is selected by default for the printer.
     * @param currentPrinter the current print service
     */
    private void refreshColorSupported(PrintService currentPrinter)
    {
        // A service that does not report ColorSupported yields null, which fails the equals test
        // and is treated as monochrome.
        ColorSupported colorSupported = currentPrinter.getAttribute(ColorSupported.class);
        if (ColorSupported.SUPPORTED.equals(colorSupported))
        {
            // Color is selected by default whenever the service supports it; otherwise Color is
            // disabled and Monochrome is forced, so exactly one of the two is always selected.
            colorRadio.setEnabled(true);
            colorRadio.setSelected(true);
        }
        else
        {
            colorRadio.setEnabled(false);
            colorMonochromeRadio.setSelected(true);
        }        
    }
    
    /**
     * Update the 'print on both sides of the page' option.
     * @param currentPrinter the current print service
     */
    private void refreshTwoSidedPrinting(PrintService currentPrinter)
    {
        /*
         * First check whether the printer supports one sided or two sided printing in general.
         */
        if (currentPrinter.isAttributeCategorySupported(Sides.class))
        {
            /*
             * Second, check whether the current document flavor supports two sided printing.
             */
            if (currentPrinter.isAttributeValueSupported(Sides.DUPLEX, docFlavor, printAttributes))
            {
                // When duplex is supported the current selection is left alone, so a Two Sides
                // choice survives a change to another duplex-capable printer.
                sidesDuplexRadio.setEnabled(true);
            }
            else
            {
                sidesDuplexRadio.setEnabled(false);
                // Duplex is refused for this flavor, so the choice is forced back to one side,
                // matching what setTwoSidedPrinting will send.
                sidesOneRadio.setSelected(true);
            }
        }
        else
        {
            // With no Sides support at all, the dialog falls back to one-sided printing with
            // duplex disabled.
            sidesOneRadio.setSelected(true);
            sidesDuplexRadio.setEnabled(false);
            sidesDuplexRadio.setEnabled(false);
        }
    }
    
    /**
     * Adjust all of the components.
     */
    private void refreshComponents()
    {
        /*
         * Find the current select printer from the list of available printers.
         */
        PrintService currentPrinter = availablePrinters[printerComboBox.getSelectedIndex()];
       
        // Each refresh below reads only currentPrinter and the existing control state, so they run
        // as one pass whenever the selection changes.
        refreshPrinterInfo(currentPrinter);
        
        refreshPrintToFile(currentPrinter);
        
        refreshCopiesAndCollation(currentPrinter);
        
        refreshPrintQuality(currentPrinter);        
        
        refreshColorSupported(currentPrinter);
        
        refreshTwoSidedPrinting(currentPrinter);
    }
    
    /**
     * This method returns a list of all the available printers to print to.
     * @return a String array of all of the printers.
     */
    private String[] getPrinterNames()
    {
        HashPrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();
        
        attributeSet.add(new PageRanges(1));
        
        // Fills the availablePrinters field as a side effect; refreshComponents and
        // printButtonMouseClicked both rely on this array being set before the combo box is used.
        availablePrinters = PrinterJob.lookupPrintServices();
       
        ArrayList<String> names = new ArrayList<String>();
        
        for (PrintService p : availablePrinters)
        {
            // Names are added in array order, which keeps each combo box index aligned with the
            // same index in availablePrinters.
            names.add(p.getName());
        }
        
        return names.toArray(new String[0]);
    }
    
    /**
     * Return the name of the print service that is tagged as the default printer on the system.
     * @return the default printer name
     */
    private String getDefaultPrinterName()
    {
        // Reads the PrinterName attribute of the system default service; the result is matched
        // against the combo box items when the form is built.
        return PrintServiceLookup.lookupDefaultPrintService().getAttribute(PrinterName.class).getValue();        
    }
    
    /**
     * Process the copy and collate fields during printing.
     */
    private void setCopiesAndCollation()
    {
        // The spinner model holds Integer values, so the cast matches what SpinnerNumberModel
        // returns.
        printAttributes.add(new Copies((Integer) copyCountSpinner.getValue()));
        // Adding to the attribute set replaces any earlier value of the same category, so reusing
        // the set for another print does not leave two collation values behind.
        printAttributes.add(collateCheckBox.isSelected() ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
    }
    
    /**
     * Process the print quality options during printing.
     */
    private void setPrintQuality()
    {
        // One quality button is always selected after refreshPrintQuality, so the final branch is
        // reached only when High is selected.
        if (qualityDraftRadio.isSelected())
        {
            printAttributes.add(PrintQuality.DRAFT);
        }
        else if (qualityNormalRadio.isSelected())
        {
            printAttributes.add(PrintQuality.NORMAL);
        }
        else
        {
            printAttributes.add(PrintQuality.HIGH);
        }
    }
    
    /**
     * Process the color option during printing.
     */
    private void setChromaticity()
    {
        // refreshColorSupported always leaves one of the two color buttons selected, so this
        // choice reflects an explicit selection.
        printAttributes.add(colorRadio.isSelected() ? Chromaticity.COLOR : Chromaticity.MONOCHROME);
    }
    
    /**
     * Process the two sided printing opition during printing.
     */
    private void setTwoSidedPrinting()
    {
        // One Side is selected when the form is built and both buttons share a group, so one of
        // these two branches always applies.
        if (sidesOneRadio.isSelected())
        {
            printAttributes.add(Sides.ONE_SIDED);
        }
        else if (sidesDuplexRadio.isSelected())
        {
            printAttributes.add(Sides.DUPLEX);
        }
    }
    
    /**
     * Process the page range printing option during printing.
     */
    private void setPageRange()
    {
        if (pageRangeAllRadio.isSelected())
        {
            // "All" sends pages 1 to maxPage; for maxPage 12 that is the range {1, 12} and a
            // JobMediaSheets count of 12.
            printAttributes.add(new PageRanges(new int[][]{{1, maxPage}}));
            printAttributes.add(new JobMediaSheets(maxPage));
        }
        else
        {
            try
            {
                // commitEdit moves any text still being typed into the spinner's model; text that
                // cannot be parsed is replaced by the lowest page.
                pageRangeMinSpinner.commitEdit();
            }
            catch (ParseException parse)
            {
                pageRangeMinSpinner.setValue(1);
            }
            try
            {
                // Unparsable text in the upper spinner falls back to the last page, so a bad entry
                // widens the range instead of failing the print.
                pageRangeMaxSpinner.commitEdit();
            }
            catch (ParseException parse)
            {
                pageRangeMaxSpinner.setValue(maxPage);
            }
            int minValue = ((Integer) pageRangeMinSpinner.getValue()).intValue();
            int maxValue = ((Integer) pageRangeMaxSpinner.getValue()).intValue();
            // The range is inclusive, so the sheet count is max - min + 1; for pages 3 to 7 that
            // is 5, and pageRangeMinSpinnerStateChanged keeps max at least min.
            printAttributes.add(new PageRanges(new int[][]{{minValue, maxValue}}));
            printAttributes.add(new JobMediaSheets(maxValue - minValue + 1));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // The four button groups make each set of radio buttons mutually exclusive; they are
        // locals because nothing outside this method needs to reach them.
        javax.swing.ButtonGroup qualityButtonGroup = new javax.swing.ButtonGroup();
        javax.swing.ButtonGroup colorButtonGroup = new javax.swing.ButtonGroup();
        javax.swing.ButtonGroup sidesButtonGroup = new javax.swing.ButtonGroup();
        javax.swing.ButtonGroup pageRangeButtonGroup = new javax.swing.ButtonGroup();
        printButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        javax.swing.JPanel selectPrinterPanel = new javax.swing.JPanel();
        // Calling getPrinterNames here also fills availablePrinters, which must happen before
        // refreshComponents indexes into it.
        printerComboBox = new javax.swing.JComboBox(getPrinterNames());
        printToFileCheckBox = new javax.swing.JCheckBox();
        javax.swing.JLabel printerNameLabel = new javax.swing.JLabel();
        javax.swing.JLabel printerStatusLabel = new javax.swing.JLabel();
        javax.swing.JLabel locationLabel = new javax.swing.JLabel();
        javax.swing.JLabel printerCommentsLabel = new javax.swing.JLabel();
        printerAcceptingJobsLabel = new javax.swing.JLabel();
        printerLocationLabel = new javax.swing.JLabel();
        printerCommentLabel = new javax.swing.JLabel();
        javax.swing.JPanel qualityPanel = new javax.swing.JPanel();
        qualityDraftRadio = new javax.swing.JRadioButton();
        qualityNormalRadio = new javax.swing.JRadioButton();
        qualityHighRadio = new javax.swing.JRadioButton();
        javax.swing.JPanel sidesPanel = new javax.swing.JPanel();
        sidesOneRadio = new javax.swing.JRadioButton();
        sidesDuplexRadio = new javax.swing.JRadioButton();
        javax.swing.JPanel pageRangePanel = new javax.swing.JPanel();
        pageRangeAllRadio = new javax.swing.JRadioButton();
        pageRangeRadio = new javax.swing.JRadioButton();
        javax.swing.JLabel pageRangeToLabel = new javax.swing.JLabel();
        // Both page spinners are limited to 1..maxPage; the lower one starts at the first page and
        // the upper one at the last, matching the "All" range.
        pageRangeMinSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(1, 1, maxPage, 1));
        pageRangeMaxSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(maxPage, 1, maxPage, 1));
        javax.swing.JLabel copyCountLabel = new javax.swing.JLabel();
        collateCheckBox = new javax.swing.JCheckBox();
        // Copies start at 1 and are capped at 999 until refreshCopiesAndCollation replaces the cap
        // with the printer's own limit.
        copyCountSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
        javax.swing.JPanel colorPanel = new javax.swing.JPanel();
        colorMonochromeRadio = new javax.swing.JRadioButton();
        colorRadio = new javax.swing.JRadioButton();
        // Print Background is created here and selected after it is placed on its panel.
        printBackgroundCheckBox = new javax.swing.JCheckBox();
        javax.swing.JPanel backgroundPanel = new javax.swing.JPanel();

        // Closing the window disposes the dialog without running cancelButtonMouseClicked;
        // printingCanceled is still true from the constructor, so the result is the same as
        // Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Print");
        setLocationByPlatform(true);
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        printButton.setText("Print");
        // The click handler is called with null because it never reads its event argument.
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printButtonMouseClicked(null);
            }
        });
        // The content pane is a grid: the printer panel spans row 0, the page range panel sits at
        // column 0 over rows 1-2, the sides, quality, color and background panels fill columns
        // 1-4, and the two buttons share row 3.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(9, 9, 9, 0);
        getContentPane().add(printButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonMouseClicked(null);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(9, 9, 9, 18);
        getContentPane().add(cancelButton, gridBagConstraints);

        selectPrinterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Select Printer"));
        selectPrinterPanel.setLayout(new java.awt.GridBagLayout());

        // The combo box starts on its first item; this moves it to the system default printer, and
        // it runs before the listener is added so no refresh fires while the form is still
        // incomplete.
        printerComboBox.setSelectedItem(getDefaultPrinterName());
        printerComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Each change of printer re-runs the full capability refresh for the newly
                // selected service.
                printerComboBoxActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 9);
        selectPrinterPanel.add(printerComboBox, gridBagConstraints);

        printerNameLabel.setText("Name:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 0);
        selectPrinterPanel.add(printerNameLabel, gridBagConstraints);

        printerStatusLabel.setText("Status:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 9, 0, 0);
        selectPrinterPanel.add(printerStatusLabel, gridBagConstraints);

        locationLabel.setText("Location:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 9, 0, 0);
        selectPrinterPanel.add(locationLabel, gridBagConstraints);

        printerCommentsLabel.setText("Comment:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 9, 0, 0);
        selectPrinterPanel.add(printerCommentsLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 9, 0, 0);
        selectPrinterPanel.add(printerAcceptingJobsLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 9, 0, 0);
        selectPrinterPanel.add(printerLocationLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 9, 0, 0);
        selectPrinterPanel.add(printerCommentLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 9);
        getContentPane().add(selectPrinterPanel, gridBagConstraints);

        qualityPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Quality"));
        qualityPanel.setLayout(new java.awt.GridBagLayout());

        qualityButtonGroup.add(qualityDraftRadio);
        qualityDraftRadio.setText("Draft");
        qualityDraftRadio.setAlignmentX(0.5F);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        qualityPanel.add(qualityDraftRadio, gridBagConstraints);

        qualityButtonGroup.add(qualityNormalRadio);
        qualityNormalRadio.setText("Normal");
        qualityNormalRadio.setAlignmentX(0.5F);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        qualityPanel.add(qualityNormalRadio, gridBagConstraints);

        qualityButtonGroup.add(qualityHighRadio);
        qualityHighRadio.setText("High");
        qualityHighRadio.setAlignmentX(0.5F);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        qualityPanel.add(qualityHighRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 9);
        getContentPane().add(qualityPanel, gridBagConstraints);

        sidesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("2-Sided Print"));
        sidesPanel.setLayout(new java.awt.GridBagLayout());

        sidesButtonGroup.add(sidesOneRadio);
        // One Side is selected from the start, so a side choice exists even before
        // refreshTwoSidedPrinting runs.
        sidesOneRadio.setSelected(true);
        sidesOneRadio.setText("One Side");
        sidesOneRadio.setAlignmentX(0.5F);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        sidesPanel.add(sidesOneRadio, gridBagConstraints);

        sidesButtonGroup.add(sidesDuplexRadio);
        sidesDuplexRadio.setAlignmentX(0.5F);
        sidesDuplexRadio.setText("Two Sides");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        sidesPanel.add(sidesDuplexRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        getContentPane().add(sidesPanel, gridBagConstraints);

        pageRangePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Page Range / Copies"));
        pageRangePanel.setLayout(new java.awt.GridBagLayout());

        pageRangeButtonGroup.add(pageRangeAllRadio);
        pageRangeAllRadio.setMnemonic('l');
        // "All" is the initial page choice, which is why both page spinners start disabled below.
        pageRangeAllRadio.setSelected(true);
        pageRangeAllRadio.setText("All");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        pageRangePanel.add(pageRangeAllRadio, gridBagConstraints);

        pageRangeButtonGroup.add(pageRangeRadio);
        pageRangeRadio.setMnemonic('e');
        pageRangeRadio.setText("Page Range:");
        // The listener runs when this button is selected and also when choosing "All" deselects
        // it, so the spinners' enabled state always follows this radio button.
        pageRangeRadio.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                pageRangeRadioStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        pageRangePanel.add(pageRangeRadio, gridBagConstraints);

        pageRangeToLabel.setText("To");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        pageRangePanel.add(pageRangeToLabel, gridBagConstraints);

        // Disabled to match the initial "All" selection; pageRangeRadioStateChanged enables it
        // once a range is chosen.
        pageRangeMinSpinner.setEnabled(false);
        // Changes to the lower bound are pushed into the upper spinner so the range can never run
        // backwards.
        pageRangeMinSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                pageRangeMinSpinnerStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        pageRangePanel.add(pageRangeMinSpinner, gridBagConstraints);

        pageRangeMaxSpinner.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        pageRangePanel.add(pageRangeMaxSpinner, gridBagConstraints);

        copyCountLabel.setText("Copies:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(9, 0, 7, 0);
        pageRangePanel.add(copyCountLabel, gridBagConstraints);

        collateCheckBox.setText("Collate");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        pageRangePanel.add(collateCheckBox, gridBagConstraints);

        // Starts disabled; refreshCopiesAndCollation enables it only for printers that report more
        // than one copy.
        copyCountSpinner.setEnabled(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        pageRangePanel.add(copyCountSpinner, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 0);
        getContentPane().add(pageRangePanel, gridBagConstraints);

        colorPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Color Appearance"));
        colorPanel.setLayout(new java.awt.GridBagLayout());

        colorButtonGroup.add(colorMonochromeRadio);
        colorMonochromeRadio.setText("Monochrome");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        colorPanel.add(colorMonochromeRadio, gridBagConstraints);

        colorButtonGroup.add(colorRadio);
        colorRadio.setText("Color");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        colorPanel.add(colorRadio, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        getContentPane().add(colorPanel, gridBagConstraints);

        backgroundPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Background"));
        backgroundPanel.setLayout(new java.awt.GridBagLayout());

        printBackgroundCheckBox.setText("Print Background");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        backgroundPanel.add(printBackgroundCheckBox, gridBagConstraints);
        // Printing the background is the default; the choice is not added to printAttributes and
        // is read through printBackground instead.
        printBackgroundCheckBox.setSelected(true);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 9);
        getContentPane().add(backgroundPanel, gridBagConstraints);

        // These component names give each control a fixed identifier by which other code can look
        // it up.
        cancelButton.setName("PrintDialog.CancelButton");
        collateCheckBox.setName("PrintDialog.CollateCheckBox");
        colorMonochromeRadio.setName("PrintDialog.MonochromeRadio");
        colorRadio.setName("PrintDialog.ColorRadio");
        copyCountSpinner.setName("PrintDialog.CopyCountSpinner");
        pageRangeAllRadio.setName("PrintDialog.PageRangeAllRadio");
        pageRangeMaxSpinner.setName("PrintDialog.PageRangeMaxSpinner");
        pageRangeMinSpinner.setName("PrintDialog.PageRangeMinSpinner");
        pageRangeRadio.setName("PrintDialog.PageRangeRadio");
        printButton.setName("PrintDialog.PrintButton");
        printToFileCheckBox.setName("PrintDialog.ToFileCheckBox");
        printerComboBox.setName("PrintDialog.PrinterComboBox");
        qualityDraftRadio.setName("PrintDialog.QualityDraftRadio");
        qualityHighRadio.setName("PrintDialog.QualityHighRadio");
        qualityNormalRadio.setName("PrintDialog.QualityNormalRadio");
        sidesDuplexRadio.setName("PrintDialog.SidesDuplexRadio");
        sidesOneRadio.setName("PrintDialog.SidesOneRadio");
        printBackgroundCheckBox.setName("PrintDialog.PrintBackgroundCheckBox");
        // Sizes the dialog to its components' preferred sizes, which is the size it keeps because
        // resizing is turned off above.
        pack();
    }

    /**
     * Enable / disable the page range spinners according to the status of the page range radio button.
     * @param evt the event object
     */
    private void pageRangeRadioStateChanged(javax.swing.event.ChangeEvent evt)
    {
        // Both spinners follow the radio button, so their values are only editable while a custom
        // range is selected.
        if (pageRangeRadio.isSelected())
        {
            pageRangeMinSpinner.setEnabled(true);
            pageRangeMaxSpinner.setEnabled(true);
        }
        else
        {
            pageRangeMinSpinner.setEnabled(false);
            pageRangeMaxSpinner.setEnabled(false);        
        }
    }

    /**
     * Begin the printing process.
     * @param evt the event object
     */
    private void printButtonMouseClicked(java.awt.event.MouseEvent evt)
    {
        /*
         * Make sure the print button is enabled.
         */
        if (!printButton.isEnabled())
        {
            // The same guard as the button's enabled state: a service that is not accepting jobs
            // never gets past this point.
            return;
        }
        
        // Cleared first so the outcome counts as a print, then set back to true below if a save
        // dialog is cancelled.
        printingCanceled = false;
        
        /*
         * Get the selected print service.
         */
        printService = availablePrinters[printerComboBox.getSelectedIndex()];
        
        // Starts at 0, the value of JFileChooser.APPROVE_OPTION, so a plain print that shows no
        // save dialog goes straight to applying the settings.
        int result = 0;
        
        /*
         * Get the job name.
         */
        JobName jobName = (JobName) printAttributes.get(JobName.class);
        // The job name supplied by the caller becomes the suggested file name; with no JobName
        // attribute the fallback "NewBook" is used.
        String name;
        if (jobName != null)
        {
            name = jobName.getValue();
        }
        else
        {
            name = "NewBook";
        }

        /*
         * Check whether the user wants to print to a file.
         */
        if (printToFileCheckBox.isSelected())
        {          
            /*
             * Set up the file chooser dialog.
             */
            JFileChooser fc = new JFileChooser()
            {
                @Override
                public void approveSelection ()
                {
                    String saveName = getSelectedFile().getPath();
                    
                    // The length check on the file name keeps the four-character substring within
                    // range; for example "report" becomes "report.prn", while "a.prn" is kept as
                    // is.
                    if (getSelectedFile().getName().length() < 4 ||
                        !saveName.substring(saveName.length() - 4, saveName.length()).equals(".prn"))
                    {
                        saveName += ".prn";
                        
                        setSelectedFile(new File(saveName));
                    }
                    
                    // The overwrite prompt runs after the extension is added, so it checks the
                    // file that will actually be written.
                    if (getSelectedFile().exists())
                    {
                        int result = JOptionPane.showConfirmDialog(this,
                                "File " + getSelectedFile().getName() + 
                                " already exists. Do you wish to overwrite?", 
                                "Confirm Overwrite?", JOptionPane.YES_NO_OPTION);

                        // Returning without calling super keeps the chooser open so the user can
                        // choose another name. Only an explicit Yes falls through to approve.
                        if (result != JOptionPane.YES_OPTION) return;
                    }
                    super.approveSelection();
                }
            };
            
            // Pre-fills the chooser with the job name plus ".prn" in its current directory, for
            // example NewBook.prn when no job name was set.
            fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + File.separator + name + ".prn"));
            
            /*
             * Get the result of the file selection.
             */
            result = fc.showSaveDialog(this);

            /*
             * Add the destination to the print attributes.
             */
            printAttributes.add(new Destination(fc.getSelectedFile().toURI()));
        }
        
        /*
         * User wants to print to pdf if the print service has been selected to be the pdf print service.
         */
        else if (printService.getName().equals(PdfPrintService.SERVICE_NAME))
        {
            /*
             * Set up the file chooser dialog.
             */
            JFileChooser fc = new JFileChooser()
            {
                @Override
                public void approveSelection ()
                {
                    String saveName = getSelectedFile().getPath();
                    
                    // Works like the .prn chooser above but with ".pdf": a name shorter than four
                    // characters or without that ending gets the extension appended.
                    if (getSelectedFile().getName().length() < 4 ||
                        !saveName.substring(saveName.length() - 4, saveName.length()).equals(".pdf"))
                    {
                        saveName += ".pdf";
                        
                        setSelectedFile(new File(saveName));
                    }
                    
                    if (getSelectedFile().exists())
                    {
                        int result = JOptionPane.showConfirmDialog(this,
                                "File " + getSelectedFile().getName() + 
                                " already exists. Do you wish to overwrite?", 
                                "Confirm Overwrite?", JOptionPane.YES_NO_OPTION);

                        if (result != JOptionPane.YES_OPTION) return;
                    }
                    super.approveSelection();
                }
            };
            
            // Suggests the job name plus ".pdf" in the chooser's current directory.
            fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + File.separator + name + ".pdf"));
            
            /*
             * Get the result of the file selection.
             */
            result = fc.showSaveDialog(this);

            /*
             * Add the destination to the print attributes.
             */
            printAttributes.add(new Destination(fc.getSelectedFile().toURI()));
        }
        
        /*
         * Make sure the user did not cancel the save dialog above.
         */
        if (result == JFileChooser.APPROVE_OPTION)
        {
            // Each setter adds one category to printAttributes, and a category added again
            // replaces its old value, so the order of these calls does not change the result.
            setChromaticity();
            setCopiesAndCollation();
            setPageRange();
            setPrintQuality();
            setTwoSidedPrinting();
        }
        else
        {
           // A cancelled save dialog ends the dialog without adding the other settings, and the
           // caller sees a cancellation.
           printingCanceled = true;
        }
        
        /*
         * Finish the printing.
         */
        setVisible(false);
        // Hiding and disposing the modal dialog returns control to the code that showed it, which
        // then reads the results.
        dispose();        
    }

    /**
     * Update the state of all the components when the selected printer is changed.
     * @param evt the event object
     */
    private void printerComboBoxActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A new printer can have different capabilities, so every control group is checked again
        // against it.
        refreshComponents();
    }
    /**
     * Update the allowable range in the second page range spinner based upon the current value of the first page range spinner.
     * @param evt the event object
     */
    private void pageRangeMinSpinnerStateChanged(javax.swing.event.ChangeEvent evt)
    {
       ((SpinnerNumberModel) pageRangeMaxSpinner.getModel()).setMinimum((Integer) pageRangeMinSpinner.getValue());
       // Raising the minimum alone does not move the current value, so the upper spinner is pulled
       // up by hand; for example with min set to 4 and max showing 2, max becomes 4.
       if (((Integer) pageRangeMaxSpinner.getValue()).intValue() < ((Integer) pageRangeMinSpinner.getValue()).intValue())
       {
           pageRangeMaxSpinner.setValue(pageRangeMinSpinner.getValue());
       }
    }
    
    /**
     * Cancels the printing process.
     * @param evt the event object
     */
    private void cancelButtonMouseClicked(java.awt.event.MouseEvent evt)
    {
        // Sets the flag explicitly, since it may have been cleared by an earlier Print attempt on
        // this dialog.
        printingCanceled = true;
        setVisible(false);
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox collateCheckBox;
    private javax.swing.JRadioButton colorMonochromeRadio;
    private javax.swing.JRadioButton colorRadio;
    private javax.swing.JSpinner copyCountSpinner;
    private javax.swing.JRadioButton pageRangeAllRadio;
    private javax.swing.JSpinner pageRangeMaxSpinner;
    private javax.swing.JSpinner pageRangeMinSpinner;
    private javax.swing.JRadioButton pageRangeRadio;
    private javax.swing.JButton printButton;
    private javax.swing.JCheckBox printToFileCheckBox;
    private javax.swing.JLabel printerAcceptingJobsLabel;
    private javax.swing.JComboBox printerComboBox;
    private javax.swing.JLabel printerCommentLabel;
    private javax.swing.JLabel printerLocationLabel;
    private javax.swing.JRadioButton qualityDraftRadio;
    private javax.swing.JRadioButton qualityHighRadio;
    private javax.swing.JRadioButton qualityNormalRadio;
    private javax.swing.JRadioButton sidesDuplexRadio;
    private javax.swing.JRadioButton sidesOneRadio;
    private javax.swing.JCheckBox printBackgroundCheckBox;
    
    /**
     * Returns whether the background check box is selected.
     * @return true if the background should be printed
     */
    public boolean printBackground()
    {
        // Read by the caller after the dialog closes; it is the only print choice returned outside
        // printAttributes.
        return printBackgroundCheckBox.isSelected();
    }

}

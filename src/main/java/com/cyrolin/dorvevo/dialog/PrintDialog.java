/*
 * Shows a modal Swing dialog where the user picks one of the installed print services and the job
 * options, and writes those choices into a PrintRequestAttributeSet that the caller supplies.
 * While it is being built, the dialog lists the print services from PrinterJob. It then asks the
 * selected service which attributes it supports, and enables, disables or presets the controls to
 * match; picking another printer repeats these queries. Pressing Print records the service, may
 * ask for a .prn output file, and unless that step is cancelled adds color, copies, collation,
 * page range, quality and sides to the set. Because the dialog is modal, the caller's
 * setVisible(true) blocks until it closes; the caller then reads isPrintingCanceled,
 * getPrintService and printBackground.
 */
package com.cyrolin.dorvevo.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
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
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterInfo;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterLocation;
import javax.print.attribute.standard.PrinterName;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintDialog extends JDialog {
	/**
	 * Filled by getPrinterNames in the same order as the combo box entries, so a combo index is
	 * also an index into this array.
	 */
	private PrintService[] availablePrinters;
	/**
	 * The caller's set, changed in place. Every add replaces any earlier value of the same
	 * attribute category, so each option holds one value at a time.
	 */
	private PrintRequestAttributeSet printAttributes;
	/**
	 * Stays null until Print is pressed.
	 */
	private PrintService printService = null;
	/**
	 * Last page number. The page spinners need it to be at least 1, because SpinnerNumberModel
	 * rejects a start value of 1 when the maximum is below it.
	 */
	private int maxPage;
	/**
	 * Starts true, so closing the window with its close box counts as a cancel. Only the Print
	 * path sets it to false.
	 */
	private boolean printingCanceled;
	/**
	 * The document flavor passed to every query about supported values.
	 */
	private final DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;

	public PrintDialog(Frame parent, PrintRequestAttributeSet printAttributes, int pageCount) {
		super(parent, true);
		this.printAttributes = printAttributes;
		this.maxPage = pageCount;
		// Treated as cancelled until the Print handler sets it otherwise.
		printingCanceled = true;

		// Must run before refreshComponents, because it creates every component and fills
		// availablePrinters, which the refresh methods read.
		initComponents();
		refreshComponents();
	}

	/**
	 * Call after setVisible(true) returns. True after Cancel, after closing the window, or after
	 * the save dialog is cancelled.
	 */
	public boolean isPrintingCanceled() {
		return printingCanceled;
	}

	/**
	 * Shows the printer's status, location and comment, or "<unspecified>" for any the service
	 * leaves out.
	 */
	private void refreshPrinterInfo(PrintService currentPrinter) {
		PrinterIsAcceptingJobs currentState = currentPrinter.getAttribute(PrinterIsAcceptingJobs.class);
		printerAcceptingJobsLabel.setText((currentState != null) ? currentState.toString() : "<unspecified>");
		// Print is enabled only when the service reports ACCEPTING_JOBS. A missing status or any
		// other value disables it, and the Print handler checks this flag before doing anything.
		printButton.setEnabled(currentState != null && PrinterIsAcceptingJobs.ACCEPTING_JOBS.equals(currentState));
		
		PrinterLocation currentLocation = currentPrinter.getAttribute(PrinterLocation.class);
		printerLocationLabel.setText((currentLocation != null) ? currentLocation.toString() : "<unspecified>");
		
		PrinterInfo currentComment = currentPrinter.getAttribute(PrinterInfo.class);
		printerCommentLabel.setText((currentComment != null) ? currentComment.toString() : "<unspecified>");
	}

	/**
	 * Whatever service was selected when Print was pressed. It is set even if the save dialog that
	 * follows is cancelled, so check isPrintingCanceled first.
	 */
	public PrintService getPrintService() {
		return printService;
	}

	/**
	 * Sets the copy spinner's upper limit from the printer, then presets and enables the collate
	 * box. The limit is the upper bound of the first supported range: for a range of 1 to 99 the
	 * spinner allows up to 99 copies.
	 */
	private void refreshCopiesAndCollation(PrintService currentPrinter) {
		CopiesSupported copiesSupported = (CopiesSupported) currentPrinter.getSupportedAttributeValues(Copies.class, docFlavor,
				printAttributes);
		int maxCopyCount = 1;
		// maxCopyCount is assigned inside the condition. If the printer gives no copy ranges it
		// stays 1, and a one-copy printer leaves the spinner disabled and reset to 1.
		if (copiesSupported != null && (maxCopyCount = copiesSupported.getMembers()[0][1]) > 1) {
			copyCountSpinner.setEnabled(true);
			((SpinnerNumberModel) copyCountSpinner.getModel()).setMaximum(maxCopyCount);
		} else {
			copyCountSpinner.setEnabled(false);
			copyCountSpinner.setValue(1);
		}
		
		// The collate box starts checked only when the printer's default is COLLATED. A missing
		// default leaves it unchecked.
		SheetCollate collateValue = (SheetCollate) currentPrinter.getDefaultAttributeValue(SheetCollate.class);
		collateCheckBox.setSelected(SheetCollate.COLLATED.equals(collateValue));
		
		// Collation can be toggled only when more than one copy is possible and the printer
		// accepts both collated and uncollated output.
		if (maxCopyCount > 1
					&& currentPrinter.isAttributeValueSupported(SheetCollate.UNCOLLATED, docFlavor, printAttributes)
					&& currentPrinter.isAttributeValueSupported(SheetCollate.COLLATED, docFlavor, printAttributes))
				collateCheckBox.setEnabled(true);
			else
				collateCheckBox.setEnabled(false);
	}

	/**
	 * Print to file is offered only when the service supports the Destination category. Otherwise
	 * the box is also cleared, so an earlier choice cannot carry over to this printer.
	 */
	private void refreshPrintToFile(PrintService currentPrinter) {
		if (currentPrinter.isAttributeCategorySupported(Destination.class))
			printToFileCheckBox.setEnabled(true);
		else {
			printToFileCheckBox.setEnabled(false);
			printToFileCheckBox.setSelected(false);
		}
	}

	/**
	 * Enables Draft and Normal whatever the printer reports. The currentPrinter argument is not
	 * read.
	 */
	private void refreshPrintQuality(PrintService currentPrinter) {
		// Always enable quality printing
		qualityDraftRadio.setEnabled(true);
		qualityNormalRadio.setEnabled(true);
	}

	/**
	 * Resets the color choice on every refresh: Color is selected when the service reports color
	 * support, and Monochrome otherwise. A choice made for the previous printer is overwritten.
	 */
	private void refreshColorSupported(PrintService currentPrinter) {
		ColorSupported colorSupported = currentPrinter.getAttribute(ColorSupported.class);
		if (ColorSupported.SUPPORTED.equals(colorSupported)) {
			colorRadio.setEnabled(true);
			colorRadio.setSelected(true);
		} else {
			colorRadio.setEnabled(false);
			colorMonochromeRadio.setSelected(true);
		}
	}

	/**
	 * Keeps duplex enabled only when the service supports the Sides category and the DUPLEX value.
	 * In every other case it falls back to One Side.
	 */
	private void refreshTwoSidedPrinting(PrintService currentPrinter) {
		if (currentPrinter.isAttributeCategorySupported(Sides.class)) {
			if (currentPrinter.isAttributeValueSupported(Sides.DUPLEX, docFlavor, printAttributes))
				sidesDuplexRadio.setEnabled(true);
			else {
				sidesDuplexRadio.setEnabled(false);
				sidesOneRadio.setSelected(true);
			}
		} else {
			sidesOneRadio.setSelected(true);
			sidesDuplexRadio.setEnabled(false);
			sidesDuplexRadio.setEnabled(false);
		}
	}

	/**
	 * Runs once from the constructor and again on every printer change.
	 */
	private void refreshComponents() {
		// Get current printer
		if (printerComboBox.getSelectedIndex() < 0) {
			printButton.setEnabled(false);
			return;
		}
		// With no print services the combo box is empty and its index is -1. That case returns
		// above with Print disabled, so this lookup never sees a negative index.
		PrintService currentPrinter = availablePrinters[printerComboBox.getSelectedIndex()];

		// Enable or disable all relevent components
		refreshPrinterInfo(currentPrinter);
		refreshPrintToFile(currentPrinter);
		refreshCopiesAndCollation(currentPrinter);
		refreshPrintQuality(currentPrinter);
		refreshColorSupported(currentPrinter);
		refreshTwoSidedPrinting(currentPrinter);
	}

	/**
	 * Fills availablePrinters and returns the printer names in the same order, so combo position n
	 * names availablePrinters[n].
	 */
	private String[] getPrinterNames() {
		// Get available printers
		HashPrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();
		attributeSet.add(new PageRanges(1));
		// The services returned are those PrinterJob can use for printing; an empty array gives an
		// empty combo box.
		availablePrinters = PrinterJob.lookupPrintServices();

		// Gather names of all printers
		ArrayList<String> names = new ArrayList<String>();
		for (PrintService p : availablePrinters) {
			names.add(p.getName());
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Returns null when the platform has no default service. The caller then keeps the combo box's
	 * first entry selected.
	 */
	private String getDefaultPrinterName() {
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		if (defaultService == null)
			return null;
		return defaultService.getAttribute(PrinterName.class).getValue();
	}

	/**
	 * Copies comes from the spinner, and the checkbox chooses between COLLATED and UNCOLLATED. If
	 * the spinner was disabled, it was reset to 1 during the refresh.
	 */
	private void setCopiesAndCollation() {
		printAttributes.add(new Copies((Integer) copyCountSpinner.getValue()));
		printAttributes.add((collateCheckBox.isSelected()) ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
	}

	/**
	 * Radio order decides the result. If neither Draft nor Normal is selected, including when no
	 * quality radio is selected at all, HIGH is added.
	 */
	private void setPrintQuality() {
		if (qualityDraftRadio.isSelected())
			printAttributes.add(PrintQuality.DRAFT);
		else if (qualityNormalRadio.isSelected())
			printAttributes.add(PrintQuality.NORMAL);
		else
			printAttributes.add(PrintQuality.HIGH);
	}

	/**
	 * Monochrome is written whenever Color is not selected.
	 */
	private void setChromaticity() {
		printAttributes.add((colorRadio.isSelected()) ? Chromaticity.COLOR : Chromaticity.MONOCHROME);
	}

	/**
	 * One Side starts selected in the same button group, so one of the two branches runs unless
	 * the selection has been cleared.
	 */
	private void setTwoSidedPrinting() {
		if (sidesOneRadio.isSelected())
			printAttributes.add(Sides.ONE_SIDED);
		else if (sidesDuplexRadio.isSelected())
			printAttributes.add(Sides.DUPLEX);
	}

	/**
	 * All writes the range 1 to maxPage (1 to 5 for a five-page job). Otherwise the range comes
	 * from the two spinners, for example 2 and 4 give the single range 2 to 4.
	 */
	private void setPageRange() {
		// If All Pages radio is selected, print every page
		if (pageRangeAllRadio.isSelected()) {
			printAttributes.add(new PageRanges(new int[][] { { 1, maxPage } }));
		} else {
			// Try to commit values in editors
			try {
				// commitEdit parses text typed into the spinner but not yet committed. If it
				// cannot be parsed, the minimum falls back to 1 and the maximum to maxPage, rather
				// than to their previous values.
				pageRangeMinSpinner.commitEdit();
			}
			catch (ParseException parse) {
				pageRangeMinSpinner.setValue(1);
			}

			try {
				pageRangeMaxSpinner.commitEdit();
			}
			catch (ParseException parse) {
				pageRangeMaxSpinner.setValue(maxPage);
			}

			// The min spinner's listener keeps the max at or above the min, so the pair forms a
			// valid ascending range.
			printAttributes.add(new PageRanges(new int[][] { { (Integer) pageRangeMinSpinner.getValue(),
					(Integer) pageRangeMaxSpinner.getValue() } }));
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// The four button groups make the quality, color, sides and page-range radios mutually
		// exclusive. They are locals because the groups are never read again.
		ButtonGroup qualityButtonGroup = new ButtonGroup();
		ButtonGroup colorButtonGroup = new ButtonGroup();
		ButtonGroup sidesButtonGroup = new ButtonGroup();
		ButtonGroup pageRangeButtonGroup = new ButtonGroup();
		printButton = new JButton();
		cancelButton = new JButton();
		JPanel selectPrinterPanel = new JPanel();
		// Building the combo box here calls getPrinterNames, which is the point where
		// availablePrinters is filled.
		printerComboBox = new JComboBox<String>(getPrinterNames());
		printToFileCheckBox = new JCheckBox();
		JLabel printerNameLabel = new JLabel();
		JLabel printerStatusLabel = new JLabel();
		JLabel locationLabel = new JLabel();
		JLabel printerCommentsLabel = new JLabel();
		printerAcceptingJobsLabel = new JLabel();
		printerLocationLabel = new JLabel();
		printerCommentLabel = new JLabel();
		JPanel qualityPanel = new JPanel();
		qualityDraftRadio = new JRadioButton();
		qualityNormalRadio = new JRadioButton();
		qualityHighRadio = new JRadioButton();
		JPanel sidesPanel = new JPanel();
		sidesOneRadio = new JRadioButton();
		sidesDuplexRadio = new JRadioButton();
		JPanel pageRangePanel = new JPanel();
		pageRangeAllRadio = new JRadioButton();
		pageRangeRadio = new JRadioButton();
		JLabel pageRangeLabel = new JLabel();
		// The page spinners are limited to 1 to maxPage. The min starts at 1 and the max at
		// maxPage, covering the whole document.
		pageRangeMinSpinner = new JSpinner(new SpinnerNumberModel(1, 1, maxPage, 1));
		pageRangeMaxSpinner = new JSpinner(new SpinnerNumberModel(maxPage, 1, maxPage, 1));
		JLabel copyCountLabel = new JLabel();
		collateCheckBox = new JCheckBox();
		// Starts limited to 999 copies. refreshCopiesAndCollation later lowers the maximum to what
		// the printer supports.
		copyCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
		JPanel colorPanel = new JPanel();
		colorMonochromeRadio = new JRadioButton();
		colorRadio = new JRadioButton();
		printBackgroundCheckBox = new JCheckBox();
		JPanel backgroundPanel = new JPanel();

		// DISPOSE_ON_CLOSE ends the dialog without touching printingCanceled, which keeps its
		// initial true.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Print");
		setLocationByPlatform(true);
		setModal(true);
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());

		printButton.setText("Print");
		// The handler also checks isEnabled before acting.
		printButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// The handler's event parameter is not read, so null is passed.
				printButtonMouseClicked(null);
			}
		});
		// Content pane grid: the printer panel fills row 0 across five columns. Page range and
		// copies take column 0 over rows 1 and 2, sides and quality share row 1, color and
		// background share row 2, and Print and Cancel sit in row 3.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new Insets(9, 9, 9, 0);
		getContentPane().add(printButton, gridBagConstraints);

		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelButtonMouseClicked(null);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new Insets(9, 9, 9, 18);
		getContentPane().add(cancelButton, gridBagConstraints);

		selectPrinterPanel.setBorder(BorderFactory.createTitledBorder("Select Printer"));
		selectPrinterPanel.setLayout(new GridBagLayout());

		// The default printer is chosen before the action listener is added, so this selection
		// does not start a refresh. The constructor's refreshComponents call covers it.
		String defaultPrinterName = getDefaultPrinterName();
		if (defaultPrinterName != null)
			printerComboBox.setSelectedItem(defaultPrinterName);
		printerComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				printerComboBoxActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 9, 0, 9);
		selectPrinterPanel.add(printerComboBox, gridBagConstraints);

		printerNameLabel.setText("Name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 9, 0, 0);
		selectPrinterPanel.add(printerNameLabel, gridBagConstraints);

		printerStatusLabel.setText("Status:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 9, 0, 0);
		selectPrinterPanel.add(printerStatusLabel, gridBagConstraints);

		locationLabel.setText("Location:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(3, 9, 0, 0);
		selectPrinterPanel.add(locationLabel, gridBagConstraints);

		printerCommentsLabel.setText("Comment:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(3, 9, 0, 0);
		selectPrinterPanel.add(printerCommentsLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 9, 0, 0);
		selectPrinterPanel.add(printerAcceptingJobsLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(3, 9, 0, 0);
		selectPrinterPanel.add(printerLocationLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(3, 9, 0, 0);
		selectPrinterPanel.add(printerCommentLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(0, 9, 0, 9);
		getContentPane().add(selectPrinterPanel, gridBagConstraints);

		qualityPanel.setBorder(BorderFactory.createTitledBorder("Quality"));
		qualityPanel.setLayout(new GridBagLayout());

		qualityButtonGroup.add(qualityDraftRadio);
		qualityDraftRadio.setText("Draft");
		qualityDraftRadio.setAlignmentX(0.5F);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		qualityPanel.add(qualityDraftRadio, gridBagConstraints);

		qualityButtonGroup.add(qualityNormalRadio);
		qualityNormalRadio.setText("Normal");
		qualityNormalRadio.setAlignmentX(0.5F);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		qualityPanel.add(qualityNormalRadio, gridBagConstraints);

		qualityButtonGroup.add(qualityHighRadio);
		qualityHighRadio.setText("High");
		qualityHighRadio.setAlignmentX(0.5F);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		qualityPanel.add(qualityHighRadio, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 9);
		getContentPane().add(qualityPanel, gridBagConstraints);

		sidesPanel.setBorder(BorderFactory.createTitledBorder("2-Sided Print"));
		sidesPanel.setLayout(new GridBagLayout());

		sidesButtonGroup.add(sidesOneRadio);
		sidesOneRadio.setSelected(true);
		sidesOneRadio.setText("One Side");
		sidesOneRadio.setAlignmentX(0.5F);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 15, 0);
		sidesPanel.add(sidesOneRadio, gridBagConstraints);

		sidesButtonGroup.add(sidesDuplexRadio);
		sidesDuplexRadio.setAlignmentX(0.5F);
		sidesDuplexRadio.setText("Two Sides");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		sidesPanel.add(sidesDuplexRadio, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		getContentPane().add(sidesPanel, gridBagConstraints);

		pageRangePanel.setBorder(BorderFactory.createTitledBorder("Page Range / Copies"));
		pageRangePanel.setLayout(new GridBagLayout());

		pageRangeButtonGroup.add(pageRangeAllRadio);
		pageRangeAllRadio.setMnemonic('l');
		pageRangeAllRadio.setSelected(true);
		pageRangeAllRadio.setText("All");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		pageRangePanel.add(pageRangeAllRadio, gridBagConstraints);

		pageRangeButtonGroup.add(pageRangeRadio);
		pageRangeRadio.setMnemonic('e');
		pageRangeRadio.setText("Page Range:");
		pageRangeRadio.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				pageRangeRadioStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		pageRangePanel.add(pageRangeRadio, gridBagConstraints);

		pageRangeLabel.setText("To");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 4, 0, 4);
		pageRangePanel.add(pageRangeLabel, gridBagConstraints);

		// The range spinners start disabled because All starts selected.
		// pageRangeRadioStateChanged enables them.
		pageRangeMinSpinner.setEnabled(false);
		pageRangeMinSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				pageRangeMinSpinnerStateChanged(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		pageRangePanel.add(pageRangeMinSpinner, gridBagConstraints);

		pageRangeMaxSpinner.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		pageRangePanel.add(pageRangeMaxSpinner, gridBagConstraints);

		copyCountLabel.setText("Copies:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(9, 0, 7, 0);
		pageRangePanel.add(copyCountLabel, gridBagConstraints);

		collateCheckBox.setText("Collate");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		pageRangePanel.add(collateCheckBox, gridBagConstraints);

		// Starts disabled until refreshCopiesAndCollation finds that the printer supports more
		// than one copy.
		copyCountSpinner.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		pageRangePanel.add(copyCountSpinner, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 9, 0, 0);
		getContentPane().add(pageRangePanel, gridBagConstraints);

		colorPanel.setBorder(BorderFactory.createTitledBorder("Color Appearance"));
		colorPanel.setLayout(new GridBagLayout());

		colorButtonGroup.add(colorMonochromeRadio);
		colorMonochromeRadio.setText("Monochrome");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		colorPanel.add(colorMonochromeRadio, gridBagConstraints);

		colorButtonGroup.add(colorRadio);
		colorRadio.setText("Color");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		colorPanel.add(colorRadio, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		getContentPane().add(colorPanel, gridBagConstraints);

		backgroundPanel.setBorder(BorderFactory.createTitledBorder("Background"));
		backgroundPanel.setLayout(new GridBagLayout());

		printBackgroundCheckBox.setText("Print Background");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		backgroundPanel.add(printBackgroundCheckBox, gridBagConstraints);
		// Printing the background is on by default. The choice is not added to printAttributes;
		// callers read it through printBackground.
		printBackgroundCheckBox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 0, 0, 9);
		getContentPane().add(backgroundPanel, gridBagConstraints);

		// NAME COMPONENTS
		cancelButton.setName("PrintDialog.CancelButton");
		// Gives each interactive component a fixed name that code can look it up by, independent
		// of its display text.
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

		// Sizes the dialog from the preferred sizes of its components; setResizable(false) above
		// keeps that size.
		pack();
	}

	/**
	 * Enables both page spinners only while Page Range is selected.
	 */
	private void pageRangeRadioStateChanged(ChangeEvent evt) {
		if (pageRangeRadio.isSelected()) {
			pageRangeMinSpinner.setEnabled(true);
			pageRangeMaxSpinner.setEnabled(true);
		} else {
			pageRangeMinSpinner.setEnabled(false);
			pageRangeMaxSpinner.setEnabled(false);
		}
	}

	/**
	 * Gathers the choices and closes the dialog. The enabled check means that nothing happens
	 * while the printer is not accepting jobs.
	 */
	private void printButtonMouseClicked(MouseEvent evt) {
		if (!printButton.isEnabled()) {
			return;
		}
		// Print is assumed to go ahead; it is set back to true below if the save dialog is not
		// approved. The selected index is valid here, because Print stays disabled when the combo
		// box is empty.
		printingCanceled = false;

		// Set selected printer
		printService = availablePrinters[printerComboBox.getSelectedIndex()];

		// Set File Destination (approved by default if not printing to file)
		int result = JFileChooser.APPROVE_OPTION;

		// A JobName already in the caller's set becomes the suggested file name; otherwise
		// "NewBook" is used.
		JobName jobName = (JobName) printAttributes.get(JobName.class);
		String name;
		if (jobName != null) {
			name = jobName.getValue();
		} else {
			name = "NewBook";
		}

		// Without print to file, result keeps APPROVE_OPTION, so the attributes are always
		// written.
		if (printToFileCheckBox.isSelected()) {
			// The overridden approveSelection runs when the user confirms a file, before the
			// chooser closes.
			JFileChooser fc = new JFileChooser() {
				@Override
				public void approveSelection() {
					// Add extension to filename only if not already present
					String saveName = getSelectedFile().getPath();
					// Adds ".prn" unless the path already ends with it: "report" becomes
					// "report.prn", while "a.prn" is kept. Names shorter than four characters
					// always get the suffix.
					if ((getSelectedFile().getName().length() < 4)
							|| !saveName.substring(saveName.length() - 4, saveName.length()).equals(".prn")) {
						saveName += ".prn";
						setSelectedFile(new File(saveName));
					}
					// Returning without calling super.approveSelection keeps the chooser open, so
					// answering No lets the user choose another name.
					if (getSelectedFile().exists()) {
						int result = JOptionPane.showConfirmDialog(this, "File " + getSelectedFile().getName()
								+ " already exists. Do you wish to overwrite?", "Confirm Overwrite?", JOptionPane.YES_NO_OPTION);
						if (result != JOptionPane.YES_OPTION) {
							return;
						}
					}
					super.approveSelection();
				}
			};

			// Set selected file to the default 'name'
			fc.setSelectedFile(new File(fc.getCurrentDirectory().getAbsolutePath() + File.separator + name + ".prn"));
			// The chooser's result decides below whether the attributes are written or the job
			// counts as cancelled.
			result = fc.showSaveDialog(this);

			// Set Destination attribute
			printAttributes.add(new Destination(fc.getSelectedFile().toURI()));
		}

		// If destination was set (not cancelled), set values of printAttributes
		if (result == JFileChooser.APPROVE_OPTION) {
			// These only add attributes to printAttributes and do not depend on one another, so
			// their order does not change the result.
			setChromaticity();
			setCopiesAndCollation();
			setPageRange();
			setPrintQuality();
			setTwoSidedPrinting();
		} else {
			// The save dialog was cancelled or closed, so the whole job is treated as cancelled.
			printingCanceled = true;
		}

		// Finished with this printDialog
		this.setVisible(false);
		// Disposing ends the modal loop, so the caller's setVisible(true) returns.
		this.dispose();
	}

	/**
	 * A new printer needs all controls checked again against what that service supports.
	 */
	private void printerComboBoxActionPerformed(ActionEvent evt) {
		refreshComponents();
	}

	/**
	 * Raises the max spinner's lower limit to the current min, so the range cannot run backwards.
	 */
	private void pageRangeMinSpinnerStateChanged(ChangeEvent evt) {
		((SpinnerNumberModel) pageRangeMaxSpinner.getModel()).setMinimum((Integer) pageRangeMinSpinner.getValue());
		// Example: with the max at 2, moving the min to 3 also moves the max to 3.
		if ((Integer) pageRangeMaxSpinner.getValue() < (Integer) pageRangeMinSpinner.getValue()) {
			pageRangeMaxSpinner.setValue(pageRangeMinSpinner.getValue());
		}
	}

	/**
	 * Marks the job cancelled and closes the dialog without adding anything to printAttributes.
	 */
	private void cancelButtonMouseClicked(MouseEvent evt) {
		printingCanceled = true;
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Reads the checkbox directly; it stays readable after dispose.
	 */
	public boolean printBackground() {
		return printBackgroundCheckBox.isSelected();
	}

	/**
	 * Runs the dialog standalone against a five-page job with an empty attribute set. It prints
	 * whether the job was cancelled once the modal dialog closes.
	 */
	public static void main(String[] args) {
		JFrame testFrame = new JFrame();
		testFrame.pack();
		testFrame.setVisible(true);
		PrintDialog dialog = new PrintDialog(testFrame, new HashPrintRequestAttributeSet(), 5);
		// Blocks here until Print or Cancel is pressed or the window is closed, because the dialog
		// is modal.
		dialog.setVisible(true);
		System.out.println(dialog.isPrintingCanceled());
		testFrame.dispose();
	}

	/**
	 * Created in initComponents. Other components there are locals, because nothing reads them
	 * after layout.
	 */
	private JButton cancelButton;
	private JCheckBox collateCheckBox;
	private JRadioButton colorMonochromeRadio;
	private JRadioButton colorRadio;
	private JSpinner copyCountSpinner;
	private JRadioButton pageRangeAllRadio;
	private JSpinner pageRangeMaxSpinner;
	private JSpinner pageRangeMinSpinner;
	private JRadioButton pageRangeRadio;
	private JButton printButton;
	private JCheckBox printToFileCheckBox;
	private JLabel printerAcceptingJobsLabel;
	private JComboBox printerComboBox;
	private JLabel printerCommentLabel;
	private JLabel printerLocationLabel;
	private JRadioButton qualityDraftRadio;
	private JRadioButton qualityHighRadio;
	private JRadioButton qualityNormalRadio;
	private JRadioButton sidesDuplexRadio;
	private JRadioButton sidesOneRadio;
	private JCheckBox printBackgroundCheckBox;
}

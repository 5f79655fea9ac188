/*
 * Lists the files an image import could not bring in and explains each failure. The owning
 * descriptor calls updateErrorList, which reads the wizard's "errorList" map of files to
 * exceptions and keeps it in the errors field. It also copies that map into NewModel, whose
 * TreeMap feeds the two-column JTable. A mouse click or typed key on the table calls
 * updateDetails, which looks up the exception at the selected row position in errors and writes a
 * longer message into the details label. The table has no rows until updateErrorList has loaded a
 * map, so a row can only be selected after errors is set.
 */
package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.exception.DataStoreMediaException;
import com.cyrolin.dorvevo.exception.DataStorePermissionException;
import com.cyrolin.dorvevo.exception.DataStoreWriteException;
import com.cyrolin.dorvevo.exception.ImageImportException;
import com.cyrolin.dorvevo.exception.UnsupportedImageException;
import com.cyrolin.dorvevo.model.ApplicationProperties;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import magick.MagickException;

public class ErrorsWizardPanel extends JPanel {
    // Private data members
    private WizardPanelDescriptor panelDescriptor = null;
    private JPanel contentPanel;
    private JTable errorTable;
    private NewModel newModel;
    /**
     * The map last read from the wizard. updateDetails indexes into its values by row position,
     * while the table itself shows NewModel's TreeMap copy.
     */
    private Map<File, Exception> errors;
    private JLabel details;

    /**
     * Create a new ErrorsWizardPanel
     * 
     * @param panelDescriptor The descriptor for this panel
     */
    public ErrorsWizardPanel(WizardPanelDescriptor panelDescriptor) {
        this.panelDescriptor = panelDescriptor;

        // Init GUI
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Setup title label
        JLabel titleLabel = new JLabel("Errors", JLabel.LEFT);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15.0f));
        titleLabel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        // The title row gets vertical weight 0.1 and the content row 0.9, so extra height goes
        // mostly to the content; both stretch to the full width.
        gbc = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        add(titleLabel, gbc);

        // Create the content panel
        contentPanel = getContentPanel();
        gbc = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.9, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        add(contentPanel, gbc);
    }

    private JPanel getContentPanel() {
        JPanel mainContentPanel = new JPanel();
        mainContentPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // Create the table panel
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new GridBagLayout());

        // Create the text describing the table
        JLabel description = new JLabel();
        description.setText("<html>The following is a list of all of the files which could not be imported. <br>Click on the file to get more details about the error.</html>");
        constraints = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.025, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0);
        tablePanel.add(description, constraints);

        // Create the table
        newModel = new NewModel();
        // This anonymous subclass refuses all edits, so clicks only select rows and never open a
        // cell editor.
        errorTable = new JTable(newModel) {
            @Override
            public boolean isCellEditable(int row, int col) {
                return false;
            }
        };
        // Hiding and disabling the header leaves just the rows, so the names in NewModel.COLUMNS
        // are never shown.
        errorTable.getTableHeader().setVisible(false);
        errorTable.getTableHeader().setEnabled(false);
        errorTable.addMouseListener(new MouseListener() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // mouseClicked arrives after the press has already moved the selection, so
                // updateDetails sees the clicked row.
                updateDetails();
            }

            @Override
            public void mousePressed(MouseEvent e) {}

            @Override
            public void mouseReleased(MouseEvent e) {}

            @Override
            public void mouseEntered(MouseEvent e) {}

            @Override
            public void mouseExited(MouseEvent e) {}
        });
        errorTable.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                // keyTyped is delivered only for keys that produce a character; it reruns
                // updateDetails with whatever row is selected at that moment.
                updateDetails();
            }

            @Override
            public void keyPressed(KeyEvent e) {}

            @Override
            public void keyReleased(KeyEvent e) {}
        });
        // Only one row can be selected at a time, so getSelectedRow names the single row whose
        // error is explained.
        errorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane errorScroller = new JScrollPane(errorTable);
        constraints = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.975, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0);
        tablePanel.add(errorScroller, constraints);

        // The table area takes weight 0.8 of the spare height, and the details area below it takes
        // 0.2.
        constraints = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.8, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0);
        mainContentPanel.add(tablePanel, constraints);

        // Create the detail panel
        JPanel detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());

        // Create the text for details
        JLabel detailsLabel = new JLabel("Details:");
        constraints = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        detailsPanel.add(detailsLabel, constraints);

        // Create the detail text
        details = new JLabel();
        // Only the details label gets the detail panel's spare height; the "Details:" caption has
        // weight 0.
        constraints = new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        detailsPanel.add(details, constraints);

        // Add the details panel to the main panel
        constraints = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        mainContentPanel.add(detailsPanel, constraints);

        return mainContentPanel;
    }

    /**
     * Upates the table of errors
     */
    @SuppressWarnings("unchecked")
    public void updateErrorList() {
        // Update the error list and table data
        errors = (Map<File, Exception>) panelDescriptor.getWizard().getWizardProperty("errorList");
        // setData copies the map into the model. A null map, which is the value the wizard seeds
        // "errorList" with, makes putAll throw, so a map must be stored in that property before
        // this panel is shown.
        newModel.setData(errors);
    }

    /*
     * This method updates the detail label
     */
    private void updateDetails() {
        // Get the selected row; -1 means nothing is selected
        int selected = errorTable.getSelectedRow();
        // Guava's Iterables.get rejects a negative position, hence the check; a position past the
        // end returns the null default and keeps the default text. Example: with three errors and
        // row 1 selected, the second value in errors' iteration order is used.
        Exception exception = selected >= 0 ? Iterables.get(errors.values(), selected, null) : null;

        // Get the error message
        String text = "No additional information is available for this " + "file.";

        // A null exception keeps the default text.
        if (exception != null) {
            // JMagick's subclasses of MagickException match; the other classes are compared
            // exactly, and a subclass of them falls through to the default text.
            if (exception instanceof MagickException) {
                text = String.format("<html>%s was unable to read the " + "file.  The file may be damaged or it may be " + "in a format that %s does not understand.</html>",
                        ApplicationProperties.APPLICATION_NAME, ApplicationProperties.APPLICATION_NAME);
            }
            else if (UnsupportedImageException.class.equals(exception.getClass())) {
                text = String.format("<html>This file uses a color format that " + "%s does not understand.  This error is most " + "commonly caused by CMYK images.</html>",
                        ApplicationProperties.APPLICATION_NAME);
            }
            else if (DataStoreMediaException.class.equals(exception.getClass()) && DataStorePermissionException.class.equals(exception.getCause().getClass())) {
                text = "You do not have permission to add images to the book.";
            }
            else if (DataStoreWriteException.class.equals(exception.getClass())) {
                text = "The upload for this image was incomplete.";
            }
        }

        // Update the detail text
        details.setText(text);
    }


    /**
     * A read-only table model backed by a TreeMap, so rows follow File's natural ordering by path
     * and each file appears once.
     */
    static class NewModel extends AbstractTableModel {
        // Data constants
        public static final String[] COLUMNS = new String[] {
            "File", "Error"
        };

        // Data array
        private Map<File, Exception> data = new TreeMap<File, Exception>();

        /*
         * REturns the number of rows in the data set
         * 
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount() {
            // There is one row per file, so an empty map gives an empty table.
            return data.size();
        }

        /*
         * Returns the number of columns in the data set
         * 
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        /*
         * Returns the value in a particular cell
         * 
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object value = null;

            // Both columns find their entry by walking the TreeMap to rowIndex, so a row's key and
            // value come from the same entry position. Example: for /a/x.jpg mapped to an
            // UnsupportedImageException, column 0 shows "x.jpg" and column 1 shows "Unsupported
            // color format".
            switch (columnIndex) {
                case 0:
                    File file = Iterables.get(data.keySet(), rowIndex, null);
                    // getName drops the directory, so files with the same name in different
                    // folders show identical text.
                    value = file != null ? file.getName() : "";
                    break;

                case 1:
                    Exception exception = Iterables.get(data.values(), rowIndex, null);

                    // A null exception leaves type null, so none of the equals tests match and the
                    // cell is empty.
                    Class<?> type = exception != null ? exception.getClass() : null;
                    if (exception instanceof MagickException) {
                        value = "Invalid or unsupported image format";
                    }
                    else if (UnsupportedImageException.class.equals(type)) {
                        value = "Unsupported color format";
                    }
                    else if (ImageImportException.class.equals(type)) {
                        // Only an ImageImportException of exactly that class shows its own
                        // message; its subclasses fall through to the empty default.
                        value = exception.getMessage();
                    }
                    else if (DataStoreWriteException.class.equals(type)) {
                        value = "Upload incomplete";
                    }
                    else {
                        value = "";
                    }
                    break;
            }

            return value;
        }

        /**
         * Copies the given errors into the table model
         * 
         * @param data The <code>Map</code> of files to errors that we're
         *        copying from
         */
        public void setData(Map<File, Exception> data) {
            // Clearing first makes each call replace the previous list rather than merge into it.
            this.data.clear();
            this.data.putAll(data);
            // Tells the JTable to re-read every row after the copy.
            fireTableDataChanged();
        }
    }
}

/*
 * Shows an import progress page and runs the image import. startImportingImages starts a new
 * thread that calls importImages, which reads the data store, role, group, size and file list from
 * the wizard's properties and hands them to ImportImagesCallable. Progress events from the
 * callable update the bar, the count label and the message label built by getContentPanel, so the
 * constructor must run before any import starts. When the import ends, files whose result is an
 * Exception are stored under "errorList". With no errors the wizard closes; otherwise it moves to
 * the errors page.
 */
package com.cyrolin.dorvevo.wizards.import_image_wizard;

import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.SizeHint;
import com.cyrolin.dorvevo.event.TaskProgressEvent;
import com.cyrolin.dorvevo.event.TaskProgressListener;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressWizardPanel extends JPanel {
    private WizardPanelDescriptor panelDescriptor = null;
    private JPanel contentPanel;
    /**
     * The three progress widgets are created in getContentPanel and later written only by the
     * progress listener in importImages.
     */
    private JLabel progressMessageLabel = null;
    private JProgressBar progressIndicator = null;
    private JLabel progressIndicatorLabel = null;
    private final Logger logger = Logger.getLogger(ProgressWizardPanel.class.getName());

    public ProgressWizardPanel(WizardPanelDescriptor panelDescriptor) {
        this.panelDescriptor = panelDescriptor;
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        JLabel titleLabel = new JLabel("Importing Images", SwingConstants.LEFT);
        titleLabel.setName("EWP.TitleLabel");
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, 15f));
        titleLabel.setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.lightGray));
        gbc = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        add(titleLabel, gbc);

        contentPanel = getContentPanel();
        gbc = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.9, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        add(contentPanel, gbc);
    }

    private JPanel getContentPanel() {
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        progressMessageLabel = new JLabel();
        progressIndicatorLabel = new JLabel();
        progressIndicator = new JProgressBar();

        gbc.gridy = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.insets = new Insets(0, 0, 0, 0);
        progressPanel.add(progressMessageLabel, gbc);
        gbc.gridy = 2;
        gbc.insets = new Insets(4, 0, 4, 0);
        gbc.weighty = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        progressPanel.add(progressIndicator, gbc);
        gbc.gridy = 3;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(0, 0, 0, 0);
        progressPanel.add(progressIndicatorLabel, gbc);

        return progressPanel;
    }

    public void importImages() {

        // Each property is cast to the type this page expects, so a property of another type
        // throws ClassCastException here, before the try block, rather than becoming per-file
        // errors.
        DataStore dataStore = (DataStore) panelDescriptor.getWizard().getWizardProperty("dataStore");
        PictureRole imageRole = (PictureRole) panelDescriptor.getWizard().getWizardProperty("imageType");
        Tag imageGroup = (Tag) panelDescriptor.getWizard().getWizardProperty("imageGroup");
        SizeHint imageSize = (SizeHint) panelDescriptor.getWizard().getWizardProperty("imageSize");
        File[] fileList = (File[]) panelDescriptor.getWizard().getWizardProperty("fileList");

        // Guava copies the array into a new ArrayList, so the callable receives a list rather than
        // the array itself.
        ImportImagesCallable callable = new ImportImagesCallable(Lists.<File>newArrayList(fileList),
                imageRole, imageSize, imageGroup, dataStore);

        // Each event replaces the minimum, maximum and value, so the bar follows whatever range
        // the callable reports; for example, current 3 with max 10 shows as "3 / 10".
        callable.addTaskProgressListener(new TaskProgressListener() {
            public void taskUpdated(TaskProgressEvent event) {
                progressIndicator.setMinimum(event.getMinProgress());
                progressIndicator.setMaximum(event.getMaxProgress());
                progressIndicator.setValue(event.getCurrentProgress());
                progressIndicatorLabel.setText(event.getCurrentProgress() + " / " + event.getMaxProgress());
                progressMessageLabel.setText(event.getExtraLabel());
            }
        });
        Map<File, Object> results;
        try {
            // The result maps each file to an object; only results that are Exception instances
            // count as failures below.
            results = callable.call();
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "Image import failed", e);
            results = new HashMap<>();
            for (File file : fileList) {
                results.put(file, e);
            }
        }
        Map<File, Exception> errorMap = new HashMap<>();
        // Keeps only failures; a file with any other result, including null, is left out of the
        // error map.
        for (File file : results.keySet()) {
            Object object = results.get(file);
            if (object instanceof Exception) {
                errorMap.put(file, (Exception) object);
            }
        }
        // Stored even when empty, replacing any earlier value of "errorList".
        panelDescriptor.getWizard().setWizardProperty("errorList", errorMap);

        if (errorMap.size() == 0) {
            // No failures, so the wizard is closed with code 0 and the errors page is skipped.
            panelDescriptor.getWizard().getController().closeWizard(0);
        } else {
            // The descriptor disables Next/Finish before starting the import, so this branch
            // normally re-enables it and jumps to the errors page; if the button is already
            // enabled, nothing changes and the wizard stays on this page.
            if (!panelDescriptor.getWizard().getNextFinishButtonEnabled()) {
                panelDescriptor.getWizard().setNextFinishButtonEnabled(true);
                panelDescriptor.getWizard().setCurrentPanel(ErrorsWizardPanelDescriptor.IDENTIFIER);
            }
        }
    }

    /**
     * Wraps importImages in a Runnable so it can run on its own thread.
     */
    private class ImportImagesTask implements Runnable {
        public void run() {
            importImages();
        }
    }

    /**
     * Each call starts a new unnamed thread that runs importImages; calling it twice runs two
     * imports.
     */
    public void startImportingImages() {
        ImportImagesTask task = new ImportImagesTask();
        Thread thread = new Thread(task);
        thread.start();
    }
}

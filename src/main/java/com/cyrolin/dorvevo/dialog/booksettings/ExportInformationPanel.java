/*
 * Shows whether the cover and the book interior have been exported and, once they have, buttons
 * that save a PDF proof or a production form. Each button runs its own action, which gets a
 * progress bar that starts hidden and a working directory derived from the store. The cover
 * section is shown only for Brand.DORVEVO. setCoverExport and setInteriorExport rewrite the status
 * text, show the buttons when a submission date exists, and pass the export properties to the form
 * actions; the cover form action also gets the store's Cover.
 */
package com.cyrolin.dorvevo.dialog.booksettings;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.workflow.BookSection;

import java.io.File;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.dorvevo.submission.CreatePreviewFileAction;
import net.dorvevo.submission.CreateProductionFormFileAction;
import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class ExportInformationPanel extends SettingsPanel{

	/**
	 * Kept so setCoverExport can look up the Cover each time it runs.
	 */
	private final DataStore store;

	private final JPanel coverExportStatusPanel;

	private final JLabel coverExportLabel;

	private final JButton saveCoverProofButton;
	private final JButton saveCoverFormButton;

	private final JPanel interiorExportStatusPanel;

	private final JLabel interiorExportLabel;

	private final JButton saveInteriorProofButton;
	private final JButton saveInteriorFormButton;

	private final JProgressBar saveCoverProofProgressBar;
	private final JProgressBar saveCoverFormProgressBar;
	private final JProgressBar saveInteriorProofProgressBar;
	private final JProgressBar saveInteriorFormProgressBar;

	private final CreatePreviewFileAction coverPreviewAction;
	private final CreateProductionFormFileAction coverFormAction;
	private final CreatePreviewFileAction interiorPreviewAction;
	private final CreateProductionFormFileAction interiorFormAction;

	/**
	 * Default-locale date-and-time format used for the export dates in both status labels.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance();

	public ExportInformationPanel(DorveVoResources resources, AttachmentManager attachments, Brand brand, DataStore store, DialogServices dialogs){
		super(resources);

		// A null store fails here with a NullPointerException instead of later in the actions.
		this.store = Preconditions.checkNotNull(store);

		// Only an exact SQLiteDataStore yields a working directory, the parent directory of its
		// database file; subclasses and other stores give null.
		File workingDirectory = SQLiteDataStore.class.equals(store.getClass()) ? ((SQLiteDataStore)store).getFile().getParentFile() : null;

		coverExportLabel = new JLabel();

		saveCoverProofProgressBar = new JProgressBar();
		// Each progress bar is handed to exactly one of the four actions created below.
		saveCoverProofProgressBar.setVisible(false);

		saveCoverFormProgressBar = new JProgressBar();
		saveCoverFormProgressBar.setVisible(false);

		coverPreviewAction = new CreatePreviewFileAction("Save PDF Proof", null, attachments, BookSection.COVER, dialogs, saveCoverProofProgressBar, store, workingDirectory);
		coverFormAction = new CreateProductionFormFileAction("Save Cover Form", null, BookSection.COVER, dialogs, resources, saveCoverFormProgressBar, null, null, null, workingDirectory);

		saveCoverProofButton = new JButton(coverPreviewAction);
		saveCoverFormButton = new JButton(coverFormAction);

		//CoverExportStatusPanel
		MigLayout coverExportStatusLayout = new MigLayout();
		// hideMode(0) keeps invisible components in the layout at full size, so hidden buttons and
		// progress bars still reserve their cells.
		coverExportStatusLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(0).debug(0));
		coverExportStatusLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));

		coverExportStatusPanel = new JPanel();
		coverExportStatusPanel.setBorder(BorderFactory.createTitledBorder("Cover Export Status"));
		coverExportStatusPanel.setLayout(coverExportStatusLayout);
		// The cover panel is shown only for Brand.DORVEVO. A null brand hides it.
		coverExportStatusPanel.setVisible(Brand.DORVEVO.equals(brand));

		// The label overrides the panel's hide mode with hideMode(3).
		coverExportStatusPanel.add(coverExportLabel, new CC().spanX().wrap().hideMode(3));
		coverExportStatusPanel.add(saveCoverProofButton, new CC().sizeGroupX(""));
		coverExportStatusPanel.add(saveCoverProofProgressBar, new CC().growX().wrap());
		coverExportStatusPanel.add(saveCoverFormButton, new CC().sizeGroup(""));
		coverExportStatusPanel.add(saveCoverFormProgressBar, new CC().growX().wrap());

		//InteriorExportStatusPanel
		interiorExportLabel = new JLabel();

		saveInteriorProofProgressBar = new JProgressBar();
		saveInteriorProofProgressBar.setVisible(false);

		saveInteriorFormProgressBar = new JProgressBar();
		saveInteriorFormProgressBar.setVisible(false);

		interiorPreviewAction = new CreatePreviewFileAction("Save PDF Proof", null, attachments, BookSection.INTERIOR, dialogs, saveInteriorProofProgressBar, store, workingDirectory);
		interiorFormAction = new CreateProductionFormFileAction("Save Production Form", null, BookSection.INTERIOR, dialogs, resources, saveInteriorFormProgressBar, null, null, null, workingDirectory);

		saveInteriorProofButton = new JButton(interiorPreviewAction);
		saveInteriorFormButton = new JButton(interiorFormAction);

		MigLayout interiorExportStatusLayout = new MigLayout();
		interiorExportStatusLayout.setLayoutConstraints(new LC().fillX().insetsAll("4").hideMode(0).debug(0));
		interiorExportStatusLayout.setColumnConstraints(new AC().grow(0, 0).grow(1, 1));

		interiorExportStatusPanel = new JPanel();
		interiorExportStatusPanel.setBorder(BorderFactory.createTitledBorder("Book Export Status"));
		interiorExportStatusPanel.setLayout(interiorExportStatusLayout);

		interiorExportStatusPanel.add(interiorExportLabel, new CC().spanX().wrap().hideMode(3));
		interiorExportStatusPanel.add(saveInteriorProofButton, new CC().sizeGroup(""));
		interiorExportStatusPanel.add(saveInteriorProofProgressBar, new CC().growX().wrap());
		interiorExportStatusPanel.add(saveInteriorFormButton, new CC().sizeGroup(""));
		interiorExportStatusPanel.add(saveInteriorFormProgressBar, new CC().growX().wrap());

		//Main panel
		MigLayout mainLayout = new MigLayout();
		// hideMode(3) here lets a hidden cover panel take no space, so the book panel moves to the
		// top.
		mainLayout.setLayoutConstraints(new LC().fillX().insets("8", "16", "8", "16").hideMode(3));
		setLayout(mainLayout);

		add(coverExportStatusPanel, new CC().grow().wrap());
		add(interiorExportStatusPanel, new CC().grow().wrap());
	}

	public void setCoverExport(ExportProperties properties){
		// Needs both the properties and their submission date; null properties, or properties
		// without a date, count as not exported.
		boolean submitted = (properties != null) && (properties.getSubmitted() != null);

		String status = "Your cover has not been exported.";

		if(submitted){
			status = "Your cover was exported on " + dateFormat.format(properties.getSubmitted());
		}

		coverExportLabel.setText(status);

		// The buttons stay hidden until a submission date exists, but under hideMode(0) they still
		// reserve space.
		saveCoverProofButton.setVisible(submitted);
		saveCoverFormButton.setVisible(submitted);

		// The form action gets the properties even when they are null.
		coverFormAction.setExport(properties);
		// getOnlyElement with a default yields null when the store holds no Cover and throws
		// IllegalArgumentException when it holds more than one.
		coverFormAction.setCover(Iterables.getOnlyElement(store.list(Cover.class), null));
	}

	public void setInteriorExport(ExportProperties properties){
		boolean submitted = (properties != null) && (properties.getSubmitted() != null);

		String status = "Your book has not been exported.";

		if(submitted){
			status = "Your book was exported on " + dateFormat.format(properties.getSubmitted());
		}

		interiorExportLabel.setText(status);

		saveInteriorProofButton.setVisible(submitted);
		saveInteriorFormButton.setVisible(submitted);

		// Unlike the cover, the interior form action receives only the export properties.
		interiorFormAction.setExport(properties);
	}
}

/*
 * Provides the abstract thumbnail tile for a cover or interior page, with a three-cell caption
 * showing the worst export status icon, the page name and a lock cell. The constructor rejects a
 * null page, caches the status icons and calls the subclass's updateName to fill the caption. Each
 * updateDisplay refreshes status, name and lock state, picks a font for the current scale, then
 * defers to ThumbnailTile. Subclasses supply updateName, which sets the name field the caption
 * reads, and updateThumbnail, which update runs before clearing the loading flag.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.comparison.ExportStatusComparator;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.ExportStatus;
import com.cyrolin.dorvevo.export.ExportWarnings;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public abstract class PageThumbnailTile extends ThumbnailTile {
	
	/**
	 * Border colours shared by all tiles; the constructor applies the unselected one, so
	 * reassigning these only changes tiles built or redrawn afterwards.
	 */
	public static Color SelectedBorderColor = Color.RED;
	public static Color UnselectedBorderColor = Color.LIGHT_GRAY;
	
	protected JLabel statusLabel = new JLabel();
	protected JLabel pageNumberLabel = new JLabel();
	protected JLabel lockLabel = new JLabel();
	
	protected BoxContainer page = null;
	protected ResourceHandle handle = null;
	protected String name = null;
	protected boolean isLocked = false;
	protected boolean isInitialUpdate = true;
	
	private PageDisplayController pdController;
	private ApplicationModel appModel;
	protected PageEditorModel editor;
	
	private BufferedImage okIcon = null;
	private BufferedImage cautionIcon = null;
	private BufferedImage warningIcon = null;
	private BufferedImage lockedIcon = null;
	protected final DorveVoResources resources;
	
	protected PageThumbnailTile(Page page, int width, int height, ApplicationModel appModel, 
			PageDisplayController pdController, PageEditorModel editor, DorveVoResources resources) {
		super(width, height);
		this.pdController = pdController;
		this.appModel = appModel;
		this.editor = editor;
		this.resources = resources;
		
		// The icons are fetched once per tile here and reused by every later updateStatus call.
		buildIcons(resources);
		
		if (page != null) {
			this.page = page;
			this.handle = page.getHandle();
			
			statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
			statusLabel.setVerticalAlignment(SwingConstants.CENTER);
			pageNumberLabel.setHorizontalAlignment(SwingConstants.CENTER);
			pageNumberLabel.setVerticalAlignment(SwingConstants.CENTER);
			pageNumberLabel.setFont(LargeFont);
			// updateName must run first, because the caption label simply copies whatever the
			// subclass left in the name field.
			updateName();
			pageNumberLabel.setText(name);
			
			lockLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lockLabel.setVerticalAlignment(SwingConstants.CENTER);
			
			captionPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
			// Zero rows with three columns puts the three labels side by side in equal-width
			// cells, in the order they are added.
			captionPanel.setLayout(new GridLayout(0, 3));
			captionPanel.add(statusLabel);
			captionPanel.add(pageNumberLabel);
			captionPanel.add(lockLabel);
			setBorderColor(UnselectedBorderColor);
		} else {
			// Reached only after the superclass and icons are already set up, so a null page still
			// fails construction.
			throw new IllegalArgumentException("PageData can not be null.");
		}
	}
	
	/**
	 * Returns a fresh copy rather than the stored field: for a cover, the first Cover listed by
	 * the current data store (null when there is none); for a page, whatever the controller
	 * returns for this page's number.
	 */
	public BoxContainer getPage() {
		if (page instanceof Cover) {
			List<Cover> coverList = appModel.getCurrentDataStore().list(Cover.class);
			if (coverList.size() > 0) {
				return coverList.get(0);
			} else {
				return null;
			}
		} else {
			return pdController.retrievePage(((Page) page).getNumber());
		}
	}
	
	public BufferedImage getThumbnail() {
		return thumbnail;
	}
	
	public ResourceHandle getHandle() {
		return handle;
	}
	
	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * Two page tiles compare by page number ascending, giving 0 for equal numbers, so page 3 sorts
	 * before page 7.
	 */
	@Override
	public int compareTo(ThumbnailTile other) {
		int comparison = 0;
		if (other instanceof PageThumbnailTile) {
			int pageNumber = ((Page) this.page).getNumber();
			int otherPageNumber = ((Page) ((PageThumbnailTile) other).page).getNumber();
			if (pageNumber < otherPageNumber) {
				comparison = -1;
			} else if (pageNumber > otherPageNumber) {
				comparison = 1;
			}
		} else if ((page instanceof Cover && other instanceof InteriorPageThumbnailTile) || 
				(page instanceof Page && other instanceof CoverThumbnailTile)) {
			comparison = -1;
		} else {
			comparison = 1;
		}
		return comparison;
	}
	
	@Override
	public void update() {
		updateThumbnail();
		isLoading = false;
	}
	
	/**
	 * Rebuilds the status icon, caption text and HTML tooltip from the page's current export
	 * warnings.
	 */
	public void updateStatus() {
		BufferedImage statusIcon = null;
		Map<Box, ExportWarnings> warnings = page.getExportWarnings();
		Ordering<ExportStatus> ordering = Ordering.from(new ExportStatusComparator());
		// Starting at OK means a page with no warnings reports OK; each warning only raises the
		// status when the comparator ranks it above the current worst.
		ExportStatus status = ExportStatus.OK;
		for (ExportWarnings ew : warnings.values()) {
			if (ordering.compare(ew.getStatus(), status) > 0) {
				status = ew.getStatus();
			}
		}
		StringBuffer sb = new StringBuffer("<html>Export Status:<br>");
		if (ExportStatus.OK.equals(status)) {
			sb.append("OK");
		} else {
			// Messages are grouped by status from the highest-ranked down, so all messages for the
			// worst level come first, each followed by a line break.
			List<ExportStatus> statuses = Lists.newArrayList(ExportStatus.values());
			statuses = ordering.reverse().sortedCopy(statuses);
			for (ExportStatus ordered : statuses) {
				for (ExportWarnings ew : warnings.values()) {
					for (String message : ew.getMessages(ordered)) {
						sb.append(message);
						sb.append("<br>");
					}
				}
			}
		}
		sb.append("</html>");
		
		// The icon follows the single worst status found above, not the mix of statuses.
		switch (status) {
		case OK:
			statusIcon = okIcon;
			break;
		case CAUTION:
			statusIcon = cautionIcon;
			break;
		case WARNING:
			statusIcon = warningIcon;
		}
		
		Icon icon = new ImageIcon(statusIcon);
		statusLabel.setIcon(icon);
		pageNumberLabel.setText(name);
		setToolTipText(sb.toString());
	}
	
	public void updateLocked() {}
	
	public abstract void updateName();
	public abstract void updateThumbnail();
	
	@Override
	public void updateDisplay() {
		updateStatus();
		updateName();
		updateLocked();
		// A scale of exactly 0.5 still counts as small and gets the small font.
		if (tileScale <= 0.5) {
			pageNumberLabel.setFont(SmallFont);
		} else {
			pageNumberLabel.setFont(LargeFont);
		}
		super.updateDisplay();
	}
	
	private void buildIcons(DorveVoResources resources) {
		okIcon = resources.getImage(DorveVoResources.DorveVoIcon.Go, DorveVoResources.IconSize.Small);
		cautionIcon = resources.getImage(DorveVoResources.DorveVoIcon.Caution, DorveVoResources.IconSize.Small);
		warningIcon = resources.getImage(DorveVoResources.DorveVoIcon.Stop, DorveVoResources.IconSize.Small);
		lockedIcon = resources.getImage(DorveVoResources.DorveVoIcon.Locked, DorveVoResources.IconSize.Small);
	}
}

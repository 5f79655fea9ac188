/*
 * Shows the book cover as a thumbnail tile with a three-part caption of status, the name "Cover"
 * and lock state. update and updateDisplay both refresh those values, and update also builds the
 * thumbnail and clears isLoading. The image comes from the attachment cache on the first update
 * only; otherwise it is rendered from the cover with ThumbnailCoverRenderer. compareTo places this
 * tile before interior page tiles and after every other tile.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class CoverThumbnailTile extends ThumbnailTile {
	public static Color SelectedBorderColor = Color.red;
	public static Color UnselectedBorderColor = Color.lightGray;

	public static final int MaxCoverThumbnailWidth = 372;
	public static final int MaxCoverThumbnailHeight = 220;
	
	private ApplicationModel appModel = null;
	private AttachmentManager attManager = null;
	
	protected JLabel statusLabel = new JLabel();
	protected JLabel pageNumberLabel = new JLabel();
	protected JLabel lockLabel = new JLabel();

	protected Cover page = null;
	protected String name = null;
	
	protected boolean isLocked = false;
	
	protected String toolTipText = null;
	
	/**
	 * True until the first updateThumbnail call, and only that call consults the attachment cache.
	 */
	protected boolean isInitialUpdate = true;

	private Logger logger = Logger.getLogger(CoverThumbnailTile.class.getName());
	private final DorveVoResources resources;
	
	public CoverThumbnailTile(Cover page, ApplicationModel appModel, AttachmentManager attManager,DorveVoResources resources) {
		super(MaxCoverThumbnailWidth,MaxCoverThumbnailHeight);
		
		this.appModel = appModel;
		this.attManager = attManager;
		this.resources = resources;
		
		if (page != null) {
			this.page = page;
			
			statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
			statusLabel.setVerticalAlignment(SwingConstants.CENTER);
			
			pageNumberLabel.setHorizontalAlignment(SwingConstants.CENTER);
			pageNumberLabel.setVerticalAlignment(SwingConstants.CENTER);
			pageNumberLabel.setFont(LargeFont);
			updateName();
			pageNumberLabel.setText(name);
			
			lockLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			lockLabel.setVerticalAlignment(SwingConstants.CENTER);
			
			captionPanel.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));
			// Zero rows and three columns lay the status, name and lock labels side by side in a
			// single row.
			captionPanel.setLayout(new GridLayout(0,3));
			
			captionPanel.add(statusLabel);
			captionPanel.add(pageNumberLabel);
			captionPanel.add(lockLabel);
			
			setBorderColor(UnselectedBorderColor);
		} else {
			throw new IllegalArgumentException("PageData can not be null.");
		}
	}
	
	/**
	 * Ignores the page field and returns the first Cover in the current data store, or null when
	 * the store has none.
	 */
	public Cover getCover() {
		List<Cover> coverList = appModel.getCurrentDataStore().list(Cover.class);
		
		if (coverList.size() > 0) {
			return coverList.get(0);
		} else {
			return null;
		}
	}
	public BufferedImage getThumbnail() {
		return thumbnail;
	}

	/**
	 * Only swaps the field. An image that is already built stays, because updateThumbnail rebuilds
	 * only when thumbnail is null.
	 */
	public void setCover(Cover page) {
		this.page = page;
	}
	
	@Override
	public int compareTo(ThumbnailTile other) {
		int comparison = 0;
		
		// Gives -1 against an interior page tile, and 1 against any other page tile or any
		// non-page tile, including another cover tile.
		if (other instanceof PageThumbnailTile) {
			if (other instanceof InteriorPageThumbnailTile) {
				comparison = -1;
			} else {
				comparison = 1;
			}
		} else {
			comparison = 1;
		}
		
		return comparison;
	}
	
	@Override
	public void update() {
		updateStatus();
		updateName();
		updateLocked();
		updateThumbnail();
		
		isLoading = false;
	}
	
	public void updateStatus() {
	}
	
	public void updateLocked() {
		isLocked = false;
	}
	
	@Override
	public void updateDisplay() {
		updateStatus();
		updateName();
		updateLocked();
		
		pageNumberLabel.setText(name);
		setToolTipText(toolTipText);
		
		// At a tileScale of 0.5 or below the name uses the small font, so 0.5 gives small and 0.75
		// gives large.
		if (tileScale <= 0.5) {
			pageNumberLabel.setFont(SmallFont);
		} else {
			pageNumberLabel.setFont(LargeFont);
		}
		
		super.updateDisplay();
	}
	
	public void updateName() {
		name = "Cover";
	}
	
	public void updateThumbnail() {
		BufferedImage thumbnail = this.thumbnail;
		
		if (thumbnail == null) {
			// The flag is cleared straight after this lookup, so any later call that finds no
			// image goes directly to rendering.
			if (isInitialUpdate) {
				thumbnail = attManager.getImage(page.getHandle(),AttachmentKey.PAGE_THUMBNAIL);
			}
			
			isInitialUpdate = false;
			
			if (thumbnail == null) {
				float width  = page.getWidth();
				float height = page.getHeight();
				
				//scale needed to fit the page into the target width and height fields.
				double pageScale = Math.max(tileSize.getWidth() / width, tileSize.getHeight() / height);
				
				// The larger of the two ratios makes the image fill both tile dimensions and
				// overflow one of them. A 600 by 400 cover with a 372 by 220 tileSize scales by
				// max(0.62, 0.55) = 0.62 to 372 by 248.
				width  = PixelUtil.intRound(width * pageScale);
				height = PixelUtil.intRound(height * pageScale);
				
				thumbnail = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2d = thumbnail.createGraphics();
				
				g2d.setBackground(Color.white);
				g2d.clearRect(0, 0, (int) width, (int) height);
				g2d.scale(pageScale, pageScale);
				
				// Unlike the interior page tile, this tile does not write a rendered cover back to
				// the attachment cache.
				ThumbnailCoverRenderer coverRenderer = new ThumbnailCoverRenderer(page,attManager);
				coverRenderer.render(g2d);
				g2d.dispose();
			}
			
			this.thumbnail = thumbnail;
		}
	}
}

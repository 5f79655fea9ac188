/*
 * Shows one picture as a thumbnail of at most 150 by 150 pixels, with a two-row caption holding
 * its shortened name and the number of places it is used. update loads the data: the stored
 * thumbnail image, the current name, and a usage count taken from the picture's ResourceUsage
 * record in the current data store. updateDisplay then copies those values into the labels and
 * tooltip, picks a font for the tile's scale, and hands off to ResourceTile.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

public class PictureTile extends ResourceTile {

	private static final long serialVersionUID = 385526275415547014L;
	public static final int MaxThumbnailSize = 150;
	public static final String TimesUsedLabel = "Times Used: ";
	public static final int MaxLabelLength = 24;
	
	private JLabel nameLabel = new JLabel();
	private JLabel timesUsedLabel = new JLabel();
	
	/**
	 * Starts as the picture's name from the constructor and is refreshed on each update, so the
	 * caption can outlive a rename only until the next update.
	 */
	private String resourceName = "";
	private int timesUsed = 0;
	private Logger logger = Logger.getLogger(PictureTile.class.getName());
	
	private AttachmentManager manager;
	private ApplicationModel appModel;
	private DorveVoResources resources;

	public PictureTile(Picture picture, AttachmentManager manager, ApplicationModel appModel, DorveVoResources resources) {
		super(MaxThumbnailSize, MaxThumbnailSize, picture);
		resourceName = picture.getName();
		this.manager = manager;
		this.appModel = appModel;
		this.resources = resources;
		
		nameLabel.setVerticalAlignment(SwingConstants.CENTER);
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setFont(LargeFont);
		timesUsedLabel.setVerticalAlignment(SwingConstants.CENTER);
		timesUsedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		timesUsedLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		timesUsedLabel.setFont(LargeFont);
		captionPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		// Two rows, one column: the name sits above the usage count.
		captionPanel.setLayout(new GridLayout(2, 0));
		captionPanel.add(nameLabel);
		captionPanel.add(timesUsedLabel);
	}

	public void update() {
		BufferedImage thumbnail = null;
		if (resource != null) {
			Picture picture = (Picture) resource;
			thumbnail = manager.getImage(picture, AttachmentKey.THUMBNAIL);
			resourceName = resource.getName();
	
			DataStore ds = appModel.getCurrentDataStore();
			// With no open data store the previous count is kept.
			if (ds != null) {
				ResourceUsage usage = null;
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("resource_handle_property", resource.getHandle());
				List<ResourceUsage> usageList = ds.list(ResourceUsage.class, props);
				// Exactly one usage record gives the number of its locations; no record, or more
				// than one, counts as 0.
				if (usageList.size() == 1) {
					usage = usageList.get(0);
					timesUsed = usage.getLocations().size();
				} else {
					timesUsed = 0;
				}
			}
		}
		// Placeholder shown when no thumbnail is available
		if (thumbnail == null) {
			// The red 150 by 150 square also covers a tile whose resource is null.
			thumbnail = new BufferedImage(MaxThumbnailSize, MaxThumbnailSize, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = thumbnail.createGraphics();
			g2d.setColor(Color.RED);
			g2d.fillRect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
			g2d.dispose();
		}
		isLoading = false;
		this.thumbnail = thumbnail;
	}
	
	@Override
	public void updateDisplay() {
		// Commons Lang keeps the result at most 24 characters, ending in "..." when cut, so a
		// 30-character name shows its first 21 characters plus "...".
		nameLabel.setText(StringUtils.abbreviate(resourceName, MaxLabelLength));
		timesUsedLabel.setText(TimesUsedLabel + timesUsed);
		// The tooltip holds the full, unshortened name.
		setToolTipText(resourceName);
		// A scale of exactly 0.5 still uses the small font for both labels.
		if (tileScale <= 0.5) {
			nameLabel.setFont(SmallFont);
			timesUsedLabel.setFont(SmallFont);
		} else {
			nameLabel.setFont(LargeFont);
			timesUsedLabel.setFont(LargeFont);
		}
		super.updateDisplay();
	}
	
	public String getResourceName() {
		return resourceName;
	}
}

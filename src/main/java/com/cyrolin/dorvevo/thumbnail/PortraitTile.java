package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStore;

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

/**
 * A custom {@link ThumbnailTile} to visually represent a {@link Picture}
 * object. The caption for this {@code ThumbnailTile} is the name data field of
 * the {@link Picture} object. The lower caption {@link JPanel} holds a label
 * for the name of the picture resource and a label for the number of times the
 * picture resource has been used.
 * 
 * @see Picture
 * @see ThumbnailTile
 * @see PictureThumbnailPanel
 */
public class PortraitTile extends ResourceTile {

	/** The generated serial version UID for this class. */
	private static final long serialVersionUID = 2708438088823971095L;

	/** The maximum size of the thumbnail in pixels. */
	public static final int MaxThumbnailSize = 150;

	/**
	 * The text that appears before the times used number in the caption of the
	 * picture thumbnail tile.
	 */
	public static final String TimesUsedLabel = "Times Used: ";

	/**
	 * The maximum visible length of the picture resource name displayed in the
	 * tile's caption.
	 */
	public static final int MaxLabelLength = 24;

	/**
	 * Shows the name cut to MaxLabelLength by StringUtils.abbreviate. A 30 character name shows
	 * its first 21 characters followed by "...", which is 24 in all.
	 */
	private JLabel nameLabel = new JLabel();

	private JLabel timesUsedLabel = new JLabel();

	/**
	 * Set from the picture at construction and refreshed by update(). This full value is what the
	 * tool tip and getResourceName() return.
	 */
	private String resourceName = "";

	private int timesUsed = 0;

	private Logger logger = Logger.getLogger(PictureTile.class.getName());

	private AttachmentManager manager;

	/**
	 * Build the tile with a two row caption holding the name {@link JLabel}
	 * and the times used {@link JLabel}.
	 * 
	 * @param picture
	 *            the {@code Picture} object to display a thumbnail of
	 * @param manager
	 *            the attachment manager used to retrieve the thumbnail image
	 */
	public PortraitTile(Picture picture, AttachmentManager manager) {
		// The superclass throws IllegalArgumentException for a null picture before the name below
		// is read, so this line never sees null.
		super(MaxThumbnailSize, MaxThumbnailSize, picture);
		this.resourceName = picture.getName();
		this.manager = manager;

		this.nameLabel.setVerticalAlignment(SwingConstants.CENTER);
		this.nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.nameLabel.setFont(LargeFont);
		this.timesUsedLabel.setVerticalAlignment(SwingConstants.CENTER);
		this.timesUsedLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.timesUsedLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		this.timesUsedLabel.setFont(LargeFont);
		this.captionPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		// GridLayout with two rows and zero columns works out the columns from the component
		// count, so the two labels stack as one label per row.
		this.captionPanel.setLayout(new GridLayout(2, 0));
		this.captionPanel.add(nameLabel);
		this.captionPanel.add(timesUsedLabel);
	}

	/**
	 * Loads the thumbnail image of the picture from the attachment manager,
	 * refreshes the stored resource name and counts the picture's usage.
	 */
	@Override
	public void update() {
		// The cast holds because the constructor only accepts a Picture as the resource.
		BufferedImage thumbnail = manager.getImage((Picture) resource, AttachmentKey.THUMBNAIL);

		if (resource != null) {
			this.resourceName = resource.getName();

			// The usage is counted as PictureTile counts it, in the data store the picture
			// belongs to. Without that store, timesUsed keeps its previous value.
			DataStore ds = manager.getDataStore(resource.getHandle().getDSHandle());
			if (ds != null) {
				Map<String, Object> props = new HashMap<String, Object>();
				props.put("resource_handle_property", resource.getHandle());
				List<ResourceUsage> usageList = ds.list(ResourceUsage.class, props);
				// Only exactly one usage record is counted, as its number of locations.
				if (usageList.size() == 1) {
					this.timesUsed = usageList.get(0).getLocations().size();
				} else {
					this.timesUsed = 0;
				}
			}
		}

		isLoading = false;
		this.thumbnail = thumbnail;
	}

	/**
	 * Updates the display of the image, name and times used {@link JLabel}
	 * objects so they can be displayed in Swing.
	 */
	@Override
	public void updateDisplay() {
		// Update the label to use the abbreviated name for display.
		this.nameLabel.setText(StringUtils.abbreviate(this.resourceName, MaxLabelLength));
		this.timesUsedLabel.setText(TimesUsedLabel + this.timesUsed);

		// The tool tip shows the full Picture resource name.
		setToolTipText(this.resourceName);

		super.updateDisplay();
	}

	/**
	 * Getter method to get the resource name of the picture this tile
	 * represents.
	 * 
	 * @return the picture resource name
	 */
	public String getResourceName() {
		return resourceName;
	}

}

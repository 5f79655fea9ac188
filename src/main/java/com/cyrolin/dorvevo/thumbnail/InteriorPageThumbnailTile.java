/*
 * Shows one numbered interior page as a thumbnail tile named by its page number. updateThumbnail
 * first tries the attachment cache. On a miss it renders the page together with its partner page,
 * taking the partner from the editor's open left or right page before asking the current data
 * store. A page rendered on the first pass is then saved back through the attachment manager.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.controller.PageDisplayController;
import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

public class InteriorPageThumbnailTile extends PageThumbnailTile {
	/**
	 * The empty placeholder tile reads these sizes in its constructor, so changing them also
	 * resizes placeholder tiles built afterwards.
	 */
	public static int MaxPageThumbnailWidth = 175;
	public static int MaxPageThumbnailHeight = 220;
	
	private final ApplicationModel appModel;
	private  final AttachmentManager attachmentManager;
	
	private Logger logger = Logger.getLogger(InteriorPageThumbnailTile.class.getName());
	
	public InteriorPageThumbnailTile(Page page, ApplicationModel appModel, AttachmentManager attachmentManager, PageDisplayController pdController, PageEditorModel editor, DorveVoResources resources) {
		super(page, MaxPageThumbnailWidth, MaxPageThumbnailHeight, appModel, pdController, editor, resources);
		
		this.appModel = appModel;
		this.attachmentManager = attachmentManager;
	}
	
	@Override
	public void updateName() {
		name = String.valueOf(((Page) page).getNumber()); 
	}
	
	@Override
	public void updateThumbnail() {
		BufferedImage thumbnail = this.thumbnail;
		
		if (thumbnail == null) {
			// The cache is consulted on the first pass only, and the result is logged whether the
			// lookup hits or misses.
			if (isInitialUpdate) {
				thumbnail = attachmentManager.getImage(page.getHandle(),AttachmentKey.PAGE_THUMBNAIL);
				if (thumbnail != null) {
					logger.info(String.format("Loaded cached thumbnail for page %d.",((Page) page).getNumber()));
				} else {
					logger.info(String.format("Could not find cached thumbnail for page %d.",((Page) page).getNumber()));
				}
			}
			
			if (thumbnail == null) {
				float width  = page.getWidth();
				float height = page.getHeight();
				
				//scale needed to fit the page into the target width and height fields.
				double pageScale = Math.max(tileSize.getWidth() / width, tileSize.getHeight() / height);
				
				// Uses the same fill-both-dimensions scaling as the cover tile. A 500 by 700 page
				// with a 175 by 220 tileSize takes max(0.35, 0.314) = 0.35 and becomes 175 by 245.
				width  = PixelUtil.intRound(width * pageScale);
				height = PixelUtil.intRound(height * pageScale);
				
				thumbnail = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_RGB);
				
					ResourceHandle partner = ((Page) page).getPartner();
					Page partnerPage = null;
					
					// With no partner handle, null is passed to the renderer. Otherwise the
					// editor's left or right page object is used when its handle matches, and the
					// store is queried only when neither matches.
					if (partner != null) {
						BoxContainer left = editor.getLeftPage();
						BoxContainer right = editor.getRightPage();
						
						if (left != null && partner.equals(left.getHandle())) {
							partnerPage = (Page) left;
						} else if (right != null && partner.equals(right.getHandle())) {
							partnerPage = (Page) right;
						} else {
							partnerPage = appModel.getCurrentDataStore().get(Page.class, partner);
						}
					}
					
					Graphics2D g2d = thumbnail.createGraphics();
					
					g2d.setBackground(Color.white);
					g2d.clearRect(0, 0, (int) width, (int) height);
					g2d.scale(pageScale, pageScale);
					
					ThumbnailPageRenderer renderer = new ThumbnailPageRenderer((Page) page,partnerPage,attachmentManager);
					renderer.render(g2d);
					g2d.dispose();
					
					// Only a page rendered on the first pass, after a cache miss, is saved. The
					// flag is cleared after this point, and that order is what lets the save run.
					if (isInitialUpdate) {
						attachmentManager.saveContainerThumbnail(appModel.getCurrentDataStore(),page,partnerPage);
					}
			}
			
			this.thumbnail = thumbnail;
			isInitialUpdate = false;
		}
	}
}

package com.cyrolin.dorvevo.storage;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.model.ApplicationModel;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.thumbnail.PageThumbnailPanel;

import java.awt.image.BufferedImage;
import java.util.logging.Logger;

/**
 * A container manager used to save a box container (page or cover) and update
 * the thumbnail respectively.
 */
public class BoxContainerManager {

	private final ApplicationModel applicationModel;
	private final PageEditorModel pageEditorModel;
	private final AttachmentManager attachmentManager;
	private final PageThumbnailPanel pageThumbnailPanel;
	private final Logger logger = Logger.getLogger(BoxContainerManager.class.getName());
	
	public BoxContainerManager(ApplicationModel applicationModel,
					  			PageEditorModel pageEditorModel,
					  			AttachmentManager attachmentManager,
					  			PageThumbnailPanel pageThumbnailPanel) {
		
		this.applicationModel = Preconditions.checkNotNull(applicationModel);
		this.pageEditorModel = Preconditions.checkNotNull(pageEditorModel);
		this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
		this.pageThumbnailPanel = Preconditions.checkNotNull(pageThumbnailPanel);
	
	}
	
	/**
	 * Attempts to save all currently displayed pages and covers in the page
	 * editor view that are not read only. The changes are written to the
	 * current data store.
	 */
	public void saveDisplayedPages() {
		DataStore store = applicationModel.getCurrentDataStore();
		BoxContainer left = pageEditorModel.getLeftPage();
		BoxContainer right = pageEditorModel.getRightPage();
		// Each side is saved with the other side as its partner candidate. Read-only sides and a
		// missing store are skipped.
		if(store != null && !pageEditorModel.leftPageReadOnly()){
			saveContainer(store, left, right);
		}
		if(store != null && !pageEditorModel.rightPageReadOnly()){
			saveContainer(store, right, left);
		}
	}
	
	public void saveContainer(DataStore store, BoxContainer container, BoxContainer partner) {
		// The container is written to the store before its thumbnail is rendered, so the thumbnail
		// shows the saved state.
		if (store != null && container != null) {
			// save page or cover...
			store.update(container);
			// log update...
			recordContainerUpdate(container);
			// save thumbnail to data store...
			updateContainerThumbnail(store, container, partner);
		}
	}
	
	private void recordContainerUpdate(BoxContainer container){
		// Only the exact Page class is logged as a page. Every other container is logged as a
		// cover.
		if(Page.class.equals(container.getClass())){
			logger.info(String.format("Saved state of page %d", ((Page)container).getNumber()));
		} else {
			logger.info("Saved state of cover");
		}
	}
	
	private void updateContainerThumbnail(DataStore store, BoxContainer container, BoxContainer partner) {
		//save thumbnail with data store...
		BufferedImage image = attachmentManager.saveContainerThumbnail(store, container, checkPartner(container, partner));
		//update the image via the thumbnail panel...
		pageThumbnailPanel.updateThumbnailImage(container, image);
	}
	
	/**
	 * Returns null for covers and for pages without a partner. Otherwise the given partner is
	 * tried first, then the left page, then the right page.
	 */
	private BoxContainer checkPartner(BoxContainer container, BoxContainer partner){
		BoxContainer verified = null;
		Page cp = (container!=null && Page.class.equals(container.getClass())?(Page)container:null);
		// get the first linked partner...
		ResourceHandle cpp = (cp!=null?cp.getPartner():null);
		BoxContainer lp = pageEditorModel.getLeftPage();
		BoxContainer rp = pageEditorModel.getRightPage();
		
		if(cpp != null && partner != null && cpp.equals(partner.getHandle())){
			// 1. the partner matches the currently linked partner!
			verified = partner;
		} else if (cpp != null && lp != null && cpp.equals(lp.getHandle())){
			// 2. match against left page...
			verified = lp;
		} else if( cpp != null && rp != null && cpp.equals(rp.getHandle())){
			// 3. match against right page...
			verified = rp;
		} else if(cpp != null){
			// 4. load from currently loaded data store...
			DataStore current = applicationModel.getCurrentDataStore();
			if(current != null){
				verified = current.get(Page.class, cpp);
			}
		}
		return verified;
	}

}

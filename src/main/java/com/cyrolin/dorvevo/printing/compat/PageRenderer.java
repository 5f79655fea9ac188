package com.cyrolin.dorvevo.printing.compat;

import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.render.print.DamagedBackgroundRenderer;
import com.cyrolin.dorvevo.render.print.PageNumberRenderer;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

public class PageRenderer extends BoxContainerRenderer {

	private final PageNumberRenderer pageNumberRenderer;

	/**
	 * Initializes the page renderer instances.
	 * 
	 * @param page
	 *            the page to be rendered
	 * @param partner
	 *            the partner to the page for which we will render boxes that
	 *            extend onto the current page
	 * @param dsServices
	 *            the data store services instance
	 * @param quality
	 *            the print quality of the print job
	 */
	public PageRenderer(Page page, Page partner, AttachmentManager dsServices, 
			PrintQuality quality, boolean renderBackground) {
		super(page, dsServices, quality, renderBackground);
		
		// The superclass has already built this page's box renderers, so partner renderers join
		// that same list and are sorted with it. The page number renderer is created afterwards
		// and drawn last, above every box.
		createPartnerRenderers(partner, getBoxRenderers());
		pageNumberRenderer = new PageNumberRenderer(page, dsServices);
	}
	
	@Override
	public void render(Graphics2D graphics) {
		super.render(graphics);
		pageNumberRenderer.render(graphics);
	}

	protected BoxRenderer getBoxRendererForBox(BoxContainer container, Box box) {
		BoxRenderer renderer = null;
		if ( box instanceof PortraitGroupBox) {
			Page page = (Page) container;
			
			// Even page numbers get LEADING labels and odd ones TRAILING. For partner boxes the
			// container passed in is the partner page, so their labels follow the partner's
			// parity, not this page's.
			LabelOrientation lo = page.getNumber() % 2 == 0 ? 
					LabelOrientation.LEADING : LabelOrientation.TRAILING;

			renderer = new PortraitGroupBoxRenderer((PortraitGroupBox) box,
					lo, getQuality(), getDataStoreServices());
		} else
			renderer = super.getBoxRendererForBox(container, box);
		return renderer;
	}

	protected Renderer getBackgroundRendererForContainer(BoxContainer container) {
		Renderer renderer = null;
		Picture background = container.getBackground();
			
		if (background != null && background.getRole()
				.equals(PictureRole.PageBackground)) {
			renderer = new BackgroundRenderer(getDataStoreServices(), background,
					((Page) container).getSize(), getQuality(), 
					new DamagedBackgroundRenderer(
							container.getWidth(), container.getHeight()));
		} else if (background != null && background.getRole()
				.equals(PictureRole.TwoPageBackground)) {
			final Page page = (Page) container;
			// An even number marks a left page. The damaged-picture fallback spans both pages. On
			// a right page it starts one width to the left, so width 612 gives x -612 and a span
			// of 1224.
			final boolean left = page.getNumber() % 2 == 0;
			renderer = new CenterSpreadBackgroundRenderer(background, 
					page.getSize(), getDataStoreServices(), getQuality(), 
					new DamagedBackgroundRenderer(
							left ? 0 : -container.getWidth(),
							container.getWidth() * 2f, container.getHeight()), 
					page.getNumber() % 2 == 0);
		} else if ( background != null)
			throw new IllegalArgumentException(String.format("%s is not a " +
					"supported background type.", background.getClass().getName()
					));
		return renderer;
	}

	/**
	 * Adds a renderer for a copy of every box in the partner {@link Page},
	 * shifted by the partner's width onto the current container, and sorts
	 * the renderers by z-order.
	 * 
	 * @param partner
	 *            the partner instance
	 * @param renderers
	 *            the list of box renderers for the container
	 */
	private void createPartnerRenderers(Page partner, 
			List<BoxRenderer> renderers) {

		if ( partner != null) {
			/*
			 * Here is where we can sneak in boxes from a facing page (or
			 * partner) and make them part of this page's envelope.
			 */
			float tW = 0;
			// An even partner lies to the left, so its boxes move one width left. An odd partner
			// lies to the right. With width 612, a partner box at x 100 lands at -512 or at 712.
			if (partner.getNumber() % 2 == 0)
				tW = -partner.getWidth();
			else
				tW = partner.getWidth();
			for (Box partnerBox : partner.getContents()) {
				
				// Each box is copied so that shifting it never moves it on the partner page
				// itself.
				partnerBox = (Box) partnerBox.copy();
				partnerBox.setX(partnerBox.getX() + tW);
				if ( partnerBox instanceof PictureBox) {
					PictureBox pb = (PictureBox) partnerBox;
					// The picture position is shifted too, or the image would stay put while its
					// frame moves.
					pb.setPictureX(pb.getPictureX() + tW);
				}
				renderers.add(getBoxRendererForBox(partner, partnerBox));
			}
			
		}
		// The list is sorted even without a partner, so it always ends up in z-order.
		Collections.sort(renderers, new BoxRendererZOrderComparator());
		
	}

	
}

/*
 * Builds and draws one page of the book. The BoxContainerRenderer superclass supplies the page's
 * own box renderers and its background. This class adds renderers for copies of the facing page's
 * boxes, shifted by one page width, sorts all renderers by z-order and draws the page number last.
 * It also picks portrait group renderers whose label side follows page parity, and a background
 * renderer for single-page or two-page spread pictures.
 */
package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.comparison.BoxRendererZOrderComparator;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.storage.AttachmentManager;

import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;

/**
 * The PageRenderer class renders a page: its background, its boxes, the boxes of its partner page
 * that reach onto it, and its page number.
 */
public class PageRenderer extends BoxContainerRenderer {

	private final PageNumberRenderer pageNumberRenderer;

	public PageRenderer(Page page, Page partner, AttachmentManager dsServices, PrintQuality quality, boolean renderBackground) {
		super(page, dsServices, quality, renderBackground);
		// Runs after the superclass constructor has filled getBoxRenderers(), so the partner
		// renderers are appended to the same list and sorted together with the page's own.
		createPartnerRenderers(partner, getBoxRenderers());
		pageNumberRenderer = new PageNumberRenderer(page, dsServices);
	}

	@Override
	public void render(Graphics2D graphics) {
		super.render(graphics);
		// Drawn after every box and the background, so no box can cover the number.
		pageNumberRenderer.render(graphics);
	}

	@Override
	protected BoxRenderer getBoxRendererForBox(BoxContainer container, Box box) {
		BoxRenderer renderer = null;
		if (box instanceof PortraitGroupBox) {
			// Labels lead on even (left) pages and trail on odd (right) pages.
			LabelOrientation lo = ((Page) container).getNumber() % 2 == 0 ? LabelOrientation.LEADING : LabelOrientation.TRAILING;
			renderer = new PortraitGroupBoxRenderer((PortraitGroupBox) box, lo, getQuality(), getDataStoreServices());
		} else {
			renderer = super.getBoxRendererForBox(container, box);
		}
		return renderer;
	}

	@Override
	protected Renderer getBackgroundRendererForContainer(BoxContainer container) {
		Renderer renderer = null;
		Picture background = container.getBackground();
		Page page = (Page) container;

		// A null background gives a null renderer, and any role other than the two handled here
		// throws IllegalArgumentException.
		if (background != null && background.getRole().equals(PictureRole.PageBackground)) {
			renderer = new BackgroundRenderer(getDataStoreServices(), background, page.getSize(), getQuality(),
					new DamagedBackgroundRenderer(container.getWidth(), container.getHeight()));
		} else if (background != null && background.getRole().equals(PictureRole.TwoPageBackground)) {
			// An even number marks a left page; the damaged area spans both pages.
			boolean left = page.getNumber() % 2 == 0;
			// The damaged fallback is two pages wide and starts at x = 0 on a left page or at
			// minus one page width on a right page, so each page shows its own half; for a width
			// of 612, a right page's area runs from -612 to 612.
			renderer = new CenterSpreadBackgroundRenderer(background, page.getSize(), getDataStoreServices(), getQuality(),
					new DamagedBackgroundRenderer(left ? 0 : -container.getWidth(), container.getWidth() * 2f, container.getHeight()), left);
		} else if (background != null) {
			throw new IllegalArgumentException(String.format("%s is not a supported background type.", background.getClass().getName()));
		}
		return renderer;
	}

	/**
	 * Adds a renderer for a copy of every box of the partner page, moved by the partner's width
	 * onto this page, and sorts the renderers by z-order.
	 */
	private void createPartnerRenderers(Page partner, List<BoxRenderer> renderers) {
		if (partner != null) {
			// An even partner lies to the left, an odd one to the right.
			float tW = partner.getNumber() % 2 == 0 ? -partner.getWidth() : partner.getWidth();
			for (Box partnerBox : partner.getContents()) {
				// Boxes are copied, so shifting x here never moves the boxes on the partner page
				// itself. Every partner box gets a renderer, not only the boxes that cross the
				// seam.
				partnerBox = (Box) partnerBox.copy();
				partnerBox.setX(partnerBox.getX() + tW);
				if (partnerBox instanceof PictureBox) {
					PictureBox pb = (PictureBox) partnerBox;
					// The picture position is stored separately in page coordinates, so it must
					// move by the same amount; otherwise the image would stay behind while its box
					// moved.
					pb.setPictureX(pb.getPictureX() + tW);
				}
				renderers.add(getBoxRendererForBox(partner, partnerBox));
			}
		}
		// The sort runs even when there is no partner, so the page's own boxes are always drawn in
		// z-order.
		Collections.sort(renderers, new BoxRendererZOrderComparator());
	}

}

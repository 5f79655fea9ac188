package com.cyrolin.dorvevo.render.print;

import com.cyrolin.dorvevo.comparison.BoxRendererZOrderComparator;
import com.cyrolin.dorvevo.enumerations.LabelOrientation;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.RenderUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The BoxContainerRenderer class is the superclass of other 
 * resource renderers such as the CoverRenderer. It implements the
 * basic rendering needed for all BoxContainers and is extended in
 * order to provide any additional rendering capabilities needed by
 * a specific container.
 */
public abstract class BoxContainerRenderer implements Renderer {
	
	private final BoxContainer container;
	private final AttachmentManager dsServices;
	private final PrintQuality quality;
	private final List<BoxRenderer> boxRenderers;
	private final Renderer backgroundRenderer;
	private final Logger logger;
	
	/**
	 * Create a new BoxContainerRenderer for the given BoxContainer rendering
	 * at the given quality and retrieving graphics objects from the given 
	 * AttachmentManager.
	 * @param container
	 * @param dsServices
	 * @param quality
	 * @param renderBackground
	 */
	protected BoxContainerRenderer(BoxContainer container, AttachmentManager dsServices, PrintQuality quality, boolean renderBackground) {
		
		// Initialize the logger:
		logger = Logger.getLogger(BoxContainerRenderer.class.getName());
		
		if (container == null) {
			throw new NullPointerException("The container argument can not be null.");
		} else {
			this.container = container;
		}
		
		if (quality == null) {
			throw new NullPointerException("The quality argument can not be null.");
		} else {
			this.quality = quality;
		}
		
		if (dsServices == null) {
			throw new NullPointerException("The dsServices argument can not be null.");
		} else {
			// Both builder methods below read quality and dsServices, so these must be assigned
			// first. They also run before any subclass fields are initialized, so overrides may
			// rely only on their argument and these getters.
			this.dsServices = dsServices;
		}
		
		// Create the list of renderes for the boxes in the page:
		this.boxRenderers = getBoxRenderersForContainer(container);

		// Create a renderer for the background if configured to do so:
		if (renderBackground) {
			// This may be null (CoverRenderer returns null when there is no background). In that
			// case render skips the background.
			this.backgroundRenderer = getBackgroundRendererForContainer(container);
		} else {
			this.backgroundRenderer = null;
		}
		
	}
	
	/**
	 * Render the resource to the graphics. The bounds of the 
	 * drawing area are taken from the container's size.
	 * @param graphics 
	 */
	@Override
	public void render(Graphics2D graphics) {

		// Note the old colors and rendering hints:
		RenderingHints savedHints = graphics.getRenderingHints();
		Color savedColor = graphics.getColor();
		
		// Fill the area with white
		graphics.setColor(Color.white);
		// The white fill happens before the quality hints are set, so it uses the caller's hints.
		// It covers only the container's area from the origin, not the bleed.
		graphics.fill(new Rectangle2D.Float(0f, 0f, container.getWidth(), container.getHeight()));

		// Set the rendering hints for the quality chosen:
		RenderingHints hints = RenderUtil.getRenderingHintsForQuality(quality);
		// setRenderingHints replaces the hints wholesale. The saved set is put back at the end.
		graphics.setRenderingHints(hints);
		
		// Start time:
		long start = System.currentTimeMillis();
		
		// Render the background if we have one:
		if (backgroundRenderer != null) {
			// The background goes first, so every box draws over it.
			backgroundRenderer.render(graphics);
		}
		
		// Render each of the page boxes:
		int renderersSize = boxRenderers.size();
		// Renderers run in the z-order sorted at construction, so later ones paint over earlier
		// ones.
		for (int i = 0; i < renderersSize; i++) {
			BoxRenderer renderer = boxRenderers.get(i);
			renderer.render(graphics);
		}
		
		// End time:
		long end = System.currentTimeMillis();
		
		// Time:
		long duration = end - start;
		// This is logged at INFO on every render.
		logger.info(String.format("Rendered page in %dms.", duration));
		
		// Restore the old settings:
		graphics.setColor(savedColor);
		// Only color and hints are restored here. Each child renderer restores its own clip,
		// transform and stroke.
		graphics.setRenderingHints(savedHints);
		
	}
	
	/**
	 * Get all of the BoxRenderers for the given container.
	 * @param container
	 * @return
	 */
	protected List<BoxRenderer> getBoxRenderersForContainer(BoxContainer container) {
		
		// Create a list to hold all of the renderers:
		List<BoxRenderer> renderers = new LinkedList<BoxRenderer>();
		
		// Iterate through the boxes and create the appropriate renderers:
		List<Box> contents = container.getContents();
		// An empty container yields no box renderers, leaving just the white fill and the
		// background. Collections.sort is stable, so boxes with equal z-order keep the order of
		// getContents.
		for (Box box : contents) {
			renderers.add(getBoxRendererForBox(container, box));
		}
		
		// Sort by z-order
		Collections.sort(renderers, new BoxRendererZOrderComparator());
		
		// All finished.
		return renderers;
		
	}
	
	/**
	 * Get a BoxRenderer for the given Box given as part
	 * of the given container. 
	 * @param box 
	 * @return 
	 */
	protected BoxRenderer getBoxRendererForBox(BoxContainer container, Box box) {
		
		// The first matching type check wins.
		BoxRenderer renderer = null;
		
		// Find and instantiate the appropriate rendering class:
		if (box instanceof PictureBox) {
			renderer = new PictureBoxRenderer((PictureBox)box, dsServices, quality);
		} else if (box instanceof TextBox) {
			renderer = new TextBoxRenderer((TextBox)box, dsServices, quality);
		} else if (box instanceof ShapeBox) {
			renderer = new ShapeBoxRenderer((ShapeBox)box, quality);
		} else if (box instanceof PortraitGroupBox) {
			renderer = new PortraitGroupBoxRenderer((PortraitGroupBox)box, LabelOrientation.LEADING, quality, dsServices);
		} else {
			// Any other Box type aborts construction of the whole container renderer. A null entry
			// in the contents fails here with a NullPointerException at getClass.
			throw new IllegalArgumentException(String.format("There is no renderer available for %s.", box.getClass().getName()));
		}

		return renderer;
		
	}
	
	/**
	 * Get the Renderer used to render the container's background.
	 * @param container
	 * @return
	 */
	protected abstract Renderer getBackgroundRendererForContainer(BoxContainer container);

	protected PrintQuality getQuality() {
		return quality;
	}

	protected AttachmentManager getDataStoreServices() {
		return dsServices;
	}

	/**
	 * This returns the internal list itself, so changes to it alter what render draws.
	 */
	protected List<BoxRenderer> getBoxRenderers() {
		return boxRenderers;
	}

	protected BoxContainer getContainer() {
		return container;
	}

	protected Renderer getBackgroundRenderer() {
		return backgroundRenderer;
	}
	
}

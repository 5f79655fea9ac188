/*
 * Draws a cover at fast screen quality. It first fills the container area with white, then draws
 * the background, then draws each box in list order. Failures are drawn as placeholders instead of
 * stopping the render. If the background fails, the whole area turns red. If a box fails, a
 * brick-red filled shape with no stroke is drawn at the same position and size. The caller's color
 * and rendering hints are set back after the boxes.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.render.Renderer;
import com.cyrolin.dorvevo.render.print.BoxRenderer;
import com.cyrolin.dorvevo.render.print.CoverRenderer;
import com.cyrolin.dorvevo.render.print.ShapeBoxRenderer;
import com.cyrolin.dorvevo.resources.BoxContainer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.util.RenderUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class ThumbnailCoverRenderer extends CoverRenderer {
	
	public ThumbnailCoverRenderer (Cover cover, AttachmentManager manager) {
		super(cover, manager, PrintQuality.FAST_SCREEN, true);
	}
	
	@Override
	public void render(Graphics2D g2d) {
		BoxContainer container = getContainer();
		PrintQuality quality = getQuality();
		Renderer backgroundRenderer = getBackgroundRenderer();
		List<BoxRenderer> boxRenderers = getBoxRenderers();

		// Saved so the caller's Graphics2D state can be put back at the end.
		RenderingHints lastHints = g2d.getRenderingHints();
		Color	lastColor = g2d.getColor();

		g2d.setColor(Color.white);
		g2d.fill(new Rectangle2D.Float(0, 0, container.getWidth(), container.getHeight()));
		
		g2d.setRenderingHints(RenderUtil.getRenderingHintsForQuality(quality));
		
		//Render background
		if (backgroundRenderer != null) {
			try {
				backgroundRenderer.render(g2d);
			} catch (Exception e) {
				g2d.setColor(Color.red);
				g2d.fill(new Rectangle2D.Float(0, 0, container.getWidth(), container.getHeight()));
			}
		}
		
		//Render boxes
		int renderersSize = boxRenderers.size();
		
		// The size is read once before the loop, and each failing box is handled on its own, so
		// the later boxes are still drawn.
		for (int i=0; i<renderersSize; i++) {
			try {
				boxRenderers.get(i).render(g2d);
			} catch (Exception e) {
				Box box = boxRenderers.get(i).getBox();
				ShapeBox shapeBox = null;
				
				// A new ShapeBox is built from a ShapeBox. Any other box becomes a rectangle with
				// the same id, position, size and resize hint.
				if (box instanceof ShapeBox)
					shapeBox = new ShapeBox((ShapeBox) box);
				else
					shapeBox = new ShapeBox(box.getUUID(),
											box.getX(),
											box.getY(),
											box.getWidth(),
											box.getHeight(),
											box.getResizeHint(),
											ShapeType.Rectangle);
				
				shapeBox.setFillColor(PrintColor.BrickRed);
				shapeBox.setStrokeColor(PrintColor.None);
				
				new ShapeBoxRenderer(shapeBox, quality).render(g2d);
			}
		}
		
		g2d.setColor(lastColor);
		g2d.setRenderingHints(lastHints);
	}
}

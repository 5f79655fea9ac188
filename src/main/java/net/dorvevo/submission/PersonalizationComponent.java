/*
 * Shows a scaled-down preview of a cover with a black plate marker drawn over it, and can paint
 * the same view into an image. setCover stores the cover, takes the width and height in points
 * from its interior page size, builds a screen-quality renderer and moves the plate to the
 * lower-right corner. paintComponent then draws the background, the cover and the plate at SCALE.
 * Mouse presses and drags are turned back from screen pixels into points and clamped before the
 * plate moves. Painting, saving and the plate methods all read width, height and plate, so they
 * give sized results only after setCover has run.
 */
package net.dorvevo.submission;

import com.google.common.base.Preconditions;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.render.print.CoverRenderer;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.ui.SwingHelper;
import com.cyrolin.dorvevo.util.PixelUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class PersonalizationComponent extends JComponent {
	
	/**
	 * Scale from the cover's point coordinates to the size the component
	 * is drawn at on screen.
	 */
	private static final float SCALE = 0.2f;
	
	/**
	 * The plate marker's width and height.
	 */
	private static final float ICON_WIDTH  = PixelUtil.inchesToPoints(2.75d),
							   ICON_HEIGHT = PixelUtil.inchesToPoints(0.75d);
	
	/**
	 * Handed to each CoverRenderer built in setCover; it must be non-null when the component is
	 * constructed.
	 */
	private final AttachmentManager attachmentManager;

	// Component lifecycle.
	private CoverRenderer renderer;
	/**
	 * Null until setCover runs; paintComponent skips cover rendering while it is null.
	 */
	private Cover cover;
	
	// Component geometry.
	private float width, height;
	
	// Component individual pieces.
	private Rectangle2D.Float plate;
	
	public PersonalizationComponent(AttachmentManager attachmentManager)
	{
		this.attachmentManager = Preconditions.checkNotNull(attachmentManager);
		
		// Starts 16 points from the top-left until setCover moves it; like width and height, the
		// plate is kept in points, not screen pixels.
		plate = new Rectangle2D.Float(16f, 16f, ICON_WIDTH, ICON_HEIGHT);
		
		// ***** WIRE UP LISTENERS ***** //
		MouseHandler mh = new MouseHandler();
		// The same handler takes press and drag events, so a click jumps the plate to the pointer
		// and a drag keeps it there.
		addMouseListener(mh);
		addMouseMotionListener(mh);
	}
	
	public void setCover(Cover cover)
	{
		this.cover = cover;
		
		// Width and height stay in points here; SCALE turns them into screen pixels only when
		// sizing and painting.
		PageSize ps = cover.getInteriorSize();
		width  = PixelUtil.inchesToPoints(ps.getWidth());
		height = PixelUtil.inchesToPoints(ps.getHeight());
		
		// A new renderer is built for every cover set, so painting always draws the current cover.
		renderer = new CoverRenderer(cover,
									 attachmentManager,
									 PrintQuality.SCREEN,
									 true);
		
		// Place the plate in the lower-right corner.
		plate.x = width - plate.width - 16;
		// With width W the left edge becomes W - plate.width - 16, which leaves a 16-point margin
		// on the right; the same formula gives a 16-point margin at the bottom.
		plate.y = height - plate.height - 16;
		
		// Ensure proper sizing.
		SwingHelper.runOnEdtLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Minimum, preferred and maximum sizes are fixed to the floored scaled size, e.g.
				// 612 x 792 points at 0.2 gives 122 x 158 pixels; the update is deferred to the
				// event dispatch thread before revalidating.
				Dimension d = new Dimension(
						(int) Math.floor(width * SCALE),
						(int) Math.floor(height * SCALE));
				setMinimumSize(d);
				setPreferredSize(d);
				setMaximumSize(d);
				revalidate();
			}
		});
	}
	
	/**
	 * Renders the component into a new image at its scaled size.
	 * 
	 * @return a BufferedImage
	 */
	public BufferedImage save()
	{
		// Uses the same floored size as setCover's preferred size and paints through
		// paintComponent, so the image matches what is on screen.
		int iWidth = (int) Math.floor(width * SCALE),
			iHeight= (int) Math.floor(height * SCALE);
		
		BufferedImage i = new BufferedImage(iWidth, iHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = i.createGraphics();
		
		paintComponent(g2d);
		g2d.dispose();
		
		return i;
	}
	
	@Override
	public void paintComponent(Graphics graphics)
	{
		// Transformations only apply within this method.
		Graphics2D g2d = (Graphics2D) graphics;
		// The transform and color are restored at the end, so the Graphics that Swing passes in
		// comes back unchanged after the scaling and translating below.
		AffineTransform savedTx = g2d.getTransform();
		Color savedColor = g2d.getColor();

		// Everything after this call is drawn in cover points and shrunk by SCALE.
		g2d.scale(SCALE, SCALE);
		
		// Paint white background.
		g2d.setColor(Color.WHITE);
		Rectangle2D.Float bg = new Rectangle2D.Float(0, 0, width, height);
		g2d.fill(bg);
		
		// Shift the origin left by the cover width and spine length
		// before rendering the cover.
		if(cover != null) {
			// After the shift, content the renderer draws at x = width + spine length lands at x =
			// 0 of this component; translating back restores the origin for the plate.
			g2d.translate(-(width + cover.getSpineLength()), 0);
			renderer.render(g2d);
			g2d.translate(width + cover.getSpineLength(), 0);
		}
		
		// Re-set color to erase.
		g2d.setColor(Color.WHITE);
		// The white plate fill hides any cover drawing beneath it, and the black inner rectangle
		// inset by 5 leaves a 5-point white border.
		g2d.fill(plate);
		g2d.setColor(Color.BLACK);
		
		// Inner plate.
		Rectangle2D.Float ip = new Rectangle2D.Float(
				plate.x + 5f, plate.y + 5f,
				plate.width - 10f, plate.height - 10f);
		// A plate of W x H points gives a black rectangle of (W - 10) x (H - 10).
		g2d.fill(ip);
		
		// Reset original transforms.
		g2d.setColor(savedColor);
		g2d.setTransform(savedTx);
	}
	
	/**
	 * Neither clamps nor repaints; only the mouse handler does both, so positions set here or by
	 * the move methods show only after the next repaint.
	 */
	public void setPlateLocation(float x, float y)
	{
		plate.x = x;
		plate.y = y;
	}
	
	public void movePlateToUpperRight()
	{
		// Same right-edge formula as setCover uses, so width must already be set.
		setPlateLocation(width - plate.width - 16, 16);
	}
	
	public void movePlateToLowerRight()
	{
		setPlateLocation(width - plate.width - 16, height - plate.height - 16);
	}
	
	private class MouseHandler extends MouseAdapter
	{
		@Override
		public void mouseDragged(MouseEvent e)
		{
			setPlateLocation(e.getPoint());
		}
		@Override
		public void mousePressed(MouseEvent e)
		{
			setPlateLocation(e.getPoint());
		}
		/**
		 * Divides by SCALE to turn pixels into points, centers the plate on the pointer, then
		 * clamps it between 16 and the far edge minus the plate size minus 16. Example: a click at
		 * x = 60 px is 300 points, so a 200-point-wide plate gets its left edge at 200, which is
		 * kept when it lies inside that range.
		 */
		private void setPlateLocation(Point p)
		{
			float x = Math.max(16,
						Math.min(width - plate.width - 16,
								(float) (p.getX() / SCALE) - plate.width / 2)),
				  y = Math.max(16,
						Math.min(height - plate.height - 16,
								(float) (p.getY() / SCALE) - plate.height / 2));
			
			PersonalizationComponent.this.setPlateLocation(x, y);
			repaint();
		}
	}
}

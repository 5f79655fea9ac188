package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.DorveVoResources;
import com.cyrolin.dorvevo.DorveVoResources.DorveVoIcon;
import com.cyrolin.dorvevo.DorveVoResources.IconSize;
import com.cyrolin.dorvevo.controller.PageEditorServices;
import com.cyrolin.dorvevo.dragndrop.PageEditorTransferHandler;
import com.cyrolin.dorvevo.enumerations.ShapeType;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.ui.SimpleLineBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;

/**
 * This is the shapes and text thumbnail panel. After constructing the panel you can resize and it will auto-adjust to
 * fill the new size. The thumbnail pane provides a drag and drop interface for adding text and shapes to a page.
 */
public class ShapesTextThumbnailPanel extends JScrollPane implements MouseMotionListener {
	private PageEditorModel editorModel;
	private PageEditorServices editorServices;
	/**
	 * Used both for each tile's fixed size and for the column and row math in resizePictureHolder.
	 */
	private static final int THUMBNAIL_WIDTH = 72;
	private static final int THUMBNAIL_HEIGHT = 72;
	/**
	 * The viewport view. Every tile is added here, and its preferred size is what the vertical
	 * scroll bar follows.
	 */
	private final transient JPanel pictureHolder = new JPanel();
	private JPanel holder = null; /* Never assigned by this panel. */

	/**
	 * Construct a thumbnail panel holding the text tile and the shape tiles.
	 * 
	 * @param resources A reference to the DorveVoResources class, for global resource access.
	 * @param model The page editor model.
	 * @param services A reference to the PageEditorServices class for updating the page editor display.
	 * @param handler The page editor transfer handler class.
	 */
	public ShapesTextThumbnailPanel(DorveVoResources resources, PageEditorModel model, PageEditorServices services,
			PageEditorTransferHandler handler) {
		this.editorModel = model;
		this.editorServices = services;

		initializeComponents(resources, handler);
	}

	/**
	 * Initializes all of the graphical components of this panel.
	 * 
	 * @param resources A reference to the resources object for global resource access.
	 * @param handler The transfer handler used by the parent editor.
	 */
	private void initializeComponents(DorveVoResources resources, PageEditorTransferHandler handler) {
		setBorder(new SimpleLineBorder(0, 0, 1, 0, Color.lightGray));
		FlowLayout flowLayout = new FlowLayout();
		pictureHolder.setAutoscrolls(true);
		pictureHolder.setLayout(flowLayout);
		// With horizontal scrolling off, the FlowLayout wraps tiles onto new rows and only
		// vertical scrolling shows the overflow.
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Resizing recalculates the holder's preferred height. Without this, the FlowLayout would
		// not report the wrapped rows to the scroll pane.
		addComponentListener(new ThumbnailScrollPaneComponentListener());
		setViewportView(pictureHolder);

		TextTile textTile = new TextTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Text",
				resources.getIcon(DorveVoIcon.Text, IconSize.Large));
		ShapeTile circleTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Circle",
				resources.getIcon(DorveVoIcon.Circle, IconSize.Large),
				ShapeType.Circle);
		ShapeTile ovalTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Oval",
				resources.getIcon(DorveVoIcon.Oval, IconSize.Large),
				ShapeType.Oval);
		ShapeTile squareTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Square",
				resources.getIcon(DorveVoIcon.Square, IconSize.Large),
				ShapeType.Square);
		ShapeTile diamondTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Diamond",
				resources.getIcon(DorveVoIcon.Diamond, IconSize.Large),
				ShapeType.Diamond);
		ShapeTile rectangleTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Rectangle",
				resources.getIcon(DorveVoIcon.Rectangle, IconSize.Large),
				ShapeType.Rectangle);
		ShapeTile triangleTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Triangle",
				resources.getIcon(DorveVoIcon.Triangle, IconSize.Large),
				ShapeType.Triangle);
		ShapeTile pentagonTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Pentagon",
				resources.getIcon(DorveVoIcon.Pentagon, IconSize.Large),
				ShapeType.Pentagon);
		ShapeTile hexagonTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Hexagon",
				resources.getIcon(DorveVoIcon.Hexagon, IconSize.Large),
				ShapeType.Hexagon);
		ShapeTile octagonTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Octagon",
				resources.getIcon(DorveVoIcon.Octagon, IconSize.Large),
				ShapeType.Octogon);
		ShapeTile starATile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Star A",
				resources.getIcon(DorveVoIcon.Star1, IconSize.Large),
				ShapeType.StarA);
		ShapeTile starBTile = new ShapeTile(
				THUMBNAIL_WIDTH,
				THUMBNAIL_HEIGHT,
				"Star B",
				resources.getIcon(DorveVoIcon.Star2, IconSize.Large),
				ShapeType.StarB);
		// Each tile forwards drags to this panel, whose mouseDragged starts the export.
		textTile.addMouseMotionListener(this);
		circleTile.addMouseMotionListener(this);
		ovalTile.addMouseMotionListener(this);
		squareTile.addMouseMotionListener(this);
		diamondTile.addMouseMotionListener(this);
		rectangleTile.addMouseMotionListener(this);
		triangleTile.addMouseMotionListener(this);
		pentagonTile.addMouseMotionListener(this);
		hexagonTile.addMouseMotionListener(this);
		octagonTile.addMouseMotionListener(this);
		starATile.addMouseMotionListener(this);
		starBTile.addMouseMotionListener(this);
		// mouseDragged casts the tile's handler to PageEditorTransferHandler, so every tile added
		// here must carry one.
		textTile.setTransferHandler(handler);
		circleTile.setTransferHandler(handler);
		ovalTile.setTransferHandler(handler);
		squareTile.setTransferHandler(handler);
		diamondTile.setTransferHandler(handler);
		rectangleTile.setTransferHandler(handler);
		triangleTile.setTransferHandler(handler);
		pentagonTile.setTransferHandler(handler);
		hexagonTile.setTransferHandler(handler);
		octagonTile.setTransferHandler(handler);
		starATile.setTransferHandler(handler);
		starBTile.setTransferHandler(handler);
		
		// The order of these adds is the order the tiles appear in the flow layout.
		pictureHolder.add(textTile);
		pictureHolder.add(circleTile);
		pictureHolder.add(ovalTile);
		pictureHolder.add(squareTile);
		pictureHolder.add(diamondTile);
		pictureHolder.add(rectangleTile);
		pictureHolder.add(triangleTile);
		pictureHolder.add(pentagonTile);
		pictureHolder.add(hexagonTile);
		pictureHolder.add(octagonTile);
		pictureHolder.add(starATile);
		pictureHolder.add(starBTile);
	}

	/**
	 * This method will remove a thumbnail tile from the panel.
	 * 
	 * @param tile The tile to remove.
	 */
	public void removeTile(ThumbnailTile tile) {
		// The holder is not resized here. Its preferred size is only recalculated on the next
		// component resize.
		pictureHolder.remove(tile);
	}

	/**
	 * This method will recalculate the preferred size of the tile holder to fit the width of the panel. It calculates
	 * the number of columns that fit, then the number of rows needed for all tiles, so the vertical scroll bar can show
	 * the rest.
	 */
	private void resizePictureHolder() {
		// Two pixels narrower than the panel. For example, a 300 pixel panel gives 298.
		int panelWidth = getWidth() - 2;

		// An empty holder keeps whatever preferred size it already had.
		if (pictureHolder.getComponentCount() > 0) {
			// At least one column, so a panel narrower than one tile still gives a divisor. For
			// example, 298 / 72 gives 4 columns.
			int columns = Math.max(1, panelWidth / THUMBNAIL_WIDTH);
			// The "+ 1" always adds a row. For example, 12 tiles in 4 columns give 12 / 4 + 1 = 4
			// rows, which is 288 pixels high.
			int rows = Math.max(1, pictureHolder.getComponentCount() / columns + 1);
			Dimension pictureHolderDimension = new Dimension(panelWidth, rows * THUMBNAIL_HEIGHT);
			pictureHolder.setPreferredSize(pictureHolderDimension);
			pictureHolder.revalidate();
		}
	}

	/**
	 * Getter method to get the holder panel.
	 * @return the holder if it exists, otherwise returns null
	 */
	public JPanel getHolder() {
		return holder;
	}

	/**
	 * Called whenever the mouse is dragged over a tile; starts a copy drag of the tile through its transfer handler.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// The source is always a tile, because only tiles register this panel as their motion
		// listener.
		JComponent comp = (JComponent) e.getSource();
		PageEditorTransferHandler handler = (PageEditorTransferHandler) comp.getTransferHandler();
		// COPY leaves the tile in the panel after the drop.
		handler.exportAsDrag(comp, e, TransferHandler.COPY);
	}

	/**
	 * Called whenever the mouse is moved over a tile; not used.
	 */
	public void mouseMoved(MouseEvent e) {

	}

	private class ThumbnailScrollPaneComponentListener extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent event) {
			ShapesTextThumbnailPanel.this.resizePictureHolder();
		}
	}
}

/*
 * Lets interior page thumbnail tiles be dragged onto one another to reorder pages.
 * createTransferable wraps the dragged tile itself in a one-flavor TransferableData. When the tile
 * is dropped, canImport accepts only an InteriorPageThumbnailTile target that offers the flavor
 * built in the constructor. importData then takes the dragged tile back out and passes its page
 * and the target's page to the PageMoveUtil supplied at construction. Only move drags are offered.
 */
package com.cyrolin.dorvevo.dragndrop;

import com.cyrolin.dorvevo.thumbnail.InteriorPageThumbnailTile;
import com.cyrolin.dorvevo.util.PageMoveUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class PageThumbnailTransferHandler extends TransferHandler {
	private static final long serialVersionUID = -3415157253686287676L;
	// ------------------------------------------------------------------------
	private Logger logger = Logger.getLogger(PageThumbnailTransferHandler.class.getName());
	// ------------------------------------------------------------------------
	private String interiorPageTileType = "application/x-java-jvm-local-objectref;class=com.cyrolin.dorvevo.thumbnail.InteriorPageThumbnailTile";
	// ------------------------------------------------------------------------
	private DataFlavor interiorPageTileFlavor;
	// ------------------------------------------------------------------------
	private PageMoveUtil pageMoveUtil;
	// ------------------------------------------------------------------------
	public PageThumbnailTransferHandler(PageMoveUtil pageMoveUtil) {
		this.pageMoveUtil = pageMoveUtil;
		try {
			interiorPageTileFlavor = new DataFlavor(interiorPageTileType);
		} catch (ClassNotFoundException e) {
			logger.log(Level.SEVERE, "", e);
		}
	}
	// ------------------------------------------------------------------------
	@Override
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
		// A drop is refused on any component that is not an interior page tile, whatever flavors
		// are offered.
		if (!(comp instanceof InteriorPageThumbnailTile)) {
			return false;
		} // end if
		for (DataFlavor flavor : transferFlavors) {
			// Accepts as soon as one offered flavor equals the tile flavor; a transferable from
			// createTransferable offers exactly that one.
			if (interiorPageTileFlavor.equals(flavor)) {
				return true;
			}
		} // end for loop
		return false;
	}
	// ------------------------------------------------------------------------
	@Override
	public boolean importData(JComponent comp, Transferable t) {
		boolean retValue = false;
		if (canImport(comp, t.getTransferDataFlavors())) {
			try {
				InteriorPageThumbnailTile data = (InteriorPageThumbnailTile) t.getTransferData(interiorPageTileFlavor);
				if (comp instanceof InteriorPageThumbnailTile) {
					InteriorPageThumbnailTile target = (InteriorPageThumbnailTile) comp;
					// Dropping a tile on a tile for the same page, including on itself, leaves the
					// page order unchanged.
					if (!target.getPage().equals(data.getPage())) {
						logger.info("About to reorder pages");
						// The dragged tile's page goes first and the drop target's page second.
						pageMoveUtil.reorderPages(data.getPage(), ((InteriorPageThumbnailTile) comp).getPage());
					}
				}
			} catch (UnsupportedFlavorException e) {
				logger.log(Level.INFO, "", e);
			} catch (IOException e) {
				logger.log(Level.SEVERE, "", e);
			} // end try ... catch ... catch
		} // end if
		return retValue;
	}
	// ------------------------------------------------------------------------
	@Override
	public int getSourceActions(JComponent comp) {
		// Only MOVE is offered, so a copy drag never starts from these tiles.
		return TransferHandler.MOVE;
	}
	// ------------------------------------------------------------------------
	@Override
	protected Transferable createTransferable(JComponent comp) {
		DataFlavor flavor = null;
		Object data = null;
		if (comp instanceof InteriorPageThumbnailTile) {
			flavor = interiorPageTileFlavor;
			// The component itself becomes the payload; for any other component, flavor and data
			// both stay null.
			data = (InteriorPageThumbnailTile) comp;
		}
		return new TransferableData(flavor, data);
	}
	// ------------------------------------------------------------------------
	class TransferableData implements Transferable {
		// ----------------------------------------------------------------
		private DataFlavor flavor;
		// ----------------------------------------------------------------
		private Object data;
		// ----------------------------------------------------------------
		public TransferableData(DataFlavor flavor, Object data) {
			super();
			this.flavor = flavor;
			this.data = data;
		}
		// ----------------------------------------------------------------
		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			} else {
				// Returns the stored object as is, so the receiver gets the same tile instance
				// that was dragged.
				return data;
			} // end if
		}
		// ----------------------------------------------------------------
		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { flavor };
		}
		// ----------------------------------------------------------------
		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// A flavor counts as supported only if it equals the single flavor given to the
			// constructor.
			for (DataFlavor supportedFlavor : getTransferDataFlavors()) {
				if (supportedFlavor.equals(flavor)) {
					return true;
				} // end if
			} // end for loop
			return false;
		}
		// ----------------------------------------------------------------
	} // end class TransferableData
} // end class PageThumbnailTransferHandler

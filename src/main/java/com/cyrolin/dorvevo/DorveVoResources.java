/*
 * Resolves icons and PDF forms from the classpath. Each icon path is an IconSize directory prefix
 * followed by a DorveVoIcon filename. getIcon builds a Swing ImageIcon and keeps it in a two-level
 * cache, first by size and then by icon. getImage reads the same resource bytes on every call,
 * without caching, and converts them through ImageUtil into a BufferedImage. The form methods
 * return raw streams from a per-brand directory. The class loader and the icon cache are instance
 * state, so each DorveVoResources object keeps its own cache.
 */
package com.cyrolin.dorvevo;

import com.cyrolin.dorvevo.enumerations.Brand;
import com.cyrolin.dorvevo.util.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import magick.MagickImage;

import org.apache.commons.io.IOUtils;

public final class DorveVoResources {
	
	/**
	 * getIcon logs each uncached load at fine level, and getImage logs any decoding failure as a
	 * warning.
	 */
	private Logger logger = Logger.getLogger(DorveVoResources.class.getName());
	
	/**
	 * Each size returns a directory prefix that already ends in a slash, so callers append a
	 * filename directly; for example, Medium with Save gives "icons/24x24/save.png".
	 */
	public static enum IconSize { 
		
		Small {
			@Override
			public String getResourcePath() {
				return "icons/16x16/";
			}},
		
		Medium {
			@Override
			public String getResourcePath() {
				return "icons/24x24/";
			}},
		
		Large {
			@Override
			public String getResourcePath() {
				return "icons/32x32/";
			}},
		
		ExtraLarge {
			@Override
			public String getResourcePath() {
				return "icons/64x64/";
			}};
		
		public abstract String getResourcePath();
	};
	
	/**
	 * Each constant names one file that is looked up under whichever size directory is requested,
	 * so every size directory needs a file of that name for the icon to load at that size.
	 */
	public enum DorveVoIcon {
			
		Open {
			@Override
			public String getFilename() {
				return "open.png";
			}},
		
		Close {
			@Override
			public String getFilename() {
				return "close.png";
			}},
		
		About {
			@Override
			public String getFilename() {
				return "about.png";
			}},
		
		Help {
			@Override
			public String getFilename() {
				return "help.png";
			}},
		
		Copy {
			@Override
			public String getFilename() {
				return "copy.png";
			}},
		
		Cut {
			@Override
			public String getFilename() {
				return "cut.png";
			}},
		
		Delete {
			@Override
			public String getFilename() {
				return "del.png";
			}},
		
		Export {
			@Override
			public String getFilename() {
				return "exp.png";
			}},
		
		Merge {
			@Override
			public String getFilename() {
				return "move.png";
			}},
		
		New {
			@Override
			public String getFilename() {
				return "new.png";
			}},
		
		Paste {
			@Override
			public String getFilename() {
				return "paste.png";
			}},
		
		Redo {
			@Override
			public String getFilename() {
				return "redo.png";
			}},
		
		SaveAs {
			@Override
			public String getFilename() {
				return "savas.png";
			}},
		
		Save {
			@Override
			public String getFilename() {
				return "save.png";
			}},
		
		Undo {
			@Override
			public String getFilename() {
				return "undo.png";
			}},
		
		ZoomIn {
			@Override
			public String getFilename() {
				return "zoomi.png";
			}},
		
		ZoomOut {
			@Override
			public String getFilename() {
				return "zoomo.png";
			}},
		
		ZoomToFit {
			@Override
			public String getFilename() {
				return "fittopage.png";
			}},
		
		Print {
			@Override
			public String getFilename() {
				return "print.png";
			}},
		
		FirstPage {
			@Override
			public String getFilename() {
				return "skipb.png";
			}},
		
		PreviousPage {
			@Override
			public String getFilename() {
				return "playb.png";
			}},
		
		NextPage {
			@Override
			public String getFilename() {
				return "play.png";
			}},
		
		LastPage {
			@Override
			public String getFilename() {
				return "skipf.png";
			}},
		
		PortraitFlow {
			@Override
			public String getFilename() {
				return "PortraitFlow.png";
			}},
		
		ImportCandids {
			@Override
			public String getFilename() {
				return "PictureImport.png";
			}},
		
		Crop {
			@Override
			public String getFilename() {
				return "crop.png";
			}},
		
		MoveForward {
			@Override
			public String getFilename() {
				return "moveforward.png";
			}},
		
		MoveBackward {
			@Override
			public String getFilename() {
				return "movebackward.png";
			}},
		
		FillColor {
			@Override
			public String getFilename() {
				return "fillcolor.png";
			}},
		
		LineColor {
			@Override
			public String getFilename() {
				return "linecolor.png";
			}},
		
		TextColor {
			@Override
			public String getFilename() {
				return "textcolor.png";
			}},
		
		LeftAlign {
			@Override
			public String getFilename() {
				return "left.png";
			}},
		
		CenterAlign {
			@Override
			public String getFilename() {
				return "center.png";
			}},
		
		RightAlign {
			@Override
			public String getFilename() {
				return "right.png";
			}},
		
		TopAlign {
			@Override
			public String getFilename() {
				return "top.png";
			}},
		
		MiddleAlign {
			@Override
			public String getFilename() {
				return "middle.png";
			}},
		
		BottomAlign {
			@Override
			public String getFilename() {
				return "bottom.png";
			}},
		
		Text {
			@Override
			public String getFilename() {
				return "text.png";
			}},
		
		Circle {
			@Override
			public String getFilename() {
				return "circle.png";
			}},
		
		Diamond {
			@Override
			public String getFilename() {
				return "diamond.png";
			}},
		
		Hexagon {
			@Override
			public String getFilename() {
				return "hexagon.png";
			}},
		
		Oval {
			@Override
			public String getFilename() {
				return "oval.png";
			}},
		
		Octagon {
			@Override
			public String getFilename() {
				return "octagon.png";
			}},
		
		Pentagon {
			@Override
			public String getFilename() {
				return "pentagon.png";
			}},
		
		Rectangle {
			@Override
			public String getFilename() {
				return "rectangle.png";
			}},
		
		Square {
			@Override
			public String getFilename() {
				return "square.png";
			}},
		
		Star1 {
			@Override
			public String getFilename() {
				return "star1.png";
			}},
		
		Star2 {
			@Override
			public String getFilename() {
				return "star2.png";
			}},
		
		Triangle {
			@Override
			public String getFilename() {
				return "triangle.png";
			}},
		
		Go {
			@Override
			public String getFilename() {
				return "go.png";
			}},
		
		Caution {
			@Override
			public String getFilename() {
				return "sinfo.png";
			}},
		
		Stop {
			@Override
			public String getFilename() {
				return "stop.png";
			}},
		
		OnePage {
			@Override
			public String getFilename() {
				return "onepageview.png";
			}},
		
		TwoPage {
			@Override
			public String getFilename() {
				return "twopageview.png";
			}},
		
		Locked {
			@Override
			public String getFilename() {
				return "locked.png";
			}},
		
		Unlocked {
			@Override
			public String getFilename() {
				return "unlocked.png";
			}},
		
		Rotate {
			@Override
			public String getFilename() {
				return "rotate.png";
			}},
		
		Arrow {
			@Override
			public String getFilename() {
				return "arrow.png";
			}},
		
		Hand {
			@Override
			public String getFilename() {
				return "hand.png";
			}},
		
		Backgrounds {
			@Override
			public String getFilename() {
				return "backgrounds.png";
			}},
		
		Candids {
			@Override
			public String getFilename() {
				return "candids.png";
			}},
		
		Clipart {
			@Override
			public String getFilename() {
				return "clipart.png";
			}},
		
		CustomCover {
			@Override
			public String getFilename() {
				return "custom_cover.png";
			}},
		
		Pages {
			@Override
			public String getFilename() {
				return "pages.png";
			}},
		
		ShapesAndText {
			@Override
			public String getFilename() {
				return "shapes_and_text.png";
			}},
		
		Templates {
			@Override
			public String getFilename() {
				return "templates.png";
			}},
		
		EmptyText {
			@Override
			public String getFilename() {
				return "empty_text.png";
			}},
		
		TwoPageSpread {
			@Override
			public String getFilename() {
				return "two_page_spread.png";
			}},
		
		DorveVo {
			@Override
			public String getFilename() {
				return "DorveVo.png";
			}},
		
		Money {
			@Override
			public String getFilename() {
				return "money.png";
			}},
		
		BookSettings {
			@Override
			public String getFilename() {
				return "book_settings.png";
			}},
		
		CoverSettings {
			@Override
			public String getFilename() {
				return "cover_settings.png";
			}},
		
		ExportInformation {
			@Override
			public String getFilename() {
				return "export_info.png";
			}},
		
		UserSettings {
			@Override
			public String getFilename() {
				return "users.png";
			}},
		
		PermissionSettings {
			@Override
			public String getFilename() {
				return "user_permissions.png";
			}};
		
		/**
		 * Being abstract, this forces every new icon constant to supply its own filename.
		 */
		public abstract String getFilename();
	};
	
	/**
	 * All lookups go through this class loader, so resource paths are relative to the classpath
	 * root and carry no leading slash.
	 */
	private ClassLoader cl = getClass().getClassLoader();
	
	// Cache of ImageIcon Objects
	private Map<IconSize, Map<DorveVoIcon, ImageIcon>> iconCache =
		new HashMap<IconSize, Map<DorveVoIcon, ImageIcon>>();
	
	/**
	 * Returns the requested icon specified by size and DorveVoIcon parameters as an
	 * Object of the ImageIcon Class.  Loaded icons are cached per size.
	 * 
	 * @param icon
	 * @param size
	 * @return ImageIcon
	 */
	public ImageIcon getIcon(DorveVoIcon icon, IconSize size) {
		
		// This stays null on a cache miss, which drives the load below.
		ImageIcon imageIcon = null;
		
		// The outer map is keyed by size, and each inner map holds the icons already loaded at
		// that size.
		Map<DorveVoIcon, ImageIcon> imageIcons = iconCache.get(size);
		
		// The first request for a size creates that size's inner map and registers it before any
		// loading, so the icon stored below lands in the cached map.
		if (imageIcons == null) {
			
			imageIcons = new HashMap<DorveVoIcon, ImageIcon>();
			iconCache.put(size, imageIcons);
		}
		else {
			// The lookup is only done when the inner map already existed, because a freshly
			// created map is empty and would give null anyway.
			imageIcon = imageIcons.get(icon);
		}
		
		// This is true both for a new size and for an icon not yet loaded at an existing size.
		if (imageIcon == null) {
			
			// The path is formed the same way as in getImage, for example "icons/16x16/open.png"
			// for Open at Small.
			String path = size.getResourcePath() + icon.getFilename();
			
			logger.fine(String.format("Loading \"%s\"", path));
			
			// The icon is cached only after this constructor returns, so a load that throws leaves
			// no entry and is attempted again on the next call.
			imageIcon = new ImageIcon(cl.getResource(path));
			// From here on, repeated calls with the same size and icon return this same ImageIcon
			// instance.
			imageIcons.put(icon, imageIcon);
		}
		
		return imageIcon;
	}
	
	/**
	 * Builds a new BufferedImage on every call. The resource bytes are read fully, decoded by
	 * ImageUtil into a MagickImage, and converted for screen display. Any exception along the way,
	 * including a lookup that finds no resource, is caught and logged, and the method then returns
	 * null.
	 */
	public BufferedImage getImage(DorveVoIcon icon, IconSize size) {
		
		BufferedImage iconImage = null;
		
		InputStream resourceInput = null;
		
		try {
			// getResourceAsStream returns null when no resource matches the path, and that null
			// then fails inside the read below and is handled by the catch.
			resourceInput = cl.getResourceAsStream(size.getResourcePath() + icon.getFilename());
			
			byte[] imageBytes = IOUtils.toByteArray(resourceInput);
			
			MagickImage image = ImageUtil.getImage(imageBytes);
			
			iconImage = ImageUtil.getScreenImage(image);
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Unable to create image for icon " + icon.name(), e);
		}
		finally {
			
			// closeQuietly accepts a null stream and swallows close errors, so this is safe to run
			// even when the lookup failed.
			IOUtils.closeQuietly(resourceInput);
		}
		
		// The result is null if any step above threw.
		return iconImage;
	}
	
	private static final String INTERIOR_FORM_PATH = "forms/interior_form.pdf";
	private static final String COVER_FORM_PATH = "forms/cover_form.pdf";
	
	/**
	 * The brand's enum name in lower case selects a subdirectory; a constant named Acme would give
	 * "forms/acme/interior_form.pdf". The result is null when no such resource exists, and
	 * otherwise the caller owns and must close the stream.
	 */
	public InputStream getInteriorProductionFormAsStream(Brand brand) {
		
		return cl.getResourceAsStream(
			"forms/" + brand.name().toLowerCase() + "/interior_form.pdf");
	}
	
	/**
	 * This uses the same brand directory scheme as the interior form, but for the cover file, and
	 * is likewise null when the resource is missing.
	 */
	public InputStream getCoverProductionFormAsStream(Brand brand) {
		
		return cl.getResourceAsStream(
			"forms/" + brand.name().toLowerCase() + "/cover_form.pdf");
	}
	
	// Instances of common images
	public BufferedImage damagedImage = null;
	/**
	 * Both shared images start as null and nothing in this class assigns them, so they hold a
	 * value only after outside code sets them.
	 */
	public BufferedImage loadingImage = null;
}

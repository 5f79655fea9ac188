/*
 * Uses PageRenderer to render a single letter page holding one picture box into an image, then
 * checks the colours of chosen pixels. Pictures are stored in one SQLite book shared by all tests
 * and set up once in openBook. They reach the renderer through an AttachmentManager over a manager
 * holding that book. A valid PNG must appear inside the box at print and screen quality.
 * Unreadable data or a refused format must be drawn as damaged, with red inside the box. In every
 * case the page outside the box stays white.
 */
package com.cyrolin.dorvevo.render.print;

import static org.junit.Assert.assertEquals;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.enumerations.PrintQuality;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.storage.Attachment;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class RenderPageTest {

	/**
	 * Shared by every test and never closed here; each test adds its own pictures to it.
	 */
	private static SQLiteDataStore book;
	private static AttachmentManager manager;

	@BeforeClass
	public static void openBook() throws Exception {
		File file = File.createTempFile("render", ".ezb");
		// Only a fresh name is wanted: the empty file is deleted so SQLiteDataStore creates the
		// book.
		file.delete();
		file.deleteOnExit();
		book = new SQLiteDataStore(file, UUID.randomUUID());
		DataStoreManager dsManager = new DataStoreManager();
		dsManager.putDataStore(book);
		manager = new AttachmentManager(dsManager);
	}

	/** Stores a picture in the book with the given data for every quality. */
	static Picture putPicture(byte[] data, String format) {
		Picture picture = book.put(new Picture(new ResourceHandle(book.getHandle(), UUID.randomUUID()), "p",
				PictureRole.Candid, null, 40, 40, format));
		List<Attachment> attachments = new ArrayList<Attachment>();
		// The same data goes under PRINT, SCREEN and DRAFT, each with the data's MD5 hex digest,
		// so whichever quality the renderer asks for gets these bytes.
		for (AttachmentKey key : new AttachmentKey[] { AttachmentKey.PRINT, AttachmentKey.SCREEN, AttachmentKey.DRAFT })
			attachments.add(new Attachment(key.name(), DigestUtils.md5Hex(data), data));
		book.putAttachments(picture, attachments);
		return picture;
	}

	static byte[] png(Color color) throws Exception {
		// 40 by 40 to match the width and height recorded on the picture.
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 40, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Renders a letter page holding the picture in a box at 100,100 sized 200 by 200. */
	static BufferedImage render(Picture picture, PrintQuality quality) {
		Page page = new Page(new ResourceHandle(book.getHandle(), UUID.randomUUID()), 1, PageSize._8_5x11_0);
		page.addBox(new PictureBox(UUID.randomUUID(), 100, 100, 200, 200, picture));
		// The image is as large as the page, so the box at 100,100 sized 200 covers pixels 100 to
		// 300 on both axes.
		BufferedImage image = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		new PageRenderer(page, null, manager, quality, true).render(g);
		g.dispose();
		return image;
	}

	@Test
	public void pageShowsThePictureInsideItsBoxAtPrintAndScreenQuality() throws Exception {
		Picture picture = putPicture(png(Color.blue), "PNG");
		for (PrintQuality quality : new PrintQuality[] { PrintQuality.PRINT, PrintQuality.SCREEN }) {
			BufferedImage image = render(picture, quality);
			// Pixel 200,200 is the centre of the box spanning 100 to 300, so it must show the
			// picture's blue.
			assertEquals(quality.name(), Color.blue.getRGB(), image.getRGB(200, 200));
			// Pixel 90,200 lies 10 to the left of the box and must stay white.
			assertEquals(quality.name(), Color.white.getRGB(), image.getRGB(90, 200));
		}
	}

	@Test
	public void unreadableOrBlacklistedPictureIsDrawnDamaged() throws Exception {
		// One picture holds bytes that are no image at all; the other holds valid PNG bytes but
		// declares the format XCF.
		Picture[] pictures = { putPicture("not an image".getBytes(), "PNG"), putPicture(png(Color.blue), "XCF") };
		for (Picture picture : pictures) {
			BufferedImage image = render(picture, PrintQuality.SCREEN);
			// Point 200,105 lies 5 inside the box's top edge, where a damaged picture must show
			// red.
			assertEquals(Color.red.getRGB(), image.getRGB(200, 105));
			assertEquals(Color.white.getRGB(), image.getRGB(90, 200));
		}
	}
}

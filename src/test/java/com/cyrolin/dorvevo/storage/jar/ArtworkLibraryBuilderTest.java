/*
 * Builds an artwork library from a folder tree with JarArtworkLibraryBuilder and checks the result
 * in two ways: by loading it back, and by looking at the files written. The first test copies one
 * font and draws one PNG into a source tree. It then runs the builder's main, copies the
 * production output under the test classpath and reads it through JarDataStoreSource. The second
 * test checks that a default typeface name with no matching font stops the build before any index
 * is written.
 */
package com.cyrolin.dorvevo.storage.jar;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.enumerations.AttachmentKey;
import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArtworkLibraryBuilderTest {

	/**
	 * The font the tests copy into the source tree; the path is relative, so the tests must run
	 * from the project root.
	 */
	private static final String FONT = "src/main/library/Typeface/Portrait/Lynn/DejaVuSerif.ttf";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Builds a library from a folder tree and loads it from the classpath as the editor does. */
	@Test
	public void builtLibraryLoadsThroughJarDataStoreSource() throws Exception {
		File source = temp.newFolder("source");
		// The folders carry the meaning: the typeface is expected to take its name from the Lynn
		// folder and a Portrait tag from its parent, while the file itself is renamed.
		FileUtils.copyFile(new File(FONT), new File(source, "Typeface/Portrait/Lynn/lynn.ttf"));
		File png = new File(source, "Clipart/Animals/Cat.png");
		png.getParentFile().mkdirs();
		// A plain 30 by 20 image; keeping its 3:2 shape, the thumbnail checked below comes out 150
		// by 100.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.ORANGE);
		graphics.fillRect(0, 0, 30, 20);
		ImageIO.write(image, "png", png);
		File destination = temp.newFolder("destination");
		// The arguments are source, destination, library name and default typeface; the last
		// matches the Lynn folder.
		JarArtworkLibraryBuilder.main(new String[] { source.getPath(), destination.getPath(), "unicode13", "Lynn" });

		// The production tree goes onto the classpath, as the build does with the shipped library.
		File classpathRoot = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		File library = new File(classpathRoot, JarDataStore.LIBRARY_PATH + "unicode13");
		FileUtils.copyDirectory(new File(destination, "production/" + JarDataStore.LIBRARY_PATH + "unicode13"), library);
		// The finally block removes the copied library from the classpath output, so a failed
		// assertion does not leave it behind for later tests.
		try {
			List<DataStore> stores = new JarDataStoreSource("unicode13").getDataStores();
			assertEquals(1, stores.size());
			DataStore store = stores.get(0);

			Typeface lynn = store.list(Typeface.class).get(0);
			assertEquals("Lynn", lynn.getName());
			List<String> tagNames = new ArrayList<String>();
			for (Tag tag : store.listChildRelations(lynn, Tag.class))
				tagNames.add(tag.getName());
			assertTrue(tagNames.contains("Portrait"));
			// This tag comes from naming Lynn as the default typeface in the builder arguments,
			// not from the folders.
			assertTrue(tagNames.contains("Default Typeface"));
			// The DATA attachment holds the font's exact bytes, although the source file was
			// renamed.
			assertArrayEquals(FileUtils.readFileToByteArray(new File(FONT)), store.getAttachment(lynn.getHandle(), AttachmentKey.DATA.name()));

			Picture cat = store.list(Picture.class).get(0);
			assertEquals(PictureRole.Clipart, cat.getRole());
			BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(store.getAttachment(cat.getHandle(), AttachmentKey.THUMBNAIL.name())));
			assertEquals(150, thumbnail.getWidth());
			assertEquals(100, thumbnail.getHeight());
			String print = JarDataStore.LIBRARY_PATH + "unicode13/" + cat.getHandle().getUUID() + "_print";
			assertTrue(new File(destination, "production/" + print).isFile());
			// The print image is written to the production tree only, never to the user tree.
			assertFalse(new File(destination, "user/" + print).exists());
		} finally {
			FileUtils.deleteDirectory(library);
		}
	}

	@Test
	public void missingDefaultTypefaceFailsWithoutIndex() throws Exception {
		File source = temp.newFolder("source");
		FileUtils.copyFile(new File(FONT), new File(source, "Typeface/Portrait/Lynn/lynn.ttf"));
		File destination = temp.newFolder("destination");
		try {
			new JarArtworkLibraryBuilder(source, destination, "unicode13", "Nobody").build();
			fail("A missing default typeface must stop the build.");
		} catch (IllegalStateException expected) {
		}
		// With no index file present, the build failed before it finished the library.
		assertFalse(new File(destination, "production/" + JarDataStore.LIBRARY_PATH + "unicode13/index").exists());
	}
}

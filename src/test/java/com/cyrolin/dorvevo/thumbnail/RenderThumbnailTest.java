/*
 * Renders a thumbnail for a cover that holds a portrait group box. It opens one new SQLite book,
 * registers it with a DataStoreManager and builds an AttachmentManager on that manager. The test
 * places a box with one person on the cover and asks the manager for the cover's thumbnail.
 */
package com.cyrolin.dorvevo.thumbnail;

import com.cyrolin.dorvevo.enumerations.CoverTemplate;
import com.cyrolin.dorvevo.enumerations.LabelStyle;
import com.cyrolin.dorvevo.enumerations.PageSize;
import com.cyrolin.dorvevo.enumerations.PersonRole;
import com.cyrolin.dorvevo.enumerations.PrintColor;
import com.cyrolin.dorvevo.enumerations.StaffPosition;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.local.SQLiteDataStore;
import static org.junit.Assert.assertNotNull;


import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

public class RenderThumbnailTest {

	private static SQLiteDataStore book;
	private static AttachmentManager manager;

	@BeforeClass
	public static void openBook() throws Exception {
		// The temp file is deleted at once, so only its unused path is passed to SQLiteDataStore;
		// deleteOnExit removes whatever gets written there.
		File file = File.createTempFile("thumbnail", ".ezb");
		file.delete();
		file.deleteOnExit();
		book = new SQLiteDataStore(file, UUID.randomUUID());
		DataStoreManager dsManager = new DataStoreManager();
		// The book is registered so that the AttachmentManager built on this manager can reach it.
		dsManager.putDataStore(book);
		manager = new AttachmentManager(dsManager);
	}

	private static ResourceHandle newHandle() {
		return new ResourceHandle(book.getHandle(), UUID.randomUUID());
	}

	@Test
	public void coverHoldingPortraitGroupGetsThumbnail() {
		Cover cover = book.put(new Cover(newHandle(), PageSize._8_5x11_0, CoverTemplate.SOFT_SADDLE));
		// The group's used list starts empty, and both staff positions are FIRST.
		PortraitGroup group = new PortraitGroup(newHandle(), "Grade 7", "7", new ArrayList<ResourceHandle>(), null,
				StaffPosition.FIRST, StaffPosition.FIRST);
		// The box holds one person, no pictures and a 1 by 1 grid whose only cell is true; its
		// typeface is only built in memory, not put into the book.
		cover.addBox(new PortraitGroupBox(UUID.randomUUID(), 100, 100, 200, 200, group, 0,
				Collections.singletonList(new Person(newHandle(), "Ann", "Lee", null, "7", null, PersonRole.STUDENT, null)),
				new ArrayList<Picture>(), new boolean[][] { { true } }, LabelStyle.UNDER, false, false,
				new Typeface(newHandle(), "Lynn"), 10, PrintColor.Black));

		// Passes only if saveContainerThumbnail returns a result for this cover, with null as its
		// last argument.
		assertNotNull(manager.saveContainerThumbnail(book, cover, null));
	}
}

/*
 * Builds a data-store manager whose only source is the library shipped with the build. A real
 * FontComboBoxController listens for the manager's property changes, and the test checks that the
 * combo holds and selects the single typeface Lynn. It also checks that an AttachmentManager over
 * the same manager finds a Portrait default and font data for that typeface.
 */
package com.cyrolin.dorvevo.controller;

import static org.junit.Assert.*;

import com.cyrolin.dorvevo.enumerations.PictureRole;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.JarDataStoreSource;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.junit.Test;

public class ArtworkLibraryFontsTest {

	/** The library shipped with the build fills the editor's font combo and gives the default portrait. */
	@Test
	public void shippedLibraryFillsFontComboWithLynn() {
		DataStoreManager dataStoreManager = new DataStoreManager();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		FontComboBoxController controller = new FontComboBoxController(new JComboBox(model), model, dataStoreManager, new PageEditorModel());
		// The controller is registered before the source is added so it hears the library's data
		// store arrive.
		dataStoreManager.addPropertyChangeListener(controller);
		dataStoreManager.addSource(new JarDataStoreSource());

		assertEquals(1, model.getSize());
		assertEquals("Lynn", ((Typeface) model.getSelectedItem()).getName());
		AttachmentManager attachments = new AttachmentManager(dataStoreManager);
		assertEquals(PictureRole.Portrait, attachments.getDefaultPortrait().getRole());
		assertNotNull(attachments.getFont((Typeface) model.getSelectedItem()));
	}
}

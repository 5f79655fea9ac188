package com.cyrolin.dorvevo.controller;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyrolin.dorvevo.comparison.TypefaceComparator;
import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.storage.DataStoreManager;
import com.cyrolin.dorvevo.storage.SearchPair;
import com.cyrolin.dorvevo.ui.SwingHelper;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Responsible for populating the font dropdown with font names when data stores
 * are loaded. Additionally, it select various typefaces based on whether a
 * default typeface has been explicitly set.
 * 
 */
public class FontComboBoxController implements PropertyChangeListener {

    /**
     * The name of the tag used to identify the default typeface to use.
     */
    public static final String DEFAULT_TYPEFACE_TAG_NAME = "Default Typeface";

    private final JComboBox combo;

    private final DefaultComboBoxModel model;

    private final DataStoreManager dataStoreManager;

    private final PageEditorModel editorModel;

    /**
     * Constructs a new FontComboBoxController with the reference components.
     *
     * @param combo
     *            the font names dropdown
     * @param model
     *            the model used by the dropdown
     * @param dataStoreManager
     *            the manager handling the current data stores
     * @param editorModel
     *            the editor model keeping track of the current page state
     * @throws NullPointerException
     *             if any argument is {@code null}
     */
    public FontComboBoxController(JComboBox combo,
            final DefaultComboBoxModel model,
            final DataStoreManager dataStoreManager,
            final PageEditorModel editorModel) {
        super();
        this.combo = Preconditions.checkNotNull(combo);
        this.model = Preconditions.checkNotNull(model);
        this.dataStoreManager = Preconditions.checkNotNull(dataStoreManager);
        this.editorModel = Preconditions.checkNotNull(editorModel);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a change to the set of available data stores reloads the list. Other property
        // events are ignored.
        if ("com.cyrolin.dorvevo.model.available_data_stores".equals(event
                .getPropertyName())) {
            loadTypefaceResources();
        }
    }

    /**
     * Loads the typeface resources from the data stores. The default typefaces
     * are found by looking for the presence of the appropriate tag in each data
     * store.
     */
    public void loadTypefaceResources() {
        List<Typeface> loaded = Lists.newArrayList();
        List<Typeface> defaults = Lists.newArrayList();
        for (DataStore store : dataStoreManager.listDataStores()) {
            // If no tag has this name, the null default is returned. If more than one tag in the
            // same store has this name, Guava throws IllegalArgumentException.
            Tag tag = Iterables.getOnlyElement(
                    store.list(
                            Tag.class,
                            new SearchPair("name_property",
                                    DEFAULT_TYPEFACE_TAG_NAME)), null);

            if (tag != null) {
                loaded.addAll(store.list(Typeface.class));
                // The tag decides the default only for this store. All of the store's typefaces
                // are still listed.
                defaults.addAll(store.listParentRelations(tag,
                        Typeface.class));
            } else {
                // Use naive method of picking default font.
                for (Typeface typeface : store
                        .list(Typeface.class)) {
                    loaded.add(typeface);
                    // The name match is exact and case-sensitive. A store without the tag and
                    // without this name adds no default.
                    if (typeface.getName().equals("Lynn")) {
                        defaults.add(typeface);
                    }
                }
            }
        }

        Logger.getLogger(FontComboBoxController.class.getName()).info(
                "Loaded " + loaded.size() + " fonts");

        // This is chosen before updateComboBoxModel sorts loaded in place, so the fallback is the
        // first typeface in store order. If no store has any typeface, it is null.
        Typeface defaultTypeface = !defaults.isEmpty() ? defaults.get(0)
                : !loaded.isEmpty() ? loaded.get(0) : null;
        updateComboBoxModel(loaded);
        updateComboBox();
        // The selection is set after the model is refilled, because removeAllElements clears the
        // selection.
        model.setSelectedItem(defaultTypeface);
        editorModel.setModelTypeface(defaultTypeface);
    }

    private void updateComboBoxModel(List<Typeface> typefaces) {
        model.removeAllElements();
        // This sorts the caller's list in place.
        Collections.sort(typefaces, new TypefaceComparator());
        int index = 0;
        for (Typeface typeface : typefaces) {
            model.insertElementAt(typeface, index++);
        }
    }

    private void updateComboBox() {
        SwingHelper.runOnEdtLater(new Runnable() {
            @Override
            public void run() {
                Dimension min = combo.getMinimumSize();
                // The maximum width is the minimum width plus 5 pixels, so the layout cannot
                // stretch the dropdown wider than its content needs.
                min.width += 5;
                combo.setMaximumSize(min);
                combo.revalidate();
            }
        });
    }
}

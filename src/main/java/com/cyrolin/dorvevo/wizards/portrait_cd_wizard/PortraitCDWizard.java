/*
 * Assembles the portrait CD import wizard. The constructor first puts the data store, attachment
 * manager, owner frame, page editor model and a derived merge flag into the wizard's property map
 * under the key constants below. It then registers eight panel descriptors under string
 * identifiers. The dialog services and box container manager are not stored as properties; they go
 * straight to the descriptors that take them. The introduction panel is made current before the
 * dialog is packed and sized.
 */
package com.cyrolin.dorvevo.wizards.portrait_cd_wizard;

import com.cyrolin.dorvevo.model.PageEditorModel;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.storage.AttachmentManager;
import com.cyrolin.dorvevo.storage.BoxContainerManager;
import com.cyrolin.dorvevo.storage.DataStore;
import com.cyrolin.dorvevo.ui.DialogServices;
import com.cyrolin.dorvevo.wizards.Wizard;
import com.cyrolin.dorvevo.wizards.WizardPanelDescriptor;

import java.awt.Dimension;
import java.awt.Frame;

/**
 * Import wizard for importing a portrait CD.
 */
public class PortraitCDWizard extends Wizard {

    /**
     * Keys for values kept in the wizard's shared property map; each constant's text is the key
     * itself, so changing a text breaks any lookup that still uses the old key.
     */
    public static final String DATA_STORE_PROPERTY =
            "data_store";

    public static final String PARENT_PROPERTY =
            "parent";

    public static final String IMAGE_NAME_COLUMN_PROPERTY =
            "image_name_column";

    public static final String FIRST_NAME_COLUMN_PROPERTY =
            "first_name_column";

    public static final String LAST_NAME_COLUMN_PROPERTY =
            "last_name_column";

    public static final String GRADE_COLUMN_PROPERTY =
            "grade_column";

    public static final String TEACHER_COLUMN_PROPERTY =
            "teacher_column";

    public static final String INDEX_FILE_PROPERTY =
            "index_file";

    public static final String INDEX_PROPERTY =
            "index";

    public static final String FILE_LIST_PROPERTY =
            "file_list";

    public static final String DATA_STORE_SERVICES_PROPERTY =
            "data_store_services";

    public static final String MERGE_DATABASES_PROPERTY =
            "merge_databases";

    public static final String PAGE_EDITOR_MODEL_PROPERTY =
            "page_editor_model";

    public static final String ERROR_PROPERTY =
            "error";

    public static final String ERROR_MESSAGE_PROPERTY =
            "error_message";

    /**
     * Applied to the dialog as both its minimum and its preferred size once the dialog has been
     * packed.
     */
    private static final Dimension MinimumSize =
            new Dimension(800, 600);

    /**
     * Constructs the wizard.
     */
    public PortraitCDWizard(Frame     owner,
            DataStore dataStore,
            AttachmentManager  dsServices,
            DialogServices     dServices,
            PageEditorModel    editorModel,
            BoxContainerManager bcm) {

        super(owner);

        setWizardProperty(DATA_STORE_PROPERTY, dataStore         );
        setWizardProperty(DATA_STORE_SERVICES_PROPERTY, dsServices);
        setWizardProperty(PARENT_PROPERTY, owner                 );

        // True only when a data store exists and already holds people. For example, a store with 3
        // Person records gives true, while a null store or an empty one gives false. The null
        // check comes first, so count is never called on null.
        setWizardProperty(MERGE_DATABASES_PROPERTY,
                (dataStore != null)&&(
                        dataStore.count(Person.class) > 0
                        )
                );

        setWizardProperty(PAGE_EDITOR_MODEL_PROPERTY, editorModel);

        // Creates the wizard panels and put them in the wizard.

        WizardPanelDescriptor descriptor = new IntroductionPanelDescriptor();
        // This literal must match the one passed to setCurrentPanel below, since that call selects
        // the starting panel by this identifier.
        registerWizardPanel("Portrait CD Introduction Panel", descriptor);

        descriptor = new FileSelectionPanelDescriptor(dServices);
        registerWizardPanel("Portrait CD File Selection Panel", descriptor);

        descriptor = new ParseIndexPanelDescriptor();
        registerWizardPanel(ParseIndexPanelDescriptor.IDENTIFIER, descriptor);

        descriptor = new PortraitCDDataPanelDescriptor();
        registerWizardPanel("Portrait CD Data Panel", descriptor);

        descriptor = new ImportPanelDescriptor(bcm);
        registerWizardPanel(ImportPanelDescriptor.IDENTIFIER, descriptor);

        // Unlike the other descriptors, the merge warning descriptor is obtained from getInstance
        // rather than constructed here.
        descriptor = PortraitCDMergeWarningPanelDescriptor.getInstance();
        registerWizardPanel("Portrait CD Merge Warning Panel", descriptor);

        descriptor = new AdditionalInformationPanelDescriptor();
        registerWizardPanel(AdditionalInformationPanelDescriptor.IDENTIFIER, descriptor);

        // The error panel is built here and handed to its descriptor's constructor.
        ErrorPanel errorPanel = new ErrorPanel();
        descriptor = new ErrorPanelDescriptor(errorPanel);
        registerWizardPanel(ErrorPanelDescriptor.IDENTIFIER, descriptor);

        setCurrentPanel("Portrait CD Introduction Panel");
        getDialog().setTitle("Portrait CD Import Wizard");
        // pack sizes the dialog to the current panel's layout. setMinimumSize then enlarges the
        // dialog to 800 by 600 if the packed size is smaller. Because the preferred size is set
        // only after packing, pack does not use it.
        getDialog().pack();

        getDialog().setMinimumSize(MinimumSize);
        getDialog().setPreferredSize(MinimumSize);
    }
}

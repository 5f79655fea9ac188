package com.cyrolin.dorvevo.serialization.json;

import com.cyrolin.dorvevo.admin.DataStorePermissions;
import com.cyrolin.dorvevo.admin.ResourcePermissions;
import com.cyrolin.dorvevo.admin.Session;
import com.cyrolin.dorvevo.admin.User;
import com.cyrolin.dorvevo.export.Address;
import com.cyrolin.dorvevo.export.Contact;
import com.cyrolin.dorvevo.export.School;
import com.cyrolin.dorvevo.model.Box;
import com.cyrolin.dorvevo.model.PictureBox;
import com.cyrolin.dorvevo.model.PortraitGroupBox;
import com.cyrolin.dorvevo.model.RulerGuide;
import com.cyrolin.dorvevo.model.Shadow;
import com.cyrolin.dorvevo.model.ShapeBox;
import com.cyrolin.dorvevo.model.TextBox;
import com.cyrolin.dorvevo.resources.Category;
import com.cyrolin.dorvevo.resources.Cover;
import com.cyrolin.dorvevo.resources.ExportProperties;
import com.cyrolin.dorvevo.resources.Page;
import com.cyrolin.dorvevo.resources.Person;
import com.cyrolin.dorvevo.resources.Picture;
import com.cyrolin.dorvevo.resources.PortraitGroup;
import com.cyrolin.dorvevo.resources.ResourceHandle;
import com.cyrolin.dorvevo.resources.ResourceUsage;
import com.cyrolin.dorvevo.resources.Tag;
import com.cyrolin.dorvevo.resources.Template;
import com.cyrolin.dorvevo.resources.Typeface;
import com.cyrolin.dorvevo.resources.YearbookProperties;
import com.cyrolin.dorvevo.serialization.ConverterService;
import com.cyrolin.dorvevo.storage.DataStoreHandle;

import java.awt.BasicStroke;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * A simple class to provide conversions between Strings based in JSON format
 * and specific types.  The converter service will only provide converters for
 * types that are supported for serialization.  If, in the code, a different
 * object is passed that implements one of these interfaces or extends one of
 * these classes, then it will be unable to be deserialized.
 */
public class JSONConverterService implements ConverterService {

    /**
     * Keyed by the exact runtime class. Lookups do not walk superclasses or interfaces, so a
     * subclass of a registered type gets no converter from this map.
     */
    private Map<Class<?>, JSONConverter<?>> converters;
    /**
     * Keyed by the element type of the list, not by List itself, so one class can have both a
     * single converter and a list converter.
     */
    private Map<Class<?>, JSONListConverter<?>> listConverters;
    private Logger logger;

    /**
     * The constructor
     *
     */
    public JSONConverterService() {
        this.logger = Logger.getLogger(JSONConverterService.class.getName());

        // data type related converters
        DataStoreHandleConverter dataStoreHandles = new DataStoreHandleConverter();
        // Converters are built bottom-up. Each one takes the converters it delegates to in its
        // constructor, so it must be created after every converter it is passed. All
        // handle-bearing converters share this one ResourceHandle converter.
        ResourceHandleConverter resourceHandles = new ResourceHandleConverter(dataStoreHandles);
        ResourceHandleListConverter resourceHandleLists = new ResourceHandleListConverter(resourceHandles);
        ContactConverter contacts = new ContactConverter();
        AddressConverter addresses = new AddressConverter();
        SchoolConverter schools = new SchoolConverter(addresses);

        // resource-related converters
        CategoryConverter categories = new CategoryConverter(resourceHandles);
        ExportPropertiesConverter exportProperties = new ExportPropertiesConverter(resourceHandles, contacts, addresses, schools);
        PersonConverter people = new PersonConverter(resourceHandles);
        PictureConverter pictures = new PictureConverter(resourceHandles);
        PortraitGroupConverter portraitGroups = new PortraitGroupConverter(resourceHandles, resourceHandleLists);
        TagConverter tags = new TagConverter(resourceHandles);
        TypefaceConverter typefaces = new TypefaceConverter(resourceHandles);
        YearbookPropertiesConverter ybProperties = new YearbookPropertiesConverter(resourceHandles);
        ResourceUsageConverter resourceUsages = new ResourceUsageConverter(resourceHandles, resourceHandleLists);

        // list converters
        CategoryListConverter categoryLists = new CategoryListConverter(categories);
        ExportPropertiesListConverter exportPropertiesLists = new ExportPropertiesListConverter(exportProperties);
        PersonListConverter personLists = new PersonListConverter(people);
        PictureListConverter pictureLists = new PictureListConverter(pictures);
        PortraitGroupListConverter portraitGroupLists = new PortraitGroupListConverter(portraitGroups);
        TagListConverter tagLists = new TagListConverter(tags);
        TypefaceListConverter typefaceLists = new TypefaceListConverter(typefaces);
        YearbookPropertiesListConverter ybPropertiesLists = new YearbookPropertiesListConverter(ybProperties);
        ResourceUsageListConverter resourceUsageLists = new ResourceUsageListConverter(resourceUsages);

        // box-related converters
        ShadowConverter shadows = new ShadowConverter();
        BasicStrokeConverter basicStrokes = new BasicStrokeConverter();
        // One BasicStroke converter is shared by every box converter that writes an outline.
        ShapeBoxConverter shapeBoxes = new ShapeBoxConverter(basicStrokes);
        TextBoxConverter textBoxes = new TextBoxConverter(basicStrokes, typefaces);
        PictureBoxConverter pictureBoxes = new PictureBoxConverter(basicStrokes, pictures, shadows);
        PortraitGroupBoxConverter portraitGroupBoxes = new PortraitGroupBoxConverter(portraitGroups, personLists,
                pictureLists, typefaces, basicStrokes);
        // The box list converter gets one converter per concrete box type. Box itself is
        // registered only as a list, never as a single converter.
        BoxListConverter boxLists = new BoxListConverter(shapeBoxes, pictureBoxes, textBoxes, portraitGroupBoxes);

        // box container-related converters
        RulerGuideConverter rulerGuides = new RulerGuideConverter();
        RulerGuideListConverter rulerGuideLists = new RulerGuideListConverter(rulerGuides);
        CoverConverter covers = new CoverConverter(resourceHandles, boxLists, rulerGuideLists, pictures);
        PageConverter pages = new PageConverter(resourceHandles, boxLists, rulerGuideLists, pictures);
        TemplateConverter templates = new TemplateConverter(resourceHandles, boxLists);

        // list converters
        CoverListConverter coverLists = new CoverListConverter(covers);
        PageListConverter pageLists = new PageListConverter(pages);
        TemplateListConverter templateLists = new TemplateListConverter(templates);
        StringListConverter stringLists = new StringListConverter();

        // create all of the converters
        this.converters = new HashMap<Class<?>, JSONConverter<?>>();
        converters.put(DataStoreHandle.class, dataStoreHandles);
        converters.put(ResourceHandle.class, resourceHandles);
        converters.put(Contact.class, contacts);
        converters.put(Address.class, addresses);
        converters.put(School.class, schools);
        converters.put(Category.class, categories);
        converters.put(Cover.class, covers);
        converters.put(ExportProperties.class, exportProperties);
        converters.put(Page.class, pages);
        converters.put(Person.class, people);
        converters.put(Picture.class, pictures);
        converters.put(PortraitGroup.class, portraitGroups);
        converters.put(Tag.class, tags);
        converters.put(Template.class, templates);
        converters.put(Typeface.class, typefaces);
        converters.put(YearbookProperties.class, ybProperties);
        converters.put(ResourceUsage.class, resourceUsages);
        converters.put(Shadow.class, shadows);
        converters.put(BasicStroke.class, basicStrokes);
        converters.put(PictureBox.class, pictureBoxes);
        converters.put(PortraitGroupBox.class, portraitGroupBoxes);
        converters.put(ShapeBox.class, shapeBoxes);
        converters.put(TextBox.class, textBoxes);

        // converters that can build objects that hold sensitive information,
        // such as passwords or permissions
        JSONConverter<User> users = new UserConverter();
        JSONConverter<DataStorePermissions> dataStorePermissions = new DataStorePermissionsConverter(
                dataStoreHandles, users);
        JSONConverter<ResourcePermissions> resourcePermissions = new ResourcePermissionsConverter(resourceHandles,
                users);
        JSONConverter<Session> sessions = new SessionConverter(dataStoreHandles, users);
        converters.put(User.class, new UserConverter());
        converters.put(DataStorePermissions.class, dataStorePermissions);
        converters.put(ResourcePermissions.class, resourcePermissions);
        converters.put(Session.class, sessions);

        // to make things more convenient for the reader/program, there is a
        // separate map of converters
        this.listConverters = new HashMap<Class<?>, JSONListConverter<?>>();
        listConverters.put(ResourceHandle.class, resourceHandleLists);
        listConverters.put(RulerGuide.class, rulerGuideLists);

        listConverters.put(Category.class, categoryLists);
        listConverters.put(Cover.class, coverLists);
        listConverters.put(ExportProperties.class, exportPropertiesLists);
        listConverters.put(Page.class, pageLists);
        listConverters.put(Person.class, personLists);
        listConverters.put(Picture.class, pictureLists);
        listConverters.put(PortraitGroup.class, portraitGroupLists);
        listConverters.put(Tag.class, tagLists);
        listConverters.put(Template.class, templateLists);
        listConverters.put(Typeface.class, typefaceLists);
        listConverters.put(YearbookProperties.class, ybPropertiesLists);
        listConverters.put(ResourceUsage.class, resourceUsageLists);

        listConverters.put(Box.class, boxLists);

        // UUID and String have list converters but no single converter in the converters map.
        listConverters.put(UUID.class, new UUIDListConverter());
        listConverters.put(String.class, stringLists);

        // converters that should be user-specific
        DataStorePermissionsListConverter dataStorePermissionsLists = new DataStorePermissionsListConverter(
                dataStorePermissions);
        ResourcePermissionsListConverter resourcePermissionsLists = new ResourcePermissionsListConverter(
                resourcePermissions);
        UserListConverter userLists = new UserListConverter(users);
        listConverters.put(DataStorePermissions.class, dataStorePermissionsLists);
        listConverters.put(ResourcePermissions.class, resourcePermissionsLists);
        listConverters.put(User.class, userLists);
    }

    /**
     * A method to get a converter based on the class of the object instance
     * passed.  A converter has to be registered in order to be returned.
     * 
     * @param <T>       The class type of the converter
     * @param object    An instance of the type
     * @return          A converter for the type
     */
    @Override
    public <T> JSONConverter<T> getConverter(T object) {
        // Uses the runtime class, so a subclass instance fails even when its parent type is
        // registered. A null object throws NullPointerException from getClass.
        return getConverter((Class<T>) object.getClass());
    }

    /**
     * A method to get a converter based on the class passed.  A converter has
     * to be registered in order to be returned.
     * 
     * @param <T>       The class type of the converter
     * @param klass     A specific class for the converter
     * @return          A converter for the type
     */
    @Override
    public <T> JSONConverter<T> getConverter(Class<T> klass) {
        // This unchecked cast holds only because the constructor pairs each class key with a
        // converter of that type.
        JSONConverter<T> converter = (JSONConverter<T>) converters.get(klass);

        // An unregistered class is reported as IllegalArgumentException rather than returned as
        // null, so callers need no null check.
        if (converter == null) {
            throw new IllegalArgumentException(String.format("Class \"%s\" has no available converters.",
                klass.getName()));
        }

        return converter;
    }

    /**
     * A method to get a list converter based on the class of the type.  A list
     * converter has to be registered in order to be returned.
     *
     * @param <T>       The class type of the converter
     * @param klass     A list of the class type to convert
     * @return          A converter for the type
     */
    @Override
    public <T> JSONListConverter<T> getListConverter(Class<T> klass) {
        // Same unchecked cast as getConverter. It relies on the key-to-converter pairing made in
        // the constructor.
        JSONListConverter<T> listConverter = (JSONListConverter<T>) listConverters.get(klass);

        if (listConverter == null) {
           throw new IllegalArgumentException(String.format("Class \"%s\" has no available converters.",
                klass.getName()));
        }

        return listConverter;
    }
}

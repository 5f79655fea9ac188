/*
 * Holds string keys for wizard properties shared by the setup wizards.
 */
package net.dorvevo.setup;

/**
 * Constants common to the setup wizards
 */
public class SetupConstants {
    /**
     * Each key is this class's fully qualified name plus a dot and a suffix, which keeps it apart
     * from keys built the same way in other classes; this one ends in ".yearbookProperties".
     */
    public static final String YEARBOOK_PROPERTIES_PROPERTY = SetupConstants.class
            .getName() + ".yearbookProperties";
    public static final String PRODUCTION_ID_PROPERTY = SetupConstants.class
            .getName() + ".productionId";
    public static final String ACTIVATION_CODE_PROPERTY = SetupConstants.class
            .getName() + ".activationCode";
    public static final String DATA_STORE_PROPERTY = SetupConstants.class.getName()
            + ".dataStore";
    public static final String COVER_TEMPLATE_PROPERTY = SetupConstants.class
            .getName() + ".coverTemplate";
    public static final String BINDING_PROPERTY = SetupConstants.class.getName()
            + ".binding";
}

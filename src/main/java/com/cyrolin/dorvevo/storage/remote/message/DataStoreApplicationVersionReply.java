/*
 * An immutable reply carrying three version numbers, labelled with the operation name passed to
 * the Reply constructor.
 */
package com.cyrolin.dorvevo.storage.remote.message;

/**
 * The version of the program that created a data store.
 */
public class DataStoreApplicationVersionReply extends Reply {

    public static final String OPERATION = "data_store_application_version_reply";

    private final int majorVersion;
    private final int minorVersion;
    private final int updateVersion;

    public DataStoreApplicationVersionReply(int majorVersion, int minorVersion, int updateVersion) {
        // The operation name identifies this message type, so it has to stay the same on both
        // sides of the connection.
        super(OPERATION);

        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.updateVersion = updateVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getUpdateVersion() {
        return updateVersion;
    }
}

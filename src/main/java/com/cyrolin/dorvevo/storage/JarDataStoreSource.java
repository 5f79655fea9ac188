/*
 * Builds jar-backed DataStore instances for a set of library names and reports which names fail to
 * load. The constructor fixes the managed set: either the given names or the full list of version
 * eleven, twelve and thirteen library names. getDataStores walks the full list and constructs a
 * JarDataStore only for names that are also managed, leaving out any whose construction throws.
 * listUnavailableDataStoreNames tries to construct each given name and collects the ones that
 * throw.
 */
package com.cyrolin.dorvevo.storage;

import com.google.common.collect.ImmutableList;
import com.cyrolin.dorvevo.storage.jar.JarDataStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.parser.ParseException;

/**
 * Data store source which provides jar-backed data stores for a selected group of libraries.
 *
 */
public class JarDataStoreSource implements DataStoreSource {

    /**
     * The three version name lists are joined in that order, and any duplicates across them are
     * kept because the builder does not deduplicate.
     */
    public static final ImmutableList<String> JAR_DATA_STORE_NAME_LIST =
            new ImmutableList.Builder<String>()
                    .addAll(JarDataStore.VERSION_ELEVEN_LIBRARY_NAMES)
                    .addAll(JarDataStore.VERSION_TWELVE_LIBRARY_NAMES)
                    .addAll(JarDataStore.VERSION_THIRTEEN_LIBRARY_NAMES)
                    .build();

    /**
     * These are the names this source may serve; getDataStores skips any full-list name that is
     * not in this set.
     */
    private final ImmutableList<String> managedDataStoreNames;

    private final Logger logger = Logger.getLogger(JarDataStoreSource.class.getName());

    /**
     * Constructor for a DataStore source that is capable of serving data from a limited number
     * of libraries.
     *
     * @param dataStoreNames names of the libraries
     */
    public JarDataStoreSource(String... dataStoreNames) {
        // A null or empty argument falls back to the full list, so new JarDataStoreSource()
        // manages every known library.
        if (dataStoreNames != null &&
                dataStoreNames.length > 0) {
            this.managedDataStoreNames = ImmutableList.copyOf(dataStoreNames);
        }
        else {
            this.managedDataStoreNames = JAR_DATA_STORE_NAME_LIST;
        }
    }

    /**
     * List data stores that are included in the constructor as defaults or overridden values
     *
     * @return a list of data stores that are supported by this JarDataStoreSource
     */
    public List<DataStore> getDataStores() {
        // Result order follows the full list rather than the constructor argument order; with
        // managed names B, A, the stores come out as A then B when A precedes B in the full list.
        return getDataStores(JAR_DATA_STORE_NAME_LIST);
    }

    public List<String> listUnavailableDataStoreNames() {
        return listUnavailableDataStoreNames(JAR_DATA_STORE_NAME_LIST);
    }

    public List<String> listUnavailableDataStoreNames(List<String> requiredLibraries) {
        List<String> unavailableDataStoreNames = new ArrayList<>();
        // Availability is probed by constructing a JarDataStore and discarding it, and each name
        // is tried on its own so one failure does not stop the loop.
        for (String jarDataStoreName : requiredLibraries) {
            try {
                new JarDataStore(jarDataStoreName);
            }
            catch (ParseException e) {
                logger.log(Level.WARNING, jarDataStoreName + " is invalid", e);
                // Each failure kind adds the name once, so the result holds one entry per failing
                // input name, repeated if the input repeats it.
                unavailableDataStoreNames.add(jarDataStoreName);
            }
            catch (IOException e) {
                logger.log(Level.WARNING, jarDataStoreName + " could not be read", e);
                unavailableDataStoreNames.add(jarDataStoreName);
            }
            catch (IllegalArgumentException e) {
                logger.log(Level.WARNING, jarDataStoreName + " is not on the classpath", e);
                unavailableDataStoreNames.add(jarDataStoreName);
            }
        }
        return unavailableDataStoreNames;
    }

    private List<DataStore> getDataStores(List<String> dataStoreNames) {
        List<DataStore> dataStores = new LinkedList<>();
        for (String jarDataStoreName : dataStoreNames) {
            // Names outside the managed set are skipped without any attempt to load them.
            if (managedDataStoreNames.contains(jarDataStoreName)) {
                try {
                    dataStores.add(new JarDataStore(jarDataStoreName));
                }
                catch (ParseException parse) {
                    // Parse and read failures print a stack trace and leave the name out of the
                    // result, while a name missing from the classpath is only logged at info
                    // level.
                    parse.printStackTrace();
                }
                catch (IOException io) {
                    io.printStackTrace();
                }
                catch (IllegalArgumentException illegal) {
                    logger.info(String.format("\"%s\" is not on the classpath.", jarDataStoreName));
                }
            }
        }
        return dataStores;
    }
}

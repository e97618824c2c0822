/*
 * Reads datasets.properties from the configuration directory on every lookup and turns its keys
 * into dataset definitions. A "frontdesk.<name>" key lists dataset references separated by commas.
 * Each reference needs a "<ref>.type" entry naming a FeatureType, a "<ref>.file" path under the
 * configuration directory, and any number of "<ref>.phenomenon.<SHORT>" entries. An unknown front
 * desk, an unknown dataset or an unreadable file raises ManagerException.
 */
package fr.lorlerex.oceanotron.manager;

import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.dataset.types.FeatureType;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.constellation.configuration.ConfigDirectory;

/**
 * Reads the dataset definitions from <config>/datasets.properties, fresh on each call, so a
 * reload sees the new definitions.
 */
public final class DataSetManager {

    private static final DataSetManager INSTANCE = new DataSetManager();

    public static DataSetManager getInstance() {
        return INSTANCE;
    }

    /**
     * The datasets listed by "frontdesk.<name>", in order.
     */
    public DefineFrontDesk getFrontDesksDefinition(final String frontDesk) throws ManagerException {
        final Properties props = load();
        final String refs = props.getProperty("frontdesk." + frontDesk);
        if (refs == null) {
            throw new ManagerException("Unknown front desk: " + frontDesk, null);
        }
        // Names are trimmed, so "frontdesk.x=a, b" gives datasets a and b in that order.
        final String[] names = refs.split(",");
        final PublishedDataSet[] datasets = new PublishedDataSet[names.length];
        for (int i = 0; i < names.length; i++) {
            datasets[i] = getDataSet(props, names[i].trim());
        }
        return new DefineFrontDesk(datasets);
    }

    /**
     * Package-visible lookup of one dataset. It rereads the properties file on each call, so
     * SessionManager always gets the current definition.
     */
    PublishedDataSet getDataSet(final String ref) throws ManagerException {
        return getDataSet(load(), ref);
    }

    private PublishedDataSet getDataSet(final Properties props, final String ref) throws ManagerException {
        final String type = props.getProperty(ref + ".type");
        if (type == null) {
            throw new ManagerException("Unknown dataset: " + ref, null);
        }
        // "<ref>.phenomenon.TEMP=sea_water_temperature,degree_Celsius", in short name order
        final Map<String, Phenomenon> phenomenons = new LinkedHashMap<>();
        final String prefix = ref + ".phenomenon.";
        // The TreeSet sorts the keys, so the LinkedHashMap receives phenomena in alphabetical key
        // order, for example PSAL before TEMP, rather than in Properties hash order.
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                // The value must hold a standard name, then a comma, then a unit. Any parts after
                // the second are ignored.
                final String[] def = props.getProperty(key).split(",");
                final Phenomenon phenomenon = new Phenomenon(key.substring(prefix.length()), def[0].trim(), def[1].trim());
                // Entries are keyed by standard name, so two short names sharing one standard name
                // leave only the later one in key order.
                phenomenons.put(phenomenon.getStandardName(), phenomenon);
            }
        }
        final File file = new File(ConfigDirectory.getConfigDirectory(), props.getProperty(ref + ".file", ""));
        // FeatureType.valueOf needs the exact constant name after trimming, such as "PROFILE". Any
        // other text throws IllegalArgumentException.
        return new PublishedDataSet(ref, FeatureType.valueOf(type.trim()), file, phenomenons);
    }

    private static Properties load() throws ManagerException {
        final Properties props = new Properties();
        final File file = new File(ConfigDirectory.getConfigDirectory(), "datasets.properties");
        // try-with-resources closes the stream. Any read error becomes a ManagerException whose
        // message names the file path.
        try (InputStream in = Files.newInputStream(file.toPath())) {
            props.load(in);
        } catch (IOException ex) {
            throw new ManagerException("Unable to read " + file, ex);
        }
        return props;
    }
}

package app.utils.uuid;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.pmw.tinylog.Logger;

/**
 * Named string values kept in a properties file. A store that outgrows its size limit drops its
 * oldest entries when it is written.
 */
public class PropertyStore {

    private final int maxSize;
    private final File file;
    private final Map<String, String> values = new LinkedHashMap<>();

    private PropertyStore(int maxSize, File file) {
        this.maxSize = maxSize;
        this.file = file;
        load();
    }

    /** The store of the file, holding at most about {@code maxSize} characters of keys and values. */
    public static PropertyStore create(int maxSize, File file) {
        return new PropertyStore(maxSize, file);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        // Re-inserting moves the key to the end, so the most recently written entries are kept.
        values.remove(key);
        if (value != null) {
            values.put(key, value);
        }
    }

    public void put(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    public void put(String key, int value) {
        put(key, Integer.toString(value));
    }

    public void put(String key, long value) {
        put(key, Long.toString(value));
    }

    public void setInt(String key, int value) {
        put(key, Integer.toString(value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /** Removes every value. */
    public synchronized void clear() {
        values.clear();
    }

    /** Writes the values to the file. */
    public synchronized void save() {
        int size = 0;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            size += entry.getKey().length() + entry.getValue().length();
        }
        for (Iterator<Map.Entry<String, String>> it = values.entrySet().iterator(); size > maxSize && it.hasNext();) {
            Map.Entry<String, String> oldest = it.next();
            size -= oldest.getKey().length() + oldest.getValue().length();
            it.remove();
        }
        Properties properties = new Properties();
        properties.putAll(values);
        try {
            Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            Logger.error(e, "Unable to save settings to " + file);
        }
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            properties.load(in);
        } catch (IOException e) {
            Logger.error(e, "Unable to read settings from " + file);
        }
        properties.stringPropertyNames().forEach(key -> values.put(key, properties.getProperty(key)));
    }
}

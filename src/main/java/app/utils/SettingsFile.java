package app.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * Reads and writes a settings file that holds one map, in the application's XML format.
 */
public final class SettingsFile {

    private SettingsFile() {
    }

    /** The map stored in the file, or null when the file is missing or cannot be read. */
    public static Map readMap(Path path) {
        if (!Files.exists(path)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(path)) {
            return (Map) XmlSerializer.readXml(in);
        } catch (Exception e) {
            Logger.error(e, "Could not read settings file {}", path);
            return null;
        }
    }

    public static void writeMap(Path path, Map map) {
        try {
            Files.createDirectories(path.getParent());
            try (OutputStream out = Files.newOutputStream(path)) {
                XmlSerializer.writeXml(map, out);
            }
        } catch (Exception e) {
            Logger.error(e, "Could not write settings file {}", path);
        }
    }
}

/*
 * Keeps an in-memory cache of IndexConfiguration objects read from the indexManager folder of the
 * user data directory, keyed by each file's path string. Every file is a zip whose first entry,
 * named "3t.indexManager", holds the configuration map as XStream XML; parseIndexFile and
 * loadFailedIndex decode it, and saveFailedIndex writes it. reload rebuilds the whole cache from
 * disk, while the failed-index methods work on one file per connection id, database and collection
 * and keep the cache in step with their writes and deletes. Load errors are shown in a dialog on
 * the current tab's shell as well as logged.
 */
package t3.eldanex.gui.indexmanager;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipError;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.index.IndexConfiguration;
import app.utils.AppPaths;
import app.utils.XmlSerializer;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;

public class IndexConfigManager {
    /**
     * Created lazily by getInstance; the private constructor makes that method the only way to
     * obtain an instance.
     */
    private static IndexConfigManager instance;
    /**
     * Evaluated once at construction, and every path used below is built under this directory.
     */
    private final Path configDir = Paths.get(AppPaths.getUserDataDirectory().toString(), "indexManager");
    /**
     * Maps a file's path string to its parsed configuration; an entry can hold null when that file
     * failed to parse during reload.
     */
    private final Map indexCache = new HashMap<>();

    private IndexConfigManager() {
        reload();
    }

    public static IndexConfigManager getInstance() {
        if (null == instance) {
            instance = new IndexConfigManager();
        }
        return instance;
    }

    /**
     * Clears the cache first, so when the directory is missing the cache ends up empty rather than
     * keeping old entries.
     */
    public void reload() {
        indexCache.clear();
        if (Files.notExists(configDir.toAbsolutePath())) {
            Logger.info("Index configuration file does not exists: " + configDir);
            return;
        }

        try (Stream<Path> stream = Files.walk(Paths.get(configDir.toString()))) {
            // Files.walk descends into subdirectories, so the per-collection
            // failedIndexConfiguration.properties files are loaded here too and later served from
            // the cache by loadFailedIndex.
            stream.filter((Predicate<Path>)path -> Files.isRegularFile(path)).forEach(path -> {
                // Path.endsWith compares whole name elements, so this skips only files whose last
                // name is exactly .DS_Store.
                if (!path.endsWith(".DS_Store")) {
                    try (InputStream stream1 = new BufferedInputStream(new FileInputStream(path.toString()))) {
                        // A file that opens but fails to parse is still cached, with the null that
                        // parseIndexFile returns.
                        indexCache.put(path.toString(), this.parseIndexFile(stream1, path));
                    } catch (Exception e) {
                        Dialogs.showError(TabOpener.getCurrent().getShell(), "Loading index configuration", "Unable to load file '" + path + "'", e);
                        Logger.error(e, "Failed to load index configuration (unable to load file)");
                    }
                }
            });
        } catch (IOException e) {
            Logger.error(e, "Failed to load index configuration from " + configDir);
        }
    }

    // The file is a zip whose first entry "3t.indexManager" holds the XStream-serialized configuration map.
    public IndexConfiguration parseIndexFile(InputStream stream, Path path) {
        XStream xstream = XmlSerializer.newXmlStream();
        try {
            // Only the first entry is examined; fromXML reads through this stream, which ends at
            // the close of that entry.
            ZipInputStream stream2 = new ZipInputStream(stream);
            ZipEntry nextEntry = stream2.getNextEntry();
            // A missing first entry or one with any other name counts as an unrecognized format,
            // as do zip and null-pointer failures.
            if (null != nextEntry && nextEntry.getName().equals("3t.indexManager"))
				return IndexConfiguration.fromMap((Map) xstream.fromXML(stream2));
			else
				throw new IllegalStateException();
		}
		catch (ZipException | ZipError | NullPointerException | IllegalStateException e) {
			// Format errors and every other exception end the same way: a dialog, a log entry and
			// a null result.
			Dialogs.showError(TabOpener.getCurrent().getShell(), "Loading index configuration", "Unrecognized file format", e);
			Logger.error(e, "Failed to index configuration (unrecognized file format)");
        } catch (Exception e) {
            Dialogs.showError(TabOpener.getCurrent().getShell(), "Loading index configuration", "Unable to load file '" + path + "'", e);
			Logger.error(e, "Failed to load index configuration (unable to load file)");
		}

		// Reached only after an exception, so callers get null for any file that could not be
		// decoded.
		return null;
	}

	public IndexConfiguration loadFailedIndex(Connection2 connection, String database, String collection) {
		// For example, connection id c1, database shop and collection orders give
		// indexManager/c1/shop/orders/failedIndexConfiguration.properties.
		Path path = Paths.get(configDir.toString(), connection.getConnectionSettings().getId().toString(), database, collection, "failedIndexConfiguration.properties");
		// The disk check comes before the cache, so a file removed from disk yields null even
		// while a cached entry remains.
		if (!Files.exists(path)) {
			Logger.info("Index configuration file does not exists: " + configDir);
			return null;
		}
		else if (indexCache.containsKey(path.toString())) {
			// May return null when reload cached a failed parse of this file.
			return (IndexConfiguration) indexCache.get(path.toString());
		}
		else {
			XStream xstream = XmlSerializer.newXmlStream();
            // A result read here is returned without being cached, so repeated calls reread the
            // file until reload or saveFailedIndex stores it; a zip with no entries fails here and
            // is reported through the generic catch.
            try (ZipInputStream stream1 = new ZipInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
                if (!stream1.getNextEntry().getName().equals("3t.indexManager"))
					throw new IllegalStateException();
				else
					return IndexConfiguration.fromMap((Map) xstream.fromXML(stream1));
			}
			catch (Exception e) {
				Dialogs.showError(TabOpener.getCurrent().getShell(), "Failed to load index configuration", "Unable to load file '" + configDir + "'", e);
				Logger.error(e, "Failed to load index configuration from the path " + configDir + " (unable to load file)");
				return null;
			}
		}
	}


	public void saveFailedIndex(IndexConfiguration configuration, Connection2 connection, String database, String collection) {
		if (null == configuration) {
			return;
		}
		else {

			// A null configuration is ignored, while a null connection or blank names throw before
			// any disk access.
			if (connection == null)
				throw new IllegalStateException("Currently not connected");
			else if (StringUtils.isBlank(database))
				throw new IllegalStateException("Database name is empty or not valid");
			else if (StringUtils.isBlank(collection))
				throw new IllegalStateException("Collection name is empty or not valid");
			else {

				try {
					// Creates the per-collection directory chain first, since
					// Files.newOutputStream does not create missing parent directories.
					Path path = Paths.get(configDir.toString(), connection.getConnectionSettings().getId().toString(), database, collection);
					if (!Files.exists(path)) {
						Files.createDirectories(path);
					}
					Path path1 = Paths.get(configDir.toString(), connection.getConnectionSettings().getId().toString(), database, collection, "failedIndexConfiguration.properties");
                    // Files.newOutputStream replaces any earlier file, and the single entry name
                    // matches what both readers check for.
                    try (ZipOutputStream stream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(path1)))) {
                        XStream stream1 = XmlSerializer.newXmlStream();
                        stream.putNextEntry(new ZipEntry("3t.indexManager"));
                        stream1.toXML(configuration.toMap(), stream);
                        // The cache is updated once the XML has been written, before
                        // try-with-resources closes the stream.
                        indexCache.put(path1.toString(), configuration);
                    }
                } catch (Exception e) {
					// Write failures are only logged, with no dialog, and the caller is not told.
					Logger.error("Error while capturing the failed index settings " + e);
				}
			}
		}
	}

	public void deleteFailedIndex(Connection2 connection, String database, String collection) {
		Path path = Paths.get(configDir.toString(), connection.getConnectionSettings().getId().toString(), database, collection, "failedIndexConfiguration.properties");
		// A missing file is only logged, leaving any cached entry untouched.
		if (!Files.exists(path)) {
			Logger.info("Index configuration file does not exists: " + configDir);
		}
		else {
			try {
				Files.delete(path);
				// Removal follows the delete, so a failed delete leaves the cached entry in place
				// to match the file still on disk.
				indexCache.remove(path.toString());
			} catch (IOException e) {
				Logger.error(e, "Failed to delete index configuration from the path " + configDir);
			}
		}
	}
}

/*
 * Keeps color preferences per UUID. Each store holds a default RGB plus a map from URL-encoded key
 * paths joined with a separator to RGB values, and lookups fall back from the longest path to
 * shorter ones and finally to the default. All stores live in one static map that is loaded lazily
 * from a zipped XML file, falling back to the legacy file and rewriting its keys. Every setter
 * saves the whole map and prunes stores that are neither active nor accessed within the expiry
 * window.
 */
package app.utils.connman;

import com.google.common.base.Suppliers;
import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XmlSerializer;
import t3.utils.tree.CollectionNode;
import app.utils.gui.ColorFactory;

/**
 * A store of color preferences used by the documents view tree and replica set member list
 * decoration. Stores are cached per UUID and persisted to a zipped file.
 */
public class ColorPreferenceStore implements Serializable, Cloneable {
  // Number of days since last access to consider a color preference to be stale
  private static final int UNUSED_EXPIRY_DAYS = 30;

  // Sub-folder names
  public static final String VIEWS_FOLDER = "$Views";
  public static final String SYSTEM_FOLDER = "$System";
  public static final String COLLECTIONS_FOLDER = "$Collections";
  public static final String COLLECTION_HISTORY_FOLDER = "$CollectionHistory";
  public static final String FUNCTIONS_FOLDER = "$Functions";
  public static final String USERS_FOLDER = "$Users";
  public static final String ROLES_FOLDER = "$Roles";

  static final Integer VERSION = 2;

  private static final String LEGACY_FILE_NAME = "color_preferences.dat";
  private static final String FILE_NAME = "color_preferences_v2.dat";
  private static final String ENTRY_NAME = "3T.colors.properties";

  private static final String KEY_SEPARATOR = ":$:";
  /**
   * split takes a regular expression, so the dollar sign is escaped here, while KEY_SEPARATOR is
   * used for joining and counting.
   */
  private static final String KEY_SEPARATOR_REGEX = ":\\$:";

  // Sets of UUIDs to keep track of which color preferences are still in use for periodic expiration
  private static Set<UUID> activeIds = new HashSet<>();

  /**
   * Guava memoizes this supplier, so loadColors runs once, on the first get, and every later call
   * sees the same mutable map.
   */
  private static final Supplier<Map<UUID, ColorPreferenceStore>> cache = Suppliers.memoize(
      ColorPreferenceStore::loadColors);

  private static Map<UUID, ColorPreferenceStore> loadColors() {
    Path filePath = AppPaths.getRoamingDirectoryFile(FILE_NAME);
    boolean convertV1 = false;
    // The legacy file is read only when the current file is missing. Its keys are converted in
    // memory, and the next save writes them to the current file name.
    if ((filePath == null) || !Files.exists(filePath)) {
      // Try to pick up the color preferences from legacy version
      filePath = AppPaths.getRoamingDirectoryFile(LEGACY_FILE_NAME);
      convertV1 = true;
    }
    if ((filePath != null) && Files.exists(filePath)) {
      try (ZipFile file = new ZipFile(filePath.toFile());
          InputStream inputStream = file.getInputStream(file.getEntry(ENTRY_NAME))) {

        final Map<UUID, ColorPreferenceStore> map =
            (Map<UUID, ColorPreferenceStore>) XmlSerializer.readXml(inputStream);
        if (convertV1) {
          convertLegacyColors(map);
        }
        return map;
      } catch (Exception e) {
        Logger.error(e, "Unable to load color preferences.");
        return new HashMap<>();
      }
    } else {
      Logger.info("Color property file does not exist. Unable to load color properties.");
      return new HashMap<>();
    }
  }

  private static void convertLegacyColors(final Map<UUID, ColorPreferenceStore> map) {
    Logger.debug("Converting v1 color preferences");
    for (final UUID id : map.keySet()) {
      Logger.debug(id.toString());
      final ColorPreferenceStore store = map.get(id);
      if (store != null) {
        store.convertKeys();
      }
    }
  }

  private static boolean save() {
    if (cache.get() == null) {
      Logger.error("Nothing to save.");
      return false;
    }
    Path filePath = AppPaths.getRoamingDirectoryFile(FILE_NAME);
    if (filePath == null) {
      Logger.error(
          "Unable to save color preferences. Failed to create path.");
      return false;
    }
    // Stale stores are dropped before writing, so they leave the file as well as memory.
    pruneStale();
    try (ZipOutputStream stream =
        new ZipOutputStream(
            new BufferedOutputStream(Files.newOutputStream(filePath)), StandardCharsets.UTF_8)) {
      stream.putNextEntry(new ZipEntry(ENTRY_NAME));
      // The whole cache is written as one XML entry, replacing the previous file contents.
      XmlSerializer.writeXml(cache.get(), stream);
      return true;
    } catch (Exception e) {
      Logger.error(e, "Unable to save color preferences");
      return false;
    }
  }

  private static Color toSwtColor(RGB rgb) {
    if (rgb != null) {
      return ColorFactory.getColor(rgb);
    }
    return null;
  }

  /**
   * Parses "r, g, b" text. "12, 34, 56" gives RGB(12,34,56), while "1,2", "300,0,0" or non-numeric
   * parts log a warning and give null, as does an empty string. The argument must not be null,
   * since isEmpty is called on it.
   */
  private static RGB parseRgb(String rgb) {
    if (rgb.isEmpty()) {
      return null;
    }
    try {
      final List<Integer> args =
          Arrays.stream(rgb.split(",")).map(String::trim).map(Integer::valueOf).collect(
              Collectors.toList());
      if (args.size() != 3) {
        throw new NumberFormatException("Number of arguments is wrong");
      }
      if (args.stream().anyMatch(pInt -> pInt < 0 || pInt > 255)) {
        throw new NumberFormatException("Argument out of range");
      }
      return new RGB(args.get(0), args.get(1), args.get(2));
    } catch (NumberFormatException e) {
      Logger.warn(e, rgb);
      return null;
    }
  }

  public static void configureXStream(final XStream xStream) {
    xStream.registerConverter(new DocsViewListener());
    xStream.aliasType("CPS", ColorPreferenceStore.class);
  }

  public static void setActiveIds(Set<UUID> ids) {
    // The given set replaces the current one, later getOrCreate calls add to it, and stores for
    // its ids are touched at once.
    activeIds = ids;
    markActive();
  }

  private static void markActive() {
    cache.get().forEach((id, store) -> {
      if (activeIds.contains(id)) {
        store.touch();
      }
    });
  }

  private static void pruneStale() {
    // Currently active color stores shouldn't be pruned regardless of how long since
    // last access
    cache.get().keySet().removeIf((id) -> !activeIds.contains(id) && cache.get().get(
        id).isStale());
  }

  private boolean isStale() {
    // Stores never touched count as stale. toDays truncates, so 30 days and 23 hours is kept while
    // 31 days is expired.
    return (lastAccess == null)
        || Duration.between(lastAccess, Instant.now()).toDays() > UNUSED_EXPIRY_DAYS;
  }

  public static ColorPreferenceStore getOrCreate(final UUID id) {
    // Registering the id keeps its store from being pruned even if it is never touched, and
    // computeIfAbsent returns one shared store per id.
    activeIds.add(id);
    synchronized (cache) {
      return cache.get().computeIfAbsent(id, uuid -> new ColorPreferenceStore());
    }
  }

  /**
   * Stays null until the first touch, which makes an inactive store that was never touched stale
   * at the next save.
   */
  Instant lastAccess = null;
  RGB defaultRgb = null;
  // A map of a combination of color attributes to RGB values.
  Map<String, RGB> colorMap = new HashMap<>();

  private void convertKeys() {
    final Map<String, RGB> convertedMap = new HashMap<>();
    for (final String key : colorMap.keySet()) {
      final RGB rgb = colorMap.get(key);
      // Legacy keys without a separator stay as they are. Others are rewritten to include a folder
      // segment.
      final int nSep = StringUtils.countMatches(key, KEY_SEPARATOR);
      if (nSep == 0) {
        // keep database color
        Logger.debug("Keep database color for " + key);
        convertedMap.put(key, rgb);
      } else if (nSep > 0) {
        final String[] keySplit = key.split(KEY_SEPARATOR_REGEX);
        Logger.debug("Converting key: " + key);
        String folderName = SYSTEM_FOLDER;
        String newKey = key;
        // For example, a non-system "sales:$:orders" becomes "sales:$:$Collections:$:orders" and a
        // third segment is carried over. A key that splits into fewer than two parts is kept
        // unchanged.
        if (keySplit.length >= 2) {
          final String dbName = keySplit[0];
          final String collectionName = keySplit[1];
          if (!Connection2.isSystemKey(dbName, collectionName)) {
            // Replica set member keys keep their old form instead of gaining the $Collections
            // folder.
            if ("$'replica set colors".equals(dbName)) {
              Logger.debug("Keeping replica set member key: " + key);
              convertedMap.put(key, rgb);
              continue;
            }
            folderName = COLLECTIONS_FOLDER;
          }
          newKey = dbName + KEY_SEPARATOR + folderName + KEY_SEPARATOR + collectionName;
          if (keySplit.length > 2) {
            newKey += KEY_SEPARATOR + keySplit[2];
          } else if (CollectionNode.isBucketed(collectionName)) {
            final String bucketKey =
                dbName + KEY_SEPARATOR + "$Buckets" + KEY_SEPARATOR + CollectionNode.bucketOf(
                    collectionName);
            Logger.debug("Storing bucket color for " + bucketKey);
            convertedMap.put(bucketKey, rgb);
          }
        }
        Logger.debug("Storing old color under new key: " + newKey);
        convertedMap.put(newKey, rgb);
      }
    }
    // Converted keys are stored encoded, as encodeKey gives them.
    colorMap = new HashMap<>();
    convertedMap.forEach(
        (key, rgb) -> colorMap.put(URLEncoder.encode(key, StandardCharsets.UTF_8), rgb));
  }

  ColorPreferenceStore() {
    // Hide default constructor
  }

  public void touch() {
    lastAccess = Instant.now();
  }

  public Color getDefaultColor() {
    return toSwtColor(defaultRgb);
  }

  public Color getColor(String... segments) {
    return toSwtColor(findRgb(segments));
  }

  /**
   * For example, ("db", "$Collections", "orders") tries the full key, then db with $Collections,
   * then db alone, then defaultRgb. Null or no segments go straight to defaultRgb.
   */
  public RGB findRgb(String... segments) {
    if (segments == null || segments.length == 0) {
      return defaultRgb;
    }
    final RGB rgb = colorMap.get(encodeKey(segments));
    if (rgb != null) {
      return rgb;
    }
    if (segments.length == 1) {
      // Not found in map, falling back to default color map
      return defaultRgb;
    } else {
      // Retry with a fallback key (remove the last element of the segments)
      return findRgb(Arrays.asList(segments).subList(0, segments.length - 1).
          toArray(new String[segments.length - 1]));
    }
  }

  public String getRgbString(String... segments) {
    final RGB rgb = findRgb(segments);
    if (rgb == null) {
      return "";
    }
    // Gives the "r,g,b" form that parseRgb reads back, or an empty string when no color applies
    // even after fallback.
    return rgb.red + "," + rgb.green + ',' + rgb.blue;
  }

  public void setRgb(RGB rgb, String... segments) {
    if (segments == null || segments.length == 0) {
      defaultRgb = rgb;
      // Explicitly setting default color means methods which fall back to default color
      // are guaranteed to return this value -- so there is no need for any of the existing
      // explicit colors... but there may be existing colors for descendant keys in the tree,
      // so get rid of those too
      colorMap.keySet().removeIf((key) -> true);
    } else {
      String key = encodeKey(segments);
      // A null color removes the explicit entry, so lookups fall back to shorter keys or the
      // default.
      if (rgb == null) {
        colorMap.remove(key);
      } else {
        colorMap.put(key, rgb);
      }
      // Descendant keys are dropped: setting "db" removes encoded "db:$:..." entries but not
      // "db2:$:...", because the prefix ends with the encoded separator.
      final String rootKey = key + URLEncoder.encode(KEY_SEPARATOR, StandardCharsets.UTF_8);
      colorMap.keySet().removeIf((pKey) -> pKey.startsWith(rootKey));
    }
    // Each change is saved at once, so every call rewrites the whole preferences file.
    touch();
    save();
  }

  public void setColor(Color color, String... segments) {
    if (color != null) {
      setRgb(color.getRGB(), segments);
    } else {
      setRgb((RGB) null, segments);
    }
  }

  public void setRgbFromString(final String rgbString, final String... segments) {
    // Text that parseRgb rejects becomes null, which clears the color rather than leaving the old
    // one in place.
    setRgb(parseRgb(rgbString), segments);
  }

  private String encodeKey(String... segments) {
    // The whole joined key is encoded, so "a:$:b" is stored as "a%3A%24%3Ab", and lookups must use
    // this same encoding.
    return URLEncoder.encode(String.join(KEY_SEPARATOR, segments), StandardCharsets.UTF_8);
  }

  public void mergeFrom(final ColorPreferenceStore other) {
    // Entries from the other store overwrite keys of the same name, and its default replaces this
    // one even when that default is null.
    colorMap.putAll(other.colorMap);
    defaultRgb = other.defaultRgb;
    touch();
    save();
  }

  public void clearAll() {
    // Keeps defaultRgb and lastAccess and removes only the explicit entries before saving.
    colorMap.clear();
    save();
  }

  @Override
  public String toString() {
    return "ColorPreferenceStore - default: " + defaultRgb + "\n" + colorMap;
  }
}

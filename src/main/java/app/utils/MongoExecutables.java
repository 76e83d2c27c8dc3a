/*
 * Finds MongoDB command-line tools on the PATH. findExecutable tries each known file name for a
 * tool, with the .exe name first, and caches the first match. Otherwise it searches for the name
 * as given. searchPath walks the PATH entries in order and returns the first existing executable
 * file.
 */
package app.utils;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

public class MongoExecutables {

  /**
   * Maps a tool name to its candidate file names in search order; mongosh has an empty list, so it
   * is searched by its own name.
   */
  private static final Map<String, List<String>> executableNames = new HashMap<>();
  /**
   * Only successful lookups by known tool name are cached, so a tool that is not found is searched
   * again on every call.
   */
  private static final Map<String, String> resolvedPaths;

  static {
    executableNames.put("mongo", new ArrayList<>());
    executableNames.put("mongosh", new ArrayList<>());
    executableNames.put("mongodump", new ArrayList<>());
    executableNames.put("mongorestore", new ArrayList<>());
    executableNames.get("mongo").add("mongo.exe");
    executableNames.get("mongo").add("mongo");
    // When no mongo shell is on the PATH, mongosh is found in its place.
    executableNames.get("mongo").add("mongosh.exe");
    executableNames.get("mongo").add("mongosh");
    executableNames.get("mongodump").add("mongodump.exe");
    executableNames.get("mongodump").add("mongodump");
    executableNames.get("mongorestore").add("mongorestore.exe");
    executableNames.get("mongorestore").add("mongorestore");
    resolvedPaths = new HashMap<>();
  }

  public static String findExecutable(String executable) {
    if (resolvedPaths.containsKey(executable)) {
      return resolvedPaths.get(executable);
    }
    if (executableNames.containsKey(executable)) {
      for (String possibleExecutable : executableNames.get(executable)) {
        String resolvedPath = searchPath(possibleExecutable);
        if (!Strings.isNullOrEmpty(resolvedPath)) {
          resolvedPaths.put(executable, resolvedPath);
          return resolvedPath;
        }
      }
    }
    // Unknown names, and known tools with no match, are searched directly; this result is not
    // cached and is empty when nothing is found.
    return searchPath(executable);
  }

  public static String findMongo() {
    return findExecutable("mongo");
  }

  public static String findMongodump() {
    return findExecutable("mongodump");
  }

  public static String findMongorestore() {
    return findExecutable("mongorestore");
  }

  public static String searchPath(String executable) {
    // A missing PATH variable becomes an empty string, and splitting it gives one empty entry.
    String paths = Strings.nullToEmpty(System.getenv("PATH"));

    for (String path : paths.split(File.pathSeparator)) {
      try {
        File exe = Paths.get(TextUtils.normalizePath(path), executable).toFile();
        // The first PATH entry with a matching executable wins, so PATH order decides between
        // several installs.
        if (exe.exists() && exe.canExecute()) {
          return exe.getAbsolutePath();
        }
      } catch (Exception e) {
        Logger.warn(e, "Looking for {0} in {1}", executable, path);
      }
    }
    // An empty string, not null, means not found; findExecutable treats null and empty the same.
    return "";
  }
}

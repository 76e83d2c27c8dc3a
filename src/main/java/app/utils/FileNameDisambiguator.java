package app.utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Produces display names that are unique across the given files.
 */
public class FileNameDisambiguator {


  /**
   * Builds a display name for each file; names that still collide get a numbered suffix.
   */
  public static Map disambiguate(List files, int depth) {
    // create initial map from file names
    Map fileMap = buildNames(files, depth);
    // Names still colliding after the depth limit get " (1)", " (2)"… in list order.
    markDuplicates(files, fileMap);
    return fileMap;
  }

  private static String relativePath(File file, File root) {
    return root.toPath().relativize(
        file.toPath()).toString();
  }

  private static void markDuplicates(List files, Map fileMap) {
    Map grouping = (Map) files.stream().collect(
        Collectors.groupingBy(fileMap::get));
    for (String key : (Set<String>) grouping.keySet()) {
      List<File> group = (List<File>) grouping.get(key);
      if (group.size() == 1) {
        continue;
      }
      for (int i = 0; i < group.size(); i++) {
        File file = group.get(i);
        // Example: two files named "f.txt" become "f.txt (1)" and "f.txt (2)".
        fileMap.put(file, key + " (" + (i + 1) + ")");
      }
    }
  }

  /**
   * Maps each file to its name, prefixed with parent directories while names collide,
   * up to the given depth.
   */
  private static Map buildNames(List files, int maxDepth) {
    // map of file to display name
    Map fileMap = new HashMap( (Map) files.stream().collect(
        Collectors.toMap(Function.identity(), File::getName)));
    // Tracks, per file, the ancestor that the next pass relativizes against. It climbs one level
    // per pass.
    Map parentDirs = new HashMap();
    files.forEach((Consumer<File>) file -> parentDirs.put(file, file.getParentFile()));
    Map grouping = (Map) files.stream().collect(
        Collectors.groupingBy(fileMap::get));

    int depth = 0;
    // Runs at most maxDepth + 1 passes, and stops early once every name is unique. A File listed
    // twice makes the toMap above throw IllegalStateException.
    while (maxDepth >= depth && files.size() > grouping.size()) {
      for (String name : (Set<String>) grouping.keySet()) {
        List<File> duplicates = (List<File>) grouping.get(name);
        if (duplicates.size() == 1) {
          continue;
        }
        // replace name with path relative to the next ancestor
        for (File file : duplicates) {
          File parent = (File) parentDirs.get(file);
          // Past the filesystem root there is no ancestor left, so the full path is used.
          if (parent == null) {
            fileMap.put(file, file.getPath());
          } else {
            // Example: /a/x/f.txt and /b/x/f.txt give "f.txt" on pass 0, "x/f.txt" on pass 1, and
            // "a/x/f.txt" and "b/x/f.txt" on pass 2.
            fileMap.put(file, relativePath(file, parent));
            parentDirs.put(file, parent.getParentFile());
          }
        }
      }
      depth++;
      grouping = (Map) files.stream().collect(Collectors.groupingBy(fileMap::get));
    }

    return fileMap;
  }
}

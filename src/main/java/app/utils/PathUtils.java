package app.utils;

/**
 * Turns names of connections, databases and collections into export path segments.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The name as one path segment of an export in the given format: characters invalid in file
     * names become '_', and a missing name becomes "unspecified".
     */
    public static String joinPath(String name, String format) {
        if (name == null || name.isBlank()) {
            return "unspecified";
        }
        return FileNameRules.replaceInvalidChars(name, "_");
    }
}

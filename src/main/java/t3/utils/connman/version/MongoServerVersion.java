/*
 * MongoDB server version type whose parseOr turns a string into a version or, on any parse
 * failure, logs a warning and returns the given default.
 */
package t3.utils.connman.version;

import org.pmw.tinylog.Logger;

public class MongoServerVersion extends SemanticVersion {

    /**
     * Default MongoDB server version
     */
    public static final MongoServerVersion DEFAULT = new MongoServerVersion(5, 0, 0);

    public static MongoServerVersion ofMajorMinor(int major, int minor) {
        return new MongoServerVersion(major, minor, 0);
    }

    public static MongoServerVersion of(int major, int minor, int revision) {
        return new MongoServerVersion(major, minor, revision);
    }

    public static MongoServerVersion parseOr(String input, MongoServerVersion defaultVersion) {
        try {
            // Any exception falls back to the default, including a null input or a non-numeric
            // major or minor.
            return parse(input);
        } catch (Exception e) {
            Logger.warn("Unable to parse server version " + input + " fallback to " + defaultVersion);
            return defaultVersion;
        }
    }

    private static MongoServerVersion parse(String input) {
        // Major is required, and a missing minor or revision becomes 0. Minor is parsed strictly,
        // while revision goes through parseRevision, which tolerates bad text.
        final String[] parts = input.split("\\.");

        int major = Integer.parseInt(parts[0].trim());
        int minor = parts.length >= 2 ? Integer.parseInt(parts[1].trim()) : 0;
        int revision = parts.length >= 3 ? parseRevision(parts[2].trim()) : 0;

        return new MongoServerVersion(major, minor, revision);
    }

    private MongoServerVersion(int major, int minor, int revision) {
        super(major, minor, revision);
    }

    private static int parseRevision(String revision) {
        String actualRevision = revision;
        int parsedRevision = 0;
        // A suffix from the first hyphen on is dropped, e.g. 6-rc1 gives 6. Text that still fails
        // to parse is logged and gives revision 0 instead of an error.
        if (revision.contains("-")) {
            actualRevision = revision.substring(0, revision.indexOf("-"));
        }
        try {
            parsedRevision = Integer.parseInt(actualRevision.trim());
        } catch (NumberFormatException e) {
            Logger.warn(e, "Invalid revision: " + revision);
        }

        return parsedRevision;
    }

    @Override
    public String toString() {
        return String.format("MongoServerVersion(%s)", super.toString());
    }
}

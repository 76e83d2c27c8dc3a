/*
 * Tool version type read from text by one of two regular expressions; both return null instead of
 * throwing when nothing matches.
 */
package t3.utils.connman.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MongoToolVersion extends SemanticVersion {

    /**
     * Searched for anywhere in the text: the word version, an optional colon, spaces and an r or v
     * prefix, matched case-insensitively; e.g. tool version: v3.6.2-rc0 gives 3, 6, 2.
     */
    private static final Pattern VERSION_PATTERN =
            Pattern.compile("version:?\\s*[rv]?(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rc>rc[0-9]+))?)?",
                    Pattern.CASE_INSENSITIVE);
    /**
     * Anchored at both ends, so the whole input must be the version; an rc or dev suffix is
     * accepted and ignored.
     */
    private static final Pattern STRICT_PATTERN =
            Pattern.compile("^(?<major>[0-9]+)\\.(?<minor>[0-9]+)(\\.(?<revision>[0-9]+)(-(?<rcOrDev>(rc[0-9]+|dev\\.[0-9]+)))?)?$",
                    Pattern.CASE_INSENSITIVE);

    public static MongoToolVersion of(int major, int minor, int revision) {
        return new MongoToolVersion(major, minor, revision);
    }

    public static MongoToolVersion parse(String input) {
        return fromMatcher(VERSION_PATTERN.matcher(input));
    }

    public static MongoToolVersion parseStrict(String input) {
        return fromMatcher(STRICT_PATTERN.matcher(input));
    }

    private static MongoToolVersion fromMatcher(Matcher matcher) {
        if (matcher == null) {
            return null;
        }

        if (matcher.find()) {
            final String revision = matcher.group("revision");

            // A missing revision becomes 0; a number too large for an int throws
            // NumberFormatException.
            return new MongoToolVersion(Integer.parseInt(matcher.group("major")),
                    Integer.parseInt(matcher.group("minor")),
                    Integer.parseInt(revision == null ? "0" : revision));
        } else {
            return null;
        }
    }

    private MongoToolVersion(int major, int minor, int revision) {
        super(major, minor, revision);
    }

    @Override
    public String toString() {
        return String.format("MongoToolVersion(%s)", super.toString());
    }
}

package t3.utils.connman.version;

import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SimpleVersion extends SemanticVersion {

    /**
     * Accepts only two or three dotted numbers, e.g. "3.1" or "3.1.2"; anything else gives an
     * empty Optional.
     */
    private static final Pattern PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)(\\.(\\d+))?$");

    /**
     * Ignores the revision, so 3.1.0 and 3.1.5 compare equal here.
     */
    public static final Comparator<SemanticVersion> ORDER_MAJOR_MINOR = Comparator
            .comparingInt(SemanticVersion::getMajor)
            .thenComparingInt(SemanticVersion::getMinor);

    public static SimpleVersion ofMajorMinor(int major, int minor) {
        return new SimpleVersion(major, minor, 0);
    }

    public static SimpleVersion of(int major, int minor, int revision) {
        return new SimpleVersion(major, minor, revision);
    }

    private SimpleVersion(int major, int minor, int revision) {
        super(major, minor, revision);
    }

    /*** Parses strings like "3.0" or "3.1.2"
     * @param input String representation
     * @return An Optional including the parsed input if the parsing was successful, Optional.empty() otherwise.
     */
    public static Optional<SimpleVersion> fromString(String input) {
        // Catches a null input and numbers too large for an int, so both give an empty Optional.
        try {
            final Matcher matcher = PATTERN.matcher(input);

            if (matcher.matches()) {
                return Optional.of(SimpleVersion.of(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(Optional.ofNullable(matcher.group(4)).orElse("0"))));
            }

        } catch (Exception e) {
            // Issue parsing
        }

        return Optional.empty();
    }

    @Override
    public String toString() {
        // Prints only major.minor, hiding the revision.
        return majorMinor();
    }

    /** The full "major.minor.revision" form in which the settings store a version; fromString reads it back. */
    public String toPropertyString() {
        return getMajor() + "." + getMinor() + "." + getRevision();
    }

    public boolean isEqualTo(SimpleVersion otherVersion) {
        if (this == otherVersion) return true;
        if (otherVersion == null) return false;

        return ORDER_MAJOR_MINOR.compare(this, otherVersion) == 0;
    }

    public boolean isLessThan(SimpleVersion otherVersion) {
        //If this.major < otherVersion.major then -1 < 0 is true
        //If this.major == otherVersion.major then compare on minor
        //If this.minor < otherVersion.minor then -1 < 0 is true
        //If this.minor is not less than otherVersion.minor then false
        return ORDER_MAJOR_MINOR.compare(this, otherVersion) < 0;
    }

    /**
     * Unlike isLessThan, this uses the full three-part order, so 3.1.0 is not at least 3.1.2.
     */
    public boolean isNotAtLeast(SimpleVersion otherVersion) {
        return !isAtLeast(otherVersion);
    }
}

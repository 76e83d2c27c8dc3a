/*
 * Major, minor and revision triple that the version types extend, ordered by major, then minor,
 * then revision. The comparison helpers, compareTo and equals all go through the same comparator.
 * The string constructor fills missing parts with 0.
 */
package t3.utils.connman.version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("rawtypes")
public class SemanticVersion implements Comparable {

    private final static Comparator ORDER = Comparator
                    .comparingInt(SemanticVersion::getMajor)
                    .thenComparingInt(SemanticVersion::getMinor)
                    .thenComparingInt(SemanticVersion::getRevision);

    private final int major;
    private final int minor;
    private final int revision;

    protected SemanticVersion(int major, int minor, int revision) {
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    protected SemanticVersion(String version) {
        final String[] parts = version.split("\\.");

        this.major = Integer.parseInt(parts[0]);
        this.minor = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
        this.revision = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
    }

    public boolean isAtLeast(SemanticVersion version) {
        return this.compareVersion(version) >= 0;
    }

    public boolean isAtLeastParts(int other_major, int other_minor, int other_revision) {
        // Compares against a plain SemanticVersion, so the check works the same for any subclass.
        return this.isAtLeast(new SemanticVersion(other_major, other_minor, other_revision));
    }

    public boolean isAtMost(SemanticVersion version) {
        return this.compareVersion(version) <= 0;
    }

    public boolean isBefore(SemanticVersion version) {
        return this.compareVersion(version) < 0;
    }

    public List toList() {
        // Returns a new mutable list on each call.
        return new ArrayList<Integer>(Arrays.asList(getMajor(), getMinor(), getRevision()));
    }

    public int compareVersion(SemanticVersion other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        // Equal only for the same runtime class: a MongoServerVersion and a SimpleVersion that are
        // both 5.0.0 compare as 0 but are not equal.
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        return compareVersion((SemanticVersion)o) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that the equality check compares, so equal versions hash
        // alike.
        return Objects.hash(major, minor, revision);
    }

    @Override
    public String toString() {
        return fullString();
    }

    public String majorMinor() {
        return this.major + "." + this.minor;
    }

    public String fullString() {
        return majorMinor() + "." + this.revision;
    }

    protected int getMajor() {
        return major;
    }

    protected int getMinor() {
        return minor;
    }

    protected int getRevision() {
        return revision;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Object other) {
        // A non-version argument throws ClassCastException.
        return this.compareVersion((SemanticVersion)other);
    }
}

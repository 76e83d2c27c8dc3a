/*
 * Value type for one entry in a source choice: a specific archive page, no source, or the "other"
 * entry.
 */
package t3.eldanex.gui.fieldeditor;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import t3.veltavio.ArchiveSourcePage;

class SourceOption {
    final boolean other;
    final ArchiveSourcePage source;

    private SourceOption(boolean other, ArchiveSourcePage source) {
        this.other = other;
        this.source = source;
    }

    public static SourceOption of(ArchiveSourcePage source) {
        return new SourceOption(false, source);
    }

    /**
     * none and of(null) produce equal values, since both have other false and a null source.
     */
    public static SourceOption none() {
        return new SourceOption(false, null);
    }

    public static SourceOption otherOption() {
        return new SourceOption(true, null);
    }

    public String getLabel() {
        if (other) {
            return "other";
        } else if (source == null) {
            return "";
        }
        return source.getLabel();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SourceOption that = (SourceOption) o;

        // Equality and the hash both cover the two fields, so equal options always produce equal
        // hashes.
        return new EqualsBuilder().append(other, that.other).append(source, that.source).isEquals();
    }

    @Override
    public int hashCode() {
        // 17 and 37 are the odd, non-zero seed and multiplier that the commons-lang builder
        // requires.
        return new HashCodeBuilder(17, 37).append(other).append(source).toHashCode();
    }
}

package app.utils.uuid;

/**
 * The byte order in which legacy UUIDs (binary subtype 3) are read and shown: that of the C#,
 * Java or Python driver, or raw.
 */
public enum AlwaysShowAuthDbListener {
    CSUUID, JUUID, PYUUID, RAW;

    /** The name shown for a legacy UUID value in this encoding. */
    public String toShortString() {
        return this == RAW ? "LUUID" : name();
    }
}

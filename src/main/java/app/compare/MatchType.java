package app.compare;

/**
 * How a field name of a compare setting meets a document's field: by its whole path, or at any
 * depth where a field of that name occurs. N_A is for fields where it does not apply (_id).
 */
public enum MatchType {
    ABSOLUTE_PATH("Absolute Path"),
    ANY_OCCURRENCE("Any Occurrence"),
    N_A("N/A");

    private final String label;

    MatchType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    /** The type whose label or name this is; anything else gives ABSOLUTE_PATH. */
    public static MatchType fromString(String text) {
        for (MatchType type : values()) {
            if (type.label.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return ABSOLUTE_PATH;
    }
}

package app.utils.uuid;

/**
 * Which documents a schema scan samples: the newest ones (descending _id) or the oldest ones.
 */
public enum ScanOptions {
    LAST_ENTRIES("Last documents"),
    FIRST_ENTRIES("First documents");

    private final String label;

    ScanOptions(String label) {
        this.label = label;
    }

    /** The stored option; an absent or unknown value gives LAST_ENTRIES. */
    public static ScanOptions decode(Object value) {
        for (ScanOptions option : values()) {
            if (option.name().equals(value)) {
                return option;
            }
        }
        return LAST_ENTRIES;
    }

    @Override
    public String toString() {
        return label;
    }
}

package app.utils.uuid;

/**
 * The view in which a documents tab first shows its results.
 */
public enum ViewType {
    TREE_VIEW("tree"),
    TABLE_VIEW("table"),
    JSON_VIEW("json");

    private final String propertiesString;

    ViewType(String propertiesString) {
        this.propertiesString = propertiesString;
    }

    public String toPropertiesString() {
        return propertiesString;
    }

    /** The view stored under this string; an unknown value gives TABLE_VIEW. */
    public static ViewType fromPropertiesString(String value) {
        for (ViewType type : values()) {
            if (type.propertiesString.equals(value)) {
                return type;
            }
        }
        return TABLE_VIEW;
    }
}

package app.utils.uuid;

import app.utils.EditionFeature;

/**
 * The tab that opens when a collection is double-clicked in the connection tree, with the
 * edition feature it needs.
 */
public enum DefaultView {
    COLLECTION_VIEW("Collection Tab", EditionFeature.COLLECTION_TAB),
    INTELLISHELL("IntelliShell", EditionFeature.INTELLISHELL),
    AGGREGATION_BUILDER("Aggregation Editor", EditionFeature.AGGREGATION_EDITOR),
    SQL("SQL Query", EditionFeature.SQL_QUERY);

    private final String label;
    private final EditionFeature appFeature;

    DefaultView(String label, EditionFeature appFeature) {
        this.label = label;
        this.appFeature = appFeature;
    }

    public EditionFeature getAppFeature() {
        return appFeature;
    }

    /** The stored view; an absent or unknown value gives the collection view. */
    public static DefaultView decode(Object value) {
        for (DefaultView view : values()) {
            if (view.name().equals(value)) {
                return view;
            }
        }
        return COLLECTION_VIEW;
    }

    /** The view with the given label, or the collection view when no label matches. */
    public static DefaultView fromString(String label) {
        for (DefaultView view : values()) {
            if (view.label.equals(label)) {
                return view;
            }
        }
        return COLLECTION_VIEW;
    }

    @Override
    public String toString() {
        return label;
    }
}

/*
 * Names the table columns and maps header text back to constant names. Only NAME's text has a
 * placeholder, which is filled with the query type's title.
 */
package t3.eldanex.gui.actions;

import app.utils.QueryType;

/**
 * Enum type for naming the various table columns.
 */
public enum ColumnType {

    /**
     * Gives "Query name" when the type's title is "Query".
     */
    NAME("%s name"),
    STATUS("Status"),
    LAST_MODIFIED("Last modified"),
    LAST_MODIFIED_BY("Last modified by");

    final String description;

    ColumnType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return getDescription(null);
    }

    /**
     * A null type returns the raw text, so NAME yields "%s name" unformatted; the other texts have
     * no placeholder and pass through format unchanged.
     */
    public String getDescription(QueryType sqt) {
        return sqt != null ? String.format(this.description, sqt.getTitle()) : this.description;
    }

    /**
     * Falls back to NAME for any text that matches none of the fixed headers, including null or a
     * formatted name header.
     */
    public static String getFromName(String name) {

        if (STATUS.getDescription().equals(name)) {
            return STATUS.toString();
        }

        if (LAST_MODIFIED.getDescription().equals(name)) {
            return LAST_MODIFIED.toString();
        }

        if (LAST_MODIFIED_BY.getDescription().equals(name)) {
            return LAST_MODIFIED_BY.toString();
        }

        return NAME.toString();
    }
}

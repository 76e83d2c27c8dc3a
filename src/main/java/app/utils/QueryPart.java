/*
 * The parts of a query (query, projection, sort), each carrying a display description.
 */
package app.utils;

public enum QueryPart {

	QUERY("Query"),
	PROJECTION("Projection"),
	SORT("Sort");

    private String description;

    QueryPart(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}

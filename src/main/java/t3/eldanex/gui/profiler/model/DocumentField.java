package t3.eldanex.gui.profiler.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of system.profile entries and of the profiler's grouped rows, with the column title,
 * tooltip and width weight each has in the profiler's tables.
 */
public enum DocumentField {
    NAMESPACE("ns", "Namespace", "The database and collection the query ran on"),
    OPERATION("op", "Operation", "The type of operation"),
    QUERY_HASH("queryHash", "Query hash", "The hash of the query shape"),
    GENERATED_COMMAND("generatedCommand", "Query", "The filter, sort, projection or pipeline of the query"),
    COUNT("count", "Count", "How often the query ran in the selected timeframe"),
    AVG_MILLIS("avgMillis", "Avg. duration (ms)", "The average time the query took"),
    MAX_MILLIS("maxMillis", "Max. duration (ms)", "The longest time the query took"),
    MOST_RECENT_OCCURRENCE("mostRecentOccurrence", "Most recent", "When the query last ran"),
    TIMESTAMP("ts", "Time", "When the query ran"),
    MILLIS("millis", "Duration (ms)", "The time the query took"),
    PLAN_SUMMARY("planSummary", "Plan summary", "How the query was run, such as COLLSCAN or IXSCAN"),
    KEYS_EXAMINED("keysExamined", "Keys examined", "The number of index keys examined"),
    DOCS_EXAMINED("docsExamined", "Docs examined", "The number of documents examined"),
    RETURNED("nreturned", "Returned", "The number of documents returned"),
    CLIENT("client", "Client", "The address of the client that ran the query");

    private final String fieldName;
    private final String displayName;
    private final String toolTipText;

    DocumentField(String fieldName, String displayName, String toolTipText) {
        this.fieldName = fieldName;
        this.displayName = displayName;
        this.toolTipText = toolTipText;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    /** The group by table's columns and weights; the query hash shows only when grouping by shape. */
    public static Map<DocumentField, Integer> getGroupByTableColumns(boolean groupByQueryHash) {
        Map<DocumentField, Integer> columns = new LinkedHashMap<>();
        columns.put(NAMESPACE, 15);
        columns.put(OPERATION, 6);
        if (groupByQueryHash) {
            columns.put(QUERY_HASH, 8);
        }
        columns.put(GENERATED_COMMAND, groupByQueryHash ? 31 : 39);
        columns.put(COUNT, 6);
        columns.put(AVG_MILLIS, 10);
        columns.put(MAX_MILLIS, 10);
        columns.put(MOST_RECENT_OCCURRENCE, 14);
        return columns;
    }

    /** The results table's columns and weights, one row per profile entry. */
    public static Map<DocumentField, Integer> getResultsTableColumns() {
        Map<DocumentField, Integer> columns = new LinkedHashMap<>();
        columns.put(TIMESTAMP, 18);
        columns.put(MILLIS, 12);
        columns.put(PLAN_SUMMARY, 22);
        columns.put(KEYS_EXAMINED, 12);
        columns.put(DOCS_EXAMINED, 12);
        columns.put(RETURNED, 10);
        columns.put(CLIENT, 14);
        return columns;
    }
}

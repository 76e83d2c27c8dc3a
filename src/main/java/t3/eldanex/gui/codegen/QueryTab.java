/*
 * Lists the tabs a code panel can belong to, each with the display name the panel reports to
 * telemetry when the language changes.
 */
package t3.eldanex.gui.codegen;

public enum QueryTab {
    COLLECTION_TAB("Collection tab"),
    INTELLI_SHELL("IntelliShell tab"),
    SQL_TAB("SQL tab"),
    AGGREGATION_EDITOR("Aggregate tab"),
    QUERY_PROFILER("Query profiler tab");

    private final String tabName;

    QueryTab(String tabName) {
        this.tabName = tabName;
    }

    public String getTabName() {
        return tabName;
    }
}

package app.utils.docsview;

/**
 * The scope under which a documents view keeps its settings; the prefix keeps the settings of
 * IntelliShell and SQL query results apart from those of collection tabs.
 */
public enum KeyBuilder {
    DEFAULT(""),
    INTELLISHELL("intellishell."),
    SQL_QUERY("sqlquery.");

    private final String prefix;

    KeyBuilder(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }
}

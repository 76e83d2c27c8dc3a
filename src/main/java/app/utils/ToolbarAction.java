package app.utils;

import java.util.Locale;

/**
 * The buttons of the global toolbar, with the label and tooltip each shows and the id under which
 * clicks on it are counted.
 */
public enum ToolbarAction {
    CONNECT("Connect", "Open the connection manager"),
    COLLECTION("Collection", "Open the selected collection"),
    INTELLISHELL("IntelliShell", "Open IntelliShell"),
    SQL("SQL", "Open SQL query"),
    SQLMIGRATION("SQL Migration", "Migrate data between SQL databases and MongoDB"),
    SQLTOMONGO("SQL to MongoDB", "Import tables of an SQL database into MongoDB"),
    MONGOTOSQL("MongoDB to SQL", "Export MongoDB collections to an SQL database"),
    AGGREGATE("Aggregate", "Open the aggregation editor"),
    QUERY_PROFILER("Profiler", "Open the query profiler"),
    VALUE_SEARCH("Value Search", "Search values across databases and collections"),
    COMPARE("Compare", "Compare collections"),
    SCHEMA("Schema", "Explore the schema of a collection"),
    RESCHEMA("Reschema", "Restructure the documents of collections"),
    TASKS("Tasks", "Open the scheduled tasks"),
    EXPORT("Export", "Export data"),
    IMPORT("Import", "Import data"),
    DATAMASKING("Data Masking", "Mask the data of collections"),
    USERS("Users", "Manage users"),
    ROLES("Roles", "Manage roles"),
    FEEDBACK("Feedback", "Send feedback"),
    RESUME_TRIAL("Resume Trial", "Resume the trial"),
    WANT_MORE("Want More?", "See what the other editions offer"),
    GO_TO_FREE("Go to Free", "Switch to the free edition"),
    DISABLE_TRIAL("Disable Trial", "End the trial and switch to the free edition");

    private final String name;
    private final String toolTipText;

    ToolbarAction(String name, String toolTipText) {
        this.name = name;
        this.toolTipText = toolTipText;
    }

    public String getName() {
        return name;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public String getId() {
        return name().toLowerCase(Locale.ROOT);
    }
}

package t3.utils.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of the keymap, shown as a tree on the keymap preferences page.
 */
public enum ActionCategory {
    GENERAL("General", null),
    MAIN_MENU("Main Menu", null),
    CODE_EDITORS("Code Editors", null),
    AGGREGATION("Aggregation Editor", null),
    MIGRATION_TO_SQL("Migration to SQL", null),
    TASKS("Tasks", null),
    BOOKMARKS("Saved Queries", null),
    COLLECTION("Collection Tab", null),
    RESULT_VIEWS("Result Views", null),
    INTELLISHELL("IntelliShell", null),
    SQL("SQL Query", null),
    EXPORT("Export", null),
    HISTORY("History and Bookmarks", null),
    FIND_REPLACE("Find / Replace", CODE_EDITORS),
    QUICK_CONNECT("Quick Connect", MAIN_MENU);

    private final String displayString;
    private final ActionCategory parent;

    ActionCategory(String displayString, ActionCategory parent) {
        this.displayString = displayString;
        this.parent = parent;
    }

    public String getDisplayString() {
        return displayString;
    }

    /** The enclosing category, or null for a top-level one. */
    public ActionCategory getParent() {
        return parent;
    }

    /** The category's ancestors from the top level down, ending with the category itself. */
    public List<ActionCategory> getPath() {
        List<ActionCategory> path = new ArrayList<>();
        for (ActionCategory c = this; c != null; c = c.parent) {
            path.add(0, c);
        }
        return path;
    }
}

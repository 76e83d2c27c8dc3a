package t3.utils.actions;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;

import app.utils.uuid.AppSettings;
import t3.utils.keymap.KeyStrokeUtils;

/**
 * The commands that can be bound to keys: each has its keymap category, the description the
 * keymap page shows, and its default shortcut (an SWT accelerator, 0 for none).
 */
public enum CommandId {
    AGGREGATION_ADD_NEW_STAGE(ActionCategory.AGGREGATION, "Add new stage", 0),
    AGGREGATION_MOVE_STAGE_DOWN(ActionCategory.AGGREGATION, "Move stage down", 0),
    AGGREGATION_MOVE_STAGE_UP(ActionCategory.AGGREGATION, "Move stage up", 0),
    AGGREGATION_RUN_PIPELINE(ActionCategory.AGGREGATION, "Run pipeline", SWT.F5),
    AGGREGATION_SHOW_INPUT_TO_STAGE(ActionCategory.AGGREGATION, "Show input to stage", 0),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE(ActionCategory.AGGREGATION, "Show output from stage", 0),
    BOOKMARK_DELETE(ActionCategory.BOOKMARKS, "Delete", 0),
    BOOKMARK_DUPLICATE(ActionCategory.BOOKMARKS, "Duplicate", 0),
    BOOKMARK_EDIT_QUERY(ActionCategory.BOOKMARKS, "Edit query", 0),
    BOOKMARK_NEW_FOLDER(ActionCategory.BOOKMARKS, "New folder", 0),
    BOOKMARK_NEW_QUERY(ActionCategory.BOOKMARKS, "New query", 0),
    BOOKMARK_OPEN_QUERY(ActionCategory.BOOKMARKS, "Open query", 0),
    CODE_EDITORS_COLLAPSE_ALL(ActionCategory.CODE_EDITORS, "Collapse all", 0),
    CODE_EDITORS_COMMENT_CODE(ActionCategory.CODE_EDITORS, "Comment code", SWT.MOD1 | '/'),
    CODE_EDITORS_COPY(ActionCategory.CODE_EDITORS, "Copy", SWT.MOD1 | 'C'),
    CODE_EDITORS_CUT(ActionCategory.CODE_EDITORS, "Cut", SWT.MOD1 | 'X'),
    CODE_EDITORS_DEDENT_CODE(ActionCategory.CODE_EDITORS, "Dedent code", SWT.MOD2 | SWT.TAB),
    CODE_EDITORS_DELETE_LINE(ActionCategory.CODE_EDITORS, "Delete line", SWT.MOD1 | 'Y'),
    CODE_EDITORS_DUPLICATE_LINE(ActionCategory.CODE_EDITORS, "Duplicate line", SWT.MOD1 | 'D'),
    CODE_EDITORS_EXPAND_ALL(ActionCategory.CODE_EDITORS, "Expand all", 0),
    CODE_EDITORS_FORMAT_SCRIPT(ActionCategory.CODE_EDITORS, "Format script", SWT.MOD1 | SWT.MOD2 | 'F'),
    CODE_EDITORS_INDENT_CODE(ActionCategory.CODE_EDITORS, "Indent code", SWT.TAB),
    CODE_EDITORS_OPEN_AUTO_COMPLETION(ActionCategory.CODE_EDITORS, "Open auto completion", SWT.CTRL | ' '),
    CODE_EDITORS_PASTE(ActionCategory.CODE_EDITORS, "Paste", SWT.MOD1 | 'V'),
    CODE_EDITORS_SHOW_HELP(ActionCategory.CODE_EDITORS, "Show help", SWT.F1),
    COLLECTION_HIDE_EMBEDDED_FIELDS(ActionCategory.COLLECTION, "Hide embedded fields", 0),
    COLLECTION_RUN_QUERY(ActionCategory.COLLECTION, "Run query", SWT.F5),
    COLLECTION_SHOW_EMBEDDED_FIELDS(ActionCategory.COLLECTION, "Show embedded fields", 0),
    CONNECTION_TREE_COPY_NAME(ActionCategory.MAIN_MENU, "Connection tree > Copy name", 0),
    CONNECTION_TREE_DISCONNECT(ActionCategory.MAIN_MENU, "Connection tree > Disconnect", 0),
    CONNECTION_TREE_REFRESH_ALL(ActionCategory.MAIN_MENU, "Connection tree > Refresh all", 0),
    CONNECTION_TREE_REFRESH_SELECTED_ITEM(ActionCategory.MAIN_MENU, "Connection tree > Refresh selected item", 0),
    EXPORT_MOVE_DOWN(ActionCategory.EXPORT, "Move field down", SWT.MOD1 | SWT.ARROW_DOWN),
    EXPORT_MOVE_UP(ActionCategory.EXPORT, "Move field up", SWT.MOD1 | SWT.ARROW_UP),
    EXPORT_TICK_FIELDS(ActionCategory.EXPORT, "Tick selected fields", SWT.SPACE),
    EXPORT_UNTICK_FIELDS(ActionCategory.EXPORT, "Untick selected fields", SWT.DEL),
    FIND_REPLACE_OPEN_FIND(ActionCategory.FIND_REPLACE, "Open find", SWT.MOD1 | 'F'),
    FIND_REPLACE_OPEN_REPLACE(ActionCategory.FIND_REPLACE, "Open replace", SWT.MOD1 | 'H'),
    GENERAL_COLLAPSE(ActionCategory.GENERAL, "Collapse", SWT.ARROW_LEFT),
    GENERAL_COLLAPSE_ALL(ActionCategory.GENERAL, "Collapse all", 0),
    GENERAL_COLLAPSE_RECURSIVELY(ActionCategory.GENERAL, "Collapse recursively", 0),
    GENERAL_EXPAND(ActionCategory.GENERAL, "Expand", SWT.ARROW_RIGHT),
    GENERAL_EXPAND_ALL(ActionCategory.GENERAL, "Expand all", 0),
    GENERAL_EXPAND_RECURSIVELY(ActionCategory.GENERAL, "Expand recursively", 0),
    GENERAL_REDO(ActionCategory.GENERAL, "Redo", SWT.MOD1 | SWT.MOD2 | 'Z'),
    GENERAL_REMOVE_ITEM(ActionCategory.GENERAL, "Remove item", SWT.DEL),
    GENERAL_SELECT_ALL(ActionCategory.GENERAL, "Select all", SWT.MOD1 | 'A'),
    GENERAL_UNDO(ActionCategory.GENERAL, "Undo", SWT.MOD1 | 'Z'),
    HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES(ActionCategory.HISTORY, "Clear all entries", 0),
    HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK(ActionCategory.HISTORY, "Edit bookmark", SWT.F2),
    INTELLISHELL_CLEAR_RESULT_VIEW(ActionCategory.INTELLISHELL, "Clear result view", 0),
    INTELLISHELL_NEW_SCRIPT(ActionCategory.INTELLISHELL, "New script", SWT.MOD1 | 'N'),
    INTELLISHELL_RUN_SCRIPT(ActionCategory.INTELLISHELL, "Run script", SWT.F5),
    INTELLISHELL_RUN_SELECTION(ActionCategory.INTELLISHELL, "Run selection", 0),
    INTELLISHELL_RUN_SELECTION_OR_SCRIPT(ActionCategory.INTELLISHELL, "Run selection or script", 0),
    INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR(ActionCategory.INTELLISHELL, "Run selection or statement at cursor", SWT.MOD1 | SWT.CR),
    INTELLISHELL_RUN_STATEMENT_AT_CURSOR(ActionCategory.INTELLISHELL, "Run statement at cursor", SWT.F6),
    INTELLISHELL_TOGGLE_QUERY_ASSIST(ActionCategory.INTELLISHELL, "Toggle query assist", 0),
    MAIN_MENU_COLLECTION_CLEAR(ActionCategory.MAIN_MENU, "Collection > Clear", 0),
    MAIN_MENU_COLLECTION_COPY(ActionCategory.MAIN_MENU, "Collection > Copy", SWT.MOD1 | 'C'),
    MAIN_MENU_COLLECTION_DROP(ActionCategory.MAIN_MENU, "Collection > Drop", 0),
    MAIN_MENU_COLLECTION_INSERT_DOCUMENT(ActionCategory.MAIN_MENU, "Collection > Insert document", 0),
    MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR(ActionCategory.MAIN_MENU, "Collection > Open aggregation editor", SWT.F4),
    MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB(ActionCategory.MAIN_MENU, "Collection > Open collection tab", 0),
    MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE(ActionCategory.MAIN_MENU, "Collection > Open map-reduce", 0),
    MAIN_MENU_COLLECTION_REMOVE_DIALOG(ActionCategory.MAIN_MENU, "Collection > Remove dialog", 0),
    MAIN_MENU_COLLECTION_TOGGLE_VQB(ActionCategory.MAIN_MENU, "Collection > Toggle visual query builder", SWT.MOD1 | 'B'),
    MAIN_MENU_COLLECTION_UPDATE_DIALOG(ActionCategory.MAIN_MENU, "Collection > Update dialog", 0),
    MAIN_MENU_DATABASE_COPY_DATABASES(ActionCategory.MAIN_MENU, "Database > Copy databases", SWT.MOD1 | 'C'),
    MAIN_MENU_DATABASE_DROP(ActionCategory.MAIN_MENU, "Database > Drop", 0),
    MAIN_MENU_DATABASE_PASTE_COLLECTIONS(ActionCategory.MAIN_MENU, "Database > Paste collections", SWT.MOD1 | 'V'),
    MAIN_MENU_DATABASE_PASTE_DATABASES(ActionCategory.MAIN_MENU, "Database > Paste databases", SWT.MOD1 | 'V'),
    MAIN_MENU_DOCUMENT_ADD_FIELD(ActionCategory.MAIN_MENU, "Document > Add field", 0),
    MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(ActionCategory.MAIN_MENU, "Document > Edit document", SWT.MOD1 | 'J'),
    MAIN_MENU_DOCUMENT_EDIT_VALUE(ActionCategory.MAIN_MENU, "Document > Edit value", 0),
    MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(ActionCategory.MAIN_MENU, "Document > Remove document", SWT.DEL),
    MAIN_MENU_DOCUMENT_REMOVE_FIELD(ActionCategory.MAIN_MENU, "Document > Remove field", 0),
    MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(ActionCategory.MAIN_MENU, "Document > Remove multiple documents", 0),
    MAIN_MENU_DOCUMENT_RENAME_FIELD(ActionCategory.MAIN_MENU, "Document > Rename field", 0),
    MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(ActionCategory.MAIN_MENU, "Document > View document", 0),
    MAIN_MENU_EDIT_COPY_DOCUMENT(ActionCategory.MAIN_MENU, "Edit > Copy document", SWT.MOD1 | 'C'),
    MAIN_MENU_EDIT_COPY_FIELD(ActionCategory.MAIN_MENU, "Edit > Copy field", 0),
    MAIN_MENU_EDIT_COPY_PATH(ActionCategory.MAIN_MENU, "Edit > Copy path", 0),
    MAIN_MENU_EDIT_COPY_VALUE(ActionCategory.MAIN_MENU, "Edit > Copy value", 0),
    MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT(ActionCategory.MAIN_MENU, "Edit > Copy value as text", 0),
    MAIN_MENU_EDIT_PASTE_DOCUMENTS(ActionCategory.MAIN_MENU, "Edit > Paste documents", SWT.MOD1 | 'V'),
    MAIN_MENU_EDIT_PREFERENCES(ActionCategory.MAIN_MENU, "Edit > Preferences", 0),
    MAIN_MENU_FILE_CONNECT(ActionCategory.MAIN_MENU, "File > Connect", SWT.MOD1 | SWT.MOD2 | 'C'),
    MAIN_MENU_FILE_EXIT(ActionCategory.MAIN_MENU, "File > Exit", SWT.MOD1 | 'Q'),
    MAIN_MENU_FILE_OPEN_FILE(ActionCategory.MAIN_MENU, "File > Open file", SWT.MOD1 | 'O'),
    MAIN_MENU_FILE_OPEN_INTELLISHELL(ActionCategory.MAIN_MENU, "File > Open IntelliShell", SWT.MOD1 | 'L'),
    MAIN_MENU_FILE_OPEN_SQL(ActionCategory.MAIN_MENU, "File > Open SQL query", 0),
    MAIN_MENU_FILE_OPEN_TASKS(ActionCategory.MAIN_MENU, "File > Open tasks", 0),
    MAIN_MENU_FILE_OPEN_VALUESEARCH(ActionCategory.MAIN_MENU, "File > Open value search", 0),
    MAIN_MENU_FILE_SAVE_FILE(ActionCategory.MAIN_MENU, "File > Save file", 0),
    MAIN_MENU_FILE_SAVE_FILE_AS(ActionCategory.MAIN_MENU, "File > Save file as", 0),
    MAIN_MENU_GRIDFS_ADD_FILE(ActionCategory.MAIN_MENU, "Gridfs > Add file", 0),
    MAIN_MENU_GRIDFS_COPY(ActionCategory.MAIN_MENU, "Gridfs > Copy", SWT.MOD1 | 'C'),
    MAIN_MENU_GRIDFS_DROP(ActionCategory.MAIN_MENU, "Gridfs > Drop", 0),
    MAIN_MENU_GRIDFS_EDIT_META_DATA(ActionCategory.MAIN_MENU, "Gridfs > Edit meta data", 0),
    MAIN_MENU_GRIDFS_REMOVE_FILE(ActionCategory.MAIN_MENU, "Gridfs > Remove file", 0),
    MAIN_MENU_GRIDFS_RENAME_FILE(ActionCategory.MAIN_MENU, "Gridfs > Rename file", 0),
    MAIN_MENU_GRIDFS_SAVE_FILE(ActionCategory.MAIN_MENU, "Gridfs > Save file", 0),
    MAIN_MENU_GRIDFS_VIEW_FILE(ActionCategory.MAIN_MENU, "Gridfs > View file", 0),
    MAIN_MENU_INDEX_COPY(ActionCategory.MAIN_MENU, "Index > Copy", SWT.MOD1 | 'C'),
    MAIN_MENU_INDEX_DROP(ActionCategory.MAIN_MENU, "Index > Drop", 0),
    MAIN_MENU_INDEX_EDIT(ActionCategory.MAIN_MENU, "Index > Edit", 0),
    MAIN_MENU_QUERY_LOAD_QUERY(ActionCategory.MAIN_MENU, "Query > Load query", 0),
    MAIN_MENU_QUERY_SAVE_QUERY(ActionCategory.MAIN_MENU, "Query > Save query", SWT.MOD1 | 'S'),
    MAIN_MENU_QUERY_SAVE_QUERY_AS(ActionCategory.MAIN_MENU, "Query > Save query as", SWT.MOD1 | SWT.MOD2 | 'S'),
    MAIN_MENU_TASK_LOAD_TASK(ActionCategory.MAIN_MENU, "Task > Load task", 0),
    MAIN_MENU_TASK_SAVE_TASK(ActionCategory.MAIN_MENU, "Task > Save task", 0),
    MAIN_MENU_TASK_SAVE_TASK_AS(ActionCategory.MAIN_MENU, "Task > Save task as", 0),
    MAIN_MENU_VIEW_CLOSE_TAB(ActionCategory.MAIN_MENU, "View > Close tab", SWT.MOD1 | 'W'),
    MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(ActionCategory.MAIN_MENU, "View > Close tab without prompt", SWT.MOD1 | SWT.MOD2 | 'W'),
    MAIN_MENU_VIEW_ENABLE_JSON_VIEW(ActionCategory.MAIN_MENU, "View > JSON view", SWT.MOD1 | '3'),
    MAIN_MENU_VIEW_ENABLE_TABLE_VIEW(ActionCategory.MAIN_MENU, "View > Table view", SWT.MOD1 | '2'),
    MAIN_MENU_VIEW_ENABLE_TREE_VIEW(ActionCategory.MAIN_MENU, "View > Tree view", SWT.MOD1 | '1'),
    MAIN_MENU_VIEW_NEXT_TAB(ActionCategory.MAIN_MENU, "View > Next tab", SWT.MOD1 | SWT.PAGE_DOWN),
    MAIN_MENU_VIEW_PREVIOUS_TAB(ActionCategory.MAIN_MENU, "View > Previous tab", SWT.MOD1 | SWT.PAGE_UP),
    MAIN_MENU_VIEW_REFRESH_DOCUMENT(ActionCategory.MAIN_MENU, "View > Refresh document", SWT.MOD1 | 'R'),
    MAIN_MENU_VIEW_REFRESH_VIEW(ActionCategory.MAIN_MENU, "View > Refresh view", SWT.F5),
    MAIN_MENU_VIEW_STEP_INTO_CELL(ActionCategory.MAIN_MENU, "View > Step into cell", SWT.MOD1 | SWT.ARROW_RIGHT),
    MAIN_MENU_VIEW_STEP_INTO_COLUMN(ActionCategory.MAIN_MENU, "View > Step into column", 0),
    MAIN_MENU_VIEW_STEP_OUT(ActionCategory.MAIN_MENU, "View > Step out", SWT.MOD1 | SWT.ARROW_LEFT),
    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(ActionCategory.MAIN_MENU, "View > Toggle global toolbar", SWT.MOD1 | SWT.MOD2 | 'T'),
    MIGRATION_TO_SQL_ADD_CHILD(ActionCategory.MIGRATION_TO_SQL, "Add child", 0),
    MIGRATION_TO_SQL_ADD_SIBLING(ActionCategory.MIGRATION_TO_SQL, "Add sibling", 0),
    MIGRATION_TO_SQL_EDIT_MAPPING(ActionCategory.MIGRATION_TO_SQL, "Edit mapping", 0),
    MIGRATION_TO_SQL_MOVE_DOWN(ActionCategory.MIGRATION_TO_SQL, "Move down", 0),
    MIGRATION_TO_SQL_MOVE_UP(ActionCategory.MIGRATION_TO_SQL, "Move up", 0),
    MIGRATION_TO_SQL_NEW_MAPPING(ActionCategory.MIGRATION_TO_SQL, "New mapping", 0),
    MIGRATION_TO_SQL_TOGGLE_MAPPING(ActionCategory.MIGRATION_TO_SQL, "Toggle mapping", 0),
    QUICK_CONNECT_1(ActionCategory.QUICK_CONNECT, "1", SWT.MOD1 | SWT.MOD3 | '1'),
    QUICK_CONNECT_2(ActionCategory.QUICK_CONNECT, "2", SWT.MOD1 | SWT.MOD3 | '2'),
    QUICK_CONNECT_3(ActionCategory.QUICK_CONNECT, "3", SWT.MOD1 | SWT.MOD3 | '3'),
    QUICK_CONNECT_4(ActionCategory.QUICK_CONNECT, "4", SWT.MOD1 | SWT.MOD3 | '4'),
    QUICK_CONNECT_5(ActionCategory.QUICK_CONNECT, "5", SWT.MOD1 | SWT.MOD3 | '5'),
    QUICK_CONNECT_6(ActionCategory.QUICK_CONNECT, "6", SWT.MOD1 | SWT.MOD3 | '6'),
    QUICK_CONNECT_7(ActionCategory.QUICK_CONNECT, "7", SWT.MOD1 | SWT.MOD3 | '7'),
    QUICK_CONNECT_8(ActionCategory.QUICK_CONNECT, "8", SWT.MOD1 | SWT.MOD3 | '8'),
    QUICK_CONNECT_9(ActionCategory.QUICK_CONNECT, "9", SWT.MOD1 | SWT.MOD3 | '9'),
    RESULT_VIEWS_FOLLOW_REFERENCE(ActionCategory.RESULT_VIEWS, "Follow reference", 0),
    RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS(ActionCategory.RESULT_VIEWS, "Toggle embedded fields", 0),
    SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Explain selection or statement at cursor", SWT.F7),
    SQL_NEW_SCRIPT(ActionCategory.SQL, "New script", 0),
    SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(ActionCategory.SQL, "Run selection or statement at cursor", SWT.F6),
    TASKS_CLONE_TASK(ActionCategory.TASKS, "Clone task", 0),
    TASKS_CREATE_FOLDER(ActionCategory.TASKS, "Create folder", 0),
    TASKS_CREATE_TASK(ActionCategory.TASKS, "Create task", 0),
    TASKS_EDIT_TASK(ActionCategory.TASKS, "Edit task", 0),
    TASKS_RENAME_TASK(ActionCategory.TASKS, "Rename task", 0),
    TASKS_RUN_TASK(ActionCategory.TASKS, "Run task", 0),
    TASKS_SCHEDULE_TASK(ActionCategory.TASKS, "Schedule task", 0),
    TASKS_UNSCHEDULE_TASK(ActionCategory.TASKS, "Unschedule task", 0);

    private final ActionCategory category;
    private final String description;
    private final int defaultShortcut;

    CommandId(ActionCategory category, String description, int defaultShortcut) {
        this.category = category;
        this.description = description;
        this.defaultShortcut = defaultShortcut;
    }

    public ActionCategory getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    /** The command's default accelerator, 0 for none. */
    public int getDefaultShortcut() {
        return defaultShortcut;
    }

    /** The command's accelerator: the first key stroke of the user's keymap, 0 for none. */
    public int getShortcut() {
        AppSettings settings = AppSettings.getInstance();
        if (settings == null) {
            return defaultShortcut;
        }
        List<KeyStrokeUtils> strokes = settings.getShortcutManager().getKeyStrokes(this);
        return strokes.isEmpty() ? 0 : strokes.get(0).toAccelerator();
    }

    /** The first key combination of the command as shown in menus, or "" when it has none. */
    public String formatFirstKeyCombination() {
        int shortcut = getShortcut();
        return shortcut == 0 ? "" : LegacyActionTools.convertAccelerator(shortcut);
    }

    /** Hidden commands, those without a description, are not listed on the keymap page. */
    public boolean isHidden() {
        return description.isEmpty();
    }

    public static List<CommandId> actionsInCategory(ActionCategory category) {
        return Arrays.stream(values()).filter(c -> c.category == category).collect(Collectors.toList());
    }
}

package app.utils;

/**
 * A documents view that switches between its tree, table and JSON views.
 */
public interface StepNavigable {

    boolean showTreeView(boolean saveChange);

    boolean showTableView(boolean saveChange);

    boolean showJsonView(boolean saveChange);
}

package t3.eldanex.gui.indexes.manager.tabs;

/**
 * A tab that shows the indexes of a collection, for which the main window shows the index menus
 * when its pane gets the focus.
 */
public interface IndexTab {
}

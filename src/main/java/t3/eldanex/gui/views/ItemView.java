package t3.eldanex.gui.views;

/**
 * The tab that lists a database's stored functions, as the connection tree reaches it for the
 * selected functions folder or node.
 */
public interface ItemView extends t3.eldanex.gui.functions.ItemView {
}

package t3.eldanex.gui.listeners;

/**
 * Marks a tab that shows the history of one collection of the connection tree.
 */
public interface AlwaysShowAuthDbListener {
}

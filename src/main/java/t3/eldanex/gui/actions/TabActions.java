package t3.eldanex.gui.actions;

/**
 * Marks a tab on which the main window offers its tab actions (close, rename, move).
 */
public interface TabActions {
}

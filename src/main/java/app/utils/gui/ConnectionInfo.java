package app.utils.gui;

/**
 * Marks a tab or panel in which the user sets up a task; it is asked before it closes.
 */
public interface ConnectionInfo {

    boolean canClose(boolean force);
}

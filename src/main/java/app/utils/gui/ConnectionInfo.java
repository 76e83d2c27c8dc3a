package app.utils.gui;

/**
 * Marks a tab or panel in which the user sets up a task.
 */
public interface ConnectionInfo {
}

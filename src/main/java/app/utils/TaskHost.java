package app.utils;

/**
 * A tab that can load its settings from a saved task and save them as one, reached from the
 * main menu's task items.
 */
public interface TaskHost {

    void loadTask();

    void saveTask();

    void saveTaskAs();
}

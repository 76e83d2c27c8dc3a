package t3.eldanex.gui.fieldeditor;

/**
 * One step of fetching SQL metadata: the text shown while it runs, and the fetch itself.
 */
class FetchStep {

    /** A fetch that may fail with any exception. */
    interface Task {
        void run() throws Exception;
    }

    final String description;
    final Task task;

    FetchStep(String description, Task task) {
        this.description = description;
        this.task = task;
    }
}

package t3.utils.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A task that an operation builds (an export, an import) is listed at once in the Operations
 * pane's task manager.
 */
class TaskManagerTest {

    @Test
    void builtTaskIsListed() {
        TaskManager manager = new TaskManager(task -> { });
        ProgressTask export = manager.newTask().name("Export").build();
        assertEquals(List.of(export), manager.getTasks());
    }
}

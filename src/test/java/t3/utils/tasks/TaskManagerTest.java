package t3.utils.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.TaskBase;
import t3.utils.importexport.task.ExportTask;

/**
 * A task that an operation builds (an export, an import) is listed at once in the Operations
 * pane's task manager, and a task cancelled there ends cancelled: its export is told to stop
 * before its thread is interrupted. Parents whose one unit was cancelled end cancelled too.
 */
class TaskManagerTest {

    @Test
    void builtTaskIsListed() {
        TaskManager manager = new TaskManager(task -> { });
        ProgressTask export = manager.newTask().name("Export").build();
        assertEquals(List.of(export), manager.getTasks());
    }

    @Test
    void cancelledTaskEndsCancelledWhenItsRequestEndsOnTheCancel() {
        TaskManager manager = new TaskManager(task -> { });
        ProgressTask export = manager.newTask().name("big -> JSON").cancellable(true).build();
        DocsViewEvent request = new DocsViewEvent();
        export.attach(request);
        // a request that, once stopped, reports its count at once, as an export ending on the cancel does
        TaskRegistry.register(request, new CompletableFuture<>(), new TaskBase() {
            @Override
            public void stop() {
                export.complete("Export", "15 documents");
            }
        });
        manager.cancel(export);
        assertEquals(TaskState.CANCELLED, export.getState());
    }

    @Test
    void cancellingOneUnitEndsItsParentsCancelled() {
        TaskManager manager = new TaskManager(task -> { });
        ProgressTask export = manager.newTask().name("Export").flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).build();
        ProgressTask database = manager.newTask().parent(export).name("shop").flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).build();
        ProgressTask orders = manager.newTask().parent(database).name("orders -> JSON").cancellable(true).build();
        ProgressTask big = manager.newTask().parent(database).name("big -> JSON").cancellable(true).build();
        manager.cancel(big);
        orders.complete();
        assertEquals(TaskState.CANCELLED, database.getState());
        assertEquals(TaskState.CANCELLED, export.getState());
    }

    @Test
    void cancelStopsTheExportBeforeInterruptingItsThread() {
        TaskManager manager = new TaskManager(task -> { });
        ProgressTask task = manager.newTask().name("big -> JSON").cancellable(true).build();
        ExportTask export = new ExportTask(null, null);
        List<Boolean> stoppedWhenInterrupted = new ArrayList<>();
        DocsViewEvent request = new DocsViewEvent();
        task.attach(request);
        TaskRegistry.register(request, new CompletableFuture<>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                stoppedWhenInterrupted.add(export.isCancelled());
                return super.cancel(mayInterruptIfRunning);
            }
        }, export);
        manager.cancel(task);
        assertEquals(List.of(true), stoppedWhenInterrupted);
    }
}

package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Iterator;
import java.util.stream.IntStream;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.document.Collection2;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.importexport.task.ExportTask;
import t3.utils.mongo.DocumentCodec;
import t3.utils.tasks.ProgressFlag;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskState;
import t3.utils.tasks.TaskManager;

/**
 * An export's task in the Operations pane gets the export's count when it ends, and a cancelled
 * export leaves how far it got in the task's status log. A reschema unit's transfer, run as a job,
 * ends its unit and, with the last unit, the reschema.
 */
class ExportOperationTaskTest {

    @Test
    void paneTaskGetsTheCountAndTheCancelledCount() throws Exception {
        TaskManager manager = new TaskManager(task -> { });
        ImportExportService service = new ImportExportService(manager, null, null);

        ProgressTask done = manager.newTask().name("orders -> JSON").build();
        service.runExportOperation(new ExportTask(source(3), sink(0)), done);
        for (int i = 0; i < 100 && !done.isFinished(); i++) {
            Thread.sleep(20);
        }
        assertEquals(3, done.getDone());

        ProgressTask cancelled = manager.newTask().name("big -> JSON").cancellable(true).build();
        service.runExportOperation(new ExportTask(source(100), sink(20)), cancelled);
        Thread.sleep(300);
        manager.cancel(cancelled);
        for (int i = 0; i < 100 && cancelled.getLog().size() < 2; i++) {
            Thread.sleep(20);
        }
        assertTrue(cancelled.getLog().get(1).matches("Cancelled after \\d+ documents"), cancelled.getLog().toString());
    }

    @Test
    void reschemaUnitRunAsAJobEndsWithItsReschema() throws Exception {
        TaskManager manager = new TaskManager(task -> { });
        ImportExportService service = new ImportExportService(manager, null, null);
        // as ReschemaAction builds the run's task and the unit's
        ProgressTask reschema = manager.builder().name("Reschema").flags(ProgressFlag.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).build();
        ProgressTask unit = manager.builder().parent(reschema).name("shop.orders").build();

        service.runJob(new ExportTask(source(3), sink(0)), unit);
        for (int i = 0; i < 100 && !reschema.isFinished(); i++) {
            Thread.sleep(20);
        }
        assertEquals(TaskState.COMPLETED, unit.getState());
        assertEquals(TaskState.COMPLETED, reschema.getState());
    }

    private static CollectionSource source(int count) {
        return new CollectionSource() {
            private final Iterator<Collection2> documents = IntStream.range(0, count)
                    .mapToObj(i -> DocumentCodec.fromDocument(new Document("_id", i))).iterator();

            @Override
            public void open() {
            }

            @Override
            public Iterator<Collection2> records() {
                return documents;
            }

            @Override
            public void close() {
            }

            @Override
            public String getDisplayString() {
                return "shop.orders";
            }
        };
    }

    private static Sink sink(long millisPerDocument) {
        return new Sink() {
            @Override
            public void open() {
            }

            @Override
            public void write(Collection2 d, ProgressCallback cb) {
                try {
                    Thread.sleep(millisPerDocument);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void close() {
            }
        };
    }
}

package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.IOException;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

import app.utils.ComputingMap;
import t3.mongotools.ClientConnection;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;

/**
 * A restore cancelled while mongorestore still runs ends as cancelled, not as a failed read of the
 * tool's closed output (job 51).
 */
class MongoRestoreTaskTest {

    @Test
    void cancelEndsTheRestoreAsCancelled() throws Exception {
        TaskManager manager = new TaskManager(task -> { });
        ProgressTask restore = manager.newTask().name("BSON Import").build();
        ClientConnection tool = new ClientConnection("mongorestore", null) {
            @Override
            public Process start() throws IOException {
                return new ProcessBuilder("sh", "-c", "i=0; while true; do i=$((i+1)); echo \"restoring shop.c$i from x\"; done").start();
            }
        };
        MongoRestoreTask task = new MongoRestoreTask(tool, restore,
                new ComputingMap((Function<String, ProgressTask>) name -> {
                    // Each namespace takes a moment, as a real one does, so the cancel comes between two reads.
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return manager.newTask().parent(restore).name(name).build();
                }));
        Thread thread = new Thread(task);
        thread.start();
        Thread.sleep(500);
        task.cancel();
        thread.join(5000);

        assertInstanceOf(OperationCancelledException.class, restore.getError());
    }
}

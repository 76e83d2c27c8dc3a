package t3.utils.importexport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.ComputingMap;
import app.utils.docsview.BackgroundTask;
import t3.mongotools.ClientConnection;
import t3.utils.tasks.ProgressTask;

/**
 * Runs mongorestore for a BSON import and follows its output: each namespace it restores gets its
 * task from the task map, which completes when the tool reports the namespace finished.
 */
public class MongoRestoreTask implements BackgroundTask {

    private static final Pattern RESTORING = Pattern.compile("restoring ([^.\\s]+\\.\\S+) from ");

    private static final Pattern FINISHED = Pattern.compile("finished restoring ([^.\\s]+\\.\\S+) \\((\\d+) documents?, (\\d+) failures?\\)");

    private final ClientConnection client;
    private final ProgressTask parentTask;
    private final ComputingMap namespaceTasks;
    private final List<ProgressTask> started = new ArrayList<>();
    private volatile Process process;
    private volatile boolean finished;
    private volatile boolean cancelled;

    public MongoRestoreTask(ClientConnection client, ProgressTask parentTask, ComputingMap namespaceTasks) {
        this.client = client;
        this.parentTask = parentTask;
        this.namespaceTasks = namespaceTasks;
    }

    /** The key of a namespace's task. */
    public static String namespaceKey(String database, String collection) {
        return database + "." + collection;
    }

    /** The title of a namespace's task: its collection name. */
    public static String displayName(String namespaceKey) {
        int dot = namespaceKey.indexOf('.');
        return dot < 0 ? namespaceKey : namespaceKey.substring(dot + 1);
    }

    @Override
    public void run() {
        String last = "";
        try {
            process = client.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    last = line;
                    parentTask.log(line);
                    Matcher restoring = RESTORING.matcher(line);
                    if (restoring.find()) {
                        started.add((ProgressTask) namespaceTasks.get(restoring.group(1)));
                        continue;
                    }
                    Matcher done = FINISHED.matcher(line);
                    if (done.find()) {
                        ProgressTask task = (ProgressTask) namespaceTasks.get(done.group(1));
                        if ("0".equals(done.group(3))) {
                            task.complete("", done.group(2) + " documents");
                        } else {
                            task.fail("mongorestore", new Exception(done.group(3) + " documents failed to restore"));
                        }
                    }
                }
            }
            int exit = process.waitFor();
            if (cancelled) {
                endAll(new OperationCancelledException("mongorestore was cancelled"));
            } else if (exit != 0) {
                endAll(new Exception("mongorestore ended with exit code " + exit + (last.isEmpty() ? "" : ": " + last)));
            } else {
                endAll(null);
            }
        } catch (Exception e) {
            if (cancelled) {
                endAll(new OperationCancelledException("mongorestore was cancelled"));
                return;
            }
            Logger.error(e, "mongorestore failed");
            endAll(e);
        } finally {
            finished = true;
        }
    }

    private void endAll(Throwable error) {
        for (ProgressTask task : started) {
            if (task.isFinished()) continue;
            if (error == null) task.complete();
            else task.fail("mongorestore", error);
        }
        if (parentTask.isFinished()) return;
        if (error == null) parentTask.complete();
        else parentTask.fail("mongorestore", error);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isDone() {
        return finished;
    }

    @Override
    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}

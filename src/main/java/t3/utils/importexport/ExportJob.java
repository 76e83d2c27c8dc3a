package t3.utils.importexport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import app.utils.docsview.BackgroundTask;
import t3.mongotools.ClientConnection;
import t3.utils.tasks.ProgressTask;

/**
 * Runs mongodump for a BSON export and follows its output: each collection's task completes when
 * the tool reports it dumped, and the remaining tasks end with the tool's exit.
 */
public class ExportJob implements BackgroundTask {

    private static final Pattern DONE = Pattern.compile("done dumping ([^.\\s]+)\\.(\\S.*) \\((\\d+) documents?\\)");

    private final ClientConnection client;
    private final Map<String, ProgressTask> tasks;
    private final ProgressTask rootTask;
    private final List<Runnable> finishListeners = new ArrayList<>();
    private volatile Process process;
    private volatile boolean finished;
    private volatile boolean cancelled;

    public ExportJob(ClientConnection client, Map<String, ProgressTask> tasks, ProgressTask rootTask) {
        this.client = client;
        this.tasks = tasks;
        this.rootTask = rootTask;
    }

    /** The key of a collection's task. */
    public static String collectionKey(String database, String collection) {
        return database + "." + collection;
    }

    /** The key of the task of a database's users and roles. */
    public static String usersKey(String database) {
        return database + ".$users";
    }

    /** The key of the oplog's task. */
    public static String oplogKey() {
        return "$oplog";
    }

    /** Runs the listener once the job has ended, however it ended. */
    public void onFinish(Runnable listener) {
        finishListeners.add(listener);
    }

    @Override
    public void run() {
        List<String> output = new ArrayList<>();
        try {
            process = client.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.add(line);
                    rootTask.log(line);
                    Matcher m = DONE.matcher(line);
                    if (m.find()) {
                        ProgressTask task = tasks.get(collectionKey(m.group(1), m.group(2)));
                        if (task != null) {
                            task.complete("", m.group(3) + " documents");
                        }
                    }
                }
            }
            int exit = process.waitFor();
            if (cancelled) {
                endAll(new OperationCancelledException("mongodump was cancelled"));
            } else if (exit != 0) {
                String last = output.isEmpty() ? "" : output.get(output.size() - 1);
                endAll(new Exception("mongodump ended with exit code " + exit + (last.isEmpty() ? "" : ": " + last)));
            } else {
                endAll(null);
            }
        } catch (Exception e) {
            Logger.error(e, "mongodump failed");
            endAll(e);
        } finally {
            finished = true;
            finishListeners.forEach(Runnable::run);
        }
    }

    private void endAll(Throwable error) {
        for (ProgressTask task : tasks.values()) {
            if (task.isFinished()) continue;
            if (error == null) task.complete();
            else task.fail("mongodump", error);
        }
        if (rootTask.isFinished()) return;
        if (error == null) rootTask.complete();
        else rootTask.fail("mongodump", error);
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

/*
 * Runs metadata loading as a Callable: schema fetches for all tables are queued before metadata
 * fetches for all queries, then executed one at a time while a ConnectionProgress is told when
 * each step starts, succeeds or fails. A failing step is logged and reported but does not stop
 * later steps. The cancelled flag is volatile, so a write from another thread is seen when it is
 * read between steps.
 */
package t3.eldanex.gui.fieldeditor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.pmw.tinylog.Logger;

import t3.veltavio.ArchiveSourcePage;
import app.utils.connman.ConnectionProgress;
import t3.utils.migration.MetadataSource;

/**
 * Fetches schemas for the given tables and result metadata for the given queries, reporting each step's progress.
 */
class MetadataFetchTask implements Callable {
    private final MetadataSource metadataSource;
    private final List<ArchiveSourcePage> schemaTables;
    private final List<String> queries;
    private final ConnectionProgress progress;
    volatile boolean cancelled = false;

    public MetadataFetchTask(MetadataSource metadataSource, List<ArchiveSourcePage> schemaTables,
                             List<String> queries, ConnectionProgress progress) {
        this.metadataSource = metadataSource;
        this.schemaTables = schemaTables;
        this.queries = queries;
        this.progress = progress;
    }

    public Void fetchAll() throws InterruptedException {
        // build task list
        List<FetchStep> steps = new ArrayList<>();

        for (ArchiveSourcePage page : schemaTables) {
            steps.add(new FetchStep("Fetching schema for table " + page.getLabel(), () -> metadataSource.fetchSchema(page)));
        }

        for (int i = 0; i < queries.size(); i++) {
            String query = queries.get(i);
            // Query numbers are 1-based, so the second of three queries reads "query 2 of 3".
            steps.add(new FetchStep(String
                    .format("Fetching query result metadata (query %d of %d)", i + 1, queries.size()),
                    () -> metadataSource.fetchQueryMetadata(query)));
        }

        // load the metadata step by step
        for (FetchStep task : steps) {
            progress.stepStarted(task.description);
            try {
                task.task.run();
                progress.stepSucceeded();
            } catch (Exception e) {
                Logger.error(e);
                progress.stepFailed();
            }

            // Checked only after a step finishes, so cancelling never interrupts a running fetch;
            // finish is then not reported.
            if (cancelled) {
                throw new InterruptedException();
            }
        }

        progress.finish();
        return null;
    }

    @Override
    public Object call() throws Exception {
        return fetchAll();
    }
}

/*
 * Builds a batch cursor over the source database named in the comparison config. fetch then starts
 * a LoadThread that turns a slice of diff entries into comparison results and returns a future for
 * them. cancel and isRunning act only on the most recently started thread, and fields left
 * package-visible are read by that thread.
 */
package app.fetch;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.compare.ComparisonConfig;
import app.compare.FieldMatchList;
import app.utils.connman.Connection2;
import t3.db.pool.TokenGenerator;
import app.store.service.DocumentBatchCursor;
import app.store.service.StoreException;

public class HistoryLoader
{
    final DocumentBatchCursor store;

    final Connection2 connection;
    final FieldMatchList settings;
    final ComparisonConfig config;
    final String collection;
    /**
     * Each fetch replaces this reference, so cancel and isRunning only reach the newest thread.
     */
    private LoadThread loader;

    public HistoryLoader(Connection2 connection, ComparisonConfig config) throws StoreException
    {
        this.connection = connection;
        this.config = config;
        this.settings = config.getIgnoredFields();

        var db = this.config.getSourceConfig().getDatabaseName();
        this.collection = this.config.getSourceConfig().getCollectionName();

        this.store = new DocumentBatchCursor(new TokenGenerator(connection, db));
    }

    /**
     * Returns at once; the future later holds a List of DocumentResult or the failure. For
     * example, offset 20, limit 10 and a list of 25 give entries 20 to 24.
     */
    public CompletableFuture fetch(int offset, int limit, List documents, DocumentCache cache)
    {
        CompletableFuture future = new CompletableFuture();
        try
        {
            this.loader = new LoadThread(this, offset, limit, documents, cache, future);
            this.loader.start();
            return future;
        } catch (Exception e)
        {
            Logger.error(e);
            return CompletableFuture.failedFuture(e);
        }

    }

    public void cancel()
    {
        if (this.loader != null)
        {
            // LoadThread overrides interrupt to set a flag that is checked between entries, so the
            // entry in progress still finishes.
            this.loader.interrupt();
        }
    }

    public boolean isRunning()
    {
        return this.loader != null && this.loader.isRunning();
    }

}

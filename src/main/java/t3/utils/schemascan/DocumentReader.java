package t3.utils.schemascan;

import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.json.JsonFormatter;
import t3.utils.query.model.DocsQuery;

/**
 * Provides basic iteration and termination during cursor iteration, but does nothing with the retrieved Document object.
 *
 */
abstract class DocumentReader implements Runnable {
    protected final Connection2 connection;
    protected final DocsQuery cursor;
    protected ReadCallback callback;
    private final JsonFormatter idFormatter = new JsonFormatter();

    /**
     * cursor must not be null, because prepare is called on it unconditionally.
     */
    public DocumentReader(Connection2 connection, DocsQuery cursor, ReadCallback callback) {
        if (cursor != null && connection != null)
            cursor.setConnection(connection);
        this.connection = connection;
        this.cursor = cursor;
        this.callback = callback;
        this.cursor.prepare(this.connection);
    }

    @Override
    public void run() {
        boolean interrupted = false;
        int rownum = 0;
        Logger.debug(getClass().getSimpleName() + " starting " + cursor);
        
        try {
            while (true) {
                // The interrupt flag is checked before each document, so an interrupted thread
                // ends with onInterrupted rather than onComplete.
                if (Thread.currentThread().isInterrupted()) {
                    interrupted = true;
                    break;
                }

                // The cursor is closed here, only once it is exhausted.
                if (!cursor.hasNext()) {
                    closeCursor();
                    break;
                }

                // Breaking out through shouldStop leaves interrupted false, so it reports
                // onComplete.
                if (shouldStop())
                    break;

                final Document doc = cursor.next();

                rownum++;
                final Collection2 c = DocumentCodec.fromDocument(doc);
                // Display name uses the 1-based row number and the formatted target, e.g. "(3)
                // {_id : ...}" for the third document.
                c.setName("(" + rownum + ") {_id : " + idFormatter.format(c.getTarget()) + "}");

                handleDocument(c, doc);

                
            }
        } catch (final MongoInterruptedException e) {
            interrupted = true;
        } catch (final MongoException e) {
            callback.onFailure();
            return;
        } catch (Exception e) {
            Logger.error(e, "Unexpected error: " + e);
            callback.onFailure();
            return;
        } finally {
            Logger.debug(getClass().getSimpleName() + " returned from " + cursor);
        }
        if (interrupted)
            callback.onInterrupted();
        else
            callback.onComplete();
    }

    /**
     * Called after hasNext succeeds and before next. Returning true ends the loop as a normal
     * completion.
     */
    protected abstract boolean shouldStop() throws InterruptedException;

    private void closeCursor() {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Subclasses who wish to handle the Document should override this method in a chain that has the super call at the end.
     *
     * @param c Collection2 generated from the Document.
     * @param document Original document we received.
     */
    protected void handleDocument(Collection2 c, Document document) {
        // do nothing by default
    }

}

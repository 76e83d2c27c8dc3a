package t3.utils.mongo.reader;

import com.mongodb.MongoInterruptedException;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DocumentResult;
import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.ParsedQuery;

/**
 * Reads up to a limit of documents of a query on a background thread into a DocumentResult and
 * tells the callback how the read ended.
 */
public class SecurityLinkListener implements Runnable {
    private final Connection2 connection;
    private final ParsedQuery query;
    private final Callback2 callback;
    private final int limit;

    public SecurityLinkListener(Connection2 connection, ParsedQuery query, Callback2 callback, int limit) {
        this.connection = connection;
        this.query = query;
        this.callback = callback;
        this.limit = limit;
    }

    @Override
    public void run() {
        final DocumentResult result = new DocumentResult(query);
        result.begin(query);
        try {
            query.setConnection(connection);
            query.prepare(connection);
            int read = 0;
            while (read < limit && query.hasNext()) {
                if (Thread.currentThread().isInterrupted()) {
                    result.cancel();
                    callback.onReadInterrupted(result);
                    return;
                }
                final Document doc = query.next();
                final Collection2 node = DocumentCodec.fromDocument(doc);
                result.add(node);
                read++;
            }
        } catch (MongoInterruptedException e) {
            result.cancel();
            callback.onReadInterrupted(result);
            return;
        } catch (Exception e) {
            Logger.warn(e, "Reading documents of " + query + " failed");
            callback.onReadFailed(result, e);
            return;
        } finally {
            query.close();
        }
        callback.onReadComplete(result);
    }
}

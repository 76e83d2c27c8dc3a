package t3.utils.data.importexport.sink;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.document.Collection2;
import t3.utils.connman.provider.ConnectionHandle;
import t3.utils.export.DocumentInsertionMode;
import t3.utils.mongo.DocumentCodec;

/**
 * Writes exported documents into a collection; the insertion mode decides what a document whose
 * _id the collection already holds does.
 */
public class CollectionWriter implements Sink {

	private final ConnectionHandle handle;
	private final String databaseName;
	private final String collectionName;
	private final DocumentInsertionMode insertionMode;
	private MongoCollection<Document> collection;

	public CollectionWriter(ConnectionHandle handle, String databaseName, String collectionName,
			DocumentInsertionMode insertionMode) {
		this.handle = handle;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.insertionMode = insertionMode;
	}

	@Override
	public void open() {
		try {
			collection = handle.getConnection().getDatabase(databaseName).getCollection(collectionName);
		} catch (Exception e) {
			throw new IllegalStateException("Couldn't connect to " + describe(), e);
		}
	}

	@Override
	public void write(Collection2 d, ProgressCallback cb) {
		Document document = DocumentCodec.toDocument(d);
		Object id = document.get("_id");

		if (insertionMode == DocumentInsertionMode.OVERWRITE_EXISTING && id != null) {
			collection.replaceOne(Filters.eq("_id", id), document, new ReplaceOptions().upsert(true));
		} else {
			try {
				collection.insertOne(document);
			} catch (MongoWriteException e) {
				if (insertionMode != DocumentInsertionMode.INSERT_WITH_NEW_ID_ON_CLASH
						|| e.getError().getCategory() != ErrorCategory.DUPLICATE_KEY)
					throw e;
				Logger.debug("_id {0} exists in {1}, inserted with a new _id", id, describe());
				document.remove("_id");
				collection.insertOne(document);
			}
		}

		if (cb != null)
			cb.advance(1);
	}

	@Override
	public void close() {
		collection = null;
		handle.release();
	}

	@Override
	public String describe() {
		return databaseName + "." + collectionName;
	}
}

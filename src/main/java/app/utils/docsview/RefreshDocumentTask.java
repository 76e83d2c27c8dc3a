/*
 * Operation that has the view context update a document from JSON and then reloads that document
 * from the server. When the update reports a count of one or more, execute() fetches the document
 * by its _id with the given projection, decodes it and leaves it in resultHolder[0] for the
 * caller. A count below one leaves the holder untouched.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import com.mongodb.client.MongoCollection;

import java.util.function.BiConsumer;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.json.JsonFormatter;

public class RefreshDocumentTask extends ReadOnlyGuardOperation {
	
	private final ViewContext store;
	private final Connection2 connection;
	private final String databaseName;
	private final String collectionName;
	private final Collection2 mode;
	private final Collection2 secondaryMode;
	private final BiConsumer onUpdate;
	private final Document projection;
	private final Collection2[] resultHolder;
	private long resultCount;

	public RefreshDocumentTask(ViewContext store, Connection2 connection, String databaseName, String collectionName, Collection2 mode, Collection2 secondaryMode, BiConsumer onUpdate,
			Document projection, Collection2[] resultHolder) {
		super(store);
		this.store = store;
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.mode = mode;
		this.secondaryMode = secondaryMode;
		this.onUpdate = onUpdate;
		this.projection = projection;
		this.resultHolder = resultHolder;
	}

	@Override
	public void execute() {
		resultCount = store.updateFromJson(connection, databaseName, collectionName, mode, secondaryMode, onUpdate);
		
		if (resultCount < 1) {
			return;
		}
		
		MongoCollection collection = store.collectionOf(connection, databaseName, collectionName);
		
		JsonFormatter formatter = new JsonFormatter();
		// The _id comes from the edited document through a JsonFormatter, so the lookup targets
		// the same document that was just updated.
		Object id = mode.getIdValue(formatter);
		Document docu = (Document) collection.find(new Document("_id", id)).projection(projection).first();
		// A missing document, for example one deleted after the update, is logged and raised as
		// IllegalStateException, leaving resultHolder unchanged.
		if (docu == null) {
			Logger.error("Failed to refresh document after JSON update");
			throw new IllegalStateException("Failed to refresh document");
		}
		
		Collection2 collection2 = DocumentCodec.fromDocument(docu);
		// The name of the edited document and the collection's name go onto the decoded one.
		collection2.setName(mode.getName());
		collection2.setParentName(collectionName);
		resultHolder[0] = collection2;
	}

	
}

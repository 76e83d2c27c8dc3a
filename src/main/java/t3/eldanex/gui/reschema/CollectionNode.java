/*
 * Describes a data source that is one collection in one database of a saved connection, and turns
 * it into paged query operations. fetch picks the query from the sample mode, and fetchPreview
 * builds an unsorted query that a preference can cap. The label and info getters combine the
 * connection's display string with the database and collection names. toMap adds the collection
 * name to the base map so that the static fromMap can rebuild the node.
 */
package t3.eldanex.gui.reschema;

import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import t3.common.config.preferences.Preferences;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.importexport.operations.sources.DataOperation;
import t3.utils.importexport.operations.sources.PagedQuery;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;

public class CollectionNode extends ConnectionNode {

	private String collectionName;

	public CollectionNode(UUID connectionId, String database, String collectionName) {
		super(connectionId, database, CollectionMode.SINGLE_COLLECTION);
		this.collectionName = collectionName;
	}

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

	@Override
	public DataOperation fetch(Connection2 conn, SampleMode sampleMode, int sampleSize) {
	    DocsQuery source;
		// LAST sorts by _id descending and keeps sampleSize documents. FIRST and QUICK keep the
		// first sampleSize in natural order. RANDOM uses an aggregation $sample stage of that
		// size. FULL and any other mode read the whole collection.
		switch (sampleMode) {
		case LAST:
			try {
				source = ParsedQuery.of(database, collectionName).withSort("{ _id: -1 }").withLimit(sampleSize);
			} catch (JsonValidationException ignore) {
				// If building the sorted query throws a JsonValidationException, this fallback
				// drops both the sort and the limit and reads the whole collection.
				source = ParsedQuery.of(database, collectionName);
			}
			break;
		case FIRST:
		case QUICK:
			source = ParsedQuery.of(database, collectionName).withLimit(sampleSize);
			break;
		case RANDOM:
		    DataSource2 dataSource = DataSource2.create(database, collectionName);
			Document options = new Document();
			options.append("size", sampleSize);
			dataSource.addStage("$sample", options);
			source = dataSource;
			break;
		case FULL:
		default:
			source = ParsedQuery.of(database, collectionName);
			break;
		}
		// The last argument is true when more than 1000 documents are asked for or the mode is
		// FULL; e.g. FIRST with 500 gives false, and RANDOM with 5000 gives true.
		return new PagedQuery(conn, source, true, sampleSize > 1000 || sampleMode == SampleMode.FULL);
	}

	@Override
    public DataOperation fetchPreview(Connection2 conn, boolean isShallow) {
        ParsedQuery source = ParsedQuery.of(database, collectionName);
        if (Preferences.isPreviewLimited())
            source.withLimit(1000);
        return new PagedQuery(conn, source, true, isShallow);
    }
	
	public String getConnectionLabel() {
		MongoConnectionInfo connection = getConnection();
		// When getConnection finds no connection for the id, the label shows a fixed message
		// instead of failing.
		return (connection != null) ? connection.getDisplayString() : "Connection no longer exists";
	}

	@Override
	public String getLabel() {
		return getConnectionLabel() + " > " + database + " > " + collectionName;
	}

	@Override
	public StyledString getStyledLabel() {
		// The styled label uses getDatabaseLabel and getCollectionLabel, not the raw fields that
		// getLabel joins.
		return new StyledString(getConnectionLabel()).append(" > ").append(getDatabaseLabel()).append(" > ")
				.append(getCollectionLabel());
	}

	@Override
	public Map toMap() {
		Map map = super.toMap();
		map.put("collection", collectionName);
		return map;
	}

	/**
	 * ConnectionNode.fromMap calls this when the type entry names SINGLE_COLLECTION; a missing
	 * collection entry yields a null name.
	 */
	public static CollectionNode fromMap(Map connectionMap, UUID connectionId, String database) {
		String collectionName = (String) connectionMap.get("collection");
		return new CollectionNode(connectionId, database, collectionName);
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

    @Override
    public String getConnectionName() {
        // Unlike getConnectionLabel, a missing connection gives "Not Connected" here.
        return getConnection() == null ? "Not Connected" : getConnection().getDisplayString();
    }

    @Override
    public String getDatabaseName() {
        return database;
    }

    @Override
    public String getCollectionDisplay() {
        return collectionName;
    }

    @Override
    public String getPrimaryInfo() {
        return getConnectionServerOf(this.getConnection());
    }

    @Override
    public String getSecondaryInfo() {
        return getConnectionHostOf(this.getConnection());
    }

    @Override
    public String getDetail() {
        // A single collection has nothing to describe beyond its collection name, so there is no
        // detail.
        return null;
    }
}

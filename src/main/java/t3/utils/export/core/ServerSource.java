package t3.utils.export.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongo.importexport.cursor.PagedQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * Export source for everything on a connection: every collection of every database is exported
 * as one entry, labelled "database.collection".
 */
public class ServerSource extends SerializableExportSource {

	public ServerSource(UUID connectionId) {
		super(connectionId);
	}

	@Override
	public String toCompactString() {
		MongoConnectionInfo connectionInfo = getConnection();
		return connectionInfo == null ? "Not Connected" : connectionInfo.getDisplayString();
	}

	@Override
	public String getDisplayPath() {
		return toCompactString();
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return new StyledString(toCompactString());
	}

	@Override
	public String getTypeName() {
		return "Server";
	}

	@Override
	public String getShortName() {
		return getConnectionName();
	}

	@Override
	public String getDescription() {
		return "All databases from the specified server";
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {
		ConnectionProvider provider = context.getConnection();
		List entries = new ArrayList();
		try {
			Connection2 connection = provider.getConnection();
			for (String databaseName : connection.getDatabaseNames()) {
				for (String collectionName : connection.listCollectionNames(databaseName, false)) {
					ParsedQuery query = ParsedQuery.of(databaseName, collectionName);
					entries.add(new Pair(databaseName + "." + collectionName, new PagedQuery(provider, query, context.isIncludeDocuments(), context.isFlatten())));
				}
			}
		} finally {
			provider.release();
		}
		return entries;
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.SERVER.name());
		return map;
	}

	public static ServerSource fromMap(UUID connectionId, Map map) {
		return new ServerSource(connectionId);
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.SERVER;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_CONNECTION_TREE_ITEM;
	}
}

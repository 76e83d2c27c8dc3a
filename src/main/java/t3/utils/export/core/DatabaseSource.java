package t3.utils.export.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.utils.EditionFeature;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongo.importexport.cursor.PagedQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * Export source for a whole database of a connection: each of its collections is exported as
 * one entry.
 */
public class DatabaseSource extends SerializableExportSource {

	// field name is referenced by SerializableExportSource.registerConverters
	protected String databaseName;

	public DatabaseSource(UUID connectionId, String databaseName) {
		super(connectionId);
		this.databaseName = databaseName;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	public String getDatabaseLabel() {
		return databaseName;
	}

	protected String getConnectionText() {
		MongoConnectionInfo connectionInfo = getConnection();
		return connectionInfo == null ? "Not Connected" : connectionInfo.getDisplayString();
	}

	@Override
	public String toCompactString() {
		return getConnectionText() + " > " + databaseName;
	}

	@Override
	public String getDisplayPath() {
		return getConnectionText() + " > " + databaseName;
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return new StyledString(getConnectionText()).append(" > ").append(TextUtils.styleText(databaseName, getCategoryStyle()));
	}

	@Override
	public String getTypeName() {
		return "Database";
	}

	@Override
	public String getShortName() {
		return databaseName;
	}

	@Override
	public String getDescription() {
		return "All collections from the specified database";
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	/**
	 * The collections of the database that are exported, by name.
	 */
	protected List listChildren(Connection2 connection) {
		return connection.listCollectionNames(databaseName, false);
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {
		ConnectionProvider provider = context.getConnection();
		List entries = new ArrayList();
		try {
			for (Object child : listChildren(provider.getConnection())) {
				String collectionName = String.valueOf(child);
				ParsedQuery query = ParsedQuery.of(databaseName, collectionName);
				entries.add(new Pair(collectionName, new PagedQuery(provider, query, context.isIncludeDocuments(), context.isFlatten())));
			}
		} finally {
			provider.release();
		}
		return entries;
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.DATABASE.name());
		map.put("databaseName", databaseName);
		return map;
	}

	public static DatabaseSource fromMap(UUID connectionId, Map map) {
		return new DatabaseSource(connectionId, (String) map.get("databaseName"));
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.DATABASE;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_CONNECTION_TREE_ITEM;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(databaseName, ((DatabaseSource) o).databaseName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), databaseName);
	}
}

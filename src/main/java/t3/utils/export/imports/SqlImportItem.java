package t3.utils.export.imports;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.export.CollectionMode;

/**
 * Imports the rows of a table of a SQL connection into a collection: the table's catalog, schema
 * and name, the columns read and the row filter.
 */
public class SqlImportItem extends ExportItem {
	private final UUID sqlConnectionId;
	private final String catalog;
	private final String schema;
	private final String table;
	private final List<String> columns;
	private final String filter;

	public SqlImportItem(UUID sqlConnectionId, String catalog, String schema, String table, List<String> columns,
			String filter, Target target) {
		super(target);
		this.sqlConnectionId = sqlConnectionId;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.columns = new ArrayList<>(columns);
		this.filter = filter;
	}

	public UUID getSqlConnectionId() {
		return sqlConnectionId;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public List<String> getColumns() {
		return columns;
	}

	public String getFilter() {
		return filter;
	}

	public UUID getTargetConnectionId() {
		return getTarget().getConnectionId();
	}

	public String getDatabase() {
		return getTarget().getDatabase();
	}

	public String getCollection() {
		return getTarget().getCollection();
	}

	public CollectionMode getCollectionMode() {
		return getTarget().getCollectionMode();
	}
}

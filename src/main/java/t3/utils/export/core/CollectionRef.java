package t3.utils.export.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.utils.EditionFeature;
import app.utils.connman.Connection2;
import t3.eldanex.gui.reschema.SampleMode;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.PagedQuery;
import t3.utils.mongo.query.sample.SchemaQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * A whole collection (or view) of a connection as an export source, and the reference by which
 * other screens name a collection.
 */
public class CollectionRef extends BaseExportSource {

	public CollectionRef(UUID connectionId, String databaseName, String collectionName) {
		super(connectionId, databaseName, collectionName);
	}

	public String databaseName() {
		return databaseName;
	}

	public String collectionName() {
		return collectionName;
	}

	@Override
	public CollectionRef getCollectionRef() {
		return this;
	}

	@Override
	public String getTypeName() {
		return "Collection";
	}

	@Override
	public String getDescription() {
		return "All documents from the specified collection";
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {
		ParsedQuery query = ParsedQuery.of(databaseName, collectionName);
		return Collections.singletonList(new Pair("", new PagedQuery(context.getConnection(), query, context.isIncludeDocuments(), context.isFlatten())));
	}

	@Override
	public DocumentCursor openSchemaCursor(Connection2 connection, ScanConfig scanConfig) {
		ParsedQuery query = ParsedQuery.of(databaseName, collectionName);
		if (scanConfig.getScanMode() != SampleMode.FULL) {
			query.setLimit(scanConfig.getNumDocsToScan());
		}
		return new PagedQuery(connection, query, true, scanConfig.getNumDocsToScan() > 1000 || scanConfig.getScanMode() == SampleMode.FULL);
	}

	/**
	 * A driver sample of this collection for a schema scan, as the scan settings ask.
	 */
	public SchemaQuery toSchemaQuery(Connection2 connection, ScanConfig scanConfig) {
		return new SchemaQuery(connection, databaseName, collectionName, scanConfig);
	}

	@Override
	public boolean supportsSchemaRead() {
		return true;
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.COLLECTION.name());
		return map;
	}

	public static CollectionRef fromMap(UUID connectionId, Map map) {
		return new CollectionRef(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"));
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.COLLECTION;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_ENTIRE_COLLECTION;
	}
}

package t3.utils.export.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import t3.utils.mongo.importexport.cursor.PagedQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * One GridFS bucket of a database as an export source: the file documents of its ".files"
 * collection.
 */
public class GridFsBucketSource extends BaseExportSource {

	public GridFsBucketSource(UUID connectionId, String databaseName, String bucketName) {
		super(connectionId, databaseName, bucketName);
	}

	@Override
	public String getTypeName() {
		return "GridFS Bucket";
	}

	@Override
	public String getDescription() {
		return "The files of the specified GridFS bucket";
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {
		ParsedQuery query = ParsedQuery.of(databaseName, collectionName + ".files");
		return Collections.singletonList(new Pair("", new PagedQuery(context.getConnection(), query, context.isIncludeDocuments(), context.isFlatten())));
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.GRID_FS_BUCKET.name());
		return map;
	}

	public static GridFsBucketSource fromMap(UUID connectionId, Map map) {
		return new GridFsBucketSource(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"));
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.GRID_FS_BUCKET;
	}
}

package t3.utils.export.core;

/**
 * Kind of an export source, stored under "type" in the source's map so that it can be rebuilt.
 * Sources over documents held in memory (cursor, documents, array) cannot be saved as a
 * reference and are restored from the map alone.
 */
public enum ExportSourceType {
	CURSOR(true),
	DOCUMENTS(true),
	ARRAY(true),
	COLLECTION(false),
	FIND_QUERY(false),
	AGGREGATION_QUERY(false),
	SERVER(false),
	DATABASE(false),
	VIEWS_NODE(false),
	GRID_FS_NODE(false),
	COLLECTIONS_NODE(false),
	SYSTEM_COLLECTIONS_NODE(false),
	GRID_FS_BUCKET(false);

	private final boolean notSaveable;

	ExportSourceType(boolean notSaveable) {
		this.notSaveable = notSaveable;
	}

	public boolean isNotSaveable() {
		return notSaveable;
	}
}

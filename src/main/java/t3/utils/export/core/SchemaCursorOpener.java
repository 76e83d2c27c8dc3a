package t3.utils.export.core;

import t3.eldanex.gui.reschema.ScanConfig;
import app.utils.connman.Connection2;
import t3.utils.mongo.importexport.cursor.DocumentCursor;

/**
 * Implemented by export sources that can supply documents for schema inference.
 */
public interface SchemaCursorOpener {

	/**
	 * Opens the cursor over the documents to scan for the schema
	 */
	DocumentCursor openSchemaCursor(Connection2 connection, ScanConfig scanConfig);
}

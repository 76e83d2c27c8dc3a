/*
 * Wraps an in-memory array field as a leaf export source whose display strings report the element
 * count. For export and for schema reading it hands out a cursor built over a one-element list
 * holding an ArrayDocument made from the whole field. Its export path is built from the
 * connection, database and collection when all three are known, and is plain "array" otherwise.
 * fromMap rebuilds the source with an empty array field and marks it read-only.
 */
package t3.utils.export.core;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import t3.eldanex.gui.reschema.ScanConfig;
import app.utils.EditionFeature;
import app.utils.PathUtils;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.ArrayDocument;
import app.utils.document.ArrayField;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.KerberosLinkListener;

public class ArraySource extends AbstractExportSource {

	/**
	 * The array whose items are exported; its item count feeds every display string.
	 */
	private ArrayField documents;

	public ArraySource(ArrayField documents, UUID connectionId, String databaseName, String collectionName) {
		super(connectionId, databaseName, collectionName);
		this.documents = documents;
	}

	public ArrayField getDocuments() {
		return documents;
	}

	@Override
	public String toCompactString() {
		return "[" + TextUtils.pluralize(documents.getItems().size(), "element") + "]";
	}

	@Override
	public String getDisplayPath() {
		String base = "Array" + " - " + documents.getItems().size() + " elements";
		String parentPath = super.getDisplayPath();
		// With an empty or null parent path only the base is shown; a parent of "P" with 3 items
		// gives "P > Array - 3 elements".
		return (Strings.isNullOrEmpty(parentPath) ? "" : parentPath + " > ") + base;
	}

	@Override
	public StyledString getStyledDisplayPath() {
		String base = "Array" + " - " + documents.getItems().size() + " elements";
		StyledString parentPath = super.getStyledDisplayPath();
		// An empty parent starts a fresh StyledString so no leading separator appears; otherwise
		// the separator and base are appended to the parent's styled string.
		return (Strings.isNullOrEmpty(parentPath.getString()) ? new StyledString("") : parentPath.append(" > ")).append(base);
	}

	@Override
	public String getTypeName() {
		return "Array";
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public Path getExportPath(String format) {
		MongoConnectionInfo connectionInfo = getConnection();
		String dbName = getDatabaseName();
		String colName = getCollectionName();
		// If any of connection, database or collection is missing, the path falls back to the
		// relative name "array".
		if (connectionInfo == null || dbName == null || colName == null) {
			return Paths.get("array");
		}
		String collectionPart = sanitizePath(colName, format);
		// Gives connection/database/collection/array, each level joined with the format by
		// PathUtils; the connection and collection names are sanitized, the database name is not.
		return Paths.get(PathUtils.joinPath(sanitizePath(getConnection().getName(), format), format), PathUtils.joinPath(getDatabaseName(), format), PathUtils.joinPath(collectionPart, format), "array");
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public List createExportEntries(ExportContext context) {
		// One entry, keyed by an empty string, whose cursor reads a single ArrayDocument wrapping
		// the whole field.
		return Collections.singletonList(new Pair("", new KerberosLinkListener(Collections.singletonList(new ArrayDocument(documents)), getTypeName())));
	}

	@Override
	public DocumentCursor openSchemaCursor(Connection2 connection, ScanConfig scanConfig) {
		return new KerberosLinkListener(Collections.singletonList(new ArrayDocument(documents)), getTypeName());
	}

	@Override
	public String getTypeKey() {
		return "array";
	}

	@Override
	public boolean supportsSchemaRead() {
		// Reports no schema read even though openSchemaCursor returns a cursor.
		return false;
	}

	@Override
	public boolean supportsSampling() {
		return false;
	}

	@Override
	public String getShortName() {
		return "Array" + " - " + documents.getItems().size() + " elements";
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.ARRAY.name());
		return map;
	}

	public static ArraySource fromMap(Map map) {
		final String connectionId = (String) map.get("connectionId");
		final String databaseName = (String) map.get("databaseName");
		final String collectionName = (String) map.get("collectionName");
		// A missing connectionId gives a null UUID instead of a parse failure.
		ArraySource source = new ArraySource(new ArrayField(""), connectionId != null ? UUID.fromString(connectionId) : null, databaseName, collectionName);
		source.readOnly = true;
		return source;
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.ARRAY;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_SELECTED_DOCUMENTS;
	}
}

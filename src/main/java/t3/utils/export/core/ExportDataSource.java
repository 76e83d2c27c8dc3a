package t3.utils.export.core;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.EditionFeature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.document.Collection2;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.utils.data.importexport.cursor.RecordCursor;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.mongo.importexport.cursor.DocumentCursor;

/**
 * What an export, a script or a schema scan reads documents from: a server, database,
 * collection or query of one connection, or documents held in memory. It names itself for the
 * screens, opens the cursors the export writes out and saves itself as a map.
 */
public interface ExportDataSource {

	UUID getConnectionId();

	String getDatabaseName();

	String getCollectionName();

	ExportSourceType getSourceType();

	EditionFeature getAppFeature();

	/**
	 * The map that {@link SerializableExportSource#fromMap} or
	 * {@link AbstractExportSource#createSource} rebuilds the source from; it holds "type".
	 */
	Map toMap();

	String getTypeName();

	String getShortName();

	String getDescription();

	String toCompactString();

	String getDisplayPath();

	StyledString getStyledDisplayPath();

	boolean isLeaf();

	/**
	 * One entry per exported cursor: a Pair of the entry's label and its DocumentCursor.
	 */
	List createExportEntries(ExportContext context) throws Exception;

	/**
	 * The cursors of the export entries, in entry order, each read as a cursor of records (the
	 * export preview reads them so).
	 */
	default List<RecordCursor<Collection2>> openCursors(ExportContext context) throws Exception {
		List<RecordCursor<Collection2>> cursors = new ArrayList<>();
		for (Object entry : createSinks(context)) {
			cursors.add((CollectionSource) ((Pair) entry).getSecond());
		}
		return cursors;
	}

	/**
	 * The export entries with each DocumentCursor read as a CollectionSource: a Pair of the entry's
	 * label and its source, as the export service writes them out.
	 */
	default List<Pair<String, CollectionSource>> createSinks(ExportContext context) throws Exception {
		List<Pair<String, CollectionSource>> sources = new ArrayList<>();
		for (Object entry : createExportEntries(context)) {
			String label = (String) ((Pair) entry).getFirst();
			DocumentCursor cursor = (DocumentCursor) ((Pair) entry).getSecond();
			sources.add(new Pair<>(label, new CollectionSource() {
				@Override
				public String getDisplayString() {
					return label == null || label.isEmpty() ? getDisplayPath() : getDisplayPath() + " " + label;
				}

				@Override
				public void open() throws Exception {
					cursor.open();
				}

				@Override
				public long count() {
					return cursor.count();
				}

				@Override
				public Iterator<Collection2> records() {
					return cursor.iterator();
				}

				@Override
				public void close() {
					try {
						cursor.close();
					} catch (Exception e) {
						Logger.warn(e, "Failed to close the cursor of " + getDisplayPath());
					}
				}
			}));
		}
		return sources;
	}

	default DocumentCursor openSchemaCursor(Connection2 connection, ScanConfig scanConfig) {
		throw new UnsupportedOperationException(getTypeName() + " cannot be read for a schema");
	}

	default boolean supportsSchemaRead() {
		return false;
	}

	default boolean supportsSampling() {
		return false;
	}

	default String getTypeKey() {
		return getSourceType().name().toLowerCase();
	}

	default String getPathString() {
		return getDisplayPath();
	}

	default StyledString describe() {
		return new StyledString().append(getStyledDisplayPath());
	}

	default String toQueryString() {
		return toCompactString();
	}

	default String toFormattedText() throws Exception {
		return toQueryString();
	}

	default boolean isExportable() {
		return true;
	}

	default boolean isPreviewable() {
		return isLeaf();
	}

	/** A leaf source exports as one file; the others write a file for each of their named entries. */
	default boolean isFileBased() {
		return isLeaf();
	}

	/**
	 * True while the source's connection is gone from the registry, so it cannot be read.
	 */
	default boolean isStale() {
		return getConnectionId() != null && ConnectionRegistry.getInstance().getConnection(getConnectionId()) == null;
	}

	default boolean isValid() {
		return !isStale();
	}

	/**
	 * Sources over documents held in memory last only as long as the screen that made them.
	 */
	default boolean isTemporary() {
		return getSourceType().isNotSaveable();
	}

	default boolean isReadOnlyLocked() {
		return false;
	}

	default boolean isReadOnly() {
		return isReadOnlyLocked();
	}

	default String getName() {
		String path = getDisplayPath();
		int end = path == null ? -1 : path.indexOf(" > ");
		return end < 0 ? path : path.substring(0, end);
	}

	default String getCategoryStyle() {
		return JFacePreferences.QUALIFIER_COLOR;
	}

	default String getSubcategoryStyle() {
		return JFacePreferences.DECORATIONS_COLOR;
	}

	/**
	 * One segment of an export path: the name with characters that files may not hold replaced.
	 */
	default String sanitizePath(String name, String format) {
		return PathUtils.joinPath(name, format);
	}

	/**
	 * Where the export of this source is written, under the output folder: connection, database,
	 * collection.
	 */
	default Path getExportPath(String format) {
		Path path = getFolderPath(format);
		if (getDatabaseName() != null) {
			path = path.resolve(sanitizePath(getDatabaseName(), format));
		}
		if (getCollectionName() != null) {
			path = path.resolve(sanitizePath(getCollectionName(), format));
		}
		return path;
	}

	default Path getFolderPath(String format) {
		var info = getConnectionId() == null ? null : ConnectionRegistry.getInstance().getConnection(getConnectionId());
		return Paths.get(sanitizePath(info == null ? null : info.getName(), format));
	}
}

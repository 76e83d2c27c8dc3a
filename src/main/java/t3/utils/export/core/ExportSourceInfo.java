package t3.utils.export.core;

import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

/**
 * Where the documents of an in-memory export source came from: connection, database and
 * collection, with the labels and paths that the export screens show for them.
 */
public interface ExportSourceInfo {

	Map toMap();

	UUID getConnectionId();

	String getDatabaseName();

	String getCollectionName();

	String getConnectionLabel();

	String getDatabaseLabel();

	String getCollectionLabel();

	String getPathString();

	StyledString getStyledPath();

	String getServerPath();

	String getServerPathAlt();

	boolean isCursorSource();

	boolean isDocumentsSource();

	boolean isReadOnly();
}

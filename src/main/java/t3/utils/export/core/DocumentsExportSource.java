package t3.utils.export.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import app.utils.EditionFeature;
import app.utils.TextUtils;
import app.utils.document.Collection2;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.PreferenceContentProvider;

/**
 * Exports documents that a view holds in memory, such as the documents selected in a result.
 * The documents are not saved with the source: one rebuilt from its map holds none.
 */
public class DocumentsExportSource extends AbstractExportSource {

	protected final List documents;

	public DocumentsExportSource(List documents, UUID connectionId, String databaseName, String collectionName) {
		super(connectionId, databaseName, collectionName);
		this.documents = documents == null ? new ArrayList() : documents;
	}

	public List getDocuments() {
		return documents;
	}

	@Override
	public boolean isDocumentsSource() {
		return true;
	}

	@Override
	public String getTypeName() {
		return "Documents";
	}

	@Override
	public String getShortName() {
		return TextUtils.pluralize(documents.size(), "document");
	}

	@Override
	public String getDescription() {
		return "The documents held by the view";
	}

	@Override
	public String toCompactString() {
		return "[" + getShortName() + "]";
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {
		return Collections.singletonList(new Pair("", openCursor()));
	}

	/**
	 * A cursor over the documents held in memory.
	 */
	protected DocumentCursor openCursor() {
		return new DocumentCursor() {
			private Iterator<Collection2> iterator;

			@Override
			public void open() {
				iterator = new ArrayList<Collection2>(documents).iterator();
			}

			@Override
			public PreferenceContentProvider iterator() {
				if (iterator == null) {
					open();
				}
				return new PreferenceContentProvider() {
					@Override
					public boolean hasNext() {
						return iterator.hasNext();
					}

					@Override
					public Collection2 next() {
						return iterator.next();
					}
				};
			}

			@Override
			public void close() {
				iterator = null;
			}
		};
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.DOCUMENTS.name());
		return map;
	}

	public static DocumentsExportSource fromMap(Map map) {
		final String connectionId = (String) map.get("connectionId");
		DocumentsExportSource source = new DocumentsExportSource(new ArrayList(), connectionId != null ? UUID.fromString(connectionId) : null, (String) map.get("databaseName"), (String) map.get("collectionName"));
		source.readOnly = true;
		return source;
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.DOCUMENTS;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_SELECTED_DOCUMENTS;
	}
}

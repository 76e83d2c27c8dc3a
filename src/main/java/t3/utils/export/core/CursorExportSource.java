package t3.utils.export.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;

import com.mongodb.client.MongoCursor;

import app.utils.EditionFeature;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.PreferenceContentProvider;

/**
 * Exports the result of the query a view ran: the documents already loaded, then what the view's
 * open cursor still holds. Rebuilt from its map it keeps only the query text.
 */
public class CursorExportSource extends DocumentsExportSource {

	private final String queryString;
	private final MongoCursor<Document> cursor;

	public CursorExportSource(String queryString, List documents, MongoCursor<Document> cursor, UUID connectionId, String databaseName, String collectionName) {
		super(documents, connectionId, databaseName, collectionName);
		this.queryString = queryString;
		this.cursor = cursor;
	}

	@Override
	protected String getQueryString() {
		return queryString;
	}

	@Override
	public String toQueryString() {
		return queryString;
	}

	@Override
	public boolean isCursorSource() {
		return true;
	}

	@Override
	public boolean isDocumentsSource() {
		return false;
	}

	@Override
	public String getTypeName() {
		return "Current cursor";
	}

	@Override
	public String getShortName() {
		return "Current cursor";
	}

	@Override
	public String getDescription() {
		return "All documents of the query that the view ran";
	}

	@Override
	public String toCompactString() {
		return queryString == null ? getShortName() : queryString.replace("\n", "").replaceAll("(\t)+", "");
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {
		return Collections.singletonList(new Pair("", openCursor()));
	}

	@Override
	protected DocumentCursor openCursor() {
		return new DocumentCursor() {
			private Iterator<Collection2> loaded;

			@Override
			public void open() {
				loaded = new ArrayList<Collection2>(documents).iterator();
			}

			@Override
			public PreferenceContentProvider iterator() {
				if (loaded == null) {
					open();
				}
				return new PreferenceContentProvider() {
					@Override
					public boolean hasNext() {
						return loaded.hasNext() || (cursor != null && cursor.hasNext());
					}

					@Override
					public Collection2 next() {
						return loaded.hasNext() ? loaded.next() : DocumentCodec.fromDocument(cursor.next());
					}
				};
			}

			@Override
			public void close() {
				loaded = null;
			}
		};
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.CURSOR.name());
		return map;
	}

	public static CursorExportSource fromMap(Map map) {
		final String connectionId = (String) map.get("connectionId");
		CursorExportSource source = new CursorExportSource((String) map.get("queryString"), new ArrayList(), null, connectionId != null ? UUID.fromString(connectionId) : null, (String) map.get("databaseName"), (String) map.get("collectionName"));
		source.readOnly = true;
		return source;
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.CURSOR;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_CURRENT_CURSOR;
	}
}

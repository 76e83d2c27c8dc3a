package t3.utils.export.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;

import com.mongodb.client.MongoCursor;

import app.utils.EditionFeature;
import app.utils.document.Collection2;
import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.PreferenceContentProvider;

/**
 * Export source backed by an aggregation pipeline on one collection; the pipeline is kept as the
 * JSON text of its stage array and parsed when the export runs.
 */
public class AggregationQuerySource extends BaseExportSource {

	private final String pipeline;
	private final boolean allowDiskUse;

	public AggregationQuerySource(UUID connectionId, String databaseName, String collectionName, String pipeline, boolean allowDiskUse) {
		super(connectionId, databaseName, collectionName);
		this.pipeline = pipeline;
		this.allowDiskUse = allowDiskUse;
	}

	public String getPipeline() {
		return pipeline;
	}

	@Override
	public String toQueryString() {
		return "db.getCollection(\"" + collectionName + "\").aggregate(" + pipeline + ")";
	}

	@Override
	public String toCompactString() {
		return toQueryString().replace("\n", "").replaceAll("(\t)+", "");
	}

	@Override
	public String getDisplayPath() {
		return super.getDisplayPath() + " > Aggregation query";
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return super.getStyledDisplayPath().append(" > Aggregation query");
	}

	@Override
	public String getTypeName() {
		return "Aggregation Query";
	}

	@Override
	public String getShortName() {
		return "Aggregation query";
	}

	@Override
	public String getDescription() {
		return "Result of the specified aggregation query";
	}

	private List<BsonDocument> parseStages() {
		List<BsonDocument> stages = new ArrayList<>();
		for (BsonValue stage : BsonArray.parse(pipeline)) {
			stages.add(stage.asDocument());
		}
		return stages;
	}

	@Override
	public boolean isValid() {
		try {
			parseStages();
			return !isStale();
		} catch (RuntimeException e) {
			return false;
		}
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {
		final List<BsonDocument> stages = parseStages();
		final ConnectionProvider provider = context.getConnection();
		DocumentCursor cursor = new DocumentCursor() {
			private MongoCursor<Document> results;

			@Override
			public void open() throws Exception {
				results = provider.getConnection().getDatabase(databaseName).getCollection(collectionName)
						.aggregate(stages).allowDiskUse(allowDiskUse).iterator();
			}

			@Override
			public PreferenceContentProvider iterator() {
				return new PreferenceContentProvider() {
					@Override
					public boolean hasNext() {
						return results.hasNext();
					}

					@Override
					public Collection2 next() {
						return DocumentCodec.fromDocument(results.next());
					}
				};
			}

			@Override
			public void close() {
				if (results != null) {
					results.close();
					results = null;
					provider.release();
				}
			}
		};
		return Collections.singletonList(new Pair("", cursor));
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.AGGREGATION_QUERY.name());
		map.put("pipeline", pipeline);
		map.put("allowDiskUse", allowDiskUse);
		return map;
	}

	public static AggregationQuerySource fromMap(UUID connectionId, Map map) {
		return new AggregationQuerySource(connectionId, (String) map.get("databaseName"), (String) map.get("collectionName"),
				(String) map.get("pipeline"), (boolean) map.getOrDefault("allowDiskUse", false));
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && Objects.equals(pipeline, ((AggregationQuerySource) o).pipeline);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), pipeline);
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.AGGREGATION_QUERY;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_AGGREGATION_QUERY;
	}
}

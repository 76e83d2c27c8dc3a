package t3.utils.export.core;

import java.util.stream.Collectors;

import org.bson.Document;

import t3.utils.query.model.DataSource2;

/**
 * Export source for the aggregation that a live documents view runs: its connection,
 * collection and pipeline, exported like a saved aggregation query.
 */
public class ExportDataSource2 extends AggregationQuerySource {

	public ExportDataSource2(DataSource2 source) {
		super(source.getConnection().getUuid(), source.getDatabaseName(), source.getCollectionName(),
				source.getPipeline().stream().map(Document::toJson).collect(Collectors.joining(", ", "[", "]")), false);
	}
}

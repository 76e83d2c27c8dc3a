package t3.eldanex.gui.profiler.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import t3.eldanex.gui.profiler.model.DocumentField;
import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.eldanex.gui.profiler.model.TimeFrame;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.mongo.DocumentCodec;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;

/**
 * Reads the profiler status from the "profile" command's reply, and builds the aggregation stages
 * that the query profiler runs on system.profile (filters, grouping, the entries of one group) and
 * the query and explain documents it shows for a profile entry.
 */
public final class ProfilerStatusReader {

	private ProfilerStatusReader() {
	}

	/**
	 * The profiler counts as on for any level above 0 ("was" in the reply); the whole reply is kept,
	 * so its "filter" field can be matched.
	 */
	public static ProfilerFilter read(Document result) {
		Object level = result.get("was");
		boolean on = level instanceof Number number && number.intValue() > 0;
		return new ProfilerFilter(on, DocumentCodec.fromDocument(result));
	}

	/**
	 * Reads the server version before the view is built, so the pipelines know it; returns whether
	 * the profiler can run on this server at all.
	 */
	public static boolean verifyServer(Connection2 connection) {
		if (null == connection) {
			return false;
		}
		try {
			Logger.debug("Query profiler on server version " + connection.getServerVersion());
			return !connection.isSrvFormatOrSharded();
		} catch (Exception e) {
			Logger.warn(e, "Query profiler could not read the server version");
			return false;
		}
	}

	/** Entries of the selected collection, or of every listed collection of the database. */
	public static Document collectionFilter(List<String> collectionNames, String database, String collection) {
		if (StringUtils.isNotBlank(collection) && collectionNames.contains(collection)) {
			return match(DocumentField.NAMESPACE.getFieldName(), database + "." + collection);
		}
		if (collectionNames.isEmpty()) {
			return null;
		}
		List<String> namespaces = new ArrayList<>();
		for (String name : collectionNames) {
			namespaces.add(database + "." + name);
		}
		return match(DocumentField.NAMESPACE.getFieldName(), new Document("$in", namespaces));
	}

	/** Entries of the time frame chosen by its description, as { ts: { $gte, $lt } }. */
	public static Document durationFilter(String durationDescription) {
		TimeFrame frame = TimeFrame.getDurationFilter(durationDescription);
		long now = System.currentTimeMillis();
		Document range = new Document("$gte", new Date(now - durationMillis(frame))).append("$lt", new Date(now));
		return match("ts", range);
	}

	public static Document namespaceFilter(String ns) {
		return StringUtils.isBlank(ns) ? null : match(DocumentField.NAMESPACE.getFieldName(), ns);
	}

	/** Groups the entries by namespace and query hash, the hash of the query shape. */
	public static List<Document> groupByHashPipeline() {
		return List.of(group(new Document(DocumentField.NAMESPACE.getFieldName(), "$ns").append(DocumentField.QUERY_HASH.getFieldName(), "$queryHash")));
	}

	/** Groups the entries by namespace and the exact command (filter, sort, projection, pipeline). */
	public static List<Document> groupByShapePipeline() {
		return List.of(group(new Document(DocumentField.NAMESPACE.getFieldName(), "$ns").append(DocumentField.GENERATED_COMMAND.getFieldName(), "$" + DocumentField.GENERATED_COMMAND.getFieldName())));
	}

	/**
	 * The group by table's pipeline: the command of each entry, the given grouping, one flat row
	 * per group and the most recent groups first.
	 */
	public static List<Document> buildPipeline(MongoServerVersion version, List<Document> groupStages) {
		List<Document> pipeline = new ArrayList<>();
		pipeline.add(generatedCommandStage());
		pipeline.addAll(groupStages);
		Document project = new Document("_id", 0)
				.append(DocumentField.NAMESPACE.getFieldName(), "$_id." + DocumentField.NAMESPACE.getFieldName())
				.append(DocumentField.QUERY_HASH.getFieldName(), "$_id." + DocumentField.QUERY_HASH.getFieldName())
				.append(DocumentField.OPERATION.getFieldName(), 1)
				.append(DocumentField.COUNT.getFieldName(), 1)
				.append(DocumentField.MAX_MILLIS.getFieldName(), 1)
				.append(DocumentField.MOST_RECENT_OCCURRENCE.getFieldName(), 1)
				.append(DocumentField.GENERATED_COMMAND.getFieldName(), 1);
		// $round exists from MongoDB 4.2 on; older servers show the average unrounded.
		String avg = "$" + DocumentField.AVG_MILLIS.getFieldName();
		project.append(DocumentField.AVG_MILLIS.getFieldName(),
				null != version && version.isAtLeastParts(4, 2, 0) ? new Document("$round", List.of(avg, 2)) : avg);
		pipeline.add(new Document("$project", project));
		pipeline.add(new Document("$sort", new Document(DocumentField.MOST_RECENT_OCCURRENCE.getFieldName(), -1)));
		return pipeline;
	}

	/** The entries of a query shape group; groups without a query hash are matched by command. */
	public static List<Document> buildResultsPipeline(MongoServerVersion version, Collection2 group) {
		Object hash = DocumentCodec.toDocument(group).get(DocumentField.QUERY_HASH.getFieldName());
		if (null == hash) {
			List<Document> fallback = buildFallbackPipeline(version, group);
			return null == fallback ? new ArrayList<>() : fallback;
		}
		List<Document> pipeline = new ArrayList<>();
		pipeline.add(generatedCommandStage());
		pipeline.add(match(DocumentField.QUERY_HASH.getFieldName(), hash));
		return pipeline;
	}

	/** The entries of an exact query group, matched by their command; null when the row has none. */
	public static List<Document> buildFallbackPipeline(MongoServerVersion version, Collection2 group) {
		Object command = DocumentCodec.toDocument(group).get(DocumentField.GENERATED_COMMAND.getFieldName());
		if (null == command) {
			return null;
		}
		List<Document> pipeline = new ArrayList<>();
		pipeline.add(generatedCommandStage());
		pipeline.add(match(DocumentField.GENERATED_COMMAND.getFieldName(), command));
		return pipeline;
	}

	public static Document finalSortStage() {
		return new Document("$sort", new Document("ts", -1));
	}

	/**
	 * The find or aggregation that a profile entry ran, for the query code view; null for other
	 * commands.
	 */
	public static DocsQuery buildQuery(Connection2 connection, String database, Collection2 entry) {
		Document doc = DocumentCodec.toDocument(entry);
		String ns = doc.getString(DocumentField.NAMESPACE.getFieldName());
		if (!(doc.get("command") instanceof Document command) || StringUtils.isBlank(ns)) {
			return null;
		}
		String collection = ns.startsWith(database + ".") ? ns.substring(database.length() + 1) : ns;
		if (command.containsKey("find")) {
			ParsedQuery query = ParsedQuery.of(connection, database, collection)
					.withFilter(command.get("filter", new Document()));
			if (command.get("sort") instanceof Document sort) {
				query.sort(sort);
			}
			if (command.get("limit") instanceof Number limit) {
				query.setLimit(limit.intValue());
			}
			return query;
		}
		if (command.get("pipeline") instanceof List<?> stages) {
			List<Document> pipeline = new ArrayList<>();
			for (Object stage : stages) {
				if (stage instanceof Document d) {
					pipeline.add(d);
				}
			}
			DataSource2 query = DataSource2.create(database, collection, pipeline, null);
			query.setConnection(connection);
			return query;
		}
		return null;
	}

	/** The entry's execution statistics in the shape of an explain reply, for the explain view. */
	public static Document explainDocument(String database, Collection2 entry) {
		Document doc = DocumentCodec.toDocument(entry);
		Document stages = doc.get("execStats", Document.class);
		Document queryPlanner = new Document("namespace", doc.getString(DocumentField.NAMESPACE.getFieldName()))
				.append("winningPlan", stages);
		Document executionStats = new Document("executionSuccess", true)
				.append("nReturned", doc.get("nreturned"))
				.append("executionTimeMillis", doc.get("millis"))
				.append("totalKeysExamined", doc.get("keysExamined"))
				.append("totalDocsExamined", doc.get("docsExamined"))
				.append("executionStages", stages);
		return new Document("queryPlanner", queryPlanner).append("executionStats", executionStats);
	}

	/** Bolds the headline, which is the whole given text. */
	public static List<StyleRange> highlightStyles(String headline) {
		StyleRange bold = new StyleRange();
		bold.start = 0;
		bold.length = null == headline ? 0 : headline.length();
		bold.fontStyle = SWT.BOLD;
		return List.of(bold);
	}

	/** Adds the part of each entry's command that identifies the query, dropping session fields. */
	private static Document generatedCommandStage() {
		Document command = new Document("op", "$op")
				.append("filter", new Document("$ifNull", List.of("$command.filter", "$command.q")))
				.append("sort", "$command.sort")
				.append("projection", "$command.projection")
				.append("pipeline", "$command.pipeline");
		return new Document("$addFields", new Document(DocumentField.GENERATED_COMMAND.getFieldName(), command));
	}

	private static Document group(Document id) {
		return new Document("$group", new Document("_id", id)
				.append(DocumentField.OPERATION.getFieldName(), new Document("$last", "$op"))
				.append(DocumentField.COUNT.getFieldName(), new Document("$sum", 1))
				.append(DocumentField.AVG_MILLIS.getFieldName(), new Document("$avg", "$millis"))
				.append(DocumentField.MAX_MILLIS.getFieldName(), new Document("$max", "$millis"))
				.append(DocumentField.MOST_RECENT_OCCURRENCE.getFieldName(), new Document("$max", "$ts"))
				.append(DocumentField.GENERATED_COMMAND.getFieldName(), new Document("$last", "$" + DocumentField.GENERATED_COMMAND.getFieldName())));
	}

	private static Document match(String field, Object value) {
		return new Document("$match", new Document(field, value));
	}

	private static long durationMillis(TimeFrame frame) {
		return switch (frame) {
			case LAST_30_MINUTES -> TimeUnit.MINUTES.toMillis(30);
			case LAST_60_MINUTES -> TimeUnit.MINUTES.toMillis(60);
			case LAST_8_HOURS -> TimeUnit.HOURS.toMillis(8);
			case LAST_24_HOURS -> TimeUnit.HOURS.toMillis(24);
			case LAST_3_DAYS -> TimeUnit.DAYS.toMillis(3);
			case LAST_7_DAYS -> TimeUnit.DAYS.toMillis(7);
			case LAST_30_DAYS -> TimeUnit.DAYS.toMillis(30);
		};
	}
}

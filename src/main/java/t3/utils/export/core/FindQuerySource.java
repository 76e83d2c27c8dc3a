/*
 * Keeps a find query's text parts (filter, projection, sort, skip, limit, allowDiskUse, collation)
 * as a mutable export source and turns them into a ParsedQuery that a PagedQuery cursor reads. For
 * export, createExportEntries can narrow the filter by an id range, adds an id sort and caps the
 * limit before wrapping the query. openSchemaCursor caps the limit by the scan settings. toMap and
 * fromMap carry all seven parts, while equals and hashCode compare filter, projection, sort, skip
 * and limit only.
 */
package t3.utils.export.core;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.config.Limits;
import t3.eldanex.gui.reschema.SampleMode;
import t3.eldanex.gui.reschema.ScanConfig;
import app.utils.CollationConverter;
import app.utils.CursorUtils;
import app.utils.EditionFeature;
import app.utils.PathUtils;
import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.extjson.JsonParser2;
import t3.utils.bson.shell.ConfigurableShellFormatter;
import t3.utils.mongo.importexport.cursor.DocumentCursor;
import t3.utils.mongo.importexport.cursor.PagedQuery;
import t3.utils.mongo.importexport.range.RangeSpec;
import t3.utils.query.model.ParsedQuery;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.validation.JsonValidator;

public class FindQuerySource extends BaseExportSource {

	private String query;
	private String projection;
	private String sort;
	private int skip;
	private int limit;
	private boolean allowDiskUse;
	private String collation;

	public FindQuerySource(UUID connectionId, String databaseName, String collectionName, String query, String projection, String sort, int skip, int limit, boolean allowDiskUse, String collation) {
		super(connectionId, databaseName, collectionName);
		
		this.query = query;
		this.projection = projection;
		this.sort = sort;
		this.skip = skip;
		this.limit = limit;
		this.allowDiskUse = allowDiskUse;
		this.collation = collation;
	}

	@Override
	public boolean isExportable() {
		return true;
	}

	@Override
	public boolean isPreviewable() {
		return true;
	}

	@Override
	public String toQueryString() {
		// The collation is converted to display form before it goes into the description.
		return CursorUtils.describe(collectionName, getQuery(), getProjection(), getSort(), getSkip(), getLimit(), isAllowDiskUse(), CollationConverter.toDisplayString(getCollation()));
	}

	@Override
	public String toFormattedText() throws Exception {
		// Only the filter text is parsed and formatted; projection and sort do not appear in the
		// result.
		Collection2 parsed = new JsonParser2().parse(getQuery(), true);
		return new ConfigurableShellFormatter(false).format(parsed).text;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public String getCollectionName() {
		return collectionName;
	}

	public String getQuery() {
		return query;
	}

	public String getProjection() {
		return projection;
	}

	public String getSort() {
		return sort;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isAllowDiskUse() {
		return allowDiskUse;
	}

	public String getCollation() {
		return collation;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setProjection(String projection) {
		this.projection = projection;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setAllowDiskUse(boolean allowDiskUse) {
		this.allowDiskUse = allowDiskUse;
	}

	public void setCollation(String collation) {
		this.collation = collation;
	}

	@Override
	public String toCompactString() {
		// Yields one line by dropping newlines and runs of tabs from the query description.
		return toQueryString().replace("\n", "").replaceAll("(\t)+", "");
	}

	@Override
	public String getDisplayPath() {
		// The suffix is appended even when the parent path is empty.
		return super.getDisplayPath() + " > Find query";
	}

	@Override
	public StyledString getStyledDisplayPath() {
		return super.getStyledDisplayPath().append(" > Find query");
	}

	@Override
	public String getTypeName() {
		return "Find Query";
	}

	@Override
	public String getDescription() {
		return "Result of the specified find query";
	}

	@Override
	public Path getExportPath(String format) {
		MongoConnectionInfo connectionInfo = getConnection();
		// Without a registered connection the first path level is "unspecified".
		String connectionName = connectionInfo == null ? "unspecified" : connectionInfo.getName();
		String connectionPart = sanitizePath(connectionName, format);
		String collectionPart = sanitizePath(collectionName, format);
		// The connection and collection names are sanitized, the database name is used as is.
		return Paths.get(PathUtils.joinPath(connectionPart, format), PathUtils.joinPath(databaseName, format), PathUtils.joinPath(collectionPart, format), "find_query");
	}

	@Override
	public Path getFolderPath(String format) {
		MongoConnectionInfo connectionInfo = getConnection();
		String connectionName = connectionInfo == null ? "unspecified" : connectionInfo.getName();
		// Only the connection level, and its name is not sanitized, unlike in getExportPath.
		return Paths.get(PathUtils.joinPath(connectionName, format));
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	/**
	 * Reorders the arguments into the PagedQuery constructor's order.
	 */
	private PagedQuery createCursor(Connection2 connection, boolean hasProjection, ParsedQuery query, boolean multiConnection) {
		return new PagedQuery(connection, query, hasProjection, multiConnection);
	}

	private ParsedQuery createBaseQuery() throws Exception {
		return createQuery(query);
	}

	/**
	 * Takes the filter as a parameter but always uses this source's projection, skip, sort and
	 * limit, so a rewritten filter keeps all other settings.
	 */
	private ParsedQuery createQuery(String query) throws Exception {
		ParsedQuery parsedQuery = ParsedQuery.of(getDatabaseName(), getCollectionName());
		parsedQuery.setQueryAndProjection(query, projection);
		parsedQuery.setSkip(skip);
		parsedQuery.setSort(sort);
		parsedQuery.setLimit(limit);
		return parsedQuery;
	}

	@Override
	public List createExportEntries(ExportContext context) throws Exception {

		ParsedQuery query = createBaseQuery();
		final String idField = context.getIdField();
		final RangeSpec rangeSpec = context.getRangeSpec();

		// The range logic runs only when range filtering is enabled and an id field is named.
		if (context.isUseRangeFilter() && !Strings.isNullOrEmpty(idField)) {
			// The filter is narrowed only if the spec targets that same field and is active;
			// otherwise just the sort is added.
			if (rangeSpec != null && idField.equals(rangeSpec.getField()) && rangeSpec.isActive()) {
				Document queryDoc = query.getQueryDocument();
				Document rangeDoc;
				// With field "_id" and min 100, an empty filter becomes {_id: {$gt: 100}}, and a
				// filter {a: 1} becomes {$and: [{_id: {$gt: 100}}, {a: 1}]}; the minimum is
				// spliced into JSON text, so its string form must already be a valid JSON value.
				if (queryDoc.isEmpty()) {
					rangeDoc = new Document(idField, DocumentCodec.toDocument(new JsonParser2().parse("{ $gt :" + rangeSpec.getMinValue() + " }", false)));
				} else {
					Document range2 = DocumentCodec.toDocument(new JsonParser2().parse("{ $gt :" + rangeSpec.getMinValue() + " }", false));
					List<Document> and = Arrays.asList(new Document(idField, range2), queryDoc);
					rangeDoc = new Document("$and", and);
				}
				// Reparses the combined filter while keeping this source's projection, skip, sort
				// and limit.
				query = createQuery(rangeDoc.toJson());
			}
			// An ascending sort on the id field is added whenever range filtering is enabled, even
			// if the spec was inactive.
			query.addSortField(new Document(idField, 1));

		}

		Logger.debug("find query: " + query.toJsonString());

		// A limit of 0 becomes DEFAULT_LIMIT, and any other limit is reduced to at most
		// DEFAULT_LIMIT, so a limit of 50 stays 50 unless the default is smaller.
		if (context.isApplyDefaultLimit()) {
			if (query.getLimit() == 0) {
				query.setLimit(Limits.DEFAULT_LIMIT);
			} else {
				query.setLimit(Math.min(query.getLimit(), Limits.DEFAULT_LIMIT));
			}
		}

		// One entry keyed by an empty string whose cursor runs the final query.
		return Collections.singletonList(new Pair("", new PagedQuery(context.getConnection(), query, context.isIncludeDocuments(), context.isFlatten())));
	}

	@Override
	public DocumentCursor openSchemaCursor(Connection2 connection, ScanConfig scanConfig) {
		PagedQuery cursor = null;
		try {
			// With no connection nothing is opened and null is returned.
			if (connection != null) {
				final ParsedQuery baseQuery = createBaseQuery();
				// No limit: quick mode scans numDocsToScan documents and full mode stays
				// unlimited; with a limit, quick mode takes the smaller, so limit 5000 and 1000 to
				// scan gives 1000.
				if (baseQuery.getLimit() <= 0) {
					if (scanConfig.getScanMode() == SampleMode.QUICK) {
						baseQuery.setLimit(scanConfig.getNumDocsToScan());
					}
				} else {
					baseQuery.setLimit(scanConfig.getScanMode() == SampleMode.QUICK ? Math.min(baseQuery.getLimit(), scanConfig.getNumDocsToScan()) : baseQuery.getLimit());
				}

				// The last flag is true when more than 1000 documents are to be scanned or the
				// mode is FULL.
				cursor = createCursor(connection, true, baseQuery, scanConfig.getNumDocsToScan() > 1000 || scanConfig.getScanMode() == SampleMode.FULL);
			}
		} catch (Exception e) {
			// Parse and setup failures are only logged, so callers get null back.
			Logger.error(e, "Failed to read schema");
		}
		return cursor;
	}

	@Override
	public Map toMap() {
		final Map map = super.toMap();
		map.put("type", ExportSourceType.FIND_QUERY.name());
		map.put("query", query);
		map.put("projection", projection);
		map.put("sort", sort);
		map.put("skip", skip);
		map.put("limit", limit);
		map.put("allowDiskUse", allowDiskUse);
		map.put("collation", collation);
		return map;
	}

	public static FindQuerySource fromMap(UUID connectionId, Map map) {
		String databaseName = (String) map.get("databaseName");
		String collectionName = (String) map.get("collectionName");

		final String query = (String) map.get("query");
		final String projection = (String) map.get("projection");
		final String sort = (String) map.get("sort");
		// skip and limit must be present as Integer values, because unboxing a missing one throws;
		// allowDiskUse defaults to false when absent.
		final int skip = (int) map.get("skip");
		final int limit = (int) map.get("limit");
		final boolean allowDiskUse = (boolean) map.getOrDefault("allowDiskUse", false);
		final String collation = (String) map.get("collation");
		return new FindQuerySource(connectionId, databaseName, collectionName, query, projection, sort, skip, limit, allowDiskUse, collation);
	}

	/**
	 * allowDiskUse and collation take no part in equality, matching hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		FindQuerySource that = (FindQuerySource) o;
		return skip == that.skip && limit == that.limit && Objects.equals(query, that.query) && Objects.equals(projection, that.projection) && Objects.equals(sort, that.sort);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), query, projection, sort, skip, limit);
	}

	@Override
	public boolean isValid() {
		// Validation stops at the first part that fails with JsonValidationException, and any such
		// failure makes the result false.
		List<Exception> errors = new ArrayList<>();
		try {
			JsonValidator.validateDocument(query);
			JsonValidator.validateDocument(projection);
			JsonValidator.validateDocument(sort);
		} catch (JsonValidationException e) {
			errors.add(e);
		}
		return errors.isEmpty();
	}

	@Override
	public boolean supportsSchemaRead() {
		return true;
	}

	@Override
	public boolean supportsSampling() {
		return false;
	}

	@Override
	public String getShortName() {
		return "Find query";
	}

	@Override
	public ExportSourceType getSourceType() {
		return ExportSourceType.FIND_QUERY;
	}

	@Override
	public EditionFeature getAppFeature() {
		return EditionFeature.EXPORT_FIND_QUERY;
	}
}

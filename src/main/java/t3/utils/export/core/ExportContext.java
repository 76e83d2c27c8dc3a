/*
 * Carries the options for one export run as immutable values that a source reads in
 * createExportEntries. FindQuerySource caps the limit when applyDefaultLimit is set, passes
 * flatten and includeDocuments to its cursor, and uses useRangeFilter, idField and rangeSpec to
 * narrow and sort by id. Of the two factories, the shorter one fixes applyDefaultLimit and flatten
 * to false.
 */
package t3.utils.export.core;

import t3.utils.connman.provider.ConnectionProvider;
import t3.utils.mongo.importexport.range.RangeSpec;

public class ExportContext {

	private final ConnectionProvider connection;
	private final boolean includeDocuments;
	private final String name;
	/**
	 * When true, FindQuerySource caps the query limit at Limits.DEFAULT_LIMIT.
	 */
	private final boolean applyDefaultLimit;
	private final boolean flatten;
    private final boolean useRangeFilter;
	/**
	 * Field that the range filter and the extra ascending sort apply to; range filtering is
	 * skipped when it is null or empty.
	 */
	private final String idField;
	/**
	 * Only used when it targets idField and is active; its minimum becomes an exclusive lower
	 * bound.
	 */
	private final RangeSpec rangeSpec;


	private ExportContext(ConnectionProvider connection, boolean includeDocuments, String name, boolean applyDefaultLimit, boolean flatten, boolean useRangeFilter, String idField, RangeSpec rangeSpec) {
			this.connection = connection;
			this.includeDocuments = includeDocuments;
			this.name = name;
			this.applyDefaultLimit = applyDefaultLimit;
			this.flatten = flatten;
			this.useRangeFilter = useRangeFilter;
			this.idField = idField;
			this.rangeSpec = rangeSpec;
	}

	/**
	 * Shorter form for callers that need neither the default limit nor flattening.
	 */
	public static ExportContext of(ConnectionProvider connection, boolean includeDocuments, String name, boolean useRangeFilter, String idField, RangeSpec rangeSpec) {
		return new ExportContext(connection, includeDocuments, name, false, false, useRangeFilter, idField, rangeSpec);
	}

	public static ExportContext of(ConnectionProvider connection, boolean includeDocuments, String name, boolean applyDefaultLimit, boolean flatten, boolean useRangeFilter, String idField, RangeSpec rangeSpec) {
		return new ExportContext(connection, includeDocuments, name, applyDefaultLimit, flatten, useRangeFilter, idField, rangeSpec);
	}

	public ConnectionProvider getConnection() {
		return connection;
	}

	public boolean isIncludeDocuments() {
		return includeDocuments;
	}

	public String getName() {
		return name;
	}

	public boolean isApplyDefaultLimit() {
		return applyDefaultLimit;
	}

	public boolean isFlatten() {
		return flatten;
	}

	public boolean isUseRangeFilter() {
		return useRangeFilter;
	}

	public String getIdField() {
		return idField;
	}

	public RangeSpec getRangeSpec() {
		return rangeSpec;
	}
}

/*
 * Defines the product editions as a ladder of feature sets. Each constant after FREE takes the
 * union of the previous constant's features with its own additions, so any feature of a lower
 * edition is also in every higher one. The sets are frozen into immutable copies at construction,
 * and hasFeature is a plain membership test. ORDERING_BY_VALUE ranks the editions from FREE up to
 * ENTERPRISE, and the static helpers use it to pick the best or worst of a collection or to sort
 * editions from most to least valuable.
 */
package app.utils;

import static com.google.common.collect.Sets.union;
import static app.utils.EditionFeature.*;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public enum LicenseType {

	/**
	 * FREE is the base tier, built from its own features alone.
	 */
	FREE("Free", EnumSet.of(
												MANAGE_UNRESTRICTED_NUMBER_OF_CONNECTIONS,
												INTELLISHELL,
												IMPORT_FROM_MONGODUMP_FOLDER,
												IMPORT_FROM_MONGODUMP_ARCHIVE,
												EXPORT_CONNECTION_TREE_ITEM,
												EXPORT_ENTIRE_COLLECTION,
												EXPORT_FIND_QUERY,
												EXPORT_WITH_MONGODUMP,
												COLLECTION_STATISTICS,
                                                DATABASE_STATISTICS)),
	/**
	 * The constants must stay in this order, since each one's argument reads getFeatures of the
	 * constant declared just above it, which has to be constructed already.
	 */
	CORE("Basic", union(FREE.getFeatures(), EnumSet.of(
												QUERY_CODE_GENERATION_MONGOSHELL,
												TASK_SCHEDULING,
												SESSION_RESTORE,
												CONNECTION_COLORING,
												TAB_COLORING,
												READ_ONLY_LOCK,
												COLLECTION_TAB,
												IN_PLACE_EDITING,
												EDIT_VALUE_TYPE,
												REMOVE_FIELD,
												RENAME_FIELD,
												ADD_FIELD,
												FOLLOW_REFERENCE,
												TOGGLE_EMBEDDED_FIELDS,
												TREE_VIEW_SEARCH,
												TABLE_VIEW_SEARCH,
												SAVED_QUERIES_AND_HISTORY,
												COPY_DOCUMENT_AS_CSV,
												COPY_DOCUMENT_FOR_EXCEL,
												QUERY_CODE_GENERATION,
												VISUAL_EXPLAIN,
												VISUAL_QUERY_BUILDER,
												AI_HELPER,
												AGGREGATION_EDITOR,
												MAP_REDUCE,
												GRIDFS_TAB,
												TASKS,

                        USERS_TAB,
                        ROLES_TAB,

												VALUE_SEARCH,

												SERVER_STATUS_CHARTS,
                                                CURRENT_OPERATIONS,
												ADD_EDIT_VALIDATORS,

												COPY_CONNECTION_TREE_ITEMS,
												COPY_INDEX,
												GRIDFS_BUCKET_MANAGEMENT,

												IMPORT_FROM_JSON,
												IMPORT_FROM_CSV,
												IMPORT_FROM_ANOTHER_COLLECTION,

												EXPORT_CURRENT_CURSOR,
												EXPORT_SELECTED_DOCUMENTS,
												EXPORT_AGGREGATION_QUERY,
												EXPORT_TO_JSON,
												EXPORT_TO_CSV,
												EXPORT_TO_ANOTHER_COLLECTION,

												ITEM_ANNOTATIONS,
                        ITEM_ALIAS,
												INTELLISHELL_SCRIPT_TASK,

												TEAM_SHARING))),
    PRO("Pro", union(CORE.getFeatures(), EnumSet.of(
												COMPARE_AND_SYNC,

												SCHEMA_EXPLORER,

												SQL_QUERY,
												SQL_EXPORT,
												SQL_IMPORT,

												QUERY_CODE_GENERATION_CSHARP,
												QUERY_CODE_GENERATION_JAVA,
												QUERY_CODE_GENERATION_JAVA_V3,
												QUERY_CODE_GENERATION_JAVA_V4,
												QUERY_CODE_GENERATION_JAVASCRIPT,
												QUERY_CODE_GENERATION_PYTHON2,
												QUERY_CODE_GENERATION_RUBY,
												QUERY_CODE_GENERATION_PHP,
												QUERY_PROFILER))),
    ENTERPRISE("Ultimate", union(PRO.getFeatures(), EnumSet.of(KERBEROS_AND_LDAP_AUTH,

			ENTERPRISE_URI,

			ORACLE_DB,
			SYBASE_DB,
			DB2,

			SQL_MIGRATION,

			RESCHEMA,

			DATA_MASKING,

			PYLO,

			AWS_IAM,

			QUERY_PROFILER)));

	/**
	 * The list order, FREE to ENTERPRISE, is the value ranking that getMostValuableOf,
	 * getLeastValuableOf and the sorting helpers rely on.
	 */
	public final static Comparator<LicenseType> ORDERING_BY_VALUE = CollectionUtil.explicitOrdering(
			Lists.newArrayList(FREE, CORE, PRO, ENTERPRISE));
	
	/**
	 * Maps each edition to a fixed numeric software id; the ids do not follow the value ordering,
	 * for example ENTERPRISE gives 5 while PRO gives 7.
	 */
	public int getSoftwareId() {
		switch(this) {
		case CORE:
				return 2;
		case PRO:
				return 7;
		case ENTERPRISE:
			return 5;
		case FREE:
			return 9;
		default:
			// Reached only if a constant is added without a case here.
			throw new IllegalArgumentException("Unhandled switch statement.");
		}
	}

    private final String displayString;
    private final Set features;

    LicenseType(String displayString, Set features) {
        this.displayString = displayString;
        // The union views are copied into an immutable set, so callers of getFeatures cannot
        // change an edition's features.
        this.features = ImmutableSet.copyOf(features);
    }
    
    public String getFullAppName() {
		return AppInfo.getName() + " " + displayString();
	}

    public String displayString() {
        return displayString;
    }

    public String getFullAppDisplayString() {
        return AppInfo.getName() + " " + displayString();
    }

    /**
     * Differs from displayString for CORE, which prints "Core" but displays "Basic", and for
     * ENTERPRISE, which prints "Enterprise" but displays "Ultimate".
     */
    @Override
    public String toString() {
    	switch(this) {
	    	case CORE:
	    		return "Core";
	    	case ENTERPRISE:
	    		return "Enterprise";
	    	case PRO:
	    		return "Pro";
	    	case FREE:
	    		return "Free";
	    	default:
	    		return super.toString();
    	}
    }
    
    public boolean hasFeature(EditionFeature feature) {
    	return features.contains(feature);
    }

	public Set getFeatures() {
		return features;
	}

	/**
	 * Gives an empty Optional for an empty collection, otherwise the highest-ranked edition; for
	 * example {FREE, PRO} gives PRO.
	 */
	public static Optional getMostValuableOf(Collection licenseTypes) {
		return licenseTypes.stream().max(LicenseType.ORDERING_BY_VALUE);
	}
	
	public static Optional<LicenseType> getLeastValuableOf(Collection<LicenseType> licenseTypes) {
		return licenseTypes.stream().min(LicenseType.ORDERING_BY_VALUE);
	}
	
	public static List valuesOrderedFromMostToLeastValuable() {
		return valuesOrderedFromMostToLeastValuable(EnumSet.allOf(LicenseType.class));
	}
	
	/**
	 * Duplicates are dropped before sorting by the reversed ranking, so [CORE, FREE, CORE,
	 * ENTERPRISE] becomes [ENTERPRISE, CORE, FREE].
	 */
	public static List valuesOrderedFromMostToLeastValuable(Collection licenseTypes) {
		return (List) licenseTypes.stream().distinct().sorted(ORDERING_BY_VALUE.reversed()).collect(Collectors.toList());
	}
}

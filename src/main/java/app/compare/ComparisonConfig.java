/*
 * Holds the settings for comparing a source CollectionConfig with a target one: which fields match
 * entries (the shared _id match or a custom list), which fields are compared or ignored, the batch
 * size, and the number and null handling flags. toMap turns a config into a map of plain values.
 * fromMap rebuilds a config from a saved map that may be partial, filling in defaults, while
 * fromStrictMap rebuilds one from a full map, and copy chains toMap into fromStrictMap. The three
 * list fields are final and their setters refill them in place, so list objects handed out by the
 * getters stay current. The text getters build display strings, equals and hashCode use a subset
 * of the fields, and registerConverters gives each field a short XStream alias.
 */
package app.compare;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import app.utils.collections.MapUtils;
import t3.utils.jsoneditor.Escaper;

/**
 * Instances are mutable, except that the two collection configs and the three list objects are
 * fixed at construction; the list setters replace only the lists' contents.
 */
public class ComparisonConfig {

    // Field names must match the names looked up in registerConverters.
    private final static int VERSION = 2;

    /**
     * A single instance shared by the whole class, holding one _id match with MatchType.N_A.
     * getEffectiveMatchFields returns it directly, and fromMap builds a new FieldMatchList from it
     * when no match fields were read.
     */
    public static final FieldMatchList DEFAULT_MATCH_FIELDS = new FieldMatchList();
    static {
        DEFAULT_MATCH_FIELDS.addMatch(new FieldMatch("_id", MatchType.N_A));
    }

    /**
     * Used by the short constructor, and by both readers when the batch size is absent or does not
     * parse as an int.
     */
    public static final int DEFAULT_BATCH_SIZE = 1000;
    /**
     * Applied only by fromMap and fromStrictMap; the constructors leave the tolerance at whatever
     * they are given, or 0.0.
     */
    public static final double DEFAULT_FLOAT_TOLERANCE = 0.000001;

    private final CollectionConfig sourceConfig;
    private final CollectionConfig targetConfig;
    /**
     * When true, getEffectiveMatchFields ignores matchFields but keeps it stored.
     */
    private boolean matchOnId;
    private final FieldMatchList matchFields;
    /**
     * Chooses the list that getComparisonFieldsText shows: comparisonFields for SPECIFIC_FIELDS,
     * and ignoredFields for any mode other than ALL_FIELDS.
     */
    private FieldMode compareMode;
    private final FieldMatchList comparisonFields;
    private final FieldMatchList ignoredFields;
    private int batchSize;
    private boolean numbersEqual;
    private boolean compareFloatsWithTolerance;
    private double floatComparisonTolerance;
    private boolean treatNullAsMissing;

    public ComparisonConfig(final CollectionConfig sourceConfig, final CollectionConfig targetConfig,
            final boolean matchOnId,
            final FieldMatchList matchFields, final FieldMode compareMode,
            final FieldMatchList comparisonFields,
            final FieldMatchList ignoredFields) {

        this.sourceConfig = sourceConfig;
        this.targetConfig = targetConfig;
        this.matchOnId = matchOnId;
        // A null list becomes a fresh empty FieldMatchList, so after construction the list fields
        // are not null and the setters and hashCode can iterate them.
        this.matchFields = matchFields == null ? new FieldMatchList() : matchFields;
        this.compareMode = compareMode;
        this.comparisonFields = comparisonFields == null ? new FieldMatchList() : comparisonFields;
        this.ignoredFields = ignoredFields == null ? new FieldMatchList() : ignoredFields;

        // The short constructor sets the batch size to DEFAULT_BATCH_SIZE, numbersEqual to false and
        // treatNullAsMissing to true. The float flag and tolerance keep false and 0.0, not the default.
        this.batchSize = DEFAULT_BATCH_SIZE;
        this.numbersEqual = false;
        this.treatNullAsMissing = true;

    }

    public ComparisonConfig(final CollectionConfig sourceConfig, final CollectionConfig targetConfig,
            final boolean matchOnId,
            final FieldMatchList matchFields, final FieldMode compareMode,
            final FieldMatchList comparisonFields,
            final FieldMatchList ignoredFields, final int batchSize,
            final boolean numbersEqual,
            final boolean compareFloatsWithTolerance,
            final double floatComparisonTolerance) {

        // Delegating applies the null-list defaults first, then batch size and number settings are
        // overwritten; treatNullAsMissing keeps the true set by the short constructor.
        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode,
             comparisonFields, ignoredFields);
        this.batchSize = batchSize;
        this.numbersEqual = numbersEqual;
        this.compareFloatsWithTolerance = compareFloatsWithTolerance;
        this.floatComparisonTolerance = floatComparisonTolerance;
    }

    public ComparisonConfig(final CollectionConfig sourceConfig, final CollectionConfig targetConfig,
            final boolean matchOnId,
            final FieldMatchList matchFields, final FieldMode compareMode,
            final FieldMatchList comparisonFields,
            final FieldMatchList ignoredFields, final int batchSize,
            final boolean numbersEqual,
            final boolean compareFloatsWithTolerance,
            final double floatComparisonTolerance,
            final boolean treatNullAsMissing) {

        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode,
             comparisonFields, ignoredFields, batchSize, numbersEqual, compareFloatsWithTolerance,
             floatComparisonTolerance);

        // Set last, because the delegated chain has already set it to true.
        this.treatNullAsMissing = treatNullAsMissing;
    }

    public ComparisonConfig copy() {
        // The copy gets new list objects built by FieldMatchList.fromMapList and collection
        // configs rebuilt by the one-argument CollectionConfig.fromMap. Numbers pass through
        // strings on the way: batch size 1000 becomes "1000" and back, and tolerance 0.000001
        // becomes "1.0E-6" and back.
        return ComparisonConfig.fromStrictMap(this.toMap());
    }

    /**
     * Builds a config from a possibly partial saved map. Only VERSION and the two collection
     * configs are required. Every other value takes a default when absent: matchOnId true, match
     * fields a copy of DEFAULT_MATCH_FIELDS, empty other lists, DEFAULT_BATCH_SIZE, flags false,
     * tolerance DEFAULT_FLOAT_TOLERANCE and treatNullAsMissing true.
     */
    public static ComparisonConfig fromMap(final Map map, final UUID sourceUUID, final UUID targetUUID)
        throws IllegalStateException {

        // A missing key throws IllegalStateException naming the missing keys; a map holding only
        // the two collection configs fails with [VERSION].
        Set<String> missingFields = MapUtils.missingKeys(
            Sets.newHashSet("VERSION", "sourceCollectionConfig",
                            "targetCollectionConfig"),
            map);

        if (!missingFields.isEmpty()) {
            throw new IllegalStateException(
                "Comparison config has missing fields: " + missingFields);
        }

        // toMap writes an Integer; read back from JSON it is a Double.
        int version = ((Number) map.get("VERSION")).intValue();

        FieldMatchList matchFields = null;
        FieldMatchList comparisonFields = null;
        FieldMatchList ignoredFields = null;

        // null here means the setting was absent or not read; the parsing below turns each null
        // into its default.
        String batchSizeStr = null;
        String numbersEqualStr = null;
        String compareFloatsWithTolStr = null;
        String floatComparisonToleranceStr = null;
        // Unlike the other settings, this one is read further down whatever the version is.
        boolean treatNullAsMissing = true;

        // List and string settings are read only when the version is 1 or VERSION. For any other
        // version they keep the defaults assigned below.
        if (version == 1 || version == VERSION) { // read fields stored in the version 1 and 2 formats.
            // fromMapList gets whatever is stored under the key; if it yields null, the default
            // assigned below applies.
            matchFields = FieldMatchList.fromMapList((List<Map>) map.get("matchFields"));
            comparisonFields = FieldMatchList.fromMapList((List<Map>) map.get("comparisonFields"));
            ignoredFields = FieldMatchList.fromMapList((List<Map>) map.get("ignoredFields"));

            // Read as Strings to match toMap, which writes these four as text; a stored value of
            // another type fails the cast.
            batchSizeStr = (String) map.get("batchSize");
            numbersEqualStr = (String) map.get("numbersEqual");
            compareFloatsWithTolStr = (String) map.get("compareFloatsWithTolerance");
            floatComparisonToleranceStr = (String) map.get("floatComparisonTolerance");
        }

        // Each list gets its own FieldMatchList, so later edits through the setters never touch
        // the shared DEFAULT_MATCH_FIELDS.
        if (matchFields == null) {
            matchFields = new FieldMatchList(DEFAULT_MATCH_FIELDS);
        }
        if (comparisonFields == null) {
            comparisonFields = new FieldMatchList();
        }
        if (ignoredFields == null) {
            ignoredFields = new FieldMatchList();
        }

        // default values, in case these are missing from the map
        int batchSize;
        // Example: "250" gives 250, while "abc" or a missing key gives 1000.
        if (batchSizeStr == null) {
            batchSize = DEFAULT_BATCH_SIZE;
        } else {
            try {
                batchSize = Integer.parseInt(batchSizeStr);
            } catch (NumberFormatException e) {
                batchSize = DEFAULT_BATCH_SIZE;
            }
        }
        boolean numbersEqual;
        if (numbersEqualStr == null) {
            numbersEqual = false;
        } else {
            // Only the exact, case-sensitive string "true" turns the flag on; "TRUE" or "yes"
            // gives false.
            numbersEqual = numbersEqualStr.equals("true");
        }
        boolean compareFloatsWithTolerance;
        if (compareFloatsWithTolStr == null) {
            compareFloatsWithTolerance = false;
        } else {
            compareFloatsWithTolerance = compareFloatsWithTolStr.equals("true");
        }
        double floatToleranceVal;
        // DEFAULT_FLOAT_TOLERANCE gives a tolerance of 0.000001 when the value is absent or cannot
        // be parsed as a double.
        if (floatComparisonToleranceStr == null) {
            floatToleranceVal = DEFAULT_FLOAT_TOLERANCE;
        } else {
            try {
                floatToleranceVal = Double.parseDouble(floatComparisonToleranceStr);
            } catch (NumberFormatException e) {
                floatToleranceVal = DEFAULT_FLOAT_TOLERANCE;
            }
        }

        // A present value must be a Boolean, as toMap stores it; an absent key or a null value
        // keeps true.
        if (map.get("treatNullAsMissing") != null) {
            treatNullAsMissing = ((boolean) map.get("treatNullAsMissing"));
        }

        // The full constructor receives the values settled above; the two UUIDs go only to the
        // collection configs.
        return new ComparisonConfig(
            CollectionConfig.fromMap((Map) map.get("sourceCollectionConfig"),
                                     sourceUUID),
            CollectionConfig.fromMap((Map) map.get("targetCollectionConfig"),
                                     targetUUID),
            map.containsKey("matchOnId") ? (boolean)map.get("matchOnId") : true,
            matchFields,
            FieldMode.fromString((String) map.get("compareMode")),
            comparisonFields,
            ignoredFields,
            batchSize,
            numbersEqual,
            compareFloatsWithTolerance,
            floatToleranceVal,
            treatNullAsMissing
        );
    }

    /**
     * Requires every key listed below, and applies no version check and no list defaults. copy
     * feeds it the output of toMap.
     */
    public static ComparisonConfig fromStrictMap(final Map map)
        throws IllegalStateException {

        Set<String> missingFields = MapUtils.missingKeys(
            Sets.newHashSet(
                "VERSION", "sourceCollectionConfig",
                "targetCollectionConfig",
                "matchOnId",
                "matchFields", "compareMode", "comparisonFields",
                "ignoredFields", "batchSize", "numbersEqual",
                "compareFloatsWithTolerance",
                "treatNullAsMissing"),
            map);

        if (!missingFields.isEmpty()) {
            throw new IllegalStateException(
                "Comparison config has missing fields: " + missingFields);
        }

        // The lists are built straight from the stored map lists, with no null fallback here.
        FieldMatchList matchFields = FieldMatchList.fromMapList((List<Map>) map.get("matchFields"));
        FieldMatchList comparisonFields = FieldMatchList.fromMapList((List<Map>) map.get("comparisonFields"));
        FieldMatchList ignoredFields = FieldMatchList.fromMapList((List<Map>) map.get("ignoredFields"));

        String batchSizeStr = (String) map.get("batchSize");
        // Only the String "true" counts. toMap writes these two flags as "true"/"false" strings,
        // while matchOnId and treatNullAsMissing are stored as Booleans and cast directly.
        boolean numbersEqual = map.get("numbersEqual").equals("true");
        boolean compareFloatsWithTolerance = map.get("compareFloatsWithTolerance").equals("true");
        String floatComparisonToleranceStr = (String) map.get("floatComparisonTolerance");
        boolean treatNullAsMissing = (boolean) map.get("treatNullAsMissing");

        // A non-integer batch size falls back to DEFAULT_BATCH_SIZE (1000) instead of failing the load.
        int batchSize;
        try {
            batchSize = Integer.parseInt(batchSizeStr);
        } catch (NumberFormatException e) {
            batchSize = DEFAULT_BATCH_SIZE;
        }
        double floatToleranceVal;
        try {
            // Example: "1.0E-6", as written by toMap, parses to 0.000001; "x" falls back to
            // DEFAULT_FLOAT_TOLERANCE.
            floatToleranceVal = Double.parseDouble(floatComparisonToleranceStr);
        } catch (NumberFormatException e) {
            floatToleranceVal = DEFAULT_FLOAT_TOLERANCE;
        }

        return new ComparisonConfig(
            CollectionConfig
                .fromMap((Map) map.get("sourceCollectionConfig")),
            CollectionConfig
                .fromMap((Map) map.get("targetCollectionConfig")),
            (boolean)map.get("matchOnId"),
            matchFields,
            FieldMode.fromString((String) map.get("compareMode")),
            comparisonFields,
            ignoredFields,
            batchSize,
            numbersEqual,
            compareFloatsWithTolerance,
            floatToleranceVal,
            treatNullAsMissing
        );
    }

    public Map toMap() {
        // LinkedHashMap keeps the keys in the order they are put below.
        Map<String, Object> map = new LinkedHashMap<>();

        // The version written here is VERSION, which is 2.
        map.put("VERSION", VERSION);
        map.put("sourceCollectionConfig", sourceConfig.toMap());
        map.put("targetCollectionConfig", targetConfig.toMap());
        map.put("matchOnId", matchOnId);
        // Each list becomes a list of maps, the form that fromMapList reads back.
        map.put("matchFields", matchFields.toMapList());
        // Stored through toString and read back through FieldMode.fromString.
        map.put("compareMode", compareMode.toString());
        map.put("comparisonFields", comparisonFields.toMapList());
        map.put("ignoredFields", ignoredFields.toMapList());
        // Stored as text, e.g. 1000 as "1000", because both readers parse it with
        // Integer.parseInt.
        map.put("batchSize", "" + batchSize);
        map.put("numbersEqual", numbersEqual ? "true" : "false");
        map.put("compareFloatsWithTolerance",
                compareFloatsWithTolerance ? "true" : "false");
        // Double's string form may use an exponent: 0.000001 is written as "1.0E-6", which
        // Double.parseDouble reads back exactly.
        map.put("floatComparisonTolerance", "" + floatComparisonTolerance);
        // matchOnId and this flag stay Booleans, matching the direct casts in the readers.
        map.put("treatNullAsMissing", treatNullAsMissing);

        return map;
    }

    public CollectionConfig getSourceConfig() {
        return sourceConfig;
    }

    public CollectionConfig getTargetConfig() {
        return targetConfig;
    }

    public boolean isMatchOnId() {
        return matchOnId;
    }

    /**
     * Turning this on changes only what getEffectiveMatchFields returns; the stored matchFields
     * stay as they were.
     */
    public void setMatchOnId(final boolean matchOnId) {
        this.matchOnId = matchOnId;
    }

    /**
     * When matching on id, the matchFields list is kept but ignored in favour of DEFAULT_MATCH_FIELDS.
     */
    public FieldMatchList getEffectiveMatchFields() {
        // The shared static list itself is returned, not a copy, so changes made through it reach
        // every config that matches on id.
        if (this.matchOnId) {
            return DEFAULT_MATCH_FIELDS;
        } else {
            return this.matchFields;
        }
    }

    /**
     * Returns the live list, which the setter refills in place.
     */
    public FieldMatchList getMatchFields() {
        return matchFields;
    }

    /**
     * Joins the effective match field names, each escaped by Escaper.FIELD_NAME, with ", "; the
     * first flag suppresses the separator before the first name. Names a and b give "a, b" when
     * escaping leaves them unchanged, and an empty list gives "".
     */
    public String getMatchFieldsText() {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (FieldMatch fm : (Iterable<FieldMatch>) this.getEffectiveMatchFields()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(Escaper.FIELD_NAME.escape(fm.fieldName));
            first = false;
        }
        return sb.toString();
    }

    /**
     * Refills the existing list rather than swapping the reference, since the field is final and
     * holders of getMatchFields see the change. Passing the list that getMatchFields returned
     * leaves it empty, because clear runs before the copy loop.
     */
    public void setMatchFields(FieldMatchList matchFields) {
        this.matchFields.clear();
        for (FieldMatch fm : (Iterable<FieldMatch>) matchFields) {
            this.matchFields.addMatch(fm);
        }
    }

    public FieldMode getCompareMode() {
        return compareMode;
    }

    public void setCompareMode(FieldMode compareMode) {
        this.compareMode = compareMode;
    }

    public FieldMatchList getComparisonFields() {
        return comparisonFields;
    }

    /**
     * ALL_FIELDS returns a fixed label. Every other mode lists the names of one list, and
     * ANY_OCCURRENCE entries get " (any)". With SPECIFIC_FIELDS and entries x (ANY_OCCURRENCE) and
     * y, the result is "x (any), y" when escaping leaves the names unchanged.
     */
    public String getComparisonFieldsText() {
        if (getCompareMode() == FieldMode.ALL_FIELDS) {
            return "All Fields";
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        FieldMatchList fields;
        // Any other mode, including null, takes the else branch; an empty ignored list then yields
        // just the prefix.
        if (this.compareMode == FieldMode.SPECIFIC_FIELDS) {
            fields = this.comparisonFields;
        } else {
            fields = this.ignoredFields;
            sb.append("All fields, except: ");
        }
        for (FieldMatch fm : (Iterable<FieldMatch>) fields) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(Escaper.FIELD_NAME.escape(fm.fieldName));
            if (fm.matchType == MatchType.ANY_OCCURRENCE) {
                sb.append(" (any)");
            }
            first = false;
        }
        return sb.toString();
    }

    /**
     * Same in-place refill as setMatchFields, for the same reason and with the same result when
     * given its own list.
     */
    public void setComparisonFields(FieldMatchList comparisonFields) {
        this.comparisonFields.clear();
        for (FieldMatch fm : (Iterable<FieldMatch>) comparisonFields) {
            this.comparisonFields.addMatch(fm);
        }
    }

    public FieldMatchList getIgnoredFields() {
        return ignoredFields;
    }

    /**
     * Same in-place refill as setMatchFields.
     */
    public void setIgnoredFields(FieldMatchList ignoredFields) {
        this.ignoredFields.clear();
        for (FieldMatch fm : (Iterable<FieldMatch>) ignoredFields) {
            this.ignoredFields.addMatch(fm);
        }
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Any int is stored unchecked; toMap writes it out as a string.
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean isNumbersEqual() {
        return numbersEqual;
    }

    public void setNumbersEqual(boolean numbersEqual) {
        this.numbersEqual = numbersEqual;
    }

    public boolean isCompareFloatsWithTolerance() {
        return compareFloatsWithTolerance;
    }

    public void setCompareFloatsWithTolerance(final boolean compareFloatsWithTolerance) {
        this.compareFloatsWithTolerance = compareFloatsWithTolerance;
    }

    public double getFloatComparisonTolerance() {
        return floatComparisonTolerance;
    }

    public void setFloatComparisonTolerance(final double floatComparisonTolerance) {
        this.floatComparisonTolerance = floatComparisonTolerance;
    }

    public void setTreatNullAsMissing(boolean treatNullAsMissing) {
        this.treatNullAsMissing = treatNullAsMissing;
    }

    public boolean isTreatNullAsMissing() {
        return treatNullAsMissing;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Only the two configs, compareMode, the three lists in order, batchSize and numbersEqual count for
     * equality. matchOnId and the float and null settings are ignored, so differing only there is equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ComparisonConfig that = (ComparisonConfig) o;
        // Objects.equals treats two null collection configs as equal.
        if (!Objects.equals(this.sourceConfig, that.sourceConfig)) {
            return false;
        }
        if (!Objects.equals(this.targetConfig, that.targetConfig)) {
            return false;
        }
        // FieldMode constants are compared by identity.
        if (this.compareMode != that.compareMode) {
            return false;
        }

        // When matchFields is null the result depends on it alone; the later fields are not compared.
        if (this.matchFields == null) {
            return that.matchFields == null;
        }
        if (that.matchFields == null) {
            // this.matchFields != null but that.matchFields == null
            return false;
        }
        if (this.matchFields.size() != that.matchFields.size()) {
            return false;
        }
        // Entries are compared one by one in order, so the same matches in a different order make
        // the configs unequal.
        for (int i = 0; i < this.matchFields.size(); i++) {
            if (!this.matchFields.getMatch(i).equals(that.matchFields.getMatch(i))) {
                return false;
            }
        }

        if (this.comparisonFields == null) {
            return that.comparisonFields == null;
        }
        if (that.comparisonFields == null) {
            // this.comparisonFields != null but that.comparisonFields == null
            return false;
        }
        if (this.comparisonFields.size() != that.comparisonFields.size()) {
            return false;
        }
        for (int i = 0; i < this.comparisonFields.size(); i++) {
            if (!this.comparisonFields.getMatch(i).equals(that.comparisonFields.getMatch(i))) {
                return false;
            }
        }

        if (this.ignoredFields == null) {
            return that.ignoredFields == null;
        }
        if (that.ignoredFields == null) {
            // this.ignoredFields != null but that.ignoredFields == null
            return false;
        }
        if (this.ignoredFields.size() != that.ignoredFields.size()) {
            return false;
        }
        for (int i = 0; i < this.ignoredFields.size(); i++) {
            if (!this.ignoredFields.getMatch(i).equals(that.ignoredFields.getMatch(i))) {
                return false;
            }
        }

        // The scalar checks run only after all three lists have matched.
        if (this.batchSize != that.batchSize) {
            return false;
        }
        if (this.numbersEqual != that.numbersEqual) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the fields equals compares, in list order, so that equal configs hash alike. compareMode
     * must be non-null here.
     */
    @Override
    public int hashCode() {
        int result = 0;
        // Each step multiplies the running result by 31 and adds the next hash, and a null config
        // adds 0. Starting from 0, the first step leaves just the source config's hash.
        result = 31 * result + (sourceConfig != null ? sourceConfig.hashCode() : 0);
        result = 31 * result + (targetConfig != null ? targetConfig.hashCode() : 0);
        result = 31 * result + compareMode.hashCode();
        // The lists are hashed entry by entry in the order equals compares them, so equal lists
        // add the same sequence of values.
        for (FieldMatch fm : (Iterable<FieldMatch>) matchFields) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }
        for (FieldMatch fm : (Iterable<FieldMatch>) comparisonFields) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }
        for (FieldMatch fm : (Iterable<FieldMatch>) ignoredFields) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }
        result = 31 * result + batchSize;
        // numbersEqual adds 1 or 0, the last of the fields that equals compares.
        result = 31 * result + (numbersEqual ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the two collection configs appear in the text; the lists and flags are left out.
        return "ComparisonConfigData{" +
            "sourceCollectionConfig=" + sourceConfig +
            ", targetCollectionConfig=" + targetConfig +
            '}';
    }

    /**
     * Each call maps a field name to a short alias for XStream. getDeclaredField checks that the
     * name exists, so a renamed field makes the lookup throw.
     */
    public static void registerConverters(XStream xstream) {
        try {
            xstream.aliasField("dM", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "VERSION").getName());
            xstream.aliasField("dN", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "DEFAULT_MATCH_FIELDS").getName());
            xstream.aliasField("dO", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "DEFAULT_BATCH_SIZE").getName());
            xstream.aliasField("dP", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "DEFAULT_FLOAT_TOLERANCE").getName());
            xstream.aliasField("dQ", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "sourceConfig").getName());
            xstream.aliasField("dR", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "targetConfig").getName());
            xstream.aliasField("dS", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "matchOnId").getName());
            xstream.aliasField("dT", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "matchFields").getName());
            xstream.aliasField("dU", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "compareMode").getName());
            xstream.aliasField("dV", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "comparisonFields").getName());
            xstream.aliasField("dW", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "ignoredFields").getName());
            xstream.aliasField("dX", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "batchSize").getName());
            xstream.aliasField("dY", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "numbersEqual").getName());
            xstream.aliasField("dZ", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "compareFloatsWithTolerance").getName());
            xstream.aliasField("ea", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "floatComparisonTolerance").getName());
            xstream.aliasField("eb", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "treatNullAsMissing").getName());
        } catch (NoSuchFieldException e) {
            // The exception is logged and not rethrown. Aliases registered before the failing
            // lookup stay in place, and the ones after it are not registered.
            Logger.error(e, "Field not found");
        }
    }

}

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
 * Holds the settings for comparing a source collection with a target collection. These are how
 * records are paired, which fields are compared, and the numeric options.
 */
public class ComparisonConfig {

    // Field names must match the names looked up in registerConverters.
    private final static int dN = 2;

    /**
     * Shared, publicly mutable default match list holding only _id. getEffectiveMatchFields hands
     * back this same instance, so callers must not modify what it returns.
     */
    public static final FieldMatchList dO = new FieldMatchList();
    static {
        dO.addMatch(new FieldMatch("_id", MatchType.N_A));
    }

    public static final int dP = 1000;
    public static final double dQ = 0.000001;

    private final CollectionConfig dR;
    private final CollectionConfig dS;
    private boolean dT;
    private final FieldMatchList dU;
    private FieldMode dV;
    private final FieldMatchList dW;
    private final FieldMatchList dX;
    private int dY;
    private boolean dZ;
    private boolean ea;
    private double eb;
    private boolean ec;

    public ComparisonConfig(final CollectionConfig sourceConfig, final CollectionConfig targetConfig,
            final boolean matchOnId,
            final FieldMatchList matchFields, final FieldMode compareMode,
            final FieldMatchList comparisonFields,
            final FieldMatchList ignoredFields) {

        this.dR = sourceConfig;
        this.dS = targetConfig;
        this.dT = matchOnId;
        // Null lists are replaced with empty ones, so the getters and setters below can use these
        // fields without null checks.
        this.dU = matchFields == null ? new FieldMatchList() : matchFields;
        this.dV = compareMode;
        this.dW = comparisonFields == null ? new FieldMatchList() : comparisonFields;
        this.dX = ignoredFields == null ? new FieldMatchList() : ignoredFields;

        // The short constructor sets the batch size to dP, numbersEqual to false and
        // treatNullAsMissing to true. ea and eb keep Java's defaults of false and 0.0, not dQ.
        this.dY = dP;
        this.dZ = false;
        this.ec = true;

    }

    public ComparisonConfig(final CollectionConfig sourceConfig, final CollectionConfig targetConfig,
            final boolean matchOnId,
            final FieldMatchList matchFields, final FieldMode compareMode,
            final FieldMatchList comparisonFields,
            final FieldMatchList ignoredFields, final int batchSize,
            final boolean numbersEqual,
            final boolean compareFloatsWithTolerance,
            final double floatComparisonTolerance) {

        this(sourceConfig, targetConfig, matchOnId, matchFields, compareMode,
             comparisonFields, ignoredFields);
        // These assignments follow the delegated call, so they override the defaults it set.
        this.dY = batchSize;
        this.dZ = numbersEqual;
        this.ea = compareFloatsWithTolerance;
        this.eb = floatComparisonTolerance;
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

        this.ec = treatNullAsMissing;
    }

    /**
     * Copies by round-tripping through toMap and fromStrictMap, so every field toMap writes must
     * also be one fromStrictMap reads back, or the copy quietly falls back to a default for it.
     */
    public ComparisonConfig copy() {
        return ComparisonConfig.fromStrictMap(this.toMap());
    }

    /**
     * Builds a config from a possibly partial saved map. Only VERSION and the two collection
     * configs are required. Every other value takes a default when absent: matchOnId true, match
     * fields a copy of dO, empty comparison and ignored lists, batch size dP, flags false,
     * tolerance dQ and treatNullAsMissing true.
     */
    public static ComparisonConfig fromMap(final Map map, final UUID sourceUUID, final UUID targetUUID)
        throws IllegalStateException {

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

        String batchSizeStr = null;
        String numbersEqualStr = null;
        String compareFloatsWithTolStr = null;
        String floatComparisonToleranceStr = null;
        boolean treatNullAsMissing = true;

        // List and string settings are read only when the version is 1 or dN. For any other
        // version they keep the defaults assigned below.
        if (version == 1 || version == dN) { // read fields stored in the version 1 and 2 formats.
            matchFields = FieldMatchList.fromMapList((List<Map>) map.get("matchFields"));
            comparisonFields = FieldMatchList.fromMapList((List<Map>) map.get("comparisonFields"));
            ignoredFields = FieldMatchList.fromMapList((List<Map>) map.get("ignoredFields"));

            batchSizeStr = (String) map.get("batchSize");
            numbersEqualStr = (String) map.get("numbersEqual");
            compareFloatsWithTolStr = (String) map.get("compareFloatsWithTolerance");
            floatComparisonToleranceStr = (String) map.get("floatComparisonTolerance");
        }

        // Each list gets its own FieldMatchList, so later edits through the setters never touch
        // the shared dO.
        if (matchFields == null) {
            matchFields = new FieldMatchList(dO);
        }
        if (comparisonFields == null) {
            comparisonFields = new FieldMatchList();
        }
        if (ignoredFields == null) {
            ignoredFields = new FieldMatchList();
        }

        // default values, in case these are missing from the map
        int batchSize;
        if (batchSizeStr == null) {
            batchSize = dP;
        } else {
            try {
                batchSize = Integer.parseInt(batchSizeStr);
            } catch (NumberFormatException e) {
                batchSize = dP;
            }
        }
        boolean numbersEqual;
        if (numbersEqualStr == null) {
            numbersEqual = false;
        } else {
            // Only the exact string "true" enables the flag. "TRUE", "yes" or "1" all leave it
            // false.
            numbersEqual = numbersEqualStr.equals("true");
        }
        boolean compareFloatsWithTolerance;
        if (compareFloatsWithTolStr == null) {
            compareFloatsWithTolerance = false;
        } else {
            compareFloatsWithTolerance = compareFloatsWithTolStr.equals("true");
        }
        double floatToleranceVal;
        // With the defaults, dQ gives a tolerance of 0.000001 when the value is absent or cannot
        // be parsed as a double.
        if (floatComparisonToleranceStr == null) {
            floatToleranceVal = dQ;
        } else {
            try {
                floatToleranceVal = Double.parseDouble(floatComparisonToleranceStr);
            } catch (NumberFormatException e) {
                floatToleranceVal = dQ;
            }
        }

        // Unlike the string flags, this value is read as a real Boolean, and it is read for every
        // version.
        if (map.get("treatNullAsMissing") != null) {
            treatNullAsMissing = ((boolean) map.get("treatNullAsMissing"));
        }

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
     * Reads a map in exactly the layout toMap produces. Unlike fromMap it requires every key below
     * and throws IllegalStateException, listing the absent keys, when any is missing.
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

        FieldMatchList matchFields = FieldMatchList.fromMapList((List<Map>) map.get("matchFields"));
        FieldMatchList comparisonFields = FieldMatchList.fromMapList((List<Map>) map.get("comparisonFields"));
        FieldMatchList ignoredFields = FieldMatchList.fromMapList((List<Map>) map.get("ignoredFields"));

        String batchSizeStr = (String) map.get("batchSize");
        // The flags are compared as strings because toMap writes "true" or "false" rather than
        // booleans. Any other value, including different case, reads as false.
        boolean numbersEqual = map.get("numbersEqual").equals("true");
        boolean compareFloatsWithTolerance = map.get("compareFloatsWithTolerance").equals("true");
        String floatComparisonToleranceStr = (String) map.get("floatComparisonTolerance");
        // treatNullAsMissing is the one flag toMap stores as a Boolean, so it is cast here instead
        // of being compared with a string.
        boolean treatNullAsMissing = (boolean) map.get("treatNullAsMissing");

        // A batch size that is not an integer falls back to dP (1000) instead of failing the load.
        int batchSize;
        try {
            batchSize = Integer.parseInt(batchSizeStr);
        } catch (NumberFormatException e) {
            batchSize = dP;
        }
        double floatToleranceVal;
        try {
            floatToleranceVal = Double.parseDouble(floatComparisonToleranceStr);
        } catch (NumberFormatException e) {
            floatToleranceVal = dQ;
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

    /**
     * The key order of the LinkedHashMap is fixed. batchSize, numbersEqual,
     * compareFloatsWithTolerance and floatComparisonTolerance are written as strings, and
     * treatNullAsMissing as a Boolean, matching what fromStrictMap casts.
     */
    public Map toMap() {
        Map<String, Object> map = new LinkedHashMap<>();

        // The version written here is dN, which is 2.
        map.put("VERSION", dN);
        map.put("sourceCollectionConfig", dR.toMap());
        map.put("targetCollectionConfig", dS.toMap());
        map.put("matchOnId", dT);
        map.put("matchFields", dU.toMapList());
        map.put("compareMode", dV.toString());
        map.put("comparisonFields", dW.toMapList());
        map.put("ignoredFields", dX.toMapList());
        map.put("batchSize", "" + dY);
        map.put("numbersEqual", dZ ? "true" : "false");
        map.put("compareFloatsWithTolerance",
                ea ? "true" : "false");
        map.put("floatComparisonTolerance", "" + eb);
        map.put("treatNullAsMissing", ec);

        return map;
    }

    public CollectionConfig getSourceConfig() {
        return dR;
    }

    public CollectionConfig getTargetConfig() {
        return dS;
    }

    public boolean isMatchOnId() {
        return dT;
    }

    public void setMatchOnId(final boolean matchOnId) {
        this.dT = matchOnId;
    }

    /**
     * When matching on id, the configured dU list is kept but ignored in favour of dO.
     */
    public FieldMatchList getEffectiveMatchFields() {
        if (this.dT) {
            return dO;
        } else {
            return this.dU;
        }
    }

    public FieldMatchList getMatchFields() {
        return dU;
    }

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
     * The setters copy the entries into the existing list instead of replacing it. References
     * already returned by the getters therefore see the new contents.
     */
    public void setMatchFields(FieldMatchList matchFields) {
        this.dU.clear();
        for (FieldMatch fm : (Iterable<FieldMatch>) matchFields) {
            this.dU.addMatch(fm);
        }
    }

    public FieldMode getCompareMode() {
        return dV;
    }

    public void setCompareMode(FieldMode compareMode) {
        this.dV = compareMode;
    }

    public FieldMatchList getComparisonFields() {
        return dW;
    }

    /**
     * In modes other than ALL_FIELDS and SPECIFIC_FIELDS, the text lists the ignored fields
     * instead. Entries with ANY_OCCURRENCE are marked with " (any)".
     */
    public String getComparisonFieldsText() {
        if (getCompareMode() == FieldMode.ALL_FIELDS) {
            return "All Fields";
        }
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        FieldMatchList fields;
        if (this.dV == FieldMode.SPECIFIC_FIELDS) {
            fields = this.dW;
        } else {
            fields = this.dX;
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

    public void setComparisonFields(FieldMatchList comparisonFields) {
        this.dW.clear();
        for (FieldMatch fm : (Iterable<FieldMatch>) comparisonFields) {
            this.dW.addMatch(fm);
        }
    }

    public FieldMatchList getIgnoredFields() {
        return dX;
    }

    public void setIgnoredFields(FieldMatchList ignoredFields) {
        this.dX.clear();
        for (FieldMatch fm : (Iterable<FieldMatch>) ignoredFields) {
            this.dX.addMatch(fm);
        }
    }

    public int getBatchSize() {
        return dY;
    }

    public void setBatchSize(int batchSize) {
        this.dY = batchSize;
    }

    public boolean isNumbersEqual() {
        return dZ;
    }

    public void setNumbersEqual(boolean numbersEqual) {
        this.dZ = numbersEqual;
    }

    public boolean isCompareFloatsWithTolerance() {
        return ea;
    }

    public void setCompareFloatsWithTolerance(final boolean compareFloatsWithTolerance) {
        this.ea = compareFloatsWithTolerance;
    }

    public double getFloatComparisonTolerance() {
        return eb;
    }

    public void setFloatComparisonTolerance(final double floatComparisonTolerance) {
        this.eb = floatComparisonTolerance;
    }

    public void setTreatNullAsMissing(boolean treatNullAsMissing) {
        this.ec = treatNullAsMissing;
    }

    public boolean isTreatNullAsMissing() {
        return ec;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Only dR, dS, dV, the three field lists in order, dY and dZ take part in equality. dT, ea, eb
     * and ec are ignored, so two configs that differ only in those compare as equal.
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
        if (!Objects.equals(this.dR, that.dR)) {
            return false;
        }
        if (!Objects.equals(this.dS, that.dS)) {
            return false;
        }
        if (this.dV != that.dV) {
            return false;
        }

        // When dU is null the result depends on dU alone, and the later fields are not compared.
        if (this.dU == null) {
            return that.dU == null;
        }
        if (that.dU == null) {
            // this.dU != null but that.dU == null
            return false;
        }
        if (this.dU.size() != that.dU.size()) {
            return false;
        }
        for (int i = 0; i < this.dU.size(); i++) {
            if (!this.dU.getMatch(i).equals(that.dU.getMatch(i))) {
                return false;
            }
        }

        if (this.dW == null) {
            return that.dW == null;
        }
        if (that.dW == null) {
            // this.dW != null but that.dW == null
            return false;
        }
        if (this.dW.size() != that.dW.size()) {
            return false;
        }
        for (int i = 0; i < this.dW.size(); i++) {
            if (!this.dW.getMatch(i).equals(that.dW.getMatch(i))) {
                return false;
            }
        }

        if (this.dX == null) {
            return that.dX == null;
        }
        if (that.dX == null) {
            // this.dX != null but that.dX == null
            return false;
        }
        if (this.dX.size() != that.dX.size()) {
            return false;
        }
        for (int i = 0; i < this.dX.size(); i++) {
            if (!this.dX.getMatch(i).equals(that.dX.getMatch(i))) {
                return false;
            }
        }

        if (this.dY != that.dY) {
            return false;
        }
        if (this.dZ != that.dZ) {
            return false;
        }

        return true;
    }

    /**
     * Hashes the same fields equals compares, in list order, so that equal configs hash alike. dV
     * must be non-null here.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + (dR != null ? dR.hashCode() : 0);
        result = 31 * result + (dS != null ? dS.hashCode() : 0);
        result = 31 * result + dV.hashCode();
        for (FieldMatch fm : (Iterable<FieldMatch>) dU) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }
        for (FieldMatch fm : (Iterable<FieldMatch>) dW) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }
        for (FieldMatch fm : (Iterable<FieldMatch>) dX) {
            result = 31 * result + (fm != null ? fm.hashCode() : 0);
        }
        result = 31 * result + dY;
        result = 31 * result + (dZ ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ComparisonConfigData{" +
            "sourceCollectionConfig=" + dR +
            ", targetCollectionConfig=" + dS +
            '}';
    }

    /**
     * Registers XStream field aliases. Each call maps the first argument as the serialized name
     * onto the declared field named by the lookup. If any field is renamed, getDeclaredField
     * throws, the error is logged, and the remaining aliases are not registered.
     */
    public static void registerConverters(XStream xstream) {
        try {
            xstream.aliasField("dM", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dN").getName());
            xstream.aliasField("dN", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dO").getName());
            xstream.aliasField("dO", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dP").getName());
            xstream.aliasField("dP", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dQ").getName());
            xstream.aliasField("dQ", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dR").getName());
            xstream.aliasField("dR", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dS").getName());
            xstream.aliasField("dS", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dT").getName());
            xstream.aliasField("dT", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dU").getName());
            xstream.aliasField("dU", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dV").getName());
            xstream.aliasField("dV", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dW").getName());
            xstream.aliasField("dW", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dX").getName());
            xstream.aliasField("dX", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dY").getName());
            xstream.aliasField("dY", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "dZ").getName());
            xstream.aliasField("dZ", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "ea").getName());
            xstream.aliasField("ea", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "eb").getName());
            xstream.aliasField("eb", ComparisonConfig.class,
                               ComparisonConfig.class.getDeclaredField(
                                   "ec").getName());
        } catch (NoSuchFieldException e) {
            Logger.error(e, "Field not found");
        }
    }

}

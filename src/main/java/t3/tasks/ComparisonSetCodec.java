package t3.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.compare.ComparisonConfig;
import app.diff.rows.TreeComparisonRow;
import t3.compare2.ComparisonModel;
import t3.utils.export.dcs.ComparisonSet;

/**
 * Reads and writes the unit of a data compare task as a map: {"comparisonSet": {comparisons,
 * sourceConnectionIds, targetConnectionIds}}, the shape that the compare tab and the saved tasks
 * keep.
 */
public final class ComparisonSetCodec {

    /** The unit type of a data compare and sync task. */
    public static final String DCS_UNIT = "DCSUnit";

    private ComparisonSetCodec() {
    }

    public static Map<String, Object> encode(ComparisonSet set) {
        return set.toMap();
    }

    /**
     * The unit of the given type that the map holds; an absent map gives an empty set. Sets of the
     * old format have no id lists: the compare tab puts the one "sourceConnectionId" and
     * "targetConnectionId" that every comparison is made on in them, and their comparisons may
     * lack settings.
     */
    @SuppressWarnings("unchecked")
    public static Object decode(String unitType, Map<String, Object> map) {
        if (!DCS_UNIT.equals(unitType)) {
            throw new IllegalArgumentException("Unknown task unit type: " + unitType);
        }
        ComparisonModel model = new ComparisonModel();
        Map<String, Object> set = map == null ? null : (Map<String, Object>) map.get("comparisonSet");
        if (set == null) {
            return new ComparisonSet(model);
        }
        boolean oldFormat = !set.containsKey("sourceConnectionIds");
        UUID sourceId = toUuid(set.get("sourceConnectionId"));
        UUID targetId = toUuid(set.get("targetConnectionId"));
        List<Map> comparisons = (List<Map>) set.get("comparisons");
        if (comparisons != null) {
            for (Map comparison : comparisons) {
                ComparisonConfig config = oldFormat ? ComparisonConfig.fromMap(comparison, sourceId, targetId)
                        : ComparisonConfig.fromStrictMap(comparison);
                model.getRows().add(new TreeComparisonRow(config));
            }
        }
        if (oldFormat) {
            model.setSourceConnectionIds(sourceId == null ? new ArrayList<>() : new ArrayList<>(List.of(sourceId)));
            model.setTargetConnectionIds(targetId == null ? new ArrayList<>() : new ArrayList<>(List.of(targetId)));
        } else {
            model.setSourceConnectionIds(toUuids((List<Object>) set.get("sourceConnectionIds")));
            model.setTargetConnectionIds(toUuids((List<Object>) set.get("targetConnectionIds")));
        }
        return new ComparisonSet(model);
    }

    private static UUID toUuid(Object id) {
        return id == null ? null : UUID.fromString(id.toString());
    }

    private static List<UUID> toUuids(List<Object> ids) {
        List<UUID> uuids = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                uuids.add(toUuid(id));
            }
        }
        return uuids;
    }
}

/*
 * Groups the feature tips: TIP_BY_EVENT tells which tip a recorded usage event belongs to, and
 * four ordered sets list tips for different selections. The map keys mix TelemetryEvent and
 * ExtraUsageEvent constants, so the key type is Object. Several events can point at the same tip,
 * and every tip the map points at also appears in ALL_TIPS and DEFAULT_TIPS. All fields are static
 * and built once when the class is initialised.
 */
package t3.eldanex.gui.tips;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.utils.telemetry.TelemetryEvent;
import t3.utils.usage.ExtraUsageEvent;

public class FeatureTipGroups {

    /**
     * Lookups must use the same event constants as keys, e.g. get(TelemetryEvent.EXPLAIN_EXECUTED)
     * gives QUERY_EXPLAIN; an unlisted event returns null.
     */
    public static final Map<Object, FeatureTip> TIP_BY_EVENT;
    static {
        // Filled in a LinkedHashMap, but that order does not carry over, since Map.copyOf gives no
        // iteration order guarantee.
        var map = new LinkedHashMap<Object, FeatureTip>();
        map.put(TelemetryEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE, FeatureTip.MAKE_CONNECTION);
        map.put(TelemetryEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN, FeatureTip.MAKE_CONNECTION);
        map.put(TelemetryEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST, FeatureTip.MAKE_CONNECTION);
        map.put(TelemetryEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES, FeatureTip.MAKE_CONNECTION);
        map.put(TelemetryEvent.CONNECTED_VERSION, FeatureTip.MAKE_CONNECTION);
        map.put(TelemetryEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART, FeatureTip.MAKE_CONNECTION);
        map.put(TelemetryEvent.EXECUTED_VQB, FeatureTip.VQB_EXEC);
        map.put(TelemetryEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, FeatureTip.AGG_EXEC);
        map.put(TelemetryEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, FeatureTip.AGG_EXEC);
        map.put(TelemetryEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, FeatureTip.AGG_EXEC);
        map.put(TelemetryEvent.AI_HELPER_SETTINGS_OPEN, FeatureTip.AI_HELPER);
        map.put(TelemetryEvent.AI_HELPER_ASK_QUESTION, FeatureTip.AI_HELPER);
        map.put(TelemetryEvent.AI_HELPER_OPENED, FeatureTip.AI_HELPER);
        map.put(TelemetryEvent.EXECUTED_QUERY_IN_SQL_TAB, FeatureTip.SQL_EXEC);
        // Keys here and for BULK_UPDATE and SEARCH_IN come from ExtraUsageEvent; every other key
        // is a TelemetryEvent constant.
        map.put(ExtraUsageEvent.QUERY_CODE_GENERATED, FeatureTip.QUERY_CODE_EXEC);
        map.put(TelemetryEvent.EXECUTED_EXPORT, FeatureTip.EXPORT_DATA);
        map.put(TelemetryEvent.EXPLAIN_EXECUTED, FeatureTip.QUERY_EXPLAIN);
        map.put(ExtraUsageEvent.BULK_UPDATE, FeatureTip.BULK_UPDATE);
        map.put(ExtraUsageEvent.SEARCH_IN_EXECUTED, FeatureTip.SEARCH_IN);
        map.put(TelemetryEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS, FeatureTip.COPY_ITEM);
        map.put(TelemetryEvent.BOOKMARK_ADDED, FeatureTip.SAVE_QUERY);
        map.put(TelemetryEvent.INLINE_EDIT_STARTED, FeatureTip.INLINE_DOC_EDIT);
        map.put(TelemetryEvent.COLOR_CODE_CONNECTION, FeatureTip.COLOR_CONNECTION);
        map.put(TelemetryEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, FeatureTip.SCHEMA_EXPLORER);
        // The copy is unmodifiable, so put or remove on TIP_BY_EVENT throws
        // UnsupportedOperationException; Map.copyOf also rejects null keys or values.
        TIP_BY_EVENT = Map.copyOf(map);
    }

    /**
     * Nine tips in stream order, kept by the LinkedHashSet: it leaves out SAVE_QUERY,
     * QUERY_EXPLAIN, BULK_UPDATE, INLINE_DOC_EDIT, COLOR_CONNECTION and SCHEMA_EXPLORER.
     */
    public static final Set<FeatureTip> CORE_TIPS = Stream.of(FeatureTip.MAKE_CONNECTION,
                                                       FeatureTip.VQB_EXEC,
                                                       FeatureTip.AGG_EXEC,
                                                       FeatureTip.AI_HELPER,
                                                       FeatureTip.SQL_EXEC,
                                                       FeatureTip.QUERY_CODE_EXEC,
                                                       FeatureTip.COPY_ITEM,
                                                       FeatureTip.SEARCH_IN,
                                                       FeatureTip.EXPORT_DATA)
                                                   .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Twelve tips: CORE_TIPS without SQL_EXEC and QUERY_CODE_EXEC, followed by SAVE_QUERY,
     * QUERY_EXPLAIN, BULK_UPDATE, INLINE_DOC_EDIT and COLOR_CONNECTION.
     */
    public static final Set<FeatureTip> EDITOR_TIPS = Stream.of(FeatureTip.MAKE_CONNECTION,
                                                         FeatureTip.VQB_EXEC,
                                                         FeatureTip.AGG_EXEC,
                                                         FeatureTip.AI_HELPER,
                                                         FeatureTip.COPY_ITEM,
                                                         FeatureTip.SEARCH_IN,
                                                         FeatureTip.EXPORT_DATA,
                                                         FeatureTip.SAVE_QUERY,
                                                         FeatureTip.QUERY_EXPLAIN,
                                                         FeatureTip.BULK_UPDATE,
                                                         FeatureTip.INLINE_DOC_EDIT,
                                                         FeatureTip.COLOR_CONNECTION)
                                                     .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * Fifteen tips in declaration order, every FeatureTip except MULTI_CONNECTION, so each value
     * in TIP_BY_EVENT is found here.
     */
    public static final Set<FeatureTip> ALL_TIPS = Stream.of(FeatureTip.MAKE_CONNECTION,
                                                      FeatureTip.VQB_EXEC,
                                                      FeatureTip.AGG_EXEC,
                                                      FeatureTip.AI_HELPER,
                                                      FeatureTip.SQL_EXEC,
                                                      FeatureTip.QUERY_CODE_EXEC,
                                                      FeatureTip.COPY_ITEM,
                                                      FeatureTip.SEARCH_IN,
                                                      FeatureTip.EXPORT_DATA,
                                                      FeatureTip.SAVE_QUERY,
                                                      FeatureTip.QUERY_EXPLAIN,
                                                      FeatureTip.BULK_UPDATE,
                                                      FeatureTip.INLINE_DOC_EDIT,
                                                      FeatureTip.COLOR_CONNECTION,
                                                      FeatureTip.SCHEMA_EXPLORER)
                                                  .collect(Collectors.toCollection(LinkedHashSet::new));

    /**
     * The same fifteen tips in the same order as ALL_TIPS, but built as a separate set, so the two
     * are equal by content and not the same object.
     */
    public static final Set<FeatureTip> DEFAULT_TIPS = Stream.of(FeatureTip.MAKE_CONNECTION,
                                                          FeatureTip.VQB_EXEC,
                                                          FeatureTip.AGG_EXEC,
                                                          FeatureTip.AI_HELPER,
                                                          FeatureTip.SQL_EXEC,
                                                          FeatureTip.QUERY_CODE_EXEC,
                                                          FeatureTip.COPY_ITEM,
                                                          FeatureTip.SEARCH_IN,
                                                          FeatureTip.EXPORT_DATA,
                                                          FeatureTip.SAVE_QUERY,
                                                          FeatureTip.QUERY_EXPLAIN,
                                                          FeatureTip.BULK_UPDATE,
                                                          FeatureTip.INLINE_DOC_EDIT,
                                                          FeatureTip.COLOR_CONNECTION,
                                                          FeatureTip.SCHEMA_EXPLORER)
                                                      .collect(Collectors.toCollection(LinkedHashSet::new));
}

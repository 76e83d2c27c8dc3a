package t3.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldMatchList;
import app.compare.FieldMode;
import t3.compare2.ComparisonModel;
import t3.utils.export.dcs.ComparisonSet;

/**
 * Compare sets of the old format (one connection pair, comparisons with few settings), an absent
 * set and a unit of another kind, as a compare task or tab reads them.
 */
class ComparisonSetCodecTest {

    @Test
    void oldFormatSetsTakeTheirOneConnectionPair() {
        UUID source = UUID.randomUUID();
        UUID target = UUID.randomUUID();
        Map<String, Object> comparison = Map.of("VERSION", 1,
                "sourceCollectionConfig", Map.of("databaseName", "shop", "collectionName", "orders"),
                "targetCollectionConfig", Map.of("databaseName", "shop", "collectionName", "orders_copy"));
        Map<String, Object> saved = Map.of("comparisonSet", Map.of("sourceConnectionId", source.toString(),
                "targetConnectionId", target.toString(), "comparisons", List.of(comparison)));

        ComparisonModel model = ((ComparisonSet) ComparisonSetCodec.decode(ComparisonSetCodec.DCS_UNIT, saved)).getModel();

        assertEquals(List.of(source), model.getSourceConnectionIds());
        assertEquals(List.of(target), model.getTargetConnectionIds());
        ComparisonConfig row = model.getRows().get(0);
        assertEquals(source, row.getSourceConfig().getConnectionId());
        assertEquals(target, row.getTargetConfig().getConnectionId());
        assertEquals("orders_copy", row.getTargetConfig().getCollectionName());

        assertTrue(((ComparisonSet) ComparisonSetCodec.decode(ComparisonSetCodec.DCS_UNIT, null)).getModel().getRows().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> ComparisonSetCodec.decode("SqlImportUnit", saved));
    }

    @Test
    void oldFormatSetReadBackFromJsonKeepsItsComparison() {
        String json = "{\"comparisonSet\": {\"comparisons\": [{\"VERSION\": 1,"
                + " \"sourceCollectionConfig\": {\"databaseName\": \"shop\", \"collectionName\": \"items\"},"
                + " \"targetCollectionConfig\": {\"databaseName\": \"shop\", \"collectionName\": \"items2\"}}]}}";

        ComparisonModel model = ((ComparisonSet) ComparisonSetCodec.decode(ComparisonSetCodec.DCS_UNIT,
                new com.google.gson.Gson().fromJson(json, Map.class))).getModel();

        assertEquals("items2", model.getRows().get(0).getTargetConfig().getCollectionName());
    }

    @Test
    void oldFormatSetKeepsTheSettingsOfAComparisonSavedByToMap() {
        CollectionConfig source = new CollectionConfig(null, "shop", "orders", "{}", "{}");
        CollectionConfig target = new CollectionConfig(null, "shop", "orders_copy", "{}", "{}");
        ComparisonConfig saved = new ComparisonConfig(source, target, true, new FieldMatchList(), FieldMode.ALL_FIELDS,
                new FieldMatchList(), new FieldMatchList(), 250, true, false, 0.5);
        Map<String, Object> set = Map.of("comparisonSet", Map.of("comparisons", List.of(saved.toMap())));

        ComparisonConfig row = ((ComparisonSet) ComparisonSetCodec.decode(ComparisonSetCodec.DCS_UNIT, set)).getModel().getRows().get(0);

        assertEquals(250, row.getBatchSize());
        assertTrue(row.isNumbersEqual());
    }
}

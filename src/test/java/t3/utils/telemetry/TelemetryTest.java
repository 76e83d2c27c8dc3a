package t3.utils.telemetry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionOrigin;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.CollectionRef;

/**
 * The details that the connect and export paths hand to telemetry: a local connection counts as
 * not shared, and the export sources are named by their kind.
 */
class TelemetryTest {

    private static List<Document> listen(TelemetryEvent event) {
        List<Document> received = new ArrayList<>();
        Telemetry.INSTANCE.addListener((e, doc) -> {
            if (e == event) {
                received.add(doc);
            }
        });
        return received;
    }

    @Test
    void localConnectionConnectsAsNotShared() throws Exception {
        List<Document> received = listen(TelemetryEvent.CONNECTED);
        MongoConnectionInfo local = ConnectionStringParser.parseUri("mongodb://localhost:27017").getKey();

        Telemetry.INSTANCE.logConnected(local, ConnectionOrigin.RECENT_CONNECTION);

        assertEquals("local", received.get(0).get("type"));
        assertEquals(false, received.get(0).get("shared"));
    }

    @Test
    void exportTabLogsTheKindsOfItsSources() {
        List<Document> received = listen(TelemetryEvent.OPENED_EXPORT_TAB);
        // as the export wizard's Finish and a saved export task hand the sources to the export tab
        List selection = List.of(new CollectionRef(UUID.randomUUID(), "shop", "orders"));

        Telemetry.INSTANCE.logOpenExportTab(selection, ExportFormat.JSON, "T3WizardDialog");

        assertEquals(List.of("Collection"), received.get(0).get("exportSources"));
        assertEquals("JSON", received.get(0).get("format"));
    }
}

package t3.utils.export.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.data.importexport.sink.target.OutputTarget;
import t3.utils.export.ExportFormat;
import t3.utils.export.core.CollectionRef;
import t3.utils.export.core.DatabaseSource;
import t3.utils.export.editor.ExportPanelFactory;
import t3.utils.mongo.DocumentCodec;
import t3.utils.settings.export.DefaultExportSettings;

/**
 * The files that CSV and JSON export units write follow the unit's options and hold every
 * document's fields, or the CSV options' chosen fields in their order, a date in ISO form with its
 * milliseconds; a database's CSV options choose no fields, so each collection's file holds its own (job 48).
 * A collection's CSV holds the fields that documents past the field list's five have, an unticked field not.
 */
class ExportWritersTest {

    private static List<String> write(ExportDescriptor unit, Path file, Document... documents) throws Exception {
        OutputTarget writer = ((AbstractJobExport) unit).createUnitBuilder();
        InputSource target = new InputSource(file);
        target.open();
        writer.start(target);
        for (Document document : documents) {
            writer.write(DocumentCodec.fromDocument(document));
        }
        writer.close();
        target.close();
        return Files.readAllLines(file);
    }

    @Test
    void csvHeaderHoldsEveryDocumentsFields(@TempDir Path dir) throws Exception {
        CsvExportDescriptor unit = new CsvExportDescriptor();
        unit.getCsvOptions().delimiter = ';';

        List<String> lines = write(unit, dir.resolve("orders.csv"), new Document("_id", 1).append("item", "pen"),
                new Document("_id", 2).append("note", "rush"));

        assertEquals(List.of("_id;item;note", "1;pen;", "2;;rush"), lines);
    }

    @Test
    void csvHoldsTheChosenFieldsInTheirOrder(@TempDir Path dir) throws Exception {
        CsvExportDescriptor unit = new CsvExportDescriptor();
        unit.getCsvOptions().fields = List.of("qty", "_id");
        unit.getCsvOptions().unticked = List.of("item");

        List<String> lines = write(unit, dir.resolve("orders.csv"), new Document("_id", 1).append("item", "pen").append("qty", 2),
                new Document("_id", 2));

        assertEquals(List.of("qty,_id", "2,1", ",2"), lines);
    }

    @Test
    void eachCollectionOfADatabasesCsvHoldsItsOwnFields(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("crates").insertOne(new Document("_id", 1).append("label", "C1"));
            connection.getDatabase("shop").getCollection("boxes").insertOne(new Document("_id", 2).append("size", 3));
            ExportDescriptor unit = ExportUnitFactory.create(new DatabaseSource(connection.getUuid(), "shop"), ExportFormat.CSV);
            // the unit's options, as the export tab shows them
            ExportPanelFactory.create(shell, unit, () -> { }, null, id -> connection, () -> new DefaultExportSettings().getOutputSettings(), unit::getSource, null);

            assertEquals(List.of("_id,size", "2,3"), write(unit, dir.resolve("boxes.csv"), new Document("_id", 2).append("size", 3)));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void csvOfACollectionHoldsTheFieldsPastThePreview(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            List<Document> events = new ArrayList<>();
            for (int i = 1; i <= 7; i++) {
                events.add(new Document("_id", i).append("kind", "tap"));
            }
            events.get(5).append("late", 6);
            events.get(6).append("extra", "x");
            connection.getDatabase("log").getCollection("events").insertMany(events);
            ExportDescriptor unit = ExportUnitFactory.create(new CollectionRef(connection.getUuid(), "log", "events"), ExportFormat.CSV);
            // the unit's options, as the export tab shows them: the field list offers the first five documents' fields
            ExportPanelFactory.create(shell, unit, () -> { }, null, id -> connection, () -> new DefaultExportSettings().getOutputSettings(), unit::getSource, null);

            assertEquals("_id,kind,late,extra", write(unit, dir.resolve("events.csv"), events.toArray(new Document[0])).get(0));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void csvWritesADateAsTheJsonExportDoes(@TempDir Path dir) throws Exception {
        List<String> lines = write(new CsvExportDescriptor(), dir.resolve("orders.csv"), new Document("_id", 1).append("at", new Date(1700000000000L)));

        assertEquals(List.of("_id,at", "1,2023-11-14T22:13:20.000Z"), lines);
    }

    @Test
    void jsonFollowsTheChosenFlavour(@TempDir Path dir) throws Exception {
        JsonExportDescriptor unit = new JsonExportDescriptor();
        Document order = new Document("_id", 1).append("qty", 2L);

        assertEquals(List.of("{\"_id\": 1, \"qty\": NumberLong(2)}"), write(unit, dir.resolve("shell.json"), order));
        unit.setJsonFormat(ExportFormat.JSON_MONGOEXPORT);
        unit.setExportAsArray(true);
        assertEquals(List.of("[", "{\"_id\": 1, \"qty\": 2}", "]"), write(unit, dir.resolve("export.json"), order));
    }
}

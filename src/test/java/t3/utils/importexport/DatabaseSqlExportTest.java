package t3.utils.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ConnectionRegistry2;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import eldanex.gui.TabOpener;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.ExportFormat;
import t3.utils.export.KerberosLinkListener;
import t3.utils.export.core.DatabaseSource;
import t3.utils.export.model.ExportSource;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.settings.export.DefaultExportSettings;
import t3.utils.state.StateStore;
import t3.utils.tasks.TaskManager;

/**
 * A database exported as SQL writes a file per collection whose INSERTs go into that
 * collection's table (job 48).
 */
class DatabaseSqlExportTest {

    @Test
    void eachCollectionsFileInsertsIntoItsTable(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        MongoConnectionInfo info = ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey();
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(info, null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("item", "pen"));
            connection.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", "c1"));
            ExportDescriptor unit = ExportUnitFactory.create(new DatabaseSource(info.getId(), "shop"), ExportFormat.SQL);
            unit.setTarget(new ExportSource(DocsTableViewStateConverter.fromPath(dir.resolve("shop.sql"))));
            ConnectionRegistry registry = new ConnectionRegistry() {
                @Override
                public MongoConnectionInfo create(UUID parentId) {
                    return null;
                }

                @Override
                public MongoConnectionInfo getConnection(UUID id) {
                    return info;
                }
            };
            ConnectionRegistry2.register(registry);
            // the connection opens through the connection manager, which needs the main window
            if (TabOpener.getCurrent() == null) {
                StateStore.init(Files.createTempDirectory("state").resolve("state"));
                TabOpener.forShell(new Shell(Display.getDefault()));
            }
            ImportExportService service = new ImportExportService(new TaskManager(task -> { }), registry, TabOpener.getCurrent()::getShell);

            service.startExport(new KerberosLinkListener(UUID.randomUUID(), List.of(unit),
                    new DefaultExportSettings().getOutputSettings()), new DefaultExportSettings(), true);
            Path orders = dir.resolve("shop.sql/orders.sql");
            Path customers = dir.resolve("shop.sql/customers.sql");
            for (int i = 0; i < 1000 && !(Files.exists(orders) && Files.size(orders) > 0 && Files.exists(customers) && Files.size(customers) > 0); i++) {
                if (!Display.getDefault().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }

            assertEquals("INSERT INTO \"orders\" (\"_id\", \"item\") VALUES (1, 'pen');", Files.readAllLines(orders).get(1));
            assertEquals("INSERT INTO \"customers\" (\"_id\") VALUES ('c1');", Files.readAllLines(customers).get(1));
        } finally {
            server.shutdownNow();
        }
    }
}

package t3.eldanex.gui.sqlmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.sqlexport.SqlExportTask;
import t3.utils.sqlexport.mongomappings.SqlMapping;
import t3.utils.sqlexport.source.ContainerType;
import t3.veltavio.SqlFormat;

/**
 * A field whose values have several types is migrated to SQL as plain text: numbers and booleans as
 * their values, documents and lists as JSON; a script file chosen with Browse is written, and its
 * revert script beside it, once into its folder (job 55).
 */
class SqlMappingTabTest {

    @Test
    void mixedTypeFieldIsWrittenAsPlainValues(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1).append("mix", 1),
                    new Document("_id", 2).append("mix", 41L), new Document("_id", 3).append("mix", true),
                    new Document("_id", 4).append("mix", new Document("a", 1)), new Document("_id", 5).append("mix", List.of(1, 2))));
            SqlMappingTab tab = new SqlMappingTab(shell, SWT.NONE, connection) {
                @Override
                public void showOverview() {
                }
            };
            SqlExportTask task = new SqlExportTask("shop", "orders");
            task.setMapping(new SqlMapping("orders", ContainerType.COLLECTION, null, 255));
            task.getOptions().setSqlFormat(SqlFormat.MYSQL);
            task.getOptions().setTargetDirectory(dir.toString());
            task.setTargetFilePath("orders.sql");
            tab.startExport(task, new ExportCallback(null) {
                @Override
                public void exportDone() {
                }

                @Override
                public void exportFailed() {
                }
            });
            Path file = dir.resolve("orders.sql");
            for (int i = 0; i < 100 && (!Files.exists(file) || Files.readAllLines(file).size() < 6); i++) {
                Thread.sleep(50);
            }

            assertEquals(List.of("'1'", "'41'", "'true'", "'{\"a\": 1}'", "'[1, 2]'"), Files.readAllLines(file).stream().skip(1)
                    .map(line -> line.substring(line.indexOf(", ", line.indexOf("VALUES (")) + 2, line.length() - 2)).toList());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void scriptFileChosenWithBrowseIsWrittenIntoItsFolder(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("things").insertOne(new Document("_id", 1).append("name", "pen"));
            SqlMappingTab tab = new SqlMappingTab(shell, SWT.NONE, connection) {
                @Override
                public void showOverview() {
                }
            };
            SqlExportTask task = new SqlExportTask("shop", "things");
            task.setMapping(new SqlMapping("things", ContainerType.COLLECTION, null, 255));
            task.getOptions().setTargetDirectory(dir.toString());
            // the whole path, as the file dialog of Browse gives it
            task.setTargetFilePath(dir.resolve("things.sql").toString());
            MigrationPanel panel = new MigrationPanel(shell, task, tab);
            panel.startExport();
            // Revert is on once the export has ended, as for a user
            ToolItem revertItem = toolItem(panel, "Revert most recent monitored export");
            for (int i = 0; i < 200 && !revertItem.isEnabled(); i++) {
                while (Display.getDefault().readAndDispatch()) {
                }
                Thread.sleep(20);
            }
            // an error shown instead of the revert script is closed, so that the test fails rather than waits
            Display.getDefault().timerExec(3000, () -> {
                if (!shell.isDisposed()) {
                    for (Shell dialog : shell.getShells()) dialog.dispose();
                }
            });
            panel.revertExport();
            Path revert = dir.resolve("things_revert.sql");
            for (int i = 0; i < 100 && !(Files.exists(revert) && Files.readString(revert).contains("DROP")); i++) {
                Thread.sleep(20);
            }

            assertEquals(2, Files.readAllLines(dir.resolve("things.sql")).size());
            assertEquals(List.of("DROP TABLE `things`"), Files.readAllLines(revert));
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static ToolItem toolItem(Composite parent, String toolTip) {
        for (Control child : parent.getChildren()) {
            if (child instanceof ToolBar bar) {
                for (ToolItem item : bar.getItems()) {
                    if (toolTip.equals(item.getToolTipText())) {
                        return item;
                    }
                }
            } else if (child instanceof Composite composite && toolItem(composite, toolTip) != null) {
                return toolItem(composite, toolTip);
            }
        }
        return null;
    }
}

package t3.eldanex.gui.sqlmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.types.Decimal128;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.export.gui.options.ExportOptionsPanel;
import t3.utils.sqlexport.DatabaseTypeMappings;
import t3.utils.sqlexport.SqlExportTask;
import t3.utils.sqlexport.SqlTypeMappings;
import t3.utils.sqlexport.TypeMappingEntry;
import t3.utils.sqlexport.mongomappings.SqlMapping;
import t3.utils.sqlexport.source.ContainerType;
import t3.veltavio.SqlFormat;

/**
 * A migration to SQL takes its column types from the SQL type mappings and its values from the
 * first commit's converter, a field of several types as text; a script file chosen with Browse is
 * written, and its revert script beside it, once into its folder (job 55).
 */
class SqlMappingTabTest {

    @Test
    void valuesAndColumnTypesFollowTheConverter(@TempDir Path dir) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Shell shell = new Shell(Display.getDefault());
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("_id", 1)
                    .append("dec", new Decimal128(new BigDecimal("12.345"))).append("made", new Date(1700000000123L)).append("mix", 7),
                    new Document("_id", 2).append("mix", 2.5)));
            SqlMappingTab tab = new SqlMappingTab(shell, SWT.NONE, connection) {
                @Override
                public void showOverview() {
                }
            };
            SqlExportTask task = new SqlExportTask("shop", "orders");
            task.setMapping(new SqlMapping("orders", ContainerType.COLLECTION, null, 255));
            task.getOptions().setSqlFormat(SqlFormat.MYSQL_5_7);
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
            for (int i = 0; i < 100 && (!Files.exists(file) || Files.readAllLines(file).size() < 3); i++) {
                Thread.sleep(50);
            }

            String insert = "INSERT INTO `orders` (`_id`, `dec`, `made`, `mix`) VALUES (";
            assertEquals(List.of("CREATE TABLE `orders` (`_id` INTEGER, `dec` JSON, `made` DATETIME(3), `mix` LONGTEXT);",
                    insert + "1, '{ \"$numberDecimal\" : \"12.345\" }', '2023-11-14 22:13:20.123', 'NumberInt(7)');",
                    insert + "2, NULL, NULL, '2.5');"), Files.readAllLines(file));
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

    @Test
    void newMappingFromTheCollectionNeedsNoMappingBefore() throws Exception {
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
            MigrationPanel panel = new MigrationPanel(shell, task, tab);
            // the dialog offers the collection, as it does with a connection; OK takes it
            Display.getDefault().asyncExec(() -> {
                for (Shell dialog : shell.getShells()) {
                    if ("New mapping".equals(dialog.getText())) ((NewMappingDialog) dialog.getData()).okPressed();
                }
            });
            panel.showNewMappingDialog();
            for (int i = 0; i < 200 && task.getMapping() == null; i++) {
                while (Display.getDefault().readAndDispatch()) {
                }
                Thread.sleep(20);
            }

            assertEquals("things", task.getMapping().getSource().getName());
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    @Test
    void sqlTypesEditedInTheDialogAreTheOnesOfTheFormat() {
        Shell shell = new Shell(Display.getDefault());
        DatabaseTypeMappings mappings = SqlTypeMappings.getMappings().get(SqlFormat.MYSQL_5_7);
        TypeMappingEntry int32 = mappings.getEntries().get(1);
        try {
            SqlExportTask task = new SqlExportTask("shop", "orders");
            task.getOptions().setSqlFormat(SqlFormat.MYSQL_5_7);
            ExportOptionsPanel panel = new ExportOptionsPanel(shell, task, () -> {}, false, false, () -> {}, () -> {}, List::of);
            Display.getDefault().asyncExec(() -> {
                SqlTypeDialog dialog = (SqlTypeDialog) Arrays.stream(shell.getShells())
                    .filter(s -> "Edit SQL types".equals(s.getText())).findFirst().orElseThrow().getData();
                Table table = dialog.typeViewer.getTable();
                for (ToolItem item : ((ToolBar) table.getParent().getParent().getChildren()[0]).getItems()) {
                    if ("Add custom SQL type".equals(item.getText())) item.notifyListeners(SWT.Selection, new Event());
                }
                TypeMappingEntry custom = mappings.getEntries().get(mappings.getEntries().size() - 1);
                edit(dialog, custom, 1, "Decimal128");
                edit(dialog, custom, 2, "DECIMAL(20,4)");
                edit(dialog, int32, 2, "BIGINT");
                dialog.close();
            });
            for (Control child : panel.getContent().getChildren()) {
                if (child instanceof Button button && "Edit SQL types...".equals(button.getText())) button.notifyListeners(SWT.Selection, new Event());
            }

            DatabaseTypeMappings types = SqlTypeMappings.forFormat(SqlFormat.MYSQL_5_7, null);
            assertEquals(List.of("DECIMAL(20,4)", "BIGINT", "LONGTEXT"),
                List.of(types.getSqlType("Decimal128"), types.getSqlType("Int32"), types.getSqlType("Object")));
        } finally {
            mappings.getEntries().removeIf(entry -> !entry.isBuiltIn());
            int32.getTypeInfo().reset();
            shell.dispose();
        }
    }

    private static void edit(SqlTypeDialog dialog, TypeMappingEntry entry, int column, String text) {
        dialog.typeViewer.editElement(entry, column);
        for (Control child : dialog.typeViewer.getTable().getChildren()) {
            if (child instanceof Text editor && editor.isVisible()) editor.setText(text);
        }
        dialog.typeViewer.applyEditorValue();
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

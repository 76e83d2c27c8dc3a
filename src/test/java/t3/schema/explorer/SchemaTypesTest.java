package t3.schema.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionStringParser;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.reports.Report;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.export.SqlColumnMapping;
import t3.utils.mongo.DocumentCodec;
import t3.utils.scan.SchemaScanner;
import t3.utils.widgets.tabs.Editor;

/**
 * A scanned field takes the types its documents hold, and the schema explorer's Type column shows
 * each with its share of them: a field of one type that one, a field of mixed types each of them.
 * The report of a query counts only the documents that the query matches.
 */
class SchemaTypesTest {

    @Test
    void scannedFieldsKeepTheTypesOfTheirDocuments() {
        Collection2 schema = SchemaScanner.merge(List.of(
                DocumentCodec.fromDocument(new Document("name", "pen").append("mixed", 5)),
                DocumentCodec.fromDocument(new Document("name", "cup").append("mixed", "five"))), false);

        assertEquals(List.of(FieldType.STRING), types(schema, "name"));
        assertEquals(2, types(schema, "mixed").size());
        assertEquals(true, types(schema, "mixed").containsAll(List.of(FieldType.NUMBER_INT, FieldType.STRING)));
    }

    private static List<FieldType> types(Collection2 schema, String field) {
        DocumentNode node = (DocumentNode) schema.getChild(field);
        return SqlColumnMapping.getWeightedTypes(node).stream().map(e -> e.getKey()).toList();
    }

    @Test
    void typeColumnShowsEachTypeWithItsShare() throws Exception {
        Map<String, String> types = explore(null);
        assertEquals("STRING 100%", types.get("name"));
        assertEquals("NUMBER_INT 75%, STRING 25%", types.get("qty"));
    }

    @Test
    void reportOfAQueryScansOnlyTheDocumentsItMatches() throws Exception {
        assertEquals("NUMBER_INT 100%", explore("{name: {$ne: \"pad\"}}").get("qty"));
    }

    /** The Type column of the explorer of a report on the orders with the given query, by field. */
    private static Map<String, String> explore(String query) throws Exception {
        MongoServer server = new MongoServer(new MemoryBackend());
        int port = server.bind().getPort();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (Connection2 connection = MongoConnectionResolver.getInstance().connect(
                ConnectionStringParser.parseUri("mongodb://127.0.0.1:" + port).getKey(), null, null)) {
            connection.getDatabase("shop").getCollection("orders").insertMany(List.of(new Document("name", "pen").append("qty", 5),
                    new Document("name", "cup").append("qty", 7), new Document("name", "ink").append("qty", 1),
                    new Document("name", "pad").append("qty", "two")));
            Report report = Report.create(connection, true, "shop", "orders");
            report.setQuery(query);
            SchemaExplorerTab.create(new Editor(shell, SWT.NONE, null).getFocusedControl(), null, report);
            Tree tree = tree(shell);
            long end = System.currentTimeMillis() + 5000;
            while (tree.getItemCount() < 3 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            Map<String, String> types = new HashMap<>();
            for (TreeItem item : tree.getItems()) {
                types.put(item.getText(0), item.getText(1));
            }
            return types;
        } finally {
            shell.dispose();
            server.shutdownNow();
        }
    }

    private static Tree tree(Composite parent) {
        for (Control child : parent.getChildren()) {
            Tree found = child instanceof Tree ? (Tree) child : child instanceof Composite ? tree((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

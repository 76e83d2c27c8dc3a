package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.state.StateStore;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The aggregation editor's pipeline saved as a query, as its save menu places it, is listed among
 * the saved queries that its load button offers and gives back the same stages; its history pop-up
 * shows each pipeline's own text on one line.
 */
class AggregationSavedQueryTest {

    @Test
    void savedPipelineLoadsBackItsStages() {
        AggregationHistoryItem query = new AggregationHistoryItem("db.getCollection(\"orders\").aggregate(\n    [\n"
                + "        {\n            \"$match\" : {qty:{$gt:1}}\n        },\n"
                + "        {\n            \"$sort\" : {qty:-1}\n        }\n    ]\n);\n", Instant.now()).createDefault();
        query.setName("big orders");
        query.setParentId(BookmarkManager.getRootId());
        assertTrue(BookmarkManager.placeOnTree(query, false));

        OpenTarget saved = BookmarkManager.networkManager.listResourcesIn(BookmarkManager.getRootId()).stream()
                .filter(item -> query.getId().equals(item.getId())).findFirst().orElseThrow();

        assertEquals(List.of(Document.parse("{$match: {qty: {$gt: 1}}}"), Document.parse("{$sort: {qty: -1}}")),
                AggregationComposite.parsePipeline(saved.getType()));
        BookmarkManager.deleteResource(saved);
    }

    @Test
    void historyMenuShowsEachPipelineOnItsOwnLine() {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        if (TabOpener.getCurrent().getMongoService() == null)
            new AppController(TabOpener.getCurrent());
        Shell window = new Shell(Display.getDefault());
        List<String> labels = new ArrayList<>();
        Listener shown = e -> {
            if (e.widget instanceof Menu menu)
                for (MenuItem item : menu.getItems())
                    labels.add(item.getText());
        };
        window.getDisplay().addFilter(SWT.Show, shown);
        try {
            FocusableControl folder = new FocusableControl(new Editor(window, SWT.NONE, f -> {}), SWT.NONE);
            AggregationComposite editor = AggregationComposite.create(folder, SWT.NONE, false, null, "shop", "orders",
                    true, TabOpener.getCurrent(), new ComboField(folder, SWT.NONE, 0), false);
            String script = "db.getCollection(\"orders\").aggregate(\n    [\n        {\n            \"$group\" : {\n"
                    + "                \"_id\" : \"$%s\",\n                \"total\" : { \"$sum\" : \"$qty\" }\n            }\n        }\n    ]\n);\n";
            new BookmarkMenu(editor).show(List.of(new AggregationHistoryItem(script.formatted("city"), Instant.now()),
                    new AggregationHistoryItem(script.formatted("item"), Instant.now())));
            for (long end = System.currentTimeMillis() + 2000; labels.isEmpty() && System.currentTimeMillis() < end;)
                window.getDisplay().readAndDispatch();

            String label = "db.getCollection(\"orders\").aggregate( [ { \"$group\" : { \"_id\" : \"$%s\", \"total\" ...";
            assertEquals(List.of(label.formatted("city"), label.formatted("item")), labels);
        } finally {
            window.getDisplay().removeFilter(SWT.Show, shown);
            window.dispose();
        }
    }
}

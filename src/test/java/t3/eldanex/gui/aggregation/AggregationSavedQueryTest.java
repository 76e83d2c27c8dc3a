package t3.eldanex.gui.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import app.utils.ClipboardUtils;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.format.ValueFormatter;
import t3.utils.state.StateStore;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The aggregation editor's pipeline saved as a query, as its save menu places it, is listed among
 * the saved queries that its load button offers and loads back with its excluded stage and its
 * options, written again as they were saved; its history pop-up
 * shows each entry on one line, after its date, so that pipelines with the same start read apart.
 * Its window closes without an error while the focus is in its results, and its stage menu's
 * paste item takes the pipeline of an aggregate query on the clipboard.
 */
class AggregationSavedQueryTest {

    @Test
    void savedPipelineLoadsBackWithItsExcludedStageAndOptions() {
        AggregationHistoryItem query = new AggregationHistoryItem("var __disabled_aggregation_stages = [\n    {\n        stage: 2,\n"
                + "        source: {\n            \"$sort\" : {\n              \"qty\" : -1\n            }\n        }\n    }\n];\n"
                + "db.getCollection(\"orders\").aggregate(\n    [\n        {\n            \"$match\" : {qty:{$gt:1}}\n        }\n    ],\n"
                + "    {\n        \"allowDiskUse\" : true\n    }\n);\n", Instant.now()).createDefault();
        query.setName("big orders");
        query.setParentId(BookmarkManager.getRootId());
        assertTrue(BookmarkManager.placeOnTree(query, false));

        OpenTarget saved = BookmarkManager.networkManager.listResourcesIn(BookmarkManager.getRootId()).stream()
                .filter(item -> query.getId().equals(item.getId())).findFirst().orElseThrow();
        Shell window = new Shell(Display.getDefault());
        try {
            AggregationComposite editor = newEditor(window);
            editor.restoreFromHistory(saved, false);
            assertEquals(List.of("1. $match", "2. $sort (excluded)"), editor.stageEntries.stream().map(String::valueOf).toList());
            assertEquals(saved.getType(), editor.getQueryText());
        } finally {
            window.dispose();
            BookmarkManager.deleteResource(saved);
        }
    }

    @Test
    void historyMenuTellsEntriesApartByTheirDates() {
        Shell window = new Shell(Display.getDefault());
        AggregationComposite editor = newEditor(window);
        List<String> labels = new ArrayList<>();
        Listener shown = e -> {
            if (e.widget instanceof Menu menu)
                for (MenuItem item : menu.getItems())
                    labels.add(item.getText());
        };
        window.getDisplay().addFilter(SWT.Show, shown);
        try {
            // two pipelines that differ only after the 80 characters that the menu shows of them
            String script = "db.getCollection(\"orders\").aggregate(\n    [\n        {\n            \"$match\" : { \"qty\" : { \"$lt\" : 10 } }\n"
                    + "        },\n        {\n            \"$group\" : { \"_id\" : \"$%s\" }\n        }\n    ]\n);\n";
            Instant first = Instant.parse("2026-03-02T09:15:00Z");
            Instant second = Instant.parse("2026-03-02T09:20:30Z");
            new BookmarkMenu(editor).show(List.of(new AggregationHistoryItem(script.formatted("city"), first),
                    new AggregationHistoryItem(script.formatted("item"), second)));
            for (long end = System.currentTimeMillis() + 2000; labels.isEmpty() && System.currentTimeMillis() < end;)
                window.getDisplay().readAndDispatch();

            String label = "  db.getCollection(\"orders\").aggregate( [ { \"$match\" : { \"qty\" : { \"$lt\" : 10 } } ...";
            assertEquals(List.of(ValueFormatter.formatDate(first) + label, ValueFormatter.formatDate(second) + label), labels);
        } finally {
            window.getDisplay().removeFilter(SWT.Show, shown);
            window.dispose();
        }
    }

    @Test
    void windowClosesWithTheFocusInTheResults() {
        Shell window = new Shell(Display.getDefault());
        window.setLayout(new FillLayout());
        AggregationComposite editor = newEditor(window);
        ((FocusableControl) editor.getParent()).setSelection(0);
        window.open();
        window.forceActive();
        assertTrue(editor.getActiveDocsView().setFocus());
        // closed as File > Exit closes the main window: the focused control, released after the stage list, hands the focus on
        window.dispose();
    }

    @Test
    void pasteItemTakesTheCopiedPipeline() {
        Shell window = new Shell(Display.getDefault());
        try {
            AggregationComposite editor = newEditor(window);
            editor.addStageAtEnd(true);
            ClipboardUtils.copyText("db.getCollection(\"orders\").aggregate(\n    [\n        {\n            \"$match\" : { \"qty\" : { \"$gt\" : 10 } }\n"
                    + "        },\n        {\n            \"$sort\" : { \"qty\" : -1 }\n        }\n    ]\n);\n");
            Menu menu = stageList(editor).getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            for (MenuItem item : menu.getItems())
                if ("&Paste Aggregate Query".equals(item.getText()))
                    item.notifyListeners(SWT.Selection, new Event());

            assertEquals(List.of("1. $match", "2. $sort"), editor.stageEntries.stream().map(String::valueOf).toList());
        } finally {
            window.dispose();
        }
    }

    private static Tree stageList(Composite parent) {
        for (Control child : parent.getChildren()) {
            Tree found = child instanceof Tree tree && tree.getMenu() != null ? tree
                    : child instanceof Composite composite ? stageList(composite) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** An aggregation editor on shop.orders in a tab of the window, as the main window makes it. */
    private static AggregationComposite newEditor(Shell window) {
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Path.of("target/main-window-test.state"));
            TabOpener.forShell(new Shell(Display.getDefault(), SWT.SHELL_TRIM));
        }
        if (TabOpener.getCurrent().getMongoService() == null)
            new AppController(TabOpener.getCurrent());
        FocusableControl folder = new FocusableControl(new Editor(window, SWT.NONE, f -> {}), SWT.NONE);
        return AggregationComposite.create(folder, SWT.NONE, false, null, "shop", "orders", true, TabOpener.getCurrent(),
                new ComboField(folder, SWT.NONE, 0), false);
    }
}

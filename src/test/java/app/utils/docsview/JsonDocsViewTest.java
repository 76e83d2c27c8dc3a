package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;

import app.utils.document.DocumentList;
import app.utils.uuid.ViewType;
import t3.utils.export.ExportFormat;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;

/**
 * The collection tab's JSON and tree views: a page with a DBRef is written as JSON, each JSON format
 * chosen writes its own form, the tree labels each field with its value, and an empty page (a query
 * that matches nothing, or the page after the last) gives no rows in the results panel;
 * the JSON view hands its panel the editor's context menu, which the panel fills when it opens,
 * and a right-click opens that menu alone, whose Copy copies the selection.
 */
class JsonDocsViewTest {

    @Test
    void jsonViewWritesDbRef() {
        Shell shell = new Shell(Display.getDefault());
        try {
            JsonDocsView view = new JsonDocsView(shell, SWT.NONE, null, new JsonFormatter());
            DocumentList page = DocumentList.emptyList();
            page.add(DocumentCodec.fromDocument(new Document("_id", 1).append("cust", new DBRef("customers", 100))));
            view.setDocument(page, false);
            assertTrue(view.getEditor().getText().contains("\"$ref\" : \"customers\""), view.getEditor().getText());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void jsonViewWritesTheChosenFormat() {
        Shell shell = new Shell(Display.getDefault());
        try {
            JsonDocsView view = new JsonDocsView(shell, SWT.NONE, null, null);
            DocumentList page = DocumentList.emptyList();
            page.add(DocumentCodec.fromDocument(new Document("_id", 1).append("qty", 5)));
            view.setDocument(page, false);
            view.setExportFormat(ExportFormat.JSON_MONGO_SHELL);
            assertTrue(view.getEditor().getText().contains("\"qty\" : NumberInt(5)"), view.getEditor().getText());
            view.setExportFormat(ExportFormat.JSON_SIMPLE_MULTILINE);
            assertTrue(view.getEditor().getText().contains("\"qty\" : 5"), view.getEditor().getText());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void treeViewLabelsShowValues() {
        Shell shell = new Shell(Display.getDefault());
        try {
            TreeDocsView view = new TreeDocsView(shell, KeyBuilder.DEFAULT, null, new JsonFormatter(), false, false, false);
            DocumentList page = DocumentList.emptyList();
            page.add(DocumentCodec.fromDocument(new Document("_id", 1).append("item", "pen")));
            view.setDocument(page);
            view.getTreeViewer().expandAll();
            assertEquals("item : pen", view.getTree().getItem(0).getItem(1).getText());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void resultsPanelShowsAnEmptyPage() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CollectionResultsPanel panel = new CollectionResultsPanel(shell, KeyBuilder.DEFAULT, null, null);
            panel.initWithFormat(true, true, false, ViewType.TABLE_VIEW, ExportFormat.JSON_PURE_MULTILINE);
            panel.setDocument(DocumentList.emptyList());
            assertEquals(0, panel.getTableView().getItemCount());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void emptyPageGivesNoTreeRows() {
        assertEquals(List.of(), List.of(new DocumentTreeContentProvider().getElements(DocumentList.emptyList())));
    }

    @Test
    void jsonViewGivesThePanelItsContextMenu() {
        Shell shell = new Shell(Display.getDefault());
        try {
            JsonDocsView view = new JsonDocsView(shell, SWT.NONE, null, null);
            assertSame(view.getEditor().getContextMenu(), view.getMenu());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void rightClickOpensTheEditorsMenuWhoseCopyCopiesTheSelection() throws InterruptedException {
        Shell shell = new Shell(Display.getDefault());
        Set<Widget> shown = new HashSet<>();
        Listener recorder = e -> {
            if (e.widget instanceof Menu) shown.add(e.widget);
        };
        Display.getDefault().addFilter(SWT.Show, recorder);
        try {
            JsonDocsView view = new JsonDocsView(shell, SWT.NONE, null, null);
            DocumentList page = DocumentList.emptyList();
            page.add(DocumentCodec.fromDocument(new Document("_id", 1).append("item", "pen")));
            view.setDocument(page, false);
            shell.open();
            int start = view.getEditor().getText().indexOf("pen");
            view.getEditor().getViewer().getTextWidget().setSelection(start, start + 3);

            view.showContextMenu(10, 10, false);
            long end = System.currentTimeMillis() + 2000;
            while (shown.isEmpty() && System.currentTimeMillis() < end) {
                if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
            }
            assertEquals(Set.of(view.getMenu()), shown);
            MenuItem copy = Arrays.stream(view.getMenu().getItems()).filter(i -> i.getText().startsWith("&Copy")).findFirst().orElseThrow();
            assertTrue(copy.getEnabled());
            view.getMenu().setVisible(false);
            copy.notifyListeners(SWT.Selection, new Event());
            assertEquals("pen", new Clipboard(Display.getDefault()).getContents(TextTransfer.getInstance()));
        } finally {
            Display.getDefault().removeFilter(SWT.Show, recorder);
            shell.dispose();
        }
    }
}

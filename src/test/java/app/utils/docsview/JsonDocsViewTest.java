package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;

import app.utils.document.DocumentList;
import app.utils.uuid.ViewType;
import t3.utils.export.ExportFormat;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;

/**
 * The collection tab's JSON and tree views: a page with a DBRef is written as JSON, the tree labels
 * each field with its value, and an empty page (a query that matches nothing, or the page after the
 * last) gives no rows in the results panel;
 * the JSON view hands its panel the editor's context menu, which the panel fills when it opens.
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
            assertTrue(view.getEditor().getText().contains("\"$ref\": \"customers\""));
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
}

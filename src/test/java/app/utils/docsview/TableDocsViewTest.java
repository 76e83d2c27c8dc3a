package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

import com.mongodb.DBRef;

import app.utils.document.Collection2;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;

/**
 * The table of a collection tab shows a deleted or an inserted document as soon as the documents
 * view refreshes its page, gives an added field its column, and writes its values as the tree does.
 */
class TableDocsViewTest {

    @Test
    void deletedAndInsertedDocumentsShowAtOnce() {
        Shell shell = new Shell(Display.getDefault());
        try {
            TableDocsView view = new TableDocsView(shell, KeyBuilder.DEFAULT, null, new JsonFormatter(), true, true, true, true);
            DocumentList page = new DocumentList("orders", "");
            Collection2 pen = DocumentCodec.fromDocument(new Document("_id", 1).append("item", "pen"));
            page.add(pen);
            page.add(DocumentCodec.fromDocument(new Document("_id", 2).append("item", "ink")));
            view.setDocument(page);
            Table table = (Table) view.control;

            page.remove(pen);
            view.refreshDocument(null);
            assertEquals("ink", table.getItem(0).getText(1));
            assertEquals(1, table.getItemCount());

            Collection2 cap = DocumentCodec.fromDocument(new Document("_id", 4).append("item", "cap"));
            page.add(cap);
            view.refreshDocument(cap);
            assertEquals(2, table.getItemCount());
            assertEquals("cap", table.getItem(1).getText(1));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void addedFieldGetsItsColumn() {
        Shell shell = new Shell(Display.getDefault());
        try {
            TableDocsView view = new TableDocsView(shell, KeyBuilder.DEFAULT, null, new JsonFormatter(), true, true, true, true);
            DocumentList page = new DocumentList("orders", "");
            Collection2 pen = DocumentCodec.fromDocument(new Document("_id", 1).append("item", "pen"));
            page.add(pen);
            view.setDocument(page);
            // as AddFieldTask shows a field that the server took
            pen.appendChild(new DocumentNode("status", FieldType.STRING, "paid"));
            view.updateNode(pen, NodeUpdate.KEY_ADDED);
            Table table = (Table) view.control;
            assertEquals("status", table.getColumn(2).getText());
            assertEquals("paid", table.getItem(0).getText(2));
        } finally {
            shell.dispose();
        }
    }

    @Test
    void referenceCellKeepsItsIdType() {
        Shell shell = new Shell(Display.getDefault());
        try {
            TableDocsView view = new TableDocsView(shell, KeyBuilder.DEFAULT, null, new JsonFormatter(), true, true, true, true);
            DocumentList page = new DocumentList("orders", "");
            page.add(DocumentCodec.fromDocument(new Document("_id", 4).append("cust", new DBRef("customers", 100))));
            view.setDocument(page);
            assertEquals("{ \"$ref\" : \"customers\", \"$id\" : NumberInt(100) }", ((Table) view.control).getItem(0).getText(1));
        } finally {
            shell.dispose();
        }
    }
}

package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.document.DocumentList;
import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;

/**
 * The JSON view's search counts the matches of a value in the page, nested fields included; a
 * value that is not there gives none.
 */
class JsonSearchTest {

    @Test
    void searchCountsNestedValues() {
        Shell shell = new Shell(Display.getDefault());
        try {
            JsonDocsView view = new JsonDocsView(shell, SWT.NONE, null, new JsonFormatter());
            DocumentList page = DocumentList.emptyList();
            page.add(DocumentCodec.fromDocument(new Document("_id", 1).append("ship", new Document("city", "Oslo"))));
            page.add(DocumentCodec.fromDocument(new Document("_id", 2).append("ship", new Document("city", "Bergen"))));
            view.setDocument(page, false);
            assertEquals(1, view.getEditor().search("Bergen", false, true));
            assertEquals(0, view.getEditor().search("Zurich", false, true));
        } finally {
            shell.dispose();
        }
    }
}

package t3.utils.jsoneditor;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;

import app.utils.connman.Connection2;

/**
 * The JSON editor window of one document of a collection, opened from a documents view; the
 * accepted JSON goes to the view, which updates the document.
 */
public class DocumentEditorWindow extends JsonEditorDialog {

    public DocumentEditorWindow(Shell parentShell, Connection2 connection, String databaseName, String collectionName,
            Consumer onAccept, Supplier busyCheck, Consumer onClose, int x, int y, boolean resize) {
        super(parentShell, connection, databaseName, collectionName, onAccept, busyCheck, onClose, x, y, resize);
    }
}

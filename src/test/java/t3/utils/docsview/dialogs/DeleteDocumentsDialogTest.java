package t3.utils.docsview.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.HistorySetting;

/**
 * The Delete dialog opens with the collection view's query in its editor, so Delete removes the
 * documents matching it.
 */
class DeleteDocumentsDialogTest {

    @Test
    void opensWithTheSearchQuery() {
        Shell shell = new Shell(Display.getDefault());
        try {
            DeleteDocumentsDialog dialog = new DeleteDocumentsDialog(shell, (json, finalCheck) -> true, HistorySetting.NEVER_ENABLED, true);
            dialog.setSearchQuery("{qty: {$gt: 5}}");
            dialog.setBlockOnOpen(false);
            dialog.open();
            dialog.okPressed();
            assertEquals("{qty:{$gt:5}}", dialog.getQuery().replaceAll("\\s", ""));
        } finally {
            shell.dispose();
        }
    }
}

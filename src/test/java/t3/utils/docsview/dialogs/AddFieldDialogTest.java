package t3.utils.docsview.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.json.JsonFormatter;
import t3.utils.mongo.DocumentCodec;

/**
 * Add Field refuses an empty or dotted name with its message and stays open; a good name closes it.
 */
class AddFieldDialogTest {

    @Test
    void badNamesAreRefused() {
        Shell shell = new Shell(Display.getDefault());
        try {
            AddFieldDialog dialog = new AddFieldDialog(shell, new JsonFormatter());
            dialog.setBlockOnOpen(false);
            dialog.open(DocumentCodec.fromDocument(new Document("_id", 1)), false, false);
            List<String> shown = new ArrayList<>();
            for (String name : new String[] { "", "ship.city", "status" }) {
                // the refusal is modal: its message is noted and it is closed once it is up
                Display.getDefault().timerExec(300, () -> {
                    for (Shell open : dialog.getShell() == null ? new Shell[0] : dialog.getShell().getShells()) {
                        labels(open, shown);
                        open.close();
                    }
                });
                dialog.nameText.setText(name);
                dialog.okPressed();
            }
            assertEquals(List.of("Field names cannot be empty.", "Field names cannot contain . characters."), shown);
            assertTrue(dialog.getShell() == null);
            assertEquals("status", dialog.getFieldName());
        } finally {
            shell.dispose();
        }
    }

    private static void labels(Composite parent, List<String> texts) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Label label && !label.getText().isEmpty()) {
                texts.add(label.getText());
            } else if (child instanceof Composite composite) {
                labels(composite, texts);
            }
        }
    }
}

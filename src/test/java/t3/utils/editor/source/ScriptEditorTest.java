package t3.utils.editor.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.editor.EditorLanguage;

/**
 * The script editor that every editor tab is built on: its JFace text viewer comes up and holds the
 * script that is typed into it.
 */
class ScriptEditorTest {

    @Test
    void editorHoldsTheScript() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            ScriptEditor editor = new ScriptEditor(shell, SWT.NONE, EditorLanguage.MEGASHELL,
                    ScriptEditor.FLAG_UNDO | ScriptEditor.FLAG_FIND);
            editor.setText("db.orders.find({})");
            assertEquals("db.orders.find({})", editor.getText());
            assertEquals("db.orders.find({})", editor.getViewer().getTextWidget().getText());
        } finally {
            shell.dispose();
        }
    }
}

package t3.utils.editor.source;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.editor.EditorLanguage;

/**
 * The script editor that every editor tab is built on: its JFace text viewer comes up and holds the
 * script that is typed into it, and an error marked from another thread repaints its line numbers on
 * the UI thread.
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

    @Test
    void errorMarkedOffTheUiThreadRepaintsTheLineNumbers() throws InterruptedException {
        Shell shell = new Shell(Display.getDefault());
        try {
            ScriptEditor editor = new ScriptEditor(shell, SWT.NONE, EditorLanguage.JAVA_JSON, ScriptEditor.FLAG_UNDO);
            shell.open();
            editor.setText("{ x }");
            List<Throwable> failures = new CopyOnWriteArrayList<>();
            Thread marker = new Thread(() -> editor.getViewer().getAnnotationModel()
                    .addAnnotation(new Annotation("editor_error_annotation", false, "x"), new Position(2, 1)));
            marker.setUncaughtExceptionHandler((thread, e) -> failures.add(e));
            marker.start();
            marker.join();
            while (Display.getDefault().readAndDispatch()) {
                // the repaint runs on the UI thread
            }
            assertEquals(List.of(), failures);
        } finally {
            shell.dispose();
        }
    }
}

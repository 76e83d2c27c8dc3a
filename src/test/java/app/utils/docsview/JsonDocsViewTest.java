package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The JSON view of a documents panel (server status, build info and statistics tabs) hands the
 * panel its editor's context menu, which the panel fills when it opens.
 */
class JsonDocsViewTest {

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

package t3.eldanex.gui.panes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import eldanex.gui.TabOpener;
import t3.utils.state.StateStore;
import t3.utils.tasks.ProgressTask;

/**
 * The main window's operations pane turns "Remove all finished operations" on once an operation
 * has finished, and the button clears the finished rows.
 */
class RemoveFinishedTest {

    @Test
    void removeAllTurnsOnForAFinishedOperationAndClearsIt() throws Exception {
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
        OperationsPane pane = TabOpener.getCurrent().getSidebar().getOperationsPanel();
        ProgressTask export = pane.getController().newTask().name("orders -> JSON").build();
        export.complete();
        while (Display.getDefault().readAndDispatch()) {
            // runs the pane's queued updates
        }
        assertTrue(pane.removeAllItem.getEnabled());

        pane.removeAllItem.notifyListeners(SWT.Selection, new Event());
        assertTrue(pane.getTasks().isEmpty());
    }
}

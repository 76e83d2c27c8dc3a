package t3.eldanex.gui.panes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import eldanex.gui.TabOpener;
import t3.utils.state.StateStore;
import t3.utils.tasks.ProgressTask;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The main window's operations pane turns "Remove all finished operations" on once an operation
 * has finished, and the button clears the finished rows. Popped out into a tab, the operations go
 * back to the sidebar when that tab is closed, and the sidebar shows its Operations tab again.
 * Opened from the collapsed sidebar in a floating window, they go back when the window closes.
 */
class RemoveFinishedTest {

    @BeforeAll
    static void openWindow() throws Exception {
        // one main window per test run, as in the program
        if (TabOpener.getCurrent() == null) {
            StateStore.init(Files.createTempDirectory("state").resolve("state"));
            TabOpener.forShell(new Shell(Display.getDefault()));
        }
    }

    @Test
    void removeAllTurnsOnForAFinishedOperationAndClearsIt() throws Exception {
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

    @Test
    void closingThePoppedOutTabGivesTheOperationsBackToTheSidebar() {
        SidebarComposite sidebar = TabOpener.getCurrent().getSidebar();
        OperationsPane pane = sidebar.getOperationsPanel();
        List<Control> shown = shownTabs(sidebar, new ArrayList<>());
        new PopOutOperationsListener(pane).widgetSelected(null);
        ComboField tab = TabOpener.getCurrent().getTabGroup().getTabs().stream()
                .filter(t -> "Operations".equals(t.getText())).findFirst().orElseThrow();
        FocusableControl folder = tab.getFolder();

        // what the tab's close button does
        tab.dispose();
        assertEquals(pane.getContent(), pane.getViewer().getParent());
        assertEquals(shown, shownTabs(sidebar, new ArrayList<>()));
        folder.dispose();
    }

    @Test
    void closingTheFloatingWindowGivesTheOperationsBackToTheSidebar() {
        SidebarComposite sidebar = TabOpener.getCurrent().getSidebar();
        OperationsPane pane = sidebar.getOperationsPanel();
        Composite content = pane.getContent();
        Composite parent = content.getParent();
        // what the collapsed sidebar's Operations tab opens
        sidebar.collapseSidebar();
        new FloatingPanelWindow(sidebar.getShell(), content, sidebar.getBounds(), 0, () -> { }).open();

        ((PopupContent) content.getParent()).getWindow().close();
        sidebar.expandSidebar();
        assertFalse(content.isDisposed());
        assertEquals(parent, content.getParent());
    }

    /** The sidebar's tabs that show. */
    private static List<Control> shownTabs(Composite parent, List<Control> shown) {
        for (Control child : parent.getChildren()) {
            if (child instanceof SidebarTabBase && child.getVisible()) {
                shown.add(child);
            } else if (child instanceof Composite composite) {
                shownTabs(composite, shown);
            }
        }
        return shown;
    }
}

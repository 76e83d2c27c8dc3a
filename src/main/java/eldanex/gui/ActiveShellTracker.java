package eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Remembers the most recently activated of the shells it listens to, so that keyboard shortcuts
 * go to the menu of the window that has focus.
 */
class ActiveShellTracker extends ShellAdapter {

    private Shell activeShell;

    @Override
    public void shellActivated(ShellEvent e) {
        activeShell = (Shell) e.widget;
    }

    @Override
    public void shellClosed(ShellEvent e) {
        if (activeShell == e.widget) {
            activeShell = null;
        }
    }

    Shell getActiveShell() {
        return activeShell;
    }
}

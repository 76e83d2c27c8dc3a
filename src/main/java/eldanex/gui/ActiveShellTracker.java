package eldanex.gui;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Remembers which of the shells it listens to is active, so that keyboard shortcuts go to the
 * menu of the window that has focus, and to none of them while another window (a dialog) has it.
 */
class ActiveShellTracker extends ShellAdapter {

    private Shell activeShell;

    @Override
    public void shellActivated(ShellEvent e) {
        activeShell = (Shell) e.widget;
    }

    @Override
    public void shellDeactivated(ShellEvent e) {
        shellClosed(e);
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

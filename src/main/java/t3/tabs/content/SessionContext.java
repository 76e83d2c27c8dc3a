package t3.tabs.content;

import org.eclipse.swt.widgets.Shell;

/**
 * The window session a tab content belongs to: the shell its prompts are shown on.
 */
public class SessionContext {

    private final Shell shell;

    public SessionContext(Shell shell) {
        this.shell = shell;
    }

    public Shell getShell() {
        return shell;
    }
}

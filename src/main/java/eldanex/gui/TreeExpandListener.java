/*
 * Re-lays out the connection tree view after any node expands or collapses. Both handlers post
 * updateLayout with asyncExec rather than calling it directly, so it runs later on the UI thread,
 * after the current tree event handler has returned.
 */
package eldanex.gui;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Display;

class TreeExpandListener implements TreeListener {

    final ConnectionTreeView window;

    TreeExpandListener(ConnectionTreeView window) {
        this.window = window;
    }

    public void treeCollapsed(TreeEvent event) {
        Display display = this.window.getTreeControl().getDisplay();
        ConnectionTreeView host = this.window;
        display.asyncExec(() -> {
            host.updateLayout();
        });
    }

    public void treeExpanded(TreeEvent event) {
        Display display = this.window.getTreeControl().getDisplay();
        ConnectionTreeView host = this.window;
        display.asyncExec(() -> {
            host.updateLayout();
        });
    }
}

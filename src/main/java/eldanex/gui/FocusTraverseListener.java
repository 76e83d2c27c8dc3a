/*
 * Moves keyboard focus within the workspace host's focused control by traversing to the next page.
 * It does nothing when the selected tab is a Dismissable that has been dismissed, or when there is
 * no focused control or that control has been disposed.
 */
package eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.Dismissable;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

class FocusTraverseListener extends SelectionAdapter {

    final MainMenuBuilder workspace;

    FocusTraverseListener(MainMenuBuilder workspace) {
        this.workspace = workspace;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        ItemHandler selectedTab = this.workspace.host.getSelectedItem();
        // A null or disposed tab does not stop the traversal here; only a live tab that has been
        // dismissed does.
        if (!WidgetUtils.isNullOrDisposed(selectedTab) && selectedTab instanceof Dismissable && ((Dismissable)selectedTab).isDismissed()) {
            return;
        }
        FocusableControl focusControl = this.workspace.host.getFocusedControl();
        if (WidgetUtils.isNullOrDisposed(focusControl)) {
            return;
        }
        focusControl.traverse(SWT.TRAVERSE_PAGE_NEXT);
    }
}

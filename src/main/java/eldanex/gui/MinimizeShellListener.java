/*
 * Minimizes the shell that contains the builder's host when selected, unless WidgetUtils reports
 * minimizing as blocked for that shell, in which case the selection does nothing.
 */
package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.WidgetUtils;

class MinimizeShellListener extends SelectionAdapter {

    final MainMenuBuilder builder;

    MinimizeShellListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        Shell shell = builder.host.getShell();
        if (!WidgetUtils.isMinimizeBlocked(shell)) {
            shell.setMinimized(true);
        }

    }
}

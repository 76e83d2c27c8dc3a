package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that toggles the main window between full screen and normal size.
 */
class FullScreenListener extends SelectionAdapter {
    final t3.utils.widgets.tabs.Editor host;

    FullScreenListener(MainMenuBuilder builder) {
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        org.eclipse.swt.widgets.Shell shell = host.getShell();
        shell.setFullScreen(!shell.getFullScreen());
    }
}

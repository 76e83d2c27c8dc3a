package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu listener that toggles the main window between full screen and normal size.
 */
class FullScreenListener extends SelectionAdapter {
    final MainMenuBuilder builder;

    FullScreenListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        org.eclipse.swt.widgets.Shell shell = builder.host.getShell();
        shell.setFullScreen(!shell.getFullScreen());
    }
}

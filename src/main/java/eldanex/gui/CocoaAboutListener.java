package eldanex.gui;

import org.eclipse.jface.action.Action;

/**
 * macOS application-menu action that shows the About dialog of the main window.
 */
class CocoaAboutListener extends Action {
    final MainMenuBuilder builder;

    CocoaAboutListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.appWindow.showAboutDialog(builder.appWindow.getShell());
    }
}

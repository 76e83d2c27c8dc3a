package eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

/**
 * Keeps the What's New browser on its own page: web links open in the system browser instead.
 */
class BrowserLocationListener extends LocationAdapter {

    BrowserLocationListener(WhatsNewBrowserComposite owner) {
    }

    @Override
    public void changing(LocationEvent event) {
        Logger.debug("What's New browser: location {}", event.location);
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            event.doit = false;
            Program.launch(event.location);
        }
    }
}

package t3.eldanex.gui.tips;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

/**
 * Keeps the welcome page in place: web links open in the system browser, and the page's
 * three:// links run the connection and profile actions of the panel.
 */
class BrowserLocationListener extends LocationAdapter {

    private static final String CONNECTIONS = "three://connections/";
    private static final String MANAGER = "three://license/";

    final WelcomeTabWebPanel owner;

    BrowserLocationListener(WelcomeTabWebPanel owner) {
        this.owner = owner;
    }

    @Override
    public void changing(LocationEvent event) {
        String location = event.location;

        if (location == null || location.equals("about:blank")) {
            return;
        }
        event.doit = false;
        Logger.debug("Welcome page: location {}", location);

        if (location.startsWith("http://") || location.startsWith("https://")) {
            owner.openLink(location);
        } else if (location.startsWith(CONNECTIONS)) {
            owner.handleAction(location.substring(CONNECTIONS.length()));
        } else if (location.startsWith(MANAGER)) {
            owner.handleManagerAction(location.substring(MANAGER.length()));
        }
    }
}

package t3.eldanex.gui.tabs;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.DocUrls;
import t3.utils.telemetry.Telemetry;

/**
 * Handle locations as they change in the browser.
 */
class BrowserLocationListener extends LocationAdapter {

  final ArchiveSourcePage handler;

  BrowserLocationListener(ArchiveSourcePage handler) {
    super();
    this.handler = handler;
  }

  @Override
  public void changing(LocationEvent event) {
    // doit stays true only for about:blank; all other locations are cancelled before dispatch, so
    // the browser never loads them itself.
    if (!event.location.equals("about:blank")) {
      event.doit = false;
    }
    Logger.debug("Browser: location listener: {0}", event);

    // HTTP/HTTPS links are passed to the page handler
    if (event.location.startsWith("http://")
            || event.location.startsWith("https://")) {
      // Both branches open the link the same way; a match on this documentation URL only logs a
      // telemetry event first.
      if (DocUrls.MONGO_ATLAS.getUrl().equals(event.location)) {
        Telemetry.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();

        handler.openExternalLink(event.location);
      } else {
        handler.openExternalLink(event.location);
      }
    }

    if (event.location.startsWith("three://import/")) {
      handler.openImport(event.location.substring("three://import/".length()));
    } else if (event.location.startsWith("three://connections/")) {
      handler.openConnections(
              event.location.substring("three://connections/".length()));
    } else if (event.location.startsWith("three://keystore/")) {
      handler.openKeystore(event.location.substring("three://keystore/".length()));
    } else if (event.location.startsWith("three://onboarding/finish")) {
      handler.finishOnboarding();
    }
  }
}

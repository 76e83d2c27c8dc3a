package t3.utils.docsview;

import app.utils.docsview.DocsViewEvent;

/**
 * Listener of a background request of a documents view: it follows one request at a time and
 * receives its messages and errors.
 */
public interface DocsListenerBase extends app.utils.docsview.DocsListenerBase {

  void setCurrentRequest(DocsViewEvent request);

  void onError(String title, Throwable throwable);

  void onInfo(String title, String message);
}

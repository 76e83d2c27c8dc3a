package app.utils.docsview;

import app.utils.document.Collection2;

/**
 * The UI side of a documents view as background tasks reach it: they run code on the UI thread,
 * check that their request is still current, and report results and errors.
 */
public interface UiControl {

    void asyncExecOnUiThread(Runnable runnable);

    boolean isDisposed();

    boolean isCurrentQuery(DocsViewEvent queryId);

    void endBusy();

    void onCollectionMoved(Collection2 oldDocument, Collection2 newDocument);

    /** Called with the one document an update changed, so that the view shows it anew. */
    void onDocumentChanged(Collection2 document);

    void showError(String message, Throwable error);

    void showInfo(String title, String message);

    void refresh();
}

/*
 * Moves the replies of an asynchronous query onto the UI thread of a DocsView and drops any reply
 * whose request id is no longer the view's current one. A completed query tags the result with its
 * request id, hands it to onQueryResult and then ends the request; a cancelled query only ends the
 * request; a failed query goes to onQueryError, and only that path also checks whether the view is
 * disposed.
 */
package t3.eldanex.gui.profiler;

import org.pmw.tinylog.Logger;

import app.utils.DocumentResult;
import t3.utils.mongo.query.Callback2;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewEvent;

class QueryCallback implements Callback2 {
    final DocsView panel;
    final DocsViewEvent requestId;
    final ProfilerService listenerOwner;

    QueryCallback(ProfilerService listenerOwner, DocsView panel, DocsViewEvent requestId) {
        this.listenerOwner = listenerOwner;
        this.panel = panel;
        this.requestId = requestId;
    }

    @Override
    public void onCompleted(final DocumentResult result) {

        // The view and request id are copied into locals for use inside the UI thread runnables.
        DocsView capturedPanel = this.panel;
        DocsViewEvent reqId = requestId;

        this.panel.asyncExecOnUiThread(() -> {
            // Ignore results of outdated requests
            if (!capturedPanel.isCurrentRequest(reqId)) {
                return;
            }

            // Update the panel with the results
            result.setRequestId(reqId);
            capturedPanel.onQueryResult(result, false );

            // Notify status update listener
            capturedPanel.onRequestFinished();
        });
    }

    @Override
    public void onCancelled(final DocumentResult result) {
        DocsView capturedPanel = this.panel;
        DocsViewEvent reqId = requestId;

        this.panel.asyncExecOnUiThread(() -> {
            Logger.debug("Query aborted");

            // Ignore outdated requests
            if (!capturedPanel.isCurrentRequest(reqId)) {
                return;
            }

            // Aborts end the request through onRequestFinished, and no failed callback
            // follows.
            capturedPanel.onRequestFinished();
        });
    }

    @Override
    public void onFailed(final DocumentResult result, Throwable throwable) {
        // Capture current state
        final DocsView capturedPanel = this.panel;
        final DocsViewEvent reqId = requestId;

        this.panel.asyncExecOnUiThread(() -> {

            // Only the failure path checks disposal before touching the view.
            if (capturedPanel.isDisposed()) {
                return;
            }

            // Ignore outdated requests
            if (!capturedPanel.isCurrentRequest(reqId)) {
                return;
            }
            capturedPanel.onQueryError(result, throwable);
        });
    }
}

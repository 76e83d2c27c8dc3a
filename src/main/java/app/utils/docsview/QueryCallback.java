/*
 * Receives query outcomes and replays each one on the UI thread through the view. Results,
 * cancellations and failures for any query id other than the view's current one are dropped. Only
 * a completed query calls finishOperation.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import org.pmw.tinylog.Logger;

import app.utils.DocumentResult;
import t3.utils.mongo.query.Callback2;

public class QueryCallback implements Callback2 {
    final DocsView view;
    final DocsViewEvent queryId;
    final boolean append;
    final ViewContext owner;

    public QueryCallback(final ViewContext owner, final DocsView view, final DocsViewEvent queryId, final boolean append) {
        this.owner = owner;
        this.view = view;
        this.queryId = queryId;
        this.append = append;
    }

    @Override
    public void onCompleted(final DocumentResult result) {
        this.view.asyncExecOnUiThread(() -> {
            // A stale result from an older query is discarded, so a slow earlier query cannot
            // overwrite newer results.
            if (!this.view.isCurrent(this.queryId)) {
                return;
            }
            // The result is stamped with its query id before the view consumes it.
            result.setQuery(this.queryId);
            this.view.onQueryResult(result, this.append);
            this.view.finishOperation();
        });
    }

    @Override
    public void onCancelled(final DocumentResult result) {
        this.view.asyncExecOnUiThread(() -> {
            // The cancellation is logged even when the query is no longer current.
            Logger.debug("Query aborted");
            if (!this.view.isCurrent(this.queryId)) {
                return;
            }
            this.view.onQueryAborted(result);
        });
    }

    @Override
    public void onFailed(final DocumentResult result, final Throwable throwable) {
        this.view.asyncExecOnUiThread(() -> {
            // Only the failure path checks for disposal before the current-query test.
            if (this.view.isDisposed()) {
                return;
            }
            if (!this.view.isCurrent(this.queryId)) {
                return;
            }
            this.view.onQueryError(result, throwable);
        });
    }
}

/*
 * Applies the result of loading one document by id, always on the UI thread through the control.
 * After completion or failure the result is dropped when the control is disposed or a newer query
 * is now current. An empty result reports an error that names the id; otherwise the result is
 * pinned to the query and its first document takes the place of oldDoc. Each path that gets past
 * these checks ends the control's busy state, which the cancel path also does once the query is
 * current.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.utils.DocumentResult;
import app.utils.document.Collection2;
import t3.utils.mongo.query.Callback2;

public class DocumentLoadCallback implements Callback2 {

	final ViewContext viewContext; 
	final UiControl control;
	/**
	 * Identifies the query that started the load; results for any other query are ignored.
	 */
	final DocsViewEvent queryId;
	final Object docId;
	final Collection2 oldDoc;

	public DocumentLoadCallback(ViewContext viewContext, UiControl control, DocsViewEvent queryId, Object docId, Collection2 oldDoc) {
		this.viewContext = viewContext;
		this.control = control;
		this.queryId = queryId;
		this.docId = docId;
		this.oldDoc = oldDoc;
	}

	@Override
	public void onCompleted(final DocumentResult documents) {
		final UiControl ctrl = this.control;
		final DocsViewEvent queryId = this.queryId;
		final Object docId = this.docId;
		final Collection2 oldDoc = this.oldDoc;
		this.control.asyncExecOnUiThread(() -> {
			if(ctrl.isDisposed()){
				return;
			}
			// A result for a query that is no longer current must not overwrite what the newer
			// query shows.
			if(ctrl.isCurrentQuery(queryId) == false){
				return;
			}
			if (documents.getDocuments().isEmpty()) {
				String errorMessage = "Failed to retrieve document with id '" + docId.toString() + "'";
				ctrl.showError("Failed to retrieve document", new Exception(errorMessage));
			}
			else {
				// Pinned to this query before the first document is handed on; any further
				// documents in the result are not used.
				documents.pin(queryId);
				ctrl.onCollectionMoved(oldDoc, (Collection2) documents.getDocuments().asList().get(0));
			}
			ctrl.endBusy();
		});
	}

	@Override
	public void onCancelled(final DocumentResult documents) {
		final UiControl ctrl = this.control;
		final DocsViewEvent queryId = this.queryId;
		this.control.asyncExecOnUiThread(() -> {
			if (ctrl.isCurrentQuery(queryId) == false) {
				return;
			}
			ctrl.endBusy();
		});
	}

	@Override
	public void onFailed(final DocumentResult documents, final Throwable throwable) {
		final UiControl ctrl = this.control;
		final DocsViewEvent queryId = this.queryId;
		this.control.asyncExecOnUiThread(() -> {
			if(ctrl.isDisposed()){
				return;
			}
			if(ctrl.isCurrentQuery(queryId) == false){
				return;
			}
			ctrl.showError("Failed to retrieve documents", throwable);
			ctrl.endBusy();
		});
	}

}

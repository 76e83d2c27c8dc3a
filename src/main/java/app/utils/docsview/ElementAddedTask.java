/*
 * Completion step for adding an element, run only while the view is alive. On failure it shows the
 * error under nodeId, ends the operation and refreshes. On success it ends the operation and
 * passes the document's root node to onDocumentRemoved.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import t3.utils.mongo.ops.AbstractTask;
import app.utils.document.DocumentNode;

public class ElementAddedTask extends AbstractTask {
    final DocsView view;
    final String nodeId;
    final DocumentNode document;
    final ViewContext owner;

    public ElementAddedTask(final ViewContext owner, final DocsView view, final String nodeId, final DocumentNode document) {
        this.owner = owner;
        this.view = view;
        this.nodeId = nodeId;
        this.document = document;
    }

    @Override
    public void run() {
        // Returning here also skips finishOperation.
        if (this.view.isDisposed()) {
            return;
        }
        if (this.hasFailed()) {
            this.view.showError(this.nodeId, this.getFailure());
            this.view.finishOperation();
            this.view.refresh();
        } else {
            this.view.finishOperation();
            this.view.onDocumentRemoved(this.document.getRoot());
        }
    }
}

/*
 * Applies the result of a background value copy to a document view that is still open. On failure
 * it shows the error for the key, ends the operation and refreshes the document's parent node. On
 * success it only ends the operation.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

class CopyValueTask extends AbstractTask {
    final DocsView view;
    final String key;
    final DocumentNode document;
    final ViewContext owner;

    CopyValueTask(ViewContext owner, final DocsView view, final String key, final DocumentNode document) {
        this.owner = owner;
        this.view = view;
        this.key = key;
        this.document = document;
    }

    @Override
    public void run() {
        if (this.view.isDisposed()) {
            return;
        }
        if (this.hasFailed()) {
            this.view.showError(this.key, this.getFailure());
            this.view.finishOperation();
            // Runs after finishOperation, so the parent is refreshed once the operation has
            // already been marked finished.
            this.view.refreshNode(this.document.getParent());
        } else {
            this.view.finishOperation();
        }
    }
}

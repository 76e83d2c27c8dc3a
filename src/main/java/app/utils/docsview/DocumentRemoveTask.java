/*
 * Completion step of a field-removal operation, run once the inherited task outcome is known. It
 * ends the view's pending operation first. It then reports the failure, redraws the one affected
 * node, or announces the bulk count and refreshes.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import t3.utils.mongo.ops.AbstractTask;
import app.utils.document.DocumentNode;

public class DocumentRemoveTask extends AbstractTask {
    final DocsView view;
    final String name;
    final boolean bulkUpdate;
    final DocumentNode node;
    final ViewContext owner;

    public DocumentRemoveTask(final ViewContext owner, final DocsView view, final String name, final boolean bulkUpdate, final DocumentNode node) {
        this.owner = owner;
        this.view = view;
        this.name = name;
        this.bulkUpdate = bulkUpdate;
        this.node = node;
    }

    @Override
    public void run() {
        // A disposed view gets no update and no finishOperation call.
        if (this.view.isDisposed()) {
            return;
        }
        this.view.finishOperation();
        if (this.hasFailed()) {
            this.view.showError(this.name, this.getFailure());
        } else if (!this.bulkUpdate) {
            this.view.onDocumentUpdated(this.node);
        } else {
            // Uses the inherited modifiedCount: a count of 1 gives "'a.b' removed from 1
            // document.", and 3 gives "'a.b' removed from 3 documents."
            this.view.onOperationInfo(this.name, "'" + this.node.getPath() + "' removed from " + this.modifiedCount + ((this.modifiedCount == 1L) ? " document." : " documents."));
            this.view.refresh();
        }
    }
}

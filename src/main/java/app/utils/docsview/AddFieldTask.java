/*
 * Applies the result of a background add-field operation to a document view, but only while the
 * view is open. On failure the error is shown against the key. Otherwise the document is appended
 * under the field node and a key-added update is signalled.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.utils.document.Database;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

public class AddFieldTask extends AbstractTask {
    final DocsView view;
    final String key;
    final Database field;
    final DocumentNode document;
    final ViewContext owner;

    public AddFieldTask(ViewContext owner, final DocsView view, final String key, final Database field, final DocumentNode document) {
        this.owner = owner;
        this.view = view;
        this.key = key;
        this.field = field;
        this.document = document;
    }

    @Override
    public void run() {
        if (this.view.isDisposed()) {
            return;
        }
        if (this.hasFailed()) {
            this.view.showError(this.key, this.getFailure());
        } else {
            this.field.appendChild(this.document);
            this.view.onNodeUpdated(this.field, NodeUpdate.KEY_ADDED);
        }
        // Reached on both the failure and the success path, but skipped entirely when the view was
        // already disposed.
        this.view.finishOperation();
    }
}

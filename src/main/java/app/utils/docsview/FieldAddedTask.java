/*
 * Completion step for adding a field across documents. If the view is alive, it ends the operation
 * and then either shows the failure under docName or announces how many documents received the
 * field and refreshes.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import t3.utils.mongo.ops.AbstractTask;

public class FieldAddedTask extends AbstractTask {
    final DocsView view;
    final String docName;
    final String addedName;
    final ViewContext owner;

    public FieldAddedTask(final ViewContext owner, final DocsView view, final String docName, final String addedName) {
        this.owner = owner;
        this.view = view;
        this.docName = docName;
        this.addedName = addedName;
    }

    @Override
    public void run() {
        if (this.view.isDisposed()) {
            return;
        }
        this.view.finishOperation();
        if (this.hasFailed()) {
            this.view.showError(this.docName, this.getFailure());
        } else {
            // With modifiedCount 1 this reads "'x' added to 1 document."; with 4 it reads "'x'
            // added to 4 documents."
            this.view.onOperationInfo(this.docName, "'" + this.addedName + "' added to " + this.modifiedCount + ((this.modifiedCount == 1L) ? " document." : " documents."));
            this.view.refresh();
        }
    }
}

/*
 * Applies the result of an array-element copy to a compare editor, but only while it is open.
 * Progress is hidden first. A failed task or a false copy flag leads to an error report and a full
 * refresh. Otherwise each listed element is added and then a null selection is made.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import java.util.List;

import app.compare.ui.CompareEditor;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

public class CopyArrayElementsTask extends AbstractTask {
    final CompareEditor view;
    final boolean copyElements;
    final List elements;
    final ViewContext owner;

    public CopyArrayElementsTask(ViewContext owner, final CompareEditor view, final boolean copyElements, final List elements) {
        this.owner = owner;
        this.view = view;
        this.copyElements = copyElements;
        this.elements = elements;
    }

    @Override
    public void run() {
        if (this.view.isDisposed()) {
            return;
        }
        this.view.hideProgress();
        if (this.hasFailed() || !this.copyElements) {
            this.view.reportError("Failed to copy array elements", this.getFailure());
            this.view.refresh();
        } else {
            // The raw list is cast without a check, so any entry that is not a DocumentNode throws
            // ClassCastException here.
            for (final DocumentNode documentNode : (List<DocumentNode>) this.elements) {
                this.view.addElement(documentNode);
            }
            // The cast on null picks the selectNode overload that takes a Collection2.
            this.view.selectNode((Collection2) null);
        }
    }
}

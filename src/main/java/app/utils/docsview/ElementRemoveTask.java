/*
 * Completion step for removing an array element. On success it removes the element at the parsed
 * index, reindexes the array and redraws it with ELEMENT_REMOVED. Any failure is shown under
 * nodeId instead.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import t3.utils.mongo.ops.AbstractTask;
import app.utils.document.ArrayField;

public class ElementRemoveTask extends AbstractTask {
    final DocsView view;
    final String nodeId;
    final String indexText;
    final ArrayField document;
    final ViewContext owner;

    public ElementRemoveTask(final ViewContext owner, final DocsView view, final String nodeId, final String indexText, final ArrayField document) {
        this.owner = owner;
        this.view = view;
        this.nodeId = nodeId;
        this.indexText = indexText;
        this.document = document;
    }

    @Override
    public void run() {
        if (this.view.isDisposed()) {
            return;
        }
        if (this.hasFailed()) {
            this.view.showError(this.nodeId, this.getFailure());
        } else {
            // indexText must hold a decimal integer: "2" removes index 2, while non-numeric text
            // makes parseInt throw before anything is removed.
            final int index = Integer.parseInt(this.indexText);
            this.document.removeElement(index);
            this.document.reindexElements();
            this.view.showDocument(this.document, NodeUpdate.ELEMENT_REMOVED);
        }
        // Runs for both outcomes, after the error or the redraw, but not for a disposed view.
        this.view.finishOperation();
    }
}

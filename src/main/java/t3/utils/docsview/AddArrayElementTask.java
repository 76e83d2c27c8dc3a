package t3.utils.docsview;

import app.utils.docsview.DocsView;
import app.utils.docsview.NodeUpdate;
import app.utils.document.ArrayField;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after the $push of a new array element: on success the element is appended to the array
 * node and the view shows it, on failure the view shows the error.
 */
class AddArrayElementTask extends AbstractTask {
    final ViewContext owner;
    final DocsView view;
    final String title;
    final ArrayField array;
    final DocumentNode element;

    AddArrayElementTask(ViewContext owner, DocsView view, String title, ArrayField array, DocumentNode element) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.array = array;
        this.element = element;
    }

    @Override
    public void run() {
        if (view.isDisposed()) {
            return;
        }
        if (hasFailed()) {
            view.onOperationError(title, getFailure());
        } else {
            array.appendChild(element);
            view.onNodeUpdated(array, NodeUpdate.KEY_ADDED);
        }
        view.finishOperation();
    }
}

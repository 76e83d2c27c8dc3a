package t3.utils.docsview;

import app.utils.docsview.DocsView;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Runs after a new field was $set at a dotted path whose parent node is not loaded in the view:
 * on success the view is refreshed to show it, on failure the error is shown.
 */
class AddFieldPathTask extends AbstractTask {
    final ViewContext owner;
    final DocsView view;
    final String title;
    final String fieldPath;

    AddFieldPathTask(ViewContext owner, DocsView view, String title, String fieldPath) {
        this.owner = owner;
        this.view = view;
        this.title = title;
        this.fieldPath = fieldPath;
    }

    @Override
    public void run() {
        if (view.isDisposed()) {
            return;
        }
        view.finishOperation();
        if (hasFailed()) {
            view.onOperationError(title, getFailure());
        } else {
            view.refresh();
        }
    }
}

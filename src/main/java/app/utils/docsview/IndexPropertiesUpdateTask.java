/*
 * When run, does nothing if the dialog is disposed. Otherwise, only if the task failed, it shows
 * the task's message under the Index Properties title and finishes the dialog's operation.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import t3.utils.json.tasks.AbstractTask;

public class IndexPropertiesUpdateTask extends AbstractTask {

    final ViewContext owner;
    final DocsView dialog;

    public IndexPropertiesUpdateTask(ViewContext owner, DocsView dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (dialog.isDisposed()) {
            return;
        }
        if (hasFailed()) {
            dialog.showInfo("Index Properties", getMessage());
            dialog.finishOperation();
        }
    }
}

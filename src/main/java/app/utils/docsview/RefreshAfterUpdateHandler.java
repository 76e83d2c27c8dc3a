package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import java.util.function.Function;

import t3.utils.gui.dialogs.Dialogs;

/**
 * Called with the result text once an update of documents has finished;
 * refreshes the view unless it has been disposed and shows the result.
 */
public class RefreshAfterUpdateHandler implements Function<String, Void> {

    final DocsViewBase view;

    public RefreshAfterUpdateHandler(DocsViewBase editorView) {
        this.view = editorView;
    }

    /**
     * Skips everything once the view is disposed, since a disposed view cannot show or refresh
     * anything; otherwise it finishes the operation before refreshing.
     */
    public Void showUpdateResult(final String result) {
        if (view.isDisposed()) {
            return null;
        }
        view.finishOperation();
        view.refresh();

        Dialogs.showInfo(view.getShell(), "Update Documents", result);

        return null;
    }

    @Override
    public Void apply(String resultText) {
        return showUpdateResult(resultText);
    }
}

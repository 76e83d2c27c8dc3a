/*
 * Forwards a selection event to a callback through WidgetUtils.runInUi. The callback runs only if
 * the progress toolbar's container is still undisposed when the task itself executes. The check
 * sits inside the task, not before it.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.WidgetUtils;

class GuardedSelectionAdapter extends SelectionAdapter {
    final Consumer callback;
    final ProgressToolbar toolbar;

    GuardedSelectionAdapter(ProgressToolbar t, Consumer l) {
        this.toolbar = t;
        callback = l;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {
        WidgetUtils.runInUi(
                () -> {
                    if (!WidgetUtils.isDisposed(this.toolbar.container)) {
                        this.callback.accept(se);
                    }
                }
        );
    }
}

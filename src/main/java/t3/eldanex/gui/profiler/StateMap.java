package t3.eldanex.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;

/**
 * The profiler's group by panel: selecting a group shows its code, explain plan and entries in the
 * owning tab, and the tab's controls are turned back on when a request finishes or fails.
 */
class StateMap extends DocumentsPanel {

    final QueryProfilerTab owner;

    StateMap(QueryProfilerTab owner, Composite parent, Connection2 connection, TableMode tableMode) {
        super(parent, connection, tableMode);
        this.owner = owner;
    }

    @Override
    public boolean handleSelection(Collection2 selColl) {
        this.owner.onDocumentChanged(selColl);
        return true;
    }

    @Override
    public void onRequestFinished() {
        super.onRequestFinished();
        owner.setControlsEnabled(true);
    }

    @Override
    public void onRequestFailed(String errorMessage, Throwable throwable) {
        super.onRequestFailed(errorMessage, throwable);
        owner.setControlsEnabled(true);
    }
}

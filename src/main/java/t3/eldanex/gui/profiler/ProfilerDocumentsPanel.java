/*
 * Documents panel for a QueryProfilerTab: row selections are forwarded to the tab as its current
 * document, and the tab's controls are enabled again whenever a request finishes or fails.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;

class ProfilerDocumentsPanel extends DocumentsPanel {

    final QueryProfilerTab owner;

    ProfilerDocumentsPanel(QueryProfilerTab owner, Composite parent, Connection2 connection, TableMode tableMode) {
        super(parent, connection, tableMode);
        this.owner = owner;
    }

    @Override
    public boolean handleSelection(Collection2 selColl) {
        this.owner.setCurrentDocument(selColl);
        // Returning true tells callers the selection was handled.
        return true;
    }

    @Override
    public void onRequestFinished() {
        // The base class runs first, so the busy flag is cleared before the tab enables its
        // controls.
        super.onRequestFinished();
        owner.setControlsEnabled(true);
    }

    @Override
    public void onRequestFailed(String errorMessage, Throwable throwable) {
        super.onRequestFailed(errorMessage,throwable);
        owner.setControlsEnabled(true);
    }
}

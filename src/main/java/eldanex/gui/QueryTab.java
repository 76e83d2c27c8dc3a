package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.codegen.QueryCodePanel;
import app.utils.gui.FocusArea;

/**
 * Query code panel of the collection tab's results folder; any interaction with it makes the
 * results tab the tab's focus area.
 */
class QueryTab extends QueryCodePanel {

    final CollectionTab2 owner;

    QueryTab(CollectionTab2 owner, Composite parent, int style, SelectionAdapter saveHandler,
            t3.eldanex.gui.codegen.QueryTab tab) {
        super(parent, style, saveHandler, tab);
        this.owner = owner;
    }

    @Override
    public void onInteraction() {
        owner.focusLevel = FocusArea.RESULTS_TAB;
    }
}

package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.codegen.QueryCodePanel;
import t3.eldanex.gui.codegen.QueryTab;
import app.utils.gui.FocusArea;

/**
 * A code panel inside a collection tab that sets the owner's focus level to RESULTS_TAB whenever
 * the user interacts with it, so the owner knows where focus last was.
 */
class ResultsTabItem extends QueryCodePanel {

    final CollectionTab2 owner;

    ResultsTabItem(CollectionTab2 owner, final Composite parent, final int style, final SelectionAdapter saveHandler, final QueryTab tab) {
        super(parent, style, saveHandler, tab);
        this.owner = owner;
    }

    @Override
    public void onInteraction() {
        owner.focusLevel = FocusArea.RESULTS_TAB;
    }
}

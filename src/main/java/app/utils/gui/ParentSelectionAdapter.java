package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ParentSelectionAdapter extends SelectionAdapter {

    final FindReplaceBar parent;
    ParentSelectionAdapter(FindReplaceBar findReplaceBar) {
        super();
        parent = findReplaceBar;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // Any selection on the widget opens the target's find bar.
        parent.searcher.setFindBarOpen(true, false);
    }

}

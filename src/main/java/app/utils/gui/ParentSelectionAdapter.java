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
        // Any selection on the widget runs a search with the fixed flags true and false.
        parent.searcher.search(true, false);
    }

}

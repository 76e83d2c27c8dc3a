/*
 * Forwards every selection of its widget to the owning tab's onExpandAll method, keeping only a
 * reference to that tab.
 */
package t3.eldanex.gui.indexmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseAllListener extends SelectionAdapter {
    final IndexManagerTab outer;

    CollapseAllListener(IndexManagerTab outer) {
        this.outer = outer;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        outer.onExpandAll();
    }
}

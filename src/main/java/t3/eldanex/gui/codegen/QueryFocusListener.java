/*
 * Reports an interaction to the panel each time the code editor's text gains focus; the panel
 * registers it only when built with a selection adapter.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class QueryFocusListener extends FocusAdapter {
    final QueryCodePanel panel;

    QueryFocusListener(QueryCodePanel cqcPanel) {
        panel = cqcPanel;
        super();
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.onInteraction();
    }
}

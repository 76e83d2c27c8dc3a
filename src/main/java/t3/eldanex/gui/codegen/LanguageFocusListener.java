/*
 * Reports an interaction to the panel each time the language combo gains focus, without touching
 * the code shown.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class LanguageFocusListener extends FocusAdapter {
    final QueryCodePanel panel;

    LanguageFocusListener(QueryCodePanel cqcPanel) {
        panel = cqcPanel;
        super();
    }

    @Override
    public void focusGained(FocusEvent e) {
        panel.onInteraction();
    }
}

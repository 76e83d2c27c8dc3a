/*
 * Passes each selection in the language combo to the panel's onLanguageChanged, which regenerates
 * the code or reverts an unsupported choice.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LanguageSelectionListener extends SelectionAdapter {
    final QueryCodePanel panel;

    LanguageSelectionListener(QueryCodePanel cqcPanel) {
        panel = cqcPanel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onLanguageChanged();
    }
}

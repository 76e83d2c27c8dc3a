package t3.eldanex.gui.tabs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ValueDisplayMode;

/**
 * Copies the selected value as text.
 */
class CopyValueAsTextListener extends SelectionAdapter {
    final BaseTab owner;

    CopyValueAsTextListener(BaseTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.copySelection(ValueDisplayMode.VALUE_AS_TEXT);
    }
}

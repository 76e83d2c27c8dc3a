package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Menu listener that selects the previous tab of the focused tab folder, wrapping around at the start.
 */
class PreviousTabListener extends SelectionAdapter {
    final t3.utils.widgets.tabs.Editor host;

    PreviousTabListener(MainMenuBuilder builder) {
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FocusableControl folder = host.getFocusedControl();
        int count = folder.getItemCount();
        if (count > 1) {
            host.showTab((ComboField) folder.getItem((folder.getSelectionIndex() + count - 1) % count));
        }
    }
}

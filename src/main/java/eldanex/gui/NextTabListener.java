package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Menu listener that selects the next tab of the focused tab folder, wrapping around at the end.
 */
class NextTabListener extends SelectionAdapter {
    final t3.utils.widgets.tabs.Editor host;

    NextTabListener(MainMenuBuilder builder) {
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FocusableControl folder = host.getFocusedControl();
        int count = folder.getItemCount();
        if (count > 1) {
            host.showTab((ComboField) folder.getItem((folder.getSelectionIndex() + 1) % count));
        }
    }
}

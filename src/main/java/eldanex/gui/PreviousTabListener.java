package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Menu listener that selects the previous tab of the focused tab folder, wrapping around at the start.
 */
class PreviousTabListener extends SelectionAdapter {
    final MainMenuBuilder builder;

    PreviousTabListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FocusableControl folder = builder.host.getFocusedControl();
        int count = folder.getItemCount();
        if (count > 1) {
            builder.host.showTab((ComboField) folder.getItem((folder.getSelectionIndex() + count - 1) % count));
        }
    }
}

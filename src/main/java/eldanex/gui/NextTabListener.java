package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Menu listener that selects the next tab of the focused tab folder, wrapping around at the end.
 */
class NextTabListener extends SelectionAdapter {
    final MainMenuBuilder builder;

    NextTabListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FocusableControl folder = builder.host.getFocusedControl();
        int count = folder.getItemCount();
        if (count > 1) {
            builder.host.showTab((ComboField) folder.getItem((folder.getSelectionIndex() + 1) % count));
        }
    }
}

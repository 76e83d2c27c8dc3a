package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Lays the tabs section out again when "Show all embedded fields" is toggled, so the rows below it
 * follow the checkbox's new size.
 */
class ExpandEmbeddedFieldsListener extends SelectionAdapter {
    final ViewPreferencesPage page;
    final Composite holder;

    ExpandEmbeddedFieldsListener(ViewPreferencesPage page, Composite holder) {
        this.page = page;
        this.holder = holder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        holder.layout(true, true);
    }
}

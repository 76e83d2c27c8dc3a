package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Enables the colour editor of a view list page only while its "Show colors" box is checked.
 */
class ColorsCheckboxListener extends SelectionAdapter {
    final ViewListPage page;

    ColorsCheckboxListener(ViewListPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.editorPanel.setEnabled(page.colorsCheckbox.getSelection());
    }
}

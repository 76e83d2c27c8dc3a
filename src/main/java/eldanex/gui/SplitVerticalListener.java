package eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

/**
 * Menu listener that splits the tab area into two folders, one above the other.
 */
class SplitVerticalListener extends SelectionAdapter {
    final MainMenuBuilder builder;

    SplitVerticalListener(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // A second tab folder is placed beside the focused one, side by side or one above the other.
        builder.host.setLayout(new FillLayout(SWT.VERTICAL));
        builder.host.createFocusable();
    }
}

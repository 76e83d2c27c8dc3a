package t3.utils.export.ui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A panel holding the tool bar of an export unit; its items re-size the tool bar and re-lay the
 * panel out whenever they are enabled or disabled.
 */
class ExportToolbarPanel {

    final Composite panel;
    final ToolBar toolBar;

    ExportToolbarPanel(Composite parent) {
        this.panel = new Composite(parent, SWT.NONE);
        this.panel.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).build());
        this.toolBar = new ToolBar(this.panel, SWT.FLAT | SWT.RIGHT);
    }

    /** Adds a push item to the tool bar. */
    LayoutAwareToolItem addItem(String text) {
        LayoutAwareToolItem item = new LayoutAwareToolItem(this, this.toolBar, SWT.PUSH);
        item.setText(text);
        refresh();
        return item;
    }

    /** Sizes the tool bar to its items. */
    void refresh() {
        if (!this.toolBar.isDisposed()) {
            this.toolBar.pack();
        }
    }
}

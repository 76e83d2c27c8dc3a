/*
 * Tool item whose enabled state also depends on an access check. Every change refreshes the owning
 * toolbar panel and lays out its panel again.
 */
package t3.utils.export.ui.settings;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class LayoutAwareToolItem extends ToolItem {
    LayoutAwareToolItem(ExportToolbarPanel unit, ToolBar parent, int style) {
        super(parent, style);
        this.owner = unit;
    }

    final ExportToolbarPanel owner;

    /**
     * Overridden as empty because SWT otherwise refuses subclasses of ToolItem.
     */
    @Override
    protected void checkSubclass() { }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling takes effect only if AccessCheck allows it. Otherwise the item is forced to
        // disabled.
        if (t3.access.AccessCheck.canEnable()) {
            super.setEnabled(enabled);
        } else {
            super.setEnabled(false);
        }

        this.owner.refresh();
        this.owner.panel.layout();
    }
}

/*
 * Selection listener that opens a popup shell anchored to a tool bar and hides the tool item's
 * tooltip while the popup is open.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.PopupFactory;

class ToolItemPopupListener extends SelectionAdapter
{
    final ToolBar toolBar;
    final String title;
    final int style;
    final ToolItem item;
    final String tooltip;

    ToolItemPopupListener(ToolBar toolBar, String title, int style, ToolItem item, String tooltip)
    {
        this.toolBar = toolBar;
        this.title = title;
        this.style = style;
        this.item = item;
        this.tooltip = tooltip;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        Shell shell = PopupFactory.createControlPopup(toolBar.getShell(), title, style, 200, toolBar);
        shell.setVisible(true);
        shell.setFocus();

        // Cleared while the popup shows; the dispose listener below puts the stored tooltip back
        // when the popup closes, unless the item has been disposed first.
        item.setToolTipText(null);

        final ToolItem t = item;
        final String text = tooltip;

        shell.addDisposeListener(
                e2 ->
                {
                    if (t.isDisposed())
                    {
                        return;
                    }
                    t.setToolTipText(text);
                });
    }
}

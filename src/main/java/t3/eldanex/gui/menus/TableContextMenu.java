package t3.eldanex.gui.menus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

import app.utils.gui.FilterableTableComposite;
import t3.utils.widgets.WidgetUtils;

/**
 * Context menu of the table of a {@link FilterableTableComposite}. The owner creates it before its
 * table, so the menu is attached once the owner's construction has finished.
 */
public abstract class TableContextMenu {

    protected final FilterableTableComposite owner;
    private final int style;
    private Menu menu;

    protected TableContextMenu(FilterableTableComposite owner, int style) {
        this.owner = owner;
        this.style = style;
        WidgetUtils.asyncExecIfNotDisposed(owner, this::attach);
    }

    private void attach() {
        Table table = owner.getTable();
        if (WidgetUtils.isNullOrDisposed(table) || menu != null) {
            return;
        }
        menu = new Menu(table.getShell(), SWT.POP_UP | style);
        fillMenu(menu);
        table.setMenu(menu);
    }

    /** Adds the menu's items. */
    protected abstract void fillMenu(Menu menu);

    /** The menu, or null until the table exists. */
    public Menu getMenu() {
        return menu;
    }
}

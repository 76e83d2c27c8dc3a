package t3.eldanex.gui.menus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.utils.ClipboardUtils;
import app.utils.gui.FilterableTableComposite;

/**
 * The table context menu with "Copy" (the selected rows, cells separated by tabs) and
 * "Select all".
 */
public class DefaultTableContextMenu extends TableContextMenu {

    public DefaultTableContextMenu(FilterableTableComposite owner, int style) {
        super(owner, style);
    }

    @Override
    protected void fillMenu(Menu menu) {
        MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
        copyItem.setText("Copy");
        copyItem.addListener(SWT.Selection, e -> copySelection());

        MenuItem selectAllItem = new MenuItem(menu, SWT.PUSH);
        selectAllItem.setText("Select all");
        selectAllItem.addListener(SWT.Selection, e -> owner.getTable().selectAll());

        menu.addListener(SWT.Show, e -> copyItem.setEnabled(owner.getTable().getSelectionCount() > 0));
    }

    private void copySelection() {
        Table table = owner.getTable();
        int columns = Math.max(1, table.getColumnCount());
        List<String> rows = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < columns; i++) {
                cells.add(item.getText(i));
            }
            rows.add(String.join("\t", cells));
        }
        ClipboardUtils.copyNonEmptyText(String.join(System.lineSeparator(), rows));
    }
}

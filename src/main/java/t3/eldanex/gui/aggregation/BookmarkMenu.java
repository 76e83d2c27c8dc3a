package t3.eldanex.gui.aggregation;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.format.ValueFormatter;

/**
 * Pop-up menu of saved or history aggregation queries; choosing one loads it into the editor.
 */
class BookmarkMenu {
    final AggregationComposite panel;

    BookmarkMenu(AggregationComposite panel) {
        this.panel = panel;
    }

    /** Shows the aggregation entries among the given ones at the mouse position. */
    void show(List<OpenTarget> entries) {
        Menu menu = new Menu(panel.getShell(), SWT.POP_UP);
        for (OpenTarget entry : entries) {
            if (entry instanceof AggregationHistoryItem item) {
                MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
                String label = (item.getName() != null ? item.getName() : item.getType()).replaceAll("\\s+", " ");
                menuItem.setText(ValueFormatter.formatDate(item.getDate()) + "  " + (label.length() > 80 ? label.substring(0, 80) + "..." : label));
                menuItem.addSelectionListener(new LoadQueryListener(this, item));
            }
        }
        if (menu.getItemCount() == 0) {
            MenuItem empty = new MenuItem(menu, SWT.PUSH);
            empty.setText("No queries");
            empty.setEnabled(false);
        }
        menu.setLocation(panel.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }
}

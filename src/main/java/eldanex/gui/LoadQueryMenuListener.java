package eldanex.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * Fills the load-query drop-down each time it opens with the most recently saved queries, each
 * loading its query through the tool item's callback, followed by the "Load file" entry.
 */
class LoadQueryMenuListener extends MenuAdapter {

    private static final int MAX_ENTRIES = 10;

    final QueryLoadToolItem item;
    final Menu menu;

    LoadQueryMenuListener(QueryLoadToolItem item, Menu menu, Shell shell) {
        this.item = item;
        this.menu = menu;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void menuShown(MenuEvent e) {
        for (MenuItem old : menu.getItems()) {
            old.dispose();
        }
        List<OpenTarget> queries = item.queryManager.listByRecency();
        if (queries.isEmpty()) {
            MenuItem none = new MenuItem(menu, SWT.PUSH);
            none.setText("No saved queries");
            none.setEnabled(false);
        }
        for (OpenTarget query : queries.subList(0, Math.min(MAX_ENTRIES, queries.size()))) {
            MenuItem mi = new MenuItem(menu, SWT.PUSH);
            mi.setText(query.getName());
            mi.addListener(SWT.Selection, ev -> item.loadCallback.accept(query));
        }
        new MenuItem(menu, SWT.SEPARATOR);
        item.addLoadFileItem(menu);
    }
}

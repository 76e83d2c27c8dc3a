package eldanex.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Static helpers for building and clearing context and drop-down menus.
 */
public final class ContextMenuHelper {

    private ContextMenuHelper() {
    }

    public static MenuItem addSeparator(Menu menu) {
        return new MenuItem(menu, SWT.SEPARATOR);
    }

    public static void clear(Menu menu) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
    }

    /**
     * Adds the builder's items group by group, with a separator between non-empty groups.
     */
    public static void populate(Menu menu, MenuBuilder builder) {
        boolean first = true;
        for (List<ViewContext> group : (List<List<ViewContext>>) builder.menuGroups) {
            if (group.isEmpty()) {
                continue;
            }
            if (!first) {
                addSeparator(menu);
            }
            first = false;
            for (ViewContext contributor : group) {
                contributor.addTo(menu);
            }
        }
    }
}

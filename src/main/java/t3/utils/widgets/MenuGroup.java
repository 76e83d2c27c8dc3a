package t3.utils.widgets;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A cascading menu item together with the sub-menu that it opens.
 */
public class MenuGroup
{
    public final MenuItem rootItem;
    public final Menu subMenu;

    public MenuGroup(MenuItem rootItem, Menu subMenu)
    {
        this.rootItem = rootItem;
        this.subMenu = subMenu;
    }
}

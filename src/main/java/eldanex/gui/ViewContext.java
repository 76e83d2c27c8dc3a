package eldanex.gui;

import org.eclipse.swt.widgets.Menu;

/**
 * One contribution to a context menu, which adds its items when the menu is built.
 */
interface ViewContext {

    void addTo(Menu menu);
}

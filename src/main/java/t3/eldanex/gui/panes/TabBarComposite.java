package t3.eldanex.gui.panes;

import org.eclipse.swt.widgets.Composite;

/**
 * Holds the sidebar's top tab (open connections) inside the actions bar; the sidebar's tabs
 * compare their parent with it to draw their borders.
 */
class TabBarComposite extends Composite {

    final Composite sidebar;

    TabBarComposite(Composite sidebar, Composite actionsBar, int style) {
        super(actionsBar, style);
        this.sidebar = sidebar;
    }
}

/*
 * Double-clicking the sort drop panel calls addField with an empty name on the given sort
 * container, adding a blank, included, focused sort field above the panel.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SortDoubleClickListener extends MouseAdapter
{

    final EmptyDropPanel panel;
    final SortContainer2 container;

    SortDoubleClickListener(EmptyDropPanel emptyDropPanel, SortContainer2 sortContainer) {
        super();
        panel = emptyDropPanel;
        container = sortContainer;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        container.addField("");
    }
}

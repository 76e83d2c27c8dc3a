package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Double clicks on the left spacer of the empty sort panel, which add an empty sort field as the
 * rest of the panel does.
 */
class SpacerClickListener extends MouseAdapter
{

    final EmptyDropPanel panel;
    final SortContainer2 container;

    SpacerClickListener(EmptyDropPanel emptyDropPanel, SortContainer2 sortContainer) {
        super();
        panel = emptyDropPanel;
        container = sortContainer;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        container.addField("");
    }
}

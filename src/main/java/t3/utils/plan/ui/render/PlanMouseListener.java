package t3.utils.plan.ui.render;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Opens the context menu of the hovered plan node on a right click, and its JSON fragment on a
 * double click.
 */
class PlanMouseListener extends MouseAdapter {
    final PlanView view;
    final Composite canvas;

    PlanMouseListener(PlanView view, Composite canvas) {
        this.view = view;
        this.canvas = canvas;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        if (e.button == 3)
            view.showContextMenu(e.x, e.y);
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        if (e.button == 1)
            view.openOnDoubleClick(e.x, e.y);
    }
}

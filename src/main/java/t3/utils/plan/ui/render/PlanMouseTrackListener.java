package t3.utils.plan.ui.render;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

/**
 * Clears the hover highlight of the plan view when the mouse leaves its canvas.
 */
class PlanMouseTrackListener extends MouseTrackAdapter {
    final PlanView view;
    final Composite canvas;

    PlanMouseTrackListener(PlanView view, Composite canvas) {
        this.view = view;
        this.canvas = canvas;
    }

    @Override
    public void mouseExit(MouseEvent e) {
        view.clearHover();
    }
}

/*
 * Mouse handler for the JSON text view. Every press marks the session's view as activated, and a
 * right-click with no selected text opens the owner's context menu at the click point.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class RightClickListener extends MouseAdapter {
    final DocsSession state;
    final JsonDocsView owner;

    RightClickListener(final JsonDocsView owner, final DocsSession state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void mouseDown(final MouseEvent e) {
        // Runs for every button, before the right-click check.
        this.state.onViewActivated();
        // SWT numbers the right mouse button 3.
        if (e.button == 3) {
            final Point range = this.owner.textView.getViewer().getSelectedRange();
            // The menu opens only when the selected range is empty (y holds the length).
            if (range.y == 0) {
                this.owner.showContextMenu(e.x, e.y, false);
            }
        }
    }
}

package eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the tooltip of the global toolbar button under the pointer while it hovers, and hides it
 * when the pointer leaves the toolbar.
 */
class ToolbarMouseTrackListener extends MouseTrackAdapter {

    @Override
    public void mouseHover(MouseEvent event) {
        GlobalToolbar.showTooltip(event);
    }

    @Override
    public void mouseExit(MouseEvent event) {
        GlobalToolbar.hideTooltip();
    }
}

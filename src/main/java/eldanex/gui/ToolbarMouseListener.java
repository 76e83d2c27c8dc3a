package eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Hides the global toolbar's tooltip as soon as a button is pressed.
 */
class ToolbarMouseListener extends MouseAdapter {

    @Override
    public void mouseDown(MouseEvent event) {
        GlobalToolbar.hideTooltip();
    }
}

package t3.eldanex.gui.tips;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Shows the overlay again whenever the control is resized.
 */
class ResizeVisibilityListener extends ControlAdapter {

    /**
     * The overlay is read from this owner each time, so whatever overlay the owner holds at resize
     * time is the one shown.
     */
    final WelcomeTabWebPanel owner;

    ResizeVisibilityListener(WelcomeTabWebPanel owner) {
        this.owner = owner;
    }

    @Override
    public void controlResized(ControlEvent e) {
        owner.browser.setVisible(true);
    }
}

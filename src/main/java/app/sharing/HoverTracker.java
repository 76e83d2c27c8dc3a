package app.sharing;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the tree's email verification popup when the pointer rests on a quick share or invite
 * folder, and closes it when the pointer leaves the tree.
 */
class HoverTracker extends MouseTrackAdapter {
    final TreeModel owner;

    HoverTracker(TreeModel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        owner.showPopupFor(e);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        owner.closePopup();
    }
}

package app.sharing;

import app.utils.gui.FindReplaceBar;

/**
 * Filter control backed by a find bar: it filters while the bar is open with a search text, by
 * that text lowercased.
 */
class ControlWrapper implements ControlHandle {
    final OwnerPanel owner;
    final FindReplaceBar control;

    ControlWrapper(OwnerPanel owner, FindReplaceBar control) {
        this.owner = owner;
        this.control = control;
    }

    @Override
    public boolean isVisible() {
        return control.isSearchActive();
    }

    @Override
    public String getTitle() {
        return control.getSearchText().toLowerCase();
    }

    @Override
    public void setRedrawEnabled(boolean redraw) {
        control.setRedraw(redraw);
    }
}

package app.sharing;

/**
 * The filter control attached to a filtered tree: whether it filters, its filter text, and
 * redrawing while the tree is filtered.
 */
public interface ControlHandle {

    boolean isVisible();

    String getTitle();

    void setRedrawEnabled(boolean redraw);
}

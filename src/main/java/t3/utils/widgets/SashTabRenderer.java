package t3.utils.widgets;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Tab renderer of a SashTabFolder: the header is wide enough for the collapse button drawn at its
 * right end.
 */
public class SashTabRenderer extends DefaultTabRenderer
{
    /** Room for the button, which SashTabFolder draws 30 px from the right edge. */
    private static final int BUTTON_SPACE = 30;

    final SashTabFolder owner;

    public SashTabRenderer(SashTabFolder parent, SashTabFolder owner, boolean darkTheme)
    {
        super(parent, darkTheme);
        this.owner = owner;
    }

    @Override
    protected Point computeSize(int part, int state, GC gc, int wHint, int hHint)
    {
        Point size = super.computeSize(part, state, gc, wHint, hHint);
        if (part == PART_HEADER)
            size.x += BUTTON_SPACE;
        return size;
    }
}

package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Split area whose panels can be resized by the sash, hidden or maximized.
 */
public class SplitContainer extends SashPanel
{
    public SplitContainer(Composite parent, int style)
    {
        super(parent, style);
    }
}

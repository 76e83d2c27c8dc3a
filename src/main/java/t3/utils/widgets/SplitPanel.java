package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Split between an editor and its results, divided by a movable sash.
 */
public class SplitPanel extends SashForm
{
    public SplitPanel(Composite parent, int style)
    {
        super(parent, style);
    }
}

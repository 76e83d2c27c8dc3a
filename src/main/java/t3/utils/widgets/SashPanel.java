package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Split area of two or more panels with movable sashes; one panel can be maximized.
 */
public class SashPanel extends SashForm
{
    public SashPanel(Composite parent, int style)
    {
        super(parent, style);
    }
}

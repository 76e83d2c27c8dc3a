package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Split between the query editor and its side panels, sized by weights.
 */
public class WeightedSplitter extends SashForm
{
    public WeightedSplitter(Composite parent, int style)
    {
        super(parent, style);
    }
}

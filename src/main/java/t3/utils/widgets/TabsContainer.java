package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Tab host for the mode tabs of the collection history viewer (preview and conflicts).
 */
public class TabsContainer extends TabHost
{
    public TabsContainer(Composite parent)
    {
        super(parent);
    }
}

package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Tab folder that hosts the detail panels of a view; each panel adds its own tab.
 */
public class TabHost extends TabFolderBase
{
    public TabHost(Composite parent)
    {
        super(parent, false);
    }
}

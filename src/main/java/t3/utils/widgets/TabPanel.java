package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Tab folder whose pages are appended in order, as in the connection dialog.
 */
public class TabPanel extends TabFolderBase
{
    public TabPanel(Composite parent, boolean darkTheme)
    {
        super(parent, darkTheme);
    }
}

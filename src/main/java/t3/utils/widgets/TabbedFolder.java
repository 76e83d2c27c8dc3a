package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Tab folder for settings pages, drawn in the light or dark theme.
 */
public class TabbedFolder extends TabFolderBase
{
    public TabbedFolder(Composite parent, boolean darkTheme)
    {
        super(parent, darkTheme);
    }
}

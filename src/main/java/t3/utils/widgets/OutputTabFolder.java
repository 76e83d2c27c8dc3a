package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;

/**
 * Tab folder of output panels; a click on the close area of a tab closes its panel.
 */
public class OutputTabFolder extends TabFolderBase
{
    public OutputTabFolder(Composite parent, boolean darkTheme)
    {
        super(parent, darkTheme);
        addMouseListener(new TabCloseClickListener(this));
    }
}

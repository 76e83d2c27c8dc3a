package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * Tab folder of a view's result panels (results, query code, explain); tabs may carry an id or a
 * description shown as tooltip.
 */
public class TabFolderPanel extends TabFolderBase
{
    public TabFolderPanel(Composite parent, boolean darkTheme)
    {
        super(parent, darkTheme);
    }

    /**
     * Adds a tab whose data is the id, so that it can be found again.
     */
    public CTabItem addTab(String title, Composite tab, String id)
    {
        return addItem(title, tab, (Object) id);
    }
}

package t3.utils.widgets.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

/**
 * A CTabItem that the application may subclass, the base of its own tab items.
 */
public class BaseTabItem extends CTabItem
{
    public BaseTabItem(CTabFolder parent, int style, int index)
    {
        super(parent, style, index < 0 ? parent.getItemCount() : index);
    }

    @Override
    protected void checkSubclass()
    {
    }
}

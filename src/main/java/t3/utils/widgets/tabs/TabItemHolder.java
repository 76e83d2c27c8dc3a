package t3.utils.widgets.tabs;

/**
 * Holds the tab of a view, which the view reads back when it updates or closes its tab.
 */
public class TabItemHolder
{
    private final ComboField tabItem;

    public TabItemHolder(ComboField tabItem)
    {
        this.tabItem = tabItem;
    }

    public ComboField getTabItem()
    {
        return tabItem;
    }
}

package t3.utils.widgets.tabs;

/**
 * The tab of a content page, whose name field shows the page's name and changed mark.
 */
public class ContentTabItem
{
    private final ComboField nameField;

    public ContentTabItem(ComboField nameField)
    {
        this.nameField = nameField;
    }

    public ComboField getNameField()
    {
        return nameField;
    }
}

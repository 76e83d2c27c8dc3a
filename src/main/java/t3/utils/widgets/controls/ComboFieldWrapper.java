package t3.utils.widgets.controls;

import t3.utils.widgets.tabs.ComboField;

/**
 * Holds the title tab of a query editor.
 */
public class ComboFieldWrapper
{
    private final ComboField field;

    public ComboFieldWrapper(ComboField field)
    {
        this.field = field;
    }

    public ComboField getField()
    {
        return field;
    }
}

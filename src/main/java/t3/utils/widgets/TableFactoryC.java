/*
 * Widget factory for tables with the same buildTable flags as TableFactoryA, except the last,
 * which is false here; createWidget returns the table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TableFactoryC extends WidgetFactory
{
    @Override
    public Table createTable(Composite parent)
    {
        return buildTable(parent, true, true, false, false, true, false, false);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createTable(parent);
    }
}

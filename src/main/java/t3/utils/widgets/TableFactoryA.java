/*
 * Widget factory for tables built with one buildTable flag set; TableFactoryB differs only in the
 * third flag, and TableFactoryC only in the last.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TableFactoryA extends WidgetFactory
{
    @Override
    public Table createTable(Composite parent)
    {
        return buildTable(parent, true, true, false, false, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createTable(parent);
    }
}

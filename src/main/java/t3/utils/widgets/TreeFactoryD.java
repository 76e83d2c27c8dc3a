/*
 * Widget factory for trees with buildTree flags 2, 5 and 7 set; it is the only tree factory here
 * with the first flag cleared.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryD extends WidgetFactory
{
    @Override
    public Tree createTree(Composite parent)
    {
        return buildTree(parent, false, true, false, false, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createTree(parent);
    }
}

/*
 * Widget factory for trees with buildTree flags 1, 4, 5 and 7 set; createWidget returns the tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryE extends WidgetFactory
{
    @Override
    public Tree createTree(Composite parent)
    {
        return buildTree(parent, true, false, false, true, true, false, true);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createTree(parent);
    }
}

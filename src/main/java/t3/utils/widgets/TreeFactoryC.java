/*
 * Widget factory for trees with only the first and last buildTree flags set; createWidget returns
 * the tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryC extends WidgetFactory
{
    @Override
    public Tree createTree(Composite parent)
    {
        return buildTree(parent, true, false, false, false, false, false, true);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createTree(parent);
    }
}

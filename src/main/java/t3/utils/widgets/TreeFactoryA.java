/*
 * Widget factory passing true for all seven buildTree flags; createWidget returns the tree so that
 * generic callers receive it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryA extends WidgetFactory
{
    @Override
    public Tree createTree(Composite parent)
    {
        return buildTree(parent, true, true, true, true, true, true, true);
    }

    @Override
    public Widget createWidget(Composite parent)
    {
        return createTree(parent);
    }
}

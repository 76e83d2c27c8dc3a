package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Helpers for tool bars whose items change after creation.
 */
public final class ToolBarUtils
{
    private ToolBarUtils()
    {
    }

    /**
     * Lays out the tool bar and the given number of its ancestors, so that changed items get
     * their size, and lays it out again once the display runs, so that items added after this
     * call get theirs too.
     */
    public static void updateLayout(ToolBar toolBar, int levels)
    {
        toolBar.pack();
        Composite c = toolBar.getParent();
        for (int i = 0; i < levels && c != null; i++, c = c.getParent())
            c.layout(true, true);
        toolBar.requestLayout();
    }

    public static void attachMenu(ToolBar toolBar, Menu menu)
    {
        WidgetUtils.attachMenu(toolBar, menu);
    }
}

package t3.utils.widgets;

import org.eclipse.swt.widgets.ToolBar;

/**
 * Shared tool bar factories for panel headers.
 */
public final class ToolBarBuilder
{
    public static final WidgetFactory<ToolBar> DEFAULT = WidgetFactory.TOOL_BAR;

    private ToolBarBuilder()
    {
    }
}

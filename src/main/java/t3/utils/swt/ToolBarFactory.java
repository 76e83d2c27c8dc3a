package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Creates the flat tool bars, with text right of the icons, that pages put above their content.
 */
public final class ToolBarFactory
{
    public static final ToolBarFactory INSTANCE = new ToolBarFactory();

    private ToolBarFactory()
    {
    }

    public ToolBar createToolBar(Composite parent)
    {
        return new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
    }
}

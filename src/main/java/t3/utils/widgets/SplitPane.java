package t3.utils.widgets;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Resizable split between a tab's panes; its weights can be stored and restored.
 */
public class SplitPane extends SashForm
{
    public SplitPane(Composite parent, int style)
    {
        super(parent, style);
    }
}

package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Grid layout helpers for panels built in code.
 */
public final class LayoutHelper
{
    private LayoutHelper()
    {
    }

    /** Adds a horizontal line across the whole row of the composite's grid. */
    public static Label addSeparator(Composite parent)
    {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1));
        return separator;
    }

    /** Lets every child that has no layout data yet fill its cell horizontally. */
    public static void initialize(Composite composite)
    {
        for (Control child : composite.getChildren())
        {
            if (child.getLayoutData() == null)
            {
                child.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            }
        }
    }
}

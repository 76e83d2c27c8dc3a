/*
 * Base for the modal value editors opened from cells. A caller passes the starting value through
 * setValue before open and reads the edited value from getValue afterwards. It keeps the parent
 * shell and a DocsViewContext for subclasses, and addPadding lets a button bar push later buttons
 * to the right.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.DocsViewContext;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public abstract class EditorDialog extends Dialog
{
    protected final DocsViewContext provider;
    protected final Shell shell;

    protected EditorDialog(Shell parentShell, DocsViewContext provider)
    {
        super(parentShell);
        this.provider = provider;
        this.shell = parentShell;
    }

    @Override
    public int open()
    {
        // Dialog opens in blocking mode, so the parent shell is recentered only after the dialog
        // has closed, just before the return code reaches the caller.
        int returnCode = super.open();
        WidgetUtils.recenter(this.shell);
        return returnCode;
    }

    public abstract void setValue(Object value);

    abstract public Object getValue();

    protected void addPadding(org.eclipse.swt.widgets.Composite parent)
    {
        ((GridLayout) parent.getLayout()).numColumns += 1;
        ((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
        // Each child of a GridLayout takes one cell, so the column count is raised first to keep
        // this label on the same row. The label then grabs the spare width and pushes controls
        // created after it to the right.
        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
    }

}

package t3.utils.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.eldanex.gui.notifications.NotificationArea;

/**
 * Welcome dialog shown over the main window at start-up, with the first steps to take; the window's notification area
 * keeps showing its own notices meanwhile.
 */
public class StartupPanel extends Dialog
{
    public StartupPanel(Shell parent, NotificationArea notificationArea)
    {
        super(parent);
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Welcome to " + AppInfo.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        Label text = new Label(area, SWT.WRAP);
        text.setText("To get started, open the Connect dialog from the toolbar, add a connection to your MongoDB "
            + "server and double-click it. Collections open in tabs, where you can query, edit, import and export "
            + "documents.");
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 420;
        text.setLayoutData(data);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }
}

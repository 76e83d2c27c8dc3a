package t3.utils.widgets;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to choose a folder, starting in a given one.
 */
public class FolderDialog
{
    private final Shell shell;
    private final String title;
    private String initialPath;

    public FolderDialog(final Shell shell, final String title)
    {
        this.shell = shell;
        this.title = title;
    }

    public FolderDialog setInitialPath(String path)
    {
        this.initialPath = path;
        return this;
    }

    /** Returns the chosen folder, or null when the dialog is cancelled. */
    public String open()
    {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(title);
        if (initialPath != null)
        {
            dialog.setFilterPath(initialPath);
        }
        return dialog.open();
    }
}

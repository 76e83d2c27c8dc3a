package t3.utils.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilterSpec;

/**
 * Open dialog for one existing file; it starts in, and remembers, the last folder used.
 */
public class OpenFileDialog extends AbstractFileDialog
{
    /** Set while the dialog is open; the base class's setters call runDialog too, which then only returns this dialog. */
    private boolean opening;

    public OpenFileDialog(final Shell shell, final String title)
    {
        super(shell, title);
    }

    public OpenFileDialog setFilters(FileFilterSpec... filters)
    {
        addFilters(filters);
        return this;
    }

    /** Lets the user choose several files; none when the dialog is cancelled. */
    public List<File> getSelectedFiles()
    {
        List<File> files = new ArrayList<>();
        if (directory == null)
            directory = defaultDirectory();
        FileDialog dialog = createDialog(SWT.OPEN | SWT.MULTI);
        if (dialog.open() != null)
        {
            for (String name : dialog.getFileNames())
                files.add(new File(dialog.getFilterPath(), name));
            saveLastDirectory(dialog.getFilterPath());
        }
        return files;
    }

    public File openFile()
    {
        opening = true;
        try
        {
            return (File) runDialog();
        }
        finally
        {
            opening = false;
        }
    }

    @Override
    protected Object runDialog()
    {
        if (!opening)
            return this;
        if (directory == null)
            directory = defaultDirectory();
        FileDialog dialog = createDialog(SWT.OPEN);
        String path = dialog.open();
        if (path == null)
            return null;
        File file = new File(path);
        saveLastDirectory(file.getParent());
        return file;
    }
}

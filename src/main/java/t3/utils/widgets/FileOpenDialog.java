package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilterSpec;

/**
 * Open dialog for one file, set up with a single filter.
 */
public class FileOpenDialog extends OpenFileDialog
{
    public FileOpenDialog(final Shell shell, final String title)
    {
        super(shell, title);
    }

    public FileOpenDialog setFilter(FileFilterSpec filter)
    {
        setFilters(filter);
        return this;
    }
}

package t3.utils.widgets;

import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilterSpec;

/**
 * Save dialog set up with a single filter.
 */
public class FileSaveDialog extends SaveFileDialog
{
    public FileSaveDialog(final Shell shell, final String title)
    {
        super(shell, title);
    }

    public FileSaveDialog setFilter(FileFilterSpec filter)
    {
        setFilters(filter);
        return this;
    }
}

package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilterSpec;
import app.utils.FileFilters;
import app.utils.FileType;

/**
 * Sets up and opens a dialog to choose one file to open.
 */
public class FileDialogBuilder extends OpenFileDialog
{
    public FileDialogBuilder(final Shell shell, final String title)
    {
        super(shell, title);
    }

    public FileDialogBuilder filters(FileFilterSpec... filters)
    {
        setFilters(filters);
        return this;
    }

    /** FileType.ALL, the only type, accepts every file. */
    public FileDialogBuilder withType(FileType type)
    {
        return filters(FileFilters.ALL_FILES);
    }
}

package t3.utils.widgets;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilterSpec;

/**
 * Save dialog that asks before overwriting and remembers the folder of the chosen file.
 */
public class SaveFileDialog extends AbstractFileDialog
{
    /** Set while open() runs; the base class's setters call runDialog too, which then only returns this dialog. */
    private boolean opening;

    public SaveFileDialog(final Shell shell, final String title)
    {
        super(shell, title);
    }

    public SaveFileDialog setFilters(FileFilterSpec... filters)
    {
        addFilters(filters);
        return this;
    }

    @Override
    public SaveFileDialog setFileName(final String fileName)
    {
        this.fileName = fileName;
        return this;
    }

    @Override
    public SaveFileDialog setDirectory(final String directory)
    {
        this.directory = directory;
        return this;
    }

    /** The file name offered where no other is given. */
    public SaveFileDialog withDefaultName(final String name)
    {
        if (this.fileName == null)
            this.fileName = name;
        return this;
    }

    /** The file name offered; a null name keeps the one set before. */
    public SaveFileDialog withFileName(final String fileName)
    {
        if (fileName != null)
            this.fileName = new File(fileName).getName();
        if (fileName != null && new File(fileName).getParent() != null)
            this.directory = new File(fileName).getParent();
        return this;
    }

    public String open()
    {
        opening = true;
        try
        {
            return (String) runDialog();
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
        FileDialog dialog = createDialog(SWT.SAVE);
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path != null)
            saveLastDirectory(new File(path).getParent());
        return path;
    }
}

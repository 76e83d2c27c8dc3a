/*
 * Builds and configures an SWT file dialog for subclasses, which open it in runDialog and return
 * its result. Filters, a file name and a start directory are gathered in fields, and each public
 * setter stores its value and then calls runDialog straight away, so later setters see the state
 * left by earlier ones. createDialog turns that state into a FileDialog. On Linux it also adjusts
 * the filter list and falls back to the last opened folder or the user's home when no usable
 * directory is set. saveLastDirectory persists the folder that defaultDirectory reads on the next
 * call.
 */
package t3.utils.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilterSpec;
import app.utils.Platform;
import app.utils.uuid.AppSettings;

public abstract class AbstractFileDialog
{
    protected final Shell shell;
    protected final String title;

    /**
     * Null until setFileName is called; createDialog applies it only when non-null.
     */
    protected String fileName;
    /**
     * On Linux, createDialog may replace this when it is null or names a path that does not exist.
     */
    protected String directory;

    /**
     * Accumulates across addFilters calls and nothing here removes entries, so a second call
     * appends to the first set.
     */
    private final List<FileFilterSpec> filters = new ArrayList<>();

    public AbstractFileDialog(final Shell shell, final String title)
    {
        this.shell = shell;
        this.title = title;
    }

    /**
     * Returns the stored last opened path, or the user.home system property when none is stored.
     */
    protected String defaultDirectory()
    {
        var lastDirectory = AppSettings.getInstance().getLastOpenedFilePath();
        return Objects.requireNonNullElse(lastDirectory, System.getProperty("user.home"));
    }

    /**
     * Writes the setting and saves it at once, so the next defaultDirectory call sees it.
     */
    protected void saveLastDirectory(String lastDirectory)
    {
        AppSettings.getInstance().setLastOpenedFilePath(lastDirectory);
        AppSettings.getInstance().save();
    }

    protected abstract Object runDialog();

    public Object addFilters(FileFilterSpec... filters)
    {
        this.filters.addAll(Arrays.asList(filters));
        return runDialog();
    }

    public Object setFileName(final String fileName)
    {
        this.fileName = fileName;
        return runDialog();
    }

    public Object setDirectory(final String directory)
    {
        this.directory = directory;
        return runDialog();
    }

    protected FileDialog createDialog(final int flags)
    {
        final FileDialog fileDialog = new FileDialog(shell, flags);
        fileDialog.setText(title);

        if (!filters.isEmpty())
        {
            // Extensions and names come from the same list in the same order, so entry i of each
            // array belongs to the same filter.
            fileDialog.setFilterExtensions((String[]) filters.stream().map(FileFilterSpec::getExtension).toArray(String[]::new));
            fileDialog.setFilterNames((String[]) filters.stream().map(FileFilterSpec::getDisplayName).toArray(String[]::new));
        }

        if (fileName != null)
        {
            fileDialog.setFileName(fileName);
        }

        // The filter list changes only when a non-empty file name and at least one filter are set
        // and that name ends with a suffix of the first filter. A single filter is then dropped
        // entirely; with two or more, the first two entries of the returned array are exchanged.
        if (Platform.isLinux() && NoteTreeView.needsExtensionSwap(fileDialog))
        {
            if (NoteTreeView.fileNameMatches(fileDialog.getFileName(), fileDialog.getFilterExtensions()))
            {
                if (fileDialog.getFilterExtensions().length == 1)
                {
                    fileDialog.setFilterExtensions(new String[]{});
                }
                else if (fileDialog.getFilterExtensions().length > 1)
                {
                    String temp = fileDialog.getFilterExtensions()[0];
                    fileDialog.getFilterExtensions()[0] = fileDialog.getFilterExtensions()[1];
                    fileDialog.getFilterExtensions()[1] = temp;
                }
            }
        }

        // For example, a directory of "/tmp/gone" that no longer exists is replaced by the saved
        // last path, or by the home folder if none is saved.
        if (Platform.isLinux() && (directory == null || !new File(directory).exists()))
        {
            directory = defaultDirectory();
        }

        if (directory != null)
        {
            NoteTreeView.setInitialDirectory(fileDialog, directory);
        }

        return fileDialog;
    }

    /**
     * Helpers for the Linux GTK file dialog's handling of filters and the starting directory.
     */
    private static final class NoteTreeView
    {
        /**
         * True only for a non-empty file name and a non-null, non-empty filter array;
         * fileNameMatches reads extensions[0] without checks and relies on this test having
         * passed.
         */
        static boolean needsExtensionSwap(FileDialog dialog)
        {
            String name = dialog.getFileName();
            String[] extensions = dialog.getFilterExtensions();
            return name != null && !name.isEmpty() && extensions != null && extensions.length > 0;
        }

        /** Whether the name matches a pattern of the first filter, such as "*.json;*.js". */
        static boolean fileNameMatches(String name, String[] extensions)
        {
            // A pattern that is just "*" leaves an empty suffix and matches every name; otherwise
            // "notes.JSON" matches "*.json;*.js" through the case-insensitive ".json" test.
            for (String pattern : extensions[0].split(";"))
            {
                String suffix = pattern.trim().replace("*", "");
                if (suffix.isEmpty() || name.toLowerCase().endsWith(suffix.toLowerCase()))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * The start directory is applied as the dialog's filter path.
         */
        static void setInitialDirectory(FileDialog dialog, String directory)
        {
            dialog.setFilterPath(directory);
        }
    }
}

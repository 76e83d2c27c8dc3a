package t3.utils.widgets;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilterSpec;

/**
 * Lets the user choose a text file, then reads it on a background thread and hands its path and content to the UI
 * thread.
 */
public class FileContentChooser extends OpenFileDialog
{
    public FileContentChooser(final Shell shell, final String title)
    {
        super(shell, title);
    }

    public FileContentChooser withFilters(FileFilterSpec... filters)
    {
        setFilters(filters);
        return this;
    }

    /**
     * Returns the chosen file, or null when the dialog is cancelled; the content and any read error arrive later on
     * the UI thread.
     */
    public File open(Consumer<Exception> onError, BiConsumer<String, String> onContent)
    {
        File file = openFile();
        if (file == null)
        {
            return null;
        }
        Display display = shell.getDisplay();
        Thread reader = new Thread(() -> {
            try
            {
                String text = Files.readString(file.toPath());
                display.asyncExec(() -> onContent.accept(file.getAbsolutePath(), text));
            }
            catch (Exception e)
            {
                display.asyncExec(() -> onError.accept(e));
            }
        }, "FileContentChooser");
        reader.setDaemon(true);
        reader.start();
        return file;
    }
}

package t3.utils.widgets;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

/**
 * Hands files and folders to the desktop's own programs.
 */
public final class DesktopUtils
{
    private DesktopUtils()
    {
    }

    /** Opens the folder that holds the file (or the folder itself) in the system file manager. */
    public static void reveal(Path path)
    {
        Path folder = Files.isDirectory(path) || path.getParent() == null ? path : path.getParent();
        if (!Program.launch(folder.toString()))
        {
            Logger.warn("Could not open folder " + folder);
        }
    }
}

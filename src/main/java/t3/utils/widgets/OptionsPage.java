package t3.utils.widgets;

import java.io.File;
import java.nio.file.Path;

/**
 * Turns the action that a finished task offers into something to run: a runnable as it is, a file or path by showing
 * it in the system file manager.
 */
public final class OptionsPage
{
    private OptionsPage()
    {
    }

    public static Runnable resolveAction(Object action)
    {
        if (action instanceof Runnable runnable)
        {
            return runnable;
        }
        if (action instanceof File file)
        {
            return () -> DesktopUtils.reveal(file.toPath());
        }
        if (action instanceof Path path)
        {
            return () -> DesktopUtils.reveal(path);
        }
        throw new IllegalArgumentException("Unsupported task action: " + action);
    }
}

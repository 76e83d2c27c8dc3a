package t3.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for a file to open, starting in the folder of the last file chosen.
 */
public final class FileChooser {

    private static final FileChooser INSTANCE = new FileChooser();

    private String lastFolder;

    private FileChooser() {
    }

    public static FileChooser getInstance() {
        return INSTANCE;
    }

    /**
     * The path of the chosen file, or null when the dialog was cancelled.
     */
    public String chooseFile() {
        Shell shell = Display.getDefault().getActiveShell();
        FileDialog dialog = new FileDialog(shell == null ? new Shell(Display.getDefault()) : shell, SWT.OPEN);
        if (lastFolder != null) {
            dialog.setFilterPath(lastFolder);
        }
        String path = dialog.open();
        if (path != null) {
            lastFolder = dialog.getFilterPath();
        }
        return path;
    }
}

package app.utils;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that files its entry into one of the user's folders. Dialogs name the folder list
 * either getFolders or getFolderNames and override that one; a dialog that overrides neither has no folders.
 */
public interface HistoryEntry {

    Shell getShell();

    default List getFolders() {
        return getFolderNames();
    }

    default List getFolderNames() {
        return List.of();
    }

    /** Lays the dialog out again after its content changed. */
    default void refresh3() {
        Shell shell = getShell();
        if (shell != null && !shell.isDisposed()) {
            shell.layout(true, true);
        }
    }
}

package t3.utils.importexport;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.Dialogs;
import t3.utils.tasks.ProgressTask;
import t3.utils.widgets.WidgetUtils;

/**
 * Keeps one run at a time of each saved import, export or reschema, by the id of its request, and
 * tells the user when a run is refused because the same one is still running.
 */
public final class OperationLock {

    private static final OperationLock INSTANCE = new OperationLock();

    private final Set<Object> running = ConcurrentHashMap.newKeySet();

    private OperationLock() {
    }

    public static OperationLock getInstance() {
        return INSTANCE;
    }

    /** Takes the lock of the id; false where a run of it already holds the lock. */
    public boolean tryLock(Object id) {
        return running.add(id);
    }

    public void unlock(Object id) {
        running.remove(id);
    }

    /** Shows the message in a dialog over the shell that the supplier gives. */
    public void showAlreadyRunning(String operation, String message, Supplier shellProvider) {
        WidgetUtils.runOnUi(() -> Dialogs.showInfo((Shell) shellProvider.get(), StringUtils.capitalize(operation), message));
    }

    /**
     * Ends the refused run's task with the message; the task sees a cancellation, so it does not
     * release the lock of the run that holds it.
     */
    public void reportAlreadyRunning(String operation, String message, ProgressTask task) {
        task.fail(StringUtils.capitalize(operation), new OperationCancelledException(message));
    }
}

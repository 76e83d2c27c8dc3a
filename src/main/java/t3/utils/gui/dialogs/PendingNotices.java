package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.notifications.NotificationEntry;
import t3.utils.gui.dialogs.notifications.NotificationManager;

/**
 * Notifications raised before the main window exists; they are shown once it has opened.
 */
public final class PendingNotices {
    private static final List<NotificationEntry> pending = new ArrayList<>();

    private PendingNotices() {
    }

    /** Queues a notification until the main window shows the pending ones. */
    public static synchronized void add(NotificationEntry entry) {
        pending.add(entry);
    }

    /** Shows and forgets the queued notifications over the main window's shell. */
    public static void show(Shell shell) {
        List<NotificationEntry> entries;
        synchronized (PendingNotices.class) {
            entries = new ArrayList<>(pending);
            pending.clear();
        }
        if (shell == null || shell.isDisposed()) {
            return;
        }
        for (NotificationEntry entry : entries) {
            NotificationManager.INSTANCE.showDialog(entry);
        }
    }
}

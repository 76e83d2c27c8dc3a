/*
 * Singleton registry that keeps one notification dialog and one notice window per parent shell.
 * showDialog sends entries to the dialog of the current tab opener's shell: it creates and opens
 * the dialog on first use and adds to it afterwards. showNotice does the same for notices on a
 * given shell. Each window removes itself from its list through its close action. A single
 * listener on the parent shell's Resize and Move events repositions both windows.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.TabOpener;

public class NotificationManager {
	public static NotificationManager INSTANCE = new NotificationManager();

	private NotificationManager() {}

	/**
	 * Lookups match windows by the identity of their shell's parent, so each list holds at most
	 * one window per parent shell.
	 */
	private final List dialogs = new ArrayList<NotificationDialog>();
	private final List notices = new ArrayList<NoticeWindow>();

	private final Listener shellListener = (e) -> {
		refreshDialog((Shell) e.widget);
		refreshNotice((Shell) e.widget);
	};

	public void showDialog(NotificationEntry item) {
		showDialogOn(TabOpener.getCurrent().getShell(), item, UUID.randomUUID());
	}

	public void showDialogWithId(NotificationEntry item, UUID key) {
		showDialogOn(TabOpener.getCurrent().getShell(), item, key);
	}

	private void showDialogOn(Shell selectedShell, NotificationEntry item, UUID key) {
		ensureShellListener(selectedShell, SWT.Resize);
		ensureShellListener(selectedShell, SWT.Move);

		NotificationDialog dialog = findDialog(selectedShell);
		if (dialog == null) {
			// The dialog's onEmpty callback repositions the notice window on the same shell.
			dialog = new NotificationDialog(selectedShell, item, key, () -> {
				refreshNotice(selectedShell);
			});

			final NotificationDialog currentDialog = dialog;
			// Removal happens on close, so the next entry for this shell creates a fresh dialog.
			dialog.setCloseAction(() -> {
				dialogs.remove(currentDialog);
				refreshNotice(selectedShell);
			});
			dialogs.add(dialog);

			dialog.open();
		} else {
			dialog.addNotification(item, key);
		}

		// Runs on both branches, so the notice is repositioned after the dialog opens or changes.
		refreshNotice(selectedShell);
	}

	public void showNotice(Shell selectedShell, NotificationType type, String text) {
		ensureShellListener(selectedShell, SWT.Resize);
		ensureShellListener(selectedShell, SWT.Move);

		NoticeWindow window = findNotice(selectedShell);
		if (window == null) {
			window = new NoticeWindow(selectedShell, type, text);
			final NoticeWindow currentNotice = window;
			// Once closed, the notice leaves the list, and the next showNotice on this shell opens
			// a new window.
			window.setCloseAction(() -> notices.remove(currentNotice));
			notices.add(window);

			window.open();
		} else {
			window.setNotice(type, text);
		}
	}

	// Keeps the windows anchored to the parent shell when it is moved or resized
	private void ensureShellListener(Shell selectedShell, int type) {
		boolean exists = false;
		// One shared listener instance serves every shell, so equals finds it once it has been added.
		Listener listener = shellListener;

		if (selectedShell.getListeners(type).length > 0) {
			for (var l : selectedShell.getListeners(type))
				if (l.equals(listener)) {
					exists = true;
					break;
				}
		}
		// Adding only when absent keeps one call per event on each shell, however many
		// notifications are shown.
		if (!exists) {
			selectedShell.addListener(type, listener);
		}
	}

	private void refreshNotice(Shell selectedShell) {
		NoticeWindow window = findNotice(selectedShell);
		if (window != null) {
			window.positionWindow();
		}
	}

	private void refreshDialog(Shell selectedShell) {
		NotificationDialog dialog = findDialog(selectedShell);
		if (dialog != null) {
			dialog.positionWindow();
		}
	}

	private NoticeWindow findNotice(Shell shell) {
		for (Object o : notices) {
			NoticeWindow window = (NoticeWindow) o;
			if (window.getShell().getParent() == shell) {
				return window;
			}
		}
		return null;
	}

	NotificationDialog findDialog(Shell shell) {
		for (Object o : dialogs) {
			NotificationDialog dialog = (NotificationDialog) o;
			if (dialog.getShell().getParent() == shell) {
				return dialog;
			}
		}
		return null;
	}
}

package t3.utils.export.importer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;

/**
 * Lets the user choose one of the saved connections and connects the picker to it in the
 * background.
 */
class ConnectionOpenAction implements Runnable {

	final ConnectionPicker picker;

	ConnectionOpenAction(ConnectionPicker picker) {
		this.picker = picker;
	}

	@Override
	public void run() {
		Shell shell = Display.getDefault().getActiveShell();
		MongoConnectionInfo info = ConnectionManager.getInstance().selectConnection(shell);
		if (info != null) {
			picker.connectFromId(info.getId(), shell);
		}
	}
}

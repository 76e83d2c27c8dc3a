package t3.utils.export.importer;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import eldanex.gui.TabOpener;

/**
 * Lets the user choose one of the saved connections and shows its collections in the
 * collection selection dialog; a connection that fails to open resets the dialog.
 */
class ConnectionSelectedAction implements Runnable {

	final CollectionSelectionDialog dialog;

	ConnectionSelectedAction(CollectionSelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		MongoConnectionInfo info = ConnectionManager.getInstance().selectConnection(dialog.getShell());
		if (info == null) {
			return;
		}
		Connection2 connection = TabOpener.getCurrent().getMongoService().connectById(info.getId());
		if (connection != null) {
			dialog.showConnection(connection);
		} else {
			dialog.reset();
		}
	}
}

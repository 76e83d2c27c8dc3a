package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

import t3.veltavio.connection.SqlConnectionItem;

/**
 * Progress dialog of one attempt to open an SQL connection: it names the connection being opened
 * and shows the steps the connector logs.
 */
public class ConnectionRequest extends ProgressTrackerDialog {

    public ConnectionRequest(Shell parent) {
        super(parent);
    }

    public void setConnectionItem(SqlConnectionItem connectionItem) {
        setMessages("Connecting to:", connectionItem.getName());
    }
}

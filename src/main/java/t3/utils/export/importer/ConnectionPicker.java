/*
 * Holds the current connection for one side of an import, shows it in a ConnectionSelector, and
 * passes every change, including a change to null, to the registered consumers. build must run
 * before any connection is set, because setConnection uses parent and picker. A connection can
 * come from the selector, from connectFromId (asynchronous), from selectFromId (synchronous) or
 * from select. A listener kept on the current connection clears the picker when that connection
 * reports an event carrying its own id.
 */
package t3.utils.export.importer;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import eldanex.gui.TabOpener;
import app.utils.FutureCallbacks;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionListener;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.export.controls.ConnectionSelector;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.WidgetUtils;

class ConnectionPicker {
    
    private Composite parent;

    private Connection2               connection;
    /**
     * Raw list of Consumer<Connection2>, called in registration order on each setConnection; a
     * consumer added twice is called twice.
     */
    private final List                listeners = new ArrayList();
    private final String              label;
    private ConnectionSelector        picker;
    
    /**
     * Registered only on the current connection. An event whose id equals that connection's id
     * clears the picker, which also notifies the consumers with null. Events are ignored once the
     * host composite is disposed.
     */
    private final ConnectionListener connectionListener = (aw) -> {
        if(parent.isDisposed()) return;
        if(connection!=null && connection.getId().equals(aw.getId())) {
            setConnection(null);
        }
    };

    public ConnectionPicker(ImportSide side) {
        // Example: a side whose string is "Source" gives the label "Source connection:".
        this.label = side.string+" connection:";
    }

    public ConnectionPicker(String label) {
        this.label = label;
    }

    public void build(Composite host) {
        this.parent = host;
        Label title = new Label(host, SWT.NONE);
        title.setText(label);
        ConnectionSelector field = new ConnectionWidget(this, host, new ConnectionOpenAction(this), "Click here to connect to a server ...", IconFactory.getImage(IconName.Server));
        this.picker = field;
        
        // A Selection event sent to the host composite runs the selector's connect again.
        host.addListener(SWT.Selection, event -> picker.connect());
        // Removes the listener from the current connection when the host is disposed, so the
        // connection no longer refers to this picker.
        host.addDisposeListener((e) -> {
            if (connection != null) {
                connection.removeListener(connectionListener);
            }
        });
    }

    public void refresh() {
        picker.connect();
    }

    /**
     * Asynchronous. An id that is not saved shows an error and clears the picker at once.
     * Otherwise the callbacks later set the connected result, or null on failure. A null future
     * leaves the current connection unchanged.
     */
    public void connectFromId(UUID id, Shell shell) {
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        MongoConnectionInfo info = connectionManager.getConnection(id);
        if (info == null) {
            Dialogs.showError(shell, "Failed to retrieve connection", "This connection is not saved in the connection manager.");
            setConnection(null);
        } else {
            TabOpener tabOpener = TabOpener.getCurrent();
            ListenableFuture<Connection2> connectFuture = tabOpener.getMongoService().connectAsync(id, false);
            if (connectFuture != null) {
                FutureCallbacks.addCallback(connectFuture, aw -> setConnection((Connection2) aw), e -> setConnection(null));
            }
        }
    }

    /**
     * Synchronous counterpart of connectFromId: it has the same error path for an unknown id, and
     * otherwise sets whatever connectById returns directly.
     */
    public void selectFromId(UUID id, Shell shell) {
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        MongoConnectionInfo info = connectionManager.getConnection(id);
        if (info == null) {
            Dialogs.showError(shell, "Failed to retrieve connection", "This connection is not saved in the connection manager.");
            setConnection(null);
        } else {
            TabOpener tabOpener = TabOpener.getCurrent();
            setConnection(tabOpener.getMongoService().connectById(id));
        }
    }

    public Connection2 getConnection() {
        return connection;
    }
    
    public void setBackground(Color color) {
        picker.setBackground(color);
    }

    /**
     * The order matters: the listener is removed from the old connection before the field changes
     * and added to the new one afterwards, and consumers are notified last. Passing the same
     * connection again removes the listener and adds it back, and still notifies the consumers.
     */
    final void setConnection(Connection2 connection) {
        if (this.connection != null) this.connection.removeListener(connectionListener);
        this.connection = connection;
        if (connection != null) {
            WidgetUtils.runIfAlive(parent, () -> picker.show(connection, null, null));
        } else {
            WidgetUtils.runIfAlive(parent, () -> picker.clear());
        }
        if (connection != null) connection.addListener(connectionListener);
        for (Object o : listeners) {
            // This cast holds because entries reach the private list only through
            // addChangeListener, which takes a Consumer<Connection2>.
            final Consumer<Connection2> callback = (Consumer<Connection2>) o;
            callback.accept(connection);
        }
    }

    public void addChangeListener(Consumer<Connection2> callback) {
        listeners.add(callback);
    }

    public void select(Connection2 connection) {
        setConnection(connection);
    }
}

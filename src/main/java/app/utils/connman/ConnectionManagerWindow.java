package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.uuid.AppSettings;

/**
 * The MongoDB connection manager window: lists the saved connections and folders, and either
 * connects to the chosen one or, in select mode, only returns it.
 */
public class ConnectionManagerWindow extends ConnectionManagerDialog {

    private final ConnectionManager manager;
    private final ConnectionAction action;
    private MongoConnectionInfo selection;

    public ConnectionManagerWindow(Shell parent, ConnectionManager manager) {
        this(parent, manager, ConnectionAction.OPEN);
    }

    public ConnectionManagerWindow(Shell parent, ConnectionManager manager, ConnectionAction action) {
        super(parent);
        this.manager = manager;
        this.action = action;
        setDialogTitle("Connection Manager");
        setFilters(manager.getActions());
    }

    /** The connection chosen in select mode, once the dialog closed with OK. */
    public MongoConnectionInfo getSelection() {
        return selection;
    }

    @Override
    protected void okPressed() {
        if (action != ConnectionAction.SELECT) {
            super.okPressed();
            return;
        }
        CollectionNames target = getConnectTarget();
        if (target instanceof MongoConnectionInfo info) {
            selection = info;
            setReturnCode(Window.OK);
            close();
        }
    }

    @Override
    protected ConnectionTreeView createTreeView(Composite parent) {
        return new ConnectionTreeView(parent);
    }

    @Override
    protected String getStateKey() {
        return "MongoConnectionManager";
    }

    @Override
    protected ConnectionManager getManager() {
        return manager;
    }

    @Override
    protected void saveState(Map map, AppSettings settings) {
        settings.setMongoConnectionManagerColumnWidths(new HashMap<>(map));
    }

    @Override
    protected Map loadState(AppSettings settings) {
        return settings.getMongoConnectionManagerColumnWidths();
    }
}

package t3.eldanex.gui.tabs;

import app.utils.connman.Connection2;
import t3.eldanex.gui.tabs2.PreferenceContentProvider;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The Server Status Charts tab: live charts of a server's serverStatus values.
 */
public final class ServerStatusChartsTab extends PreferenceContentProvider {

    private ServerStatusChartsTab(FocusableControl parent, Connection2 connection) {
        super(parent, connection);
    }

    public static ServerStatusChartsTab create(FocusableControl parent, Connection2 connection) {
        return new ServerStatusChartsTab(parent, connection);
    }
}

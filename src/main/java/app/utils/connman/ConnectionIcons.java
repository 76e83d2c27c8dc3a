package app.utils.connman;

import org.eclipse.swt.graphics.Image;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * The server icon of a connection, with a lock for read-only connections.
 */
public final class ConnectionIcons {
    private ConnectionIcons() {
    }

    public static Image iconFor(boolean readOnly) {
        return IconFactory.getImage(readOnly ? IconName.ServerLock : IconName.Server);
    }
}

package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * The "connect a server" link of the migration panel: shows the overview where the target server
 * is connected.
 */
class ConnectServerLinkListener extends MouseAdapter {

    final MigrationPanel owner;

    ConnectServerLinkListener(MigrationPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        owner.connectionContext.showOverview();
    }
}

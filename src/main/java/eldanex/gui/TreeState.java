package eldanex.gui;

import t3.utils.state.DocumentNode;

/**
 * Saved state of the connection tree: the open connection nodes with their expanded flags, kept
 * under "connectionNodes".
 */
public class TreeState extends DocumentNode {

    private static final long serialVersionUID = 1L;

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "OpenConnectionsTree";
    }
}

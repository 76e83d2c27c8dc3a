/*
 * Chooses tree icons. Connection nodes and node futures that show signs of credentials get the
 * user-auth icon, and every other object falls back to the superclass image. Each check is
 * non-blocking, so this is safe to call while painting the tree.
 */
package app.utils.connman;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

import app.sharing.ConnectionNode;
import app.sharing.DefaultingNodeFuture;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class ConnectionLabelProvider3 extends FunctionLabelProvider {
    final AbstractConnectionTree owner;

    ConnectionLabelProvider3(AbstractConnectionTree connectionTreeView, Function labelFunction) {
        super(connectionTreeView, labelFunction);
        this.owner = connectionTreeView;
    }

    @Override
    public Image getImage(Object obj) {
        if (obj instanceof ConnectionNode) {
            // A credential summary that maps to a non-default auth mechanism marks the node as
            // authenticated.
            if (!AuthMechanism.fromAuthString(((ConnectionNode) obj).getConnectionSettings().getCredentialSummary()).isDefault()) {
                return IconFactory.getImage(IconName.UserAuth);
            }
        } else if (obj instanceof DefaultingNodeFuture) {
            DefaultingNodeFuture nodeFuture = (DefaultingNodeFuture) obj;
            if (nodeFuture.isRoot()) {
                // For a root, the icon depends on the connection its future yields. Until that
                // future completes normally with a usable result, the root keeps the default
                // image.
                CompletableFuture<CollectionNames> future = nodeFuture.getConnectionFuture();
                // The isDone check keeps the UI thread from blocking; join is only reached on a
                // normally completed future.
                if (future.isDone() && !future.isCompletedExceptionally() && future.join().isUsable()) {
                    return IconFactory.getImage(IconName.UserAuth);
                }
            } else {
                // Non-root nodes look up stored credentials by resource id; a missing or unset
                // password keeps the default image.
                Credentials2 password = ConnectionCredentialStore.INSTANCE.getPassword(nodeFuture.getResourceId());
                if (password != null && password.isSet()) {
                    return IconFactory.getImage(IconName.UserAuth);
                }
            }
        }
        return super.getImage(obj);
    }
}

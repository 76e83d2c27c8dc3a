package app.utils.connman;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * The security column of the connection check box table: authentication mode and whether SSL is used.
 */
class SecurityLabelProvider extends ColumnLabelProvider {

    final ConnectionCheckboxTable owner;

    SecurityLabelProvider(ConnectionCheckboxTable owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof MongoConnectionInfo connection)) {
            return "";
        }
        final List<String> parts = new ArrayList<>();
        if (connection.requiresAuthentication()) {
            parts.add(connection.getAuthMechanism().getDisplayName());
        }
        if (connection.isUseSSL()) {
            parts.add("SSL");
        }
        return String.join(", ", parts);
    }
}

package t3.eldanex.gui.accounts;

import java.util.List;

import t3.utils.mongoauth.model.DbRole;
import t3.utils.widgets.tabs.DataSourceTab;

/**
 * A tab that shows the roles of a database and is told when roles are added, changed or removed
 * elsewhere in the application.
 */
public interface DocumentListener extends DataSourceTab {

    void roleAdded(DbRole role);

    void roleUpdated(DbRole role);

    /** @param roleNames the names of the removed roles */
    void rolesRemoved(List<String> roleNames);
}

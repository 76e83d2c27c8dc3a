package t3.eldanex.gui.accounts;

import java.util.List;

import t3.utils.mongoauth.model.DbUser;
import t3.utils.widgets.tabs.DataSourceTab;

/**
 * A tab that shows the users of a database and is told when users are added, changed or removed
 * elsewhere in the application.
 */
public interface UserListener extends DataSourceTab {

    void userAdded(DbUser user);

    void userUpdated(String oldName, DbUser user);

    /** @param userNames the names of the removed users */
    void usersRemoved(List<String> userNames);
}

package t3.eldanex.gui.fieldeditor;

import t3.utils.config.ArgumentMap;
import t3.utils.document.DocumentTab;

/**
 * A tab opened from the SQL migration tab type: the type it was opened from and the arguments it
 * was opened with.
 */
public class SqlMigrationSession implements DocumentTab {
    final SqlMigrationTab tabType;
    final ArgumentMap args;

    public SqlMigrationSession(SqlMigrationTab tabType, ArgumentMap args) {
        this.tabType = tabType;
        this.args = args;
    }

    public SqlMigrationTab getTabType() {
        return tabType;
    }

    public ArgumentMap getArguments() {
        return args;
    }
}

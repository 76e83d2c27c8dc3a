/*
 * Describes a stored document node of type "MigrationFromSqlTab", at version 1, tied to the SQL
 * migration edition feature. Opening it creates a SqlMigrationSession bound to this node and the
 * given context.
 */
package t3.eldanex.gui.fieldeditor;

import java.util.Map;

import t3.utils.tabs.DocumentNode;
import app.utils.EditionFeature;
import t3.utils.config.ArgumentMap;
import t3.utils.document.DocumentTab;

public class SqlMigrationTab extends DocumentNode {
    public SqlMigrationTab() {
        super();
    }
    
    public SqlMigrationTab( Map<String,Object> am ) {
        super(am);
    }
    
    @Override
    public int getVersion() {
        return 1;
    }
    
    @Override
    public String getType() {
        return "MigrationFromSqlTab";
    }
    
    @Override
    public EditionFeature getAppFeature() {
        return EditionFeature.SQL_MIGRATION;
    }
    
    public SqlMigrationSession newSession( ArgumentMap context ) {
        return new SqlMigrationSession( this, context );
    }

    /**
     * Each open call builds a new session instead of reusing an earlier one.
     */
    @Override
    public DocumentTab openTab( ArgumentMap context ) {
        return this.newSession(context);
    }
}

package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;
import t3.veltavio.dialect.SqlSession;

/**
 * Lets an import read from a stored SQL connection: each call opens a new session to it.
 */
public class SqlConnectionSourceAdapter {

    private final SqlConnectionItem connectionItem;

    public SqlConnectionSourceAdapter(SqlConnectionItem connectionItem) {
        this.connectionItem = connectionItem;
    }

    public SqlConnectionItem getConnectionItem() {
        return connectionItem;
    }

    public SqlSession openSession() throws Exception {
        return SqlDialect.forFormat(connectionItem.getDatabaseType()).connect(connectionItem);
    }
}

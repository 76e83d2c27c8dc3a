/*
 * Session that switches the current database by running a USE statement with the name quoted by a
 * freshly created statement builder. It lists database names by mapping each entry of getDatabases
 * to its name, so the result follows that list's order.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import t3.veltavio.DatabaseException;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.statement.NodeContentProvider;

class MariaDbConnection extends SqlSession {

    MariaDbConnection(SqlConnectionItem settings, Connection connection, Supplier statementBuilder, InstantConverter instantConverter) {
        super(settings, connection, statementBuilder, instantConverter);
    }

    @Override
    public void useDatabase(String databaseName) throws DatabaseException {
        NodeContentProvider builder = createStatementBuilder();
        execute(() -> "USE " + builder.quote(databaseName) + ";");
    }

    @Override
    public List getDatabaseNames() {
        return getDatabases().stream().map(o -> o.getName()).collect(Collectors.toList());
    }
}

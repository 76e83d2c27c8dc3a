/*
 * Session that treats a schema as its database: useDatabase runs SET SCHEMA with the name quoted
 * by a freshly created statement builder. Database names are the names of the entries from
 * getSchemas, in that order.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import t3.veltavio.DatabaseException;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.statement.NodeContentProvider;

class SetSchemaConnection extends SqlSession {

    SetSchemaConnection(SqlConnectionItem settings, Connection connection, Supplier statementBuilder, InstantConverter instantConverter) {
        super(settings, connection, statementBuilder, instantConverter);
    }

    @Override
    public void useDatabase(String schemaName) throws DatabaseException {
        final NodeContentProvider builder = createStatementBuilder();
        // Any failure is raised as a DatabaseException, and the session's current schema is left
        // as it was before the call.
        execute(() -> "SET SCHEMA " + builder.quote(schemaName) + ";");
    }

    @Override
    public List getDatabaseNames() {
        return getSchemas().stream().map(o -> o.getName()).collect(Collectors.toList());
    }

}

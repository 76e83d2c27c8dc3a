package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import t3.veltavio.DatabaseException;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.statement.NodeContentProvider;

/**
 * A PostgreSQL session: a connection reaches one database, so switching means setting the schema
 * search path.
 */
class PostgresConnection extends SqlSession {

    final PostgresDialect dialect;

    PostgresConnection(PostgresDialect dialect, SqlConnectionItem settings, Connection connection, Supplier statementBuilder, InstantConverter instantConverter) {
        super(settings, connection, statementBuilder, instantConverter);
        this.dialect = dialect;
    }

    @Override
    public void useDatabase(String schemaName) throws DatabaseException {
        NodeContentProvider builder = createStatementBuilder();
        execute(() -> "SET search_path TO " + builder.quote(schemaName));
    }

    @Override
    public List getDatabaseNames() {
        return getSchemas().stream().map(Database::getName).collect(Collectors.toList());
    }
}

/*
 * Session that treats a schema as its database: useDatabase sets the session's current schema and
 * then tries to set the numeric characters to '.,'. Database names come from getSchemas. It also
 * keeps the ConnectionFactory it was given.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.veltavio.DatabaseException;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.statement.NodeContentProvider;

class OracleSqlSession extends SqlSession {

    final ConnectionFactory factory;

    OracleSqlSession(ConnectionFactory factory, SqlConnectionItem settings, Connection connection, Supplier statementBuilder, InstantConverter instantConverter) {
        super(settings, connection, statementBuilder, instantConverter);
        this.factory = factory;
    }

    @Override
    public void useDatabase(String schemaName) throws DatabaseException {
        final NodeContentProvider builder = createStatementBuilder();
        // A failure here propagates, so the numeric setting below is never tried for a schema that
        // could not be selected.
        execute(() -> "ALTER SESSION SET CURRENT_SCHEMA = " + builder.quote(schemaName));

        try {
            // Only this second step is allowed to fail; the error is logged as a warning and
            // useDatabase still returns normally.
            execute(() -> "ALTER SESSION SET NLS_NUMERIC_CHARACTERS = '.,'");
        } catch (DatabaseException ex) {
            // ignore any issues with changing the locale
            Logger.warn(ex, "Could not set Oracle's NLS_NUMERIC_CHARACTERS");
        }
    }

    @Override
    public List getDatabaseNames() {
        return getSchemas().stream().map(o -> o.getName()).collect(Collectors.toList());
    }
}

/*
 * Dialect that opens sessions through a jdbc:postgresql URL, for either the general PostgreSQL
 * format or 9.2, and builds statements with a StateMap for that format. Credentials and the
 * database name go into properties, the extras are merged over them, and the connection goes to
 * the endpoint's host and port. The session receives this dialect, and closing it closes the
 * endpoint; a failed connect closes the endpoint before rethrowing.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import t3.veltavio.SqlFormat;
import t3.veltavio.statement.NodeContentProvider;
import t3.veltavio.statement.StateMap;

public class PostgresDialect extends SqlDialect {

    private PostgresDialect(SqlFormat specifier) {
        super(specifier);
    }

    public static PostgresDialect postgres() {
        return new PostgresDialect(SqlFormat.POSTGRE);
    }

    public static PostgresDialect postgres92() {
        return new PostgresDialect(SqlFormat.POSTGRE_9_2);
    }

    @Override
    public NodeContentProvider createStatementBuilder() {
        return new StateMap(getFormat());
    }

    @Override
    protected SqlSession openConnection() throws Exception {
        Properties other = new Properties();
        other.put("user", getSettings().getUsername());
        other.put("password", getSettings().getPassword().reveal());
        other.put("database", getSettings().getDatabaseName());
        other.putAll(getSettings().getExtraProperties());
        Endpoint tunnel = createEndpoint();
        try {
            // The database name is sent both in the URL path and as the database property; unlike
            // the other dialects it is not null-guarded, so a null name appears literally in the
            // URL.
            Connection connection = connect("jdbc:postgresql://" + tunnel.getHost() + ":" + tunnel.getPort() + "/" + getSettings().getDatabaseName(), other);
            return new PostgresConnection(this, getSettings(), connection, this::createStatementBuilder, new DefaultInstantConverter()).onClose(tunnel::close);
        } catch (Exception ex) {
            tunnel.close();
            throw ex;
        }
    }

}

/*
 * Dialect that opens sessions through a jdbc:sqlserver URL, for either the general MSSQL format or
 * MSSQL 2016, and builds statements with AuthSettings for that format. The database name travels
 * as a connection property, not in the URL. The session's close also closes the endpoint, and a
 * failed connect closes the endpoint before rethrowing.
 */
package t3.veltavio.dialect;

import java.sql.Connection;
import java.util.Properties;

import t3.veltavio.SqlFormat;
import t3.veltavio.statement.AuthSettings;
import t3.veltavio.statement.NodeContentProvider;

public class MssqlDialect extends SqlDialect {

    private MssqlDialect(SqlFormat specifier) {
        super(specifier);
    }

    public static MssqlDialect mssql() {
        return new MssqlDialect(SqlFormat.MSSQL);
    }

    public static MssqlDialect mssql2016() {
        return new MssqlDialect(SqlFormat.MSSQL_2016);
    }

    @Override
    public NodeContentProvider createStatementBuilder() {
        return new AuthSettings(format);
    }

    @Override
    protected SqlSession openConnection() throws Exception {
        Properties other = new Properties();
        other.put("user", getSettings().getUsername());
        other.put("password", getSettings().getPassword().reveal());
        other.put("databaseName", getSettings().getDatabaseName());
        other.putAll(getSettings().getExtraProperties());
        // Applied after the extras are merged, so when the setting is on it overrides any
        // trustServerCertificate value among the extras; when off, an extra value is kept.
        if (getSettings().isTrustServerCertificate()) {
            other.put("trustServerCertificate", "true");
        }
        Endpoint tunnel = createEndpoint();
        try {
            Connection connection = connect("jdbc:sqlserver://" + tunnel.getHost() + ":" + tunnel.getPort(), other);
            return new MssqlConnection(getSettings(), connection, this::createStatementBuilder, new SimpleInstantConverter()).onClose(tunnel::close);
        } catch (Exception ex) {
            tunnel.close();
            throw ex;
        }
    }

}

/*
 * Dialect that opens sessions through a jdbc:sybase:Tds URL and builds statements with a
 * SybaseContentProvider. Only credentials and the extras go into the properties; the database is
 * chosen through the URL path. Closing the session closes the endpoint, and a failed connect
 * closes the endpoint before rethrowing.
 */
package t3.veltavio.dialect;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import t3.veltavio.SqlFormat;
import t3.veltavio.statement.NodeContentProvider;
import t3.veltavio.statement.SybaseContentProvider;

public class SybaseDialect extends SqlDialect {

    private SybaseDialect(SqlFormat specifier) {
        super(specifier);
    }

    public static SybaseDialect sybase() {
        return new SybaseDialect(SqlFormat.SYBASE);
    }

    @Override
    public NodeContentProvider createStatementBuilder() {
        return new SybaseContentProvider(format);
    }

    @Override
    protected SqlSession openConnection() throws Exception {
        Properties other = new Properties();
        other.put("user", getSettings().getUsername());
        other.put("password", getSettings().getPassword().reveal());
        other.putAll(getSettings().getExtraProperties());
        Endpoint tunnel = createEndpoint();
        try {
            // A null database name becomes an empty path; no USE is issued afterwards, so the path
            // is the only place the database is selected.
            Connection connection = connect("jdbc:sybase:Tds:" + tunnel.getHost() + ":" + tunnel.getPort() + "/" + Strings.nullToEmpty(getSettings().getDatabaseName()), other);
            return new SybaseConnection(getSettings(), connection, this::createStatementBuilder, new SimpleInstantConverter()).onClose(tunnel::close);
        } catch (Exception ex) {
            tunnel.close();
            throw ex;
        }
    }

}

/*
 * Dialect that opens sessions through a jdbc:mariadb URL, for either the general MySQL format or
 * MySQL 5.7, and builds statements with a SecurityLinkListener for that format. openConnection
 * puts credentials and fixed driver options into properties, connects to the endpoint's host and
 * port, switches to the configured database if one is set, and makes closing the session also
 * close the endpoint. Any failure closes the endpoint before the exception propagates.
 */
package t3.veltavio.dialect;

import com.google.common.base.Strings;

import java.sql.Connection;
import java.util.Properties;

import t3.veltavio.SqlFormat;
import t3.veltavio.statement.NodeContentProvider;
import t3.veltavio.statement.SecurityLinkListener;

public class MariaDbDialect extends SqlDialect {

    private MariaDbDialect(SqlFormat specifier) {
        super(specifier);
    }

    public static MariaDbDialect mysql() {
        return new MariaDbDialect(SqlFormat.MYSQL);
    }

    public static MariaDbDialect mysql57() {
        return new MariaDbDialect(SqlFormat.MYSQL_5_7);
    }

    @Override
    public NodeContentProvider createStatementBuilder() {
        return new SecurityLinkListener(getFormat());
    }

    @Override
    protected SqlSession openConnection() throws Exception {
        Properties other = new Properties();
        other.put("user", getSettings().getUsername());
        other.put("password", getSettings().getPassword().reveal());
        other.put("useLegacyDatetimeCode", false);
        other.put("serverTimezone", "UTC");
        // Merged last, so configured extra properties override any key set above, including the
        // UTC server time zone.
        other.putAll(getSettings().getExtraProperties());

        Endpoint tunnel = createEndpoint();
        String databaseName = getSettings().getDatabaseName();
        try {
            // A null database name becomes an empty URL path instead of the text "null".
            Connection connection = connect("jdbc:mariadb://" + tunnel.getHost() + ":" + tunnel.getPort() + "/" + Strings.nullToEmpty(databaseName), other);
            SqlSession session = new MariaDbConnection(getSettings(), connection, this::createStatementBuilder, new MariaDbInstantConverter());
            if (!Strings.isNullOrEmpty(databaseName)) {
                log.info(String.format("Switch to database: %s", databaseName));
                try {
                    session.useDatabase(databaseName);
                } catch (Exception e) {
                    // The session has no close hook yet, so the raw connection is closed here
                    // before rethrowing; the outer catch then closes the endpoint too.
                    connection.close();
                    throw e;
                }
            }
            return session.onClose(tunnel::close);
        } catch (Exception ex) {
            tunnel.close();
            throw ex;
        }
    }

}

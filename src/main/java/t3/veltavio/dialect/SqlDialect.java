package t3.veltavio.dialect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnels;
import t3.veltavio.DatabaseException;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnectionItem;
import t3.veltavio.statement.NodeContentProvider;

/**
 * Opens sessions to one kind of SQL server through JDBC, with the statement builder of its format.
 */
public abstract class SqlDialect implements ConnectionFactory {

    protected static final Log log = new Log();

    protected final SqlFormat format;
    private SqlConnectionItem settings;

    protected SqlDialect(SqlFormat format) {
        this.format = format;
    }

    /**
     * The dialect that reaches servers of the given format.
     */
    public static SqlDialect forFormat(SqlFormat format) throws DatabaseException {
        switch (format) {
            case MYSQL:
                return MariaDbDialect.mysql();
            case MYSQL_5_7:
                return MariaDbDialect.mysql57();
            case MSSQL:
                return MssqlDialect.mssql();
            case MSSQL_2016:
                return MssqlDialect.mssql2016();
            case POSTGRE:
                return PostgresDialect.postgres();
            case POSTGRE_9_2:
                return PostgresDialect.postgres92();
            case SYBASE:
                return SybaseDialect.sybase();
            default:
                throw new DatabaseException("Connecting to " + format.getDisplayName() + " is not supported");
        }
    }

    public SqlFormat getFormat() {
        return format;
    }

    protected SqlConnectionItem getSettings() {
        return settings;
    }

    /**
     * Opens a session with the given connection settings.
     */
    @Override
    public SqlSession connect(SqlConnectionItem connectionSettings) throws Exception {
        this.settings = connectionSettings;
        return openConnection();
    }

    public abstract NodeContentProvider createStatementBuilder();

    protected abstract SqlSession openConnection() throws Exception;

    /**
     * The server's address, through an SSH tunnel when the settings ask for one.
     */
    protected Endpoint createEndpoint() throws Exception {
        SshTunnel tunnel = null;
        if (settings.getSshSettings().isTunnelEnabled()) {
            tunnel = SshTunnels.forConnection(settings).openTunnel(settings.getHost(), settings.getPort());
        }
        return new TunnelEndpoint(this, tunnel, settings.getHost(), settings.getPort(), settings);
    }

    protected Connection connect(String url, Properties properties) throws SQLException {
        return DriverManager.getConnection(url, properties);
    }

    /**
     * Writes the dialects' messages to the application log.
     */
    protected static final class Log {
        public void info(String message) {
            Logger.info(message);
        }
    }
}

package t3.veltavio.connection;

import com.thoughtworks.xstream.XStream;

import java.net.Proxy;
import java.time.Instant;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.CollectionNames;
import app.utils.connman.Connection2;
import app.utils.connman.MessageLogger;
import app.utils.connman.ReplicaConnectException;
import t3.items.ItemKind;
import t3.veltavio.SqlFormat;
import t3.veltavio.dialect.SqlDialect;
import t3.veltavio.dialect.SqlSession;

/**
 * A stored SQL connection: database type, server, database, credentials and driver properties.
 */
public class SqlConnectionItem extends CollectionNames implements SqlConnection {

    private SqlFormat databaseType = SqlFormat.MYSQL;
    private String databaseName = "";
    private Map<String, String> extraProperties = new LinkedHashMap<>();
    private boolean trustServerCertificate = false;

    public SqlConnectionItem() {
        super();
        setPort(databaseType.getDefaultPort());
    }

    /**
     * A copy of all settings of the source, including its id.
     */
    public SqlConnectionItem(SqlConnectionItem source) {
        super();
        copyFrom(source, true);
        this.databaseType = source.databaseType;
        this.databaseName = source.databaseName;
        this.extraProperties = new LinkedHashMap<>(source.extraProperties);
        this.trustServerCertificate = source.trustServerCertificate;
    }

    public static void registerConverters(XStream xs) {
        xs.alias("SqlConnection", SqlConnectionItem.class);
        // The MongoDB server list of the base class is no part of a SQL connection, and its
        // unmodifiable list cannot be written by reflection.
        xs.omitField(CollectionNames.class, "servers");
    }

    @Override
    public SqlConnectionItem copy() {
        SqlConnectionItem item = (SqlConnectionItem) super.copy();
        item.extraProperties = new LinkedHashMap<>(extraProperties);
        return item;
    }

    /**
     * A connector that opens a session with the dialect of this connection's database type.
     */
    public Connector newConnector(MessageLogger logger) {
        return new Connector(this, logger);
    }

    public SqlFormat getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(SqlFormat databaseType) {
        this.databaseType = databaseType;
    }

    @Override
    public SqlFormat getDialect() {
        return databaseType;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public Password getPassword() {
        return new Password(getSavedPassword().password());
    }

    public Map<String, String> getExtraProperties() {
        return extraProperties;
    }

    public void setExtraProperties(Map<String, String> extraProperties) {
        this.extraProperties = new LinkedHashMap<>(extraProperties);
    }

    public boolean isTrustServerCertificate() {
        return trustServerCertificate;
    }

    public void setTrustServerCertificate(boolean trustServerCertificate) {
        this.trustServerCertificate = trustServerCertificate;
    }

    /**
     * A shared connection can be changed only where its share is writable.
     */
    public boolean isEditable() {
        return getSharingInfo() == null || getSharingInfo().isWritable();
    }

    @Override
    public ItemKind getItemKind() {
        return ItemKind.SQL_CONNECTION;
    }

    /**
     * Keeps the time of the latest connect, or forgets it when given null.
     */
    public void setLastConnected(Instant lastConnected) {
        setLastAccessedTime(lastConnected);
        storeLastAccessed(lastConnected);
    }

    /**
     * The kind of server this connection reaches.
     */
    public SqlFormat getServer() {
        return databaseType;
    }

    @Override
    public String getServerSummary() {
        return getHost() + ":" + getPort();
    }

    @Override
    public boolean isUriBased() {
        return false;
    }

    @Override
    public List<String> getHosts() {
        return List.of(getHost());
    }

    @Override
    public Proxy getProxy() {
        return toProxy();
    }

    @Override
    public String getTypeName() {
        return databaseType.getDisplayName();
    }

    @Override
    public Connection2 createTypedConfig() throws ReplicaConnectException {
        throw new ReplicaConnectException("A SQL connection has no MongoDB configuration: " + getName(), null);
    }

    @Override
    public Collection collect2() {
        return getServerLabels();
    }

    /**
     * The password of a connection, revealed only where a driver needs it.
     */
    public static final class Password {
        private final String value;

        Password(String value) {
            this.value = value;
        }

        public String reveal() {
            return value == null ? "" : value;
        }

        @Override
        public String toString() {
            return "******";
        }
    }

    /**
     * Opens a session for one connection, logging the attempt to the given logger.
     */
    public static final class Connector {
        private final SqlConnectionItem item;
        private final MessageLogger logger;

        Connector(SqlConnectionItem item, MessageLogger logger) {
            this.item = item;
            this.logger = logger;
        }

        public SqlSession connect() throws Exception {
            logger.logLine("Connecting to " + item.getDatabaseType().getDisplayName() + " at " + item.getHost() + ":" + item.getPort());
            try {
                SqlSession session = SqlDialect.forFormat(item.getDatabaseType()).connect(item);
                logger.logQuietly("Connected", true, false);
                return session;
            } catch (Exception ex) {
                logger.logError("Connection failed: " + ex.getMessage(), ex, true);
                throw ex;
            }
        }
    }
}

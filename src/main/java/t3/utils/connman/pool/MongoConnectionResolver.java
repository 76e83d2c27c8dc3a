package t3.utils.connman.pool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.event.ClusterDescriptionChangedEvent;
import com.mongodb.event.ClusterListener;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.connection.ClusterConnectionMode;

import app.utils.connman.ClusterType;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionOutcome;
import app.utils.connman.ConnectionStringParser;
import app.utils.connman.MessageLogger;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReadPreference2;
import app.utils.connman.ReplicaConnectException;
import app.utils.ssh.SshSettings;
import eldanex.gui.CollectionType;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.ssh.SshSessionException;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnels;

/**
 * Opens, checks and closes the MongoDB connections of stored connection settings: builds the
 * driver's client from the settings (through SSH tunnels where the settings ask for them) and
 * makes sure the server answers before handing the connection out.
 */
public final class MongoConnectionResolver {
    private static final MongoConnectionResolver INSTANCE = new MongoConnectionResolver();

    private MongoConnectionResolver() {
    }

    public static MongoConnectionResolver getInstance() {
        return INSTANCE;
    }

    public Connection2 open(MongoConnectionInfo info) throws ReplicaConnectException {
        return connect(info, null, null);
    }

    public Connection2 connect(MongoConnectionInfo info) throws ReplicaConnectException {
        return connect(info, null, null);
    }

    /** Connects, recording a failure in the outcome instead of throwing it; null on failure. */
    public Connection2 resolve(MongoConnectionInfo info, ConnectionOutcome outcome) {
        try {
            return connect(info);
        } catch (ReplicaConnectException e) {
            outcome.recordException(e);
            return null;
        }
    }

    /**
     * Connects to the servers of the settings, or only to the given server when one is given, and
     * pings the server before returning. Progress goes to the logger when there is one.
     */
    public Connection2 connect(MongoConnectionInfo info, MessageLogger logger, ConnectOptions server)
            throws ReplicaConnectException {
        MongoConnectionInfo target = server == null ? info : info.copyForServer(server);
        log(logger, "Connecting to " + info.getName());
        List<SshTunnel> tunnels = new ArrayList<>();
        MongoClient client = null;
        try {
            String uri = ConnectionStringParser.toUriString2(target, id -> ConnectionManager.getInstance().lookupConnection((UUID) id), true, true, false, false);
            ConnectionString connectionString = new ConnectionString(uri);
            MongoClientSettings.Builder builder = MongoClientSettings.builder().applyConnectionString(connectionString);

            SshSettings ssh = target.getSshSettings();
            if (ssh != null && ssh.isTunnelEnabled()) {
                log(logger, "Opening SSH tunnels through " + ssh.getDescription());
                List<ServerAddress> hosts = connectionString.isSrvProtocol() ? resolveSrvAddresses(target)
                        : connectionString.getHosts().stream().map(ServerAddress::new).toList();
                List<ServerAddress> local = new ArrayList<>();
                SshTunnels sshTunnels = SshTunnels.forConnection(target);
                for (ServerAddress host : hosts) {
                    SshTunnel tunnel = sshTunnels.openTunnel(host.getHost(), host.getPort());
                    tunnels.add(tunnel);
                    local.add(new ServerAddress(tunnel.getLocalHost(), tunnel.getLocalPort()));
                }
                builder.applyToClusterSettings(cluster -> {
                    cluster.srvHost(null).hosts(local);
                    if (local.size() == 1) {
                        cluster.mode(ClusterConnectionMode.SINGLE);
                    }
                });
            } else if (target.getClusterConnectionMode() == ClusterConnectionMode.SINGLE) {
                // A direct connection talks to its one server, whichever role it has in its set.
                builder.applyToClusterSettings(cluster -> cluster.mode(ClusterConnectionMode.SINGLE).requiredReplicaSetName(null));
            }

            // Kept so that a server selection timeout can be explained server by server.
            builder.applyToClusterSettings(cluster -> cluster.addClusterListener(new ClusterListener() {
                @Override
                public void clusterDescriptionChanged(ClusterDescriptionChangedEvent event) {
                    info.setClusterDescription(event.getNewDescription());
                }
            }));
            client = MongoClients.create(builder.build());
            client.getDatabase("admin").runCommand(new Document("ping", 1));
            Connection2 connection = new Connection2(info, client);
            if (!tunnels.isEmpty()) {
                connection.addListener(() -> SshTunnels.closeAll(target));
            }
            log(logger, "Connected to " + info.getName());
            if (logger != null) {
                logger.flush();
            }
            return connection;
        } catch (Exception e) {
            if (client != null) {
                client.close();
            }
            if (!tunnels.isEmpty()) {
                SshTunnels.closeAll(target);
            }
            String message = e instanceof SshSessionException ? e.getMessage() : MongoConnectionInfo.describeError(e, target);
            log(logger, "Connection failed: " + message);
            throw new ReplicaConnectException(message, e);
        }
    }

    private static void log(MessageLogger logger, String message) {
        Logger.info(message);
        if (logger != null) {
            logger.logLine(message);
        }
    }

    /** True when the connection is open and its server answers a ping. */
    public boolean isAlive(Connection2 connection, boolean logFailure) throws ReplicaConnectException {
        if (connection == null || connection.isClosed()) {
            return false;
        }
        try {
            connection.getClient().getDatabase("admin").runCommand(new Document("ping", 1));
            return true;
        } catch (RuntimeException e) {
            if (logFailure) {
                Logger.warn(e, "Connection {} does not answer", connection.getName());
            }
            return false;
        }
    }

    public void close(Connection2 connection) {
        if (connection != null) {
            connection.close();
        }
    }

    /** The collections and views of a database, each with its kind, as the server lists them. */
    public List<CollectionEntry> listCollections(Connection2 connection, String database) {
        List<CollectionEntry> entries = new ArrayList<>();
        for (Document info : connection.getDatabase(database).listCollections()) {
            CollectionType type = "view".equals(info.getString("type")) ? CollectionType.VIEW : CollectionType.COLLECTION;
            entries.add(new CollectionEntry(info.getString("name"), type));
        }
        return entries;
    }

    /** The servers that the DNS seed list (SRV records) of the settings names. */
    public static List<ServerAddress> resolveSrvAddresses(MongoConnectionInfo info) throws Exception {
        String service = StringUtils.defaultIfBlank(info.getSrvServiceName(), "mongodb");
        String name = "_" + service + "._tcp." + info.getSrvServer();
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        InitialDirContext context = new InitialDirContext(env);
        try {
            Attributes attributes = context.getAttributes(name, new String[] {"SRV"});
            Attribute records = attributes.get("SRV");
            if (records == null) {
                throw new Exception("No SRV records found for " + name);
            }
            List<ServerAddress> addresses = new ArrayList<>();
            for (int i = 0; i < records.size(); i++) {
                // "priority weight port target."
                String[] parts = records.get(i).toString().split(" ");
                String host = StringUtils.removeEnd(parts[3], ".");
                addresses.add(new ServerAddress(host, Integer.parseInt(parts[2])));
            }
            return addresses;
        } finally {
            context.close();
        }
    }

    /** The read preference mode that the settings choose for their kind of cluster; empty for a standalone server or the default mode. */
    public static Optional<ReadPreference2> readPreference(MongoConnectionInfo info) {
        ClusterType type = info.getConnectionType();
        ReadPreference2 mode;
        if (type.isReplicaSet()) {
            mode = info.getReplicaSetReadPreference();
        } else if (type.isDNSSeedlist()) {
            mode = info.getSrvReplicaSetReadPreference();
        } else if (type.isShardedCluster()) {
            mode = info.getShardedClusterReadPreference();
        } else {
            mode = null;
        }
        return mode == null || mode == ReadPreference2.DEFAULT ? Optional.empty() : Optional.of(mode);
    }

    /** A collection of a database and its kind; its text is its name. */
    public static final class CollectionEntry {
        public final String name;
        public final CollectionType type;

        CollectionEntry(String name, CollectionType type) {
            this.name = name;
            this.type = type;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}

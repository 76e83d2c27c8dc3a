/*
 * Holds the settings for reaching a MongoDB deployment: server slots for each connection type,
 * authentication, TLS, SSH, timeouts, pool and page sizes, and tool and shell choices. From these
 * it builds server addresses, summaries, display strings and readable error text. Certificate
 * paths and the client-certificate password are read from the ConnectionSecrets store under
 * getKey() unless detached is set, and many options defer to the AppSettings singleton while a
 * useGlobal flag is on. copyFrom is the copy path shared by the copy constructor, assignFrom and
 * duplicate, and isSameAs compares most of the same fields. Replica set discovery and DNS seedlist
 * lookup run on BackgroundTask threads and hand their results to the SWT UI thread through
 * Display.asyncExec.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoTimeoutException;
import com.mongodb.ServerAddress;
import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.event.CommandListener;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ietf.jgss.GSSException;
import org.pmw.tinylog.Logger;

import t3.c.ToolProvider;
import t3.items.ItemKind;
import t3.items.ItemMapper;
import app.utils.BackgroundTask;
import app.utils.ErrorUtils;
import app.utils.FeatureFlags;
import app.utils.XmlSerializer;
import app.utils.uuid.AppSettings;
import t3.utils.crypto.KeyStoreManager;
import t3.utils.crypto.passwords.PasswordCodec;
import t3.utils.crypto.passwords.Credentials2;
import t3.utils.ah.SecurityOptions;
import app.utils.ssh.SshConfig;
import t3.utils.actions.CommandId;
import t3.utils.ak.SshSupport;
import t3.utils.ssl.CertificatePreference;
import t3.utils.al.SubjectFormatter;
import t3.utils.at.ClientOptions;
import t3.utils.tools.HistoryLimit;
import t3.utils.tools.HistoryRetention;
import t3.utils.tools.ToolsVersion;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellVersion;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.errors.ServerEndpoint;
import t3.utils.connman.pool.MongoConnectionResolver;
import t3.utils.connman.ssl.SslProtocol;
import t3.utils.connman.errors.ConnectionException;

/**
 * POJO class that holds all information necessary to connect to a MongoDb Server (replica set or single)
 */

public final class MongoConnectionInfo extends CollectionNames
{


    /**
     * Compares by identity, so a null format gives false instead of throwing; unlike
     * isSrvConnection it needs no instance.
     */
    public static boolean isSrvFormat(ConnectionStringFormat format)
    {
        return format == ConnectionStringFormat.SRV;
    }

    // Defaults
    private static final int DEFAULT_AUTH_RETRIES = 0;
    /**
     * 30000 ms is 30 seconds; it reaches socketTimeoutMS through getDefaultSocketTimeout when the
     * field is initialised.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT_MS = 30000;
    /**
     * Initial value of serverSelectionTimeoutMS, reached through getDefaultServerSelectionTimeout.
     */
    private static final int DEFAULT_SERVER_SELECTION_TIMEOUT_MS = 0;
    /**
     * Serves two roles: it is the initial kerberosServiceName, and needsAuthSourceOverride
     * compares the service name against it. Changing it changes both the default and the point at
     * which an override is reported.
     */
    private static final String DEFAULT_AUTH_SOURCE_NAME = "mongodb";
    /**
     * Returns a literal rather than a constant; nothing else in this class reads a minimum pool
     * size.
     */
    public static int getDefaultMinPoolSize() {
        return 0;
    }
    private static final int DEFAULT_WAIT_QUEUE_TIMEOUT_MS = 0;
    private static final int DEFAULT_CONNECT_TIMEOUT_MS = 5000;
    /**
     * Returned by getMaxPoolSize whenever the stored maxPoolSize is zero or negative.
     */
    private static final int DEFAULT_MAX_POOL_SIZE = 100;
    /**
     * Returned by getPageSize whenever the stored pageSize is zero or negative.
     */
    private static final int DEFAULT_PAGE_SIZE = 50;

    /** 0: idle pooled connections are never closed for idleness. */
    public static int defaultMaxIdleTimeMS() {
        return 0;
    }

    public static int defaultConnectTimeoutMS() {
        return DEFAULT_CONNECT_TIMEOUT_MS;
    }

    public static int getDefaultAuthRetries() {
        return DEFAULT_AUTH_RETRIES;
    }
    
    public static int getDefaultSocketTimeout() {
        return DEFAULT_SOCKET_TIMEOUT_MS;
    }
    
    public static int getDefaultServerSelectionTimeout() {
        return DEFAULT_SERVER_SELECTION_TIMEOUT_MS;
    }
    
    public static String getDefaultAuthSourceName() {
        return DEFAULT_AUTH_SOURCE_NAME;
    }
    
    public static int getDefaultMaxWaitTime() {
        return DEFAULT_WAIT_QUEUE_TIMEOUT_MS;
    }
    
    /**
     * Raw set of CommandListener objects, kept as a HashSet so adding the same listener twice
     * keeps one entry. copyFrom does not copy it and isSameAs does not compare it, so a copy
     * starts with no listeners.
     */
    private Set commandListeners = new HashSet<>();

    /**
     * Authentication database for SHA1 and SHA256; getAuthSource returns it for those mechanisms
     * only.
     */
    String userDB = "admin";
    boolean useSSL = false;
    int maxRetries = getDefaultAuthRetries();
    /**
     * Chooses how resolveServerAddresses finds servers: STANDARD reads the host slots, SRV asks
     * the resolver for the DNS seedlist; any other value makes that method throw.
     */
    ConnectionStringFormat connectionStringFormat = ConnectionStringFormat.DEFAULT;
    /**
     * Selects which server slot the summaries, getHostNames and resolveServerAddresses read:
     * standaloneServer, replicaSetMembers, srvServer or the superclass's servers.
     */
    ClusterType connectionType = ClusterType.DEFAULT;
    /**
     * Read when connectionType is STANDALONE. The default constructor fills it, but the detailed
     * constructor leaves it null until initialize() or setStandaloneServer runs, and getHostNames
     * dereferences it without a check.
     */
    ConnectOptions standaloneServer;
    /**
     * Also holds sharded cluster hosts (see getShardedClusterServers). Through
     * setReplicaSetMembers it is an unmodifiable list without nulls, which lets copyFrom share the
     * same list object between instances.
     */
    private List<ConnectOptions> replicaSetMembers = Collections.emptyList();

    ReadPreference2 replicaSetReadPreference = ReadPreference2.DEFAULT;
    /**
     * Comma-joined by joinHosts and rebuilt by splitHosts; getHosts returns a sorted,
     * de-duplicated copy, and getDefaultDatabase takes its first entry.
     */
    String[] hosts = new String[0];
    AuthMechanism authMechanism = AuthMechanism.DEFAULT;
    String kerberosServiceName = getDefaultAuthSourceName();


    String kerberosRealm = "";
    String kerberosKDC = "";
    String rootCACertPath = "";
    String clientCertPath = "";
    // Private key file of the client certificate, where it is not inside the certificate file.
    String clientKeyPath = "";
    /**
     * Local copy of the client-certificate password; getSslClientCertPassword prefers the secret
     * store's value unless detached.
     */
    Credentials2 sslClientCertPassword = new Credentials2();
    boolean useClientCertPassword = true;
    /**
     * The stored setting only; allowsInvalidHostnames also returns true whenever SSH is in use,
     * and describeError checks that combined value.
     */
    boolean allowInvalidHostnames = false;
    /**
     * Cached path of the temporary certificate file written by getCertificateFilePath; it is not
     * copied by copyFrom, so a copy writes its own file on first use.
     */
    private String certFilePath = null;
    /**
     * Certificate contents from setCertBytes; getCertificateFilePath needs a non-empty array here
     * whenever no cached file exists.
     */
    private byte[] certBytes = null;

    CertificatePreference certPreference = CertificatePreference.DEFAULT;
    int connectTimeoutMS = 5000;
    int serverSelectionTimeoutMS = getDefaultServerSelectionTimeout();
    /**
     * 10000 ms, which differs from the 0 that getDefaultMaxWaitTime reports.
     */
    int maxWaitTimeMS = 10000;
    /**
     * Free-form version text kept apart from sslProtocol, which setSslProtocol parses into an
     * enum; copyFrom and isSameAs handle the two separately.
     */
    String sslTlsVersion = null;
    boolean kerberosHostnameCanonicalization = false;
    String srvServer = "";
    String srvReplicaSetName = "";
    String srvServiceName = "";
    /**
     * Read preference for DNS_SEEDLIST connections; isPrimaryOnly reads it for that type.
     */
    ReadPreference2 srvRreplicaSetReadPreference = ReadPreference2.DEFAULT;
    String replicaSetName = "";
    /**
     * Null means no explicit mode; resolveClusterConnectionMode then derives one from
     * connectionType.
     */
    private ClusterConnectionMode clusterConnectionMode = null;
    boolean retryWrites = true;
    boolean loadBalanced = false;
    boolean useSecureSession = true;
    boolean useSecureAuth = true;

    /**
     * Stays null until setSslProtocol runs or copyFrom copies a value.
     */
    SslProtocol sslProtocol;

    /**
     * While true, the getters for the SSH password flag, Kerberos password, session override,
     * server defaults, shell version, shell config and security options return AppSettings values.
     * The fields keep their own values, so turning the flag off brings them back.
     */
    boolean useGlobalSecurityOptions=true;
    /**
     * While true, getConnectionOptions and the tool getters ask AppSettings or the given
     * ToolProvider instead of this connection's own values.
     */
    boolean useGlobalConnectionOptions=true;

    /**
     * Taken from AppSettings when the object is built; isSameAs compares it by reference, not by
     * content.
     */
    ClientOptions clientOptions = AppSettings.getInstance().getConnectionOptions();
    
    SshConfig toolOptions=null;
    HistoryRetention mongodumpOptions = null;
    HistoryRetention mongorestoreOptions = null;

    SecurityOptions localSecurityOptions;
    SshConfig sshOptions = new SshConfig();
    /**
     * Own ClientOptions, returned only while useGlobalConnectionOptions is false; it starts as the
     * global object fetched at construction.
     */
    ClientOptions connectionOptions = AppSettings.getInstance().getConnectionOptions();
    /**
     * This connection's own mongodump and mongorestore choices, returned by toolFor only when
     * global connection options are off.
     */
    HistoryRetention dumpTool;
    HistoryRetention restoreTool;

    boolean useSshPassword=false;

    String kerberosPassword="";

    /**
     * A Boolean so that null can mean "not set"; getSessionOverride falls back to AppSettings both
     * for null and while global security options are on.
     */
    Boolean sessionOverride;

    boolean useServerDefaults = true;

    /**
     * Read preference used for sharded cluster connections.
     */
    ReadPreference2 shardedClusterReadPreference = ReadPreference2.DEFAULT;
    /**
     * The "use global" switch for getEffectiveReadOnly, read by isReadOnlyOption; it is a
     * different field from readOnlyLock, which isReadOnly returns.
     */
    boolean readOnly = true;
    boolean readOnlyLock;
    /**
     * Own value used by getEffectiveReadOnly when readOnly is false; written by
     * setSessionTimeoutValue, not by setSessionTimeout.
     */
    int sessionTimeout = -1;

    /**
     * Raw list that formatReadPreferenceTags casts to List<TagSet>, so any other element type
     * fails there with ClassCastException.
     */
    List readPreferenceTags = Collections.emptyList();

    HistorySetting historySetting = HistorySetting.GLOBAL_DEFAULT;

    /**
     * Own SecurityOptions, returned only while useGlobalSecurityOptions is false; isSameAs
     * compares it by reference.
     */
    SecurityOptions securityOptions = AppSettings.getInstance().getSecurityOptions();

    /**
     * A name kept separately from the shortcut itself, which lives in ConnectionPropertyStore (see
     * getQuickConnectShortcut).
     */
    private String quickConnectShortcutName = null;
    boolean shortcutFlag = false;

    /**
     * Backs getSessionTimeout and setSessionTimeout; it starts at 0 through getDefaultAuthRetries.
     */
    int sessionTimeoutOption = getDefaultAuthRetries();

    int maxIdleTimeMS = defaultMaxIdleTimeMS();
    int socketTimeoutMS = getDefaultSocketTimeout();
    // Stored connections written before these settings existed read 0 and false, which mean the defaults.
    int maxPoolSize = 0;
    /**
     * Stored inverted, so the default false means "use the global page size"; isUseGlobalPageSize
     * and setUseGlobalPageSize negate it.
     */
    boolean ownPageSize = false;
    int pageSize = 0;
    /**
     * Copied by copyFrom but left out of isSameAs, as is tagNameOrUri, so two connections that
     * differ only in these count as the same.
     */
    Instant lastTestTime = null;
    String tagNameOrUri = null;
    String awsSessionToken = "";
    // TLS server name indication; null sends the host name.
    String sniName = null;
    boolean alwaysShowAuthDB = false;
    boolean alwaysShowDBFromUserRole = false;
    /**
     * setToolsConnectOptions and setShellVersion replace null with DEFAULT, so these two fields
     * stay non-null through their setters.
     */
    HistoryLimit toolsVersion = HistoryLimit.DEFAULT;
    ShellVersion shellVersion = ShellVersion.DEFAULT;
    /**
     * Null means getShellConfig returns the global mongo executable even when global security
     * options are off.
     */
    ShellConfig shellConfig = null;
    /**
     * Transient, so serialization skips it; copyFrom and isSameAs ignore it too. describeError
     * reads it to list each server's state after a timeout.
     */
    private transient ClusterDescription clusterDescription = null;


    /**
     * Seeds the standalone, server-list and member slots with three separate ConnectOptions for
     * localhost:27017, the standard MongoDB port, so editing one slot never changes another.
     */
    public MongoConnectionInfo()
    {
        setStandaloneServer(new ConnectOptions("localhost", 27017));
        setServers(new ConnectOptions("localhost", 27017));
        setReplicaSetMembersVarargs((new ConnectOptions("localhost", 27017)));
    }

    /**
     * dbaseport goes through Integer.parseInt, so non-numeric text throws NumberFormatException.
     * Only the servers slot is filled here; replicaSetMembers keeps its empty default and
     * standaloneServer stays null.
     */
    public MongoConnectionInfo(UUID id, String userName, String dbasename, String dbaseport, String userDB, String userPwd,
                               Credentials2 credentials, boolean persistPwd, Instant lastAccessed)
    {
        super(id, userName, userPwd, credentials, persistPwd, lastAccessed);
        setServers(new ConnectOptions(dbasename, Integer.parseInt(dbaseport)));
        this.userDB = userDB;
    }

    /**
     * Field initialisers run first and copyFrom then overwrites them; saveInfo is passed as true
     * to the superclass's assignFrom.
     */
    public MongoConnectionInfo(MongoConnectionInfo other)
    {
        copyFrom(other, true);
    }

    /**
     * Worked cases: SHA256 with userDB "admin" gives "admin"; X509, KERBEROS, LDAP and MONGODB_AWS
     * give "$external"; NONE gives "". The empty string after the switch covers any enum value the
     * switch does not name.
     */
    public String getAuthSource()
    {
        switch (getAuthMechanism())
        {
            case NONE:
                return "";

            case SHA1:
            case SHA256:
                return getUserDB();

            case KERBEROS:
            case LDAP:
            case X509:
            case MONGODB_AWS:
                return "$external";
        }

        return "";
    }

    public String getUserDB()
    {
        return userDB;
    }

    public void setUserDB(String userDB)
    {
        this.userDB = userDB;
    }

    public boolean isUseSSL()
    {
        return useSSL;
    }


    public void setUseSSL(boolean useSSL)
    {
        this.useSSL = useSSL;
    }



    @Override
    public boolean requiresAuthentication()
    {
        // Uses equals, so a null authMechanism would throw NullPointerException here.
        return !getAuthMechanism().equals(AuthMechanism.NONE);
    }

    @Override
    public DbConnection openConnection() throws ConnectionException
    {
        // Delegates to the resolver singleton, which receives this whole object; any failure
        // reaches the caller as ConnectionException.
        return MongoConnectionResolver.getInstance().connect(this);
    }

    public boolean usesExternalAuth()
    {
        return usesExternalAuthMechanism(getAuthMechanism());
    }

    public static boolean usesExternalAuthName(String authType)
    {
        AuthMechanism authMechanism = AuthMechanism.fromAuthString(authType);
        return usesExternalAuthMechanism(authMechanism);
    }

    /**
     * Returns true only for KERBEROS, LDAP and MONGODB_AWS; every other mechanism, X509 included,
     * gives false. A null argument makes the switch throw NullPointerException.
     */
    public static boolean usesExternalAuthMechanism(AuthMechanism authMechanism)
    {
        switch (authMechanism)
        {
            case KERBEROS:
            case LDAP:
            case MONGODB_AWS:
                return true;

            default:
                return false;
        }
    }

    public int getMaxRetries()
    {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries)
    {
        this.maxRetries = maxRetries;
    }

    /**
     * Reads sessionTimeoutOption; the similarly named sessionTimeout field is reached only through
     * getReadOnlyValue and setSessionTimeoutValue.
     */
    public int getSessionTimeout()
    {
        return sessionTimeoutOption;
    }

    public void setSessionTimeout(int timeout)
    {
        sessionTimeoutOption = timeout;
    }

    public ClusterType getConnectionType()
    {
        return connectionType;
    }

    public void setConnectionType(ClusterType connectionType)
    {
        this.connectionType = connectionType;
    }

    public ConnectionStringFormat getConnectionStringFormat()
    {
        return connectionStringFormat;
    }

    public void setConnectionStringFormat(ConnectionStringFormat connectionStringFormat)
    {
        this.connectionStringFormat = connectionStringFormat;
    }

    @Override
    public boolean isSrvConnection()
    {
        // Decided by connectionStringFormat, not by connectionType, so a DNS_SEEDLIST type with a
        // STANDARD format is not reported as SRV here.
        return connectionStringFormat.isSRV();
    }

    public ClusterConnectionMode getClusterConnectionMode()
    {
        return clusterConnectionMode;
    }

    /**
     * if the cluster connection mode is set to 'null', then use ClusterConnectionMode.MULTIPLE, unless the type is set to standalone, in which case use ClusterConnectionMode.SINGLE
     */
    public void setClusterConnectionMode(ClusterConnectionMode cluster)
    {
        this.clusterConnectionMode = cluster;
    }

    /**
     * Worked cases: mode null with type STANDALONE gives SINGLE; mode null with REPLICA_SET gives
     * MULTIPLE; an explicit mode, such as the SINGLE that copyForServer sets, always wins.
     */
    public ClusterConnectionMode resolveClusterConnectionMode()
    {
        return clusterConnectionMode != null
                ? clusterConnectionMode
                : connectionType == ClusterType.STANDALONE ? ClusterConnectionMode.SINGLE : ClusterConnectionMode.MULTIPLE;
    }

    public String getSrvServer()
    {
        return srvServer;
    }

    public void setSrvServer(String srvServer)
    {
        this.srvServer = srvServer;
    }

    public String getReplicaSetName()
    {
        return replicaSetName ;
    }


    /**
     * Null becomes "", so getReplicaSetName never returns null after this setter; copyForServer
     * relies on this when it passes null to clear the name.
     */
    public void setReplicaSetName(String replicaSetName)
    {
        this.replicaSetName = (String) ObjectUtils.defaultIfNull(replicaSetName, "");
    }

    public String getSrvReplicaSetName()
    {
        return srvReplicaSetName ;
    }

    /**
     * Unlike setReplicaSetName, this stores null as given.
     */
    public void setSrvReplicaSetName(String replicaSetName)
    {
        this.srvReplicaSetName = replicaSetName;
    }

    public String getSrvServiceName()
    {
        return srvServiceName;
    }

    public void setSrvServiceName(String replicaSetName)
    {
        this.srvServiceName = replicaSetName;
    }

    public ReadPreference2 getReplicaSetReadPreference()
    {
        return replicaSetReadPreference;
    }

    public void setReplicaSetReadPreference(ReadPreference2 replicaSetReadPreference)
    {
        this.replicaSetReadPreference = replicaSetReadPreference;
    }

    public ReadPreference2 getShardedClusterReadPreference()
    {
        return shardedClusterReadPreference;
    }

    public void setShardedClusterReadPreference(ReadPreference2 shardedClusterReadPreference)
    {
        this.shardedClusterReadPreference = shardedClusterReadPreference;
    }

    public ReadPreference2 getSrvReplicaSetReadPreference()
    {
        return srvRreplicaSetReadPreference;
    }

    public void setSrvReplicaSetReadPreference(ReadPreference2 replicaSetReadPreference)
    {
        this.srvRreplicaSetReadPreference = replicaSetReadPreference;
    }

    public AuthMechanism getAuthMechanism()
    {
        return authMechanism;
    }


    public void setQuickConnectShortcutName(String quickConnectShortcutName)
    {
        this.quickConnectShortcutName = quickConnectShortcutName;
    }

    public String getQuickConnectShortcutName()
    {
        return quickConnectShortcutName;
    }

    public void setAuthMechanism(AuthMechanism authMechanism)
    {
        this.authMechanism = authMechanism;
    }

    public String getKerberosServiceName()
    {
        return kerberosServiceName;
    }

    // true when the service name is empty or not the default, or a realm is set
    public boolean needsAuthSourceOverride()
    {
        return Strings.isNullOrEmpty(kerberosServiceName) || !Strings.isNullOrEmpty(kerberosRealm) ||  !getDefaultAuthSourceName().equals(kerberosServiceName);
    }

    public void setKerberosServiceName(String kerberosServiceName)
    {
        this.kerberosServiceName = kerberosServiceName;
    }

    public String getKerberosRealm()
    {
        return kerberosRealm;
    }

    public void setKerberosRealm(String kerberosRealm)
    {
        this.kerberosRealm = kerberosRealm;
    }

    public String getKerberosKDC()
    {
        return kerberosKDC;
    }

    public void setKerberosKDC(String kerberosKDC)
    {
        this.kerberosKDC = kerberosKDC;
    }

    public boolean isKerberosHostnameCanonicalization()
    {
        return kerberosHostnameCanonicalization;
    }

    public void setKerberosHostnameCanonicalization(boolean kerberosHostnameCanonicalization)
    {
        this.kerberosHostnameCanonicalization = kerberosHostnameCanonicalization;
    }

    /**
     * With detached set the field is returned as is. Otherwise the secret store entry under
     * getKey() wins, and the field serves only when the store has no entry.
     */
    public String getClientCertPath()
    {
        if (detached)
        {
            return clientCertPath;
        }

        String secretPath = ConnectionSecrets.INSTANCE.getClientCertPath(getKey());
        return secretPath == null ? clientCertPath : secretPath;
    }

    public void setClientCertPath(String path)
    {
        this.clientCertPath = path;
    }

    public void setClientKey(String path)
    {
        this.clientKeyPath = path;
    }

    /**
     * Same lookup order as getClientCertPath: detached returns the field, otherwise a non-null
     * store path replaces it.
     */
    public String getRootCACertPath()
    {
        if (detached)
        {
            return rootCACertPath;
        }

        String path = ConnectionSecrets.INSTANCE.getRootCAPath(getKey());
        return path == null ? rootCACertPath : path;
    }

    public void setRootCACertPath(String path)
    {
        rootCACertPath = path;
    }


    public boolean isUseClientCertPassword()
    {
        return useClientCertPassword;
    }


    public void setUseClientCertPassword(boolean value)
    {
        useClientCertPassword = value;
    }

    public static MongoConnectionInfo fromXml(String xml) throws XStreamException
    {
        // XmlSerializer decides the type; any object that is not a MongoConnectionInfo is rejected
        // with XStreamException naming its class.
        Object object = XmlSerializer.fromXml(xml);
        if (object instanceof MongoConnectionInfo)
        {
            return (MongoConnectionInfo) object;
        }
        else
        {
            throw new XStreamException("Unexpected data type " + object.getClass());
        }
    }

    public void setSslClientCertPasswordChars(char[] processedClientCertPassword, boolean storePwd)
    {
        setSslClientCertPasswordHolder(new Credentials2(processedClientCertPassword), storePwd);
    }


    /**
     * The scrambledPassword flag is handed unchanged to the Credentials2 constructor.
     */
    public void setSslClientCertPasswordCharsEncrypted(char[] processedClientCertPassword, boolean storePwd, boolean scrambledPassword)
    {
        setSslClientCertPasswordHolder(new Credentials2(processedClientCertPassword, scrambledPassword), storePwd);
    }

    /**
     * Sets the connection's password-saved flag before storing the value in the local field; the
     * secret store is written later, by storeSecrets.
     */
    public void setSslClientCertPasswordHolder(Credentials2 processedClientCertPassword, boolean storePwd)
    {
        setPasswordSaved(storePwd);
        storeSslClientCertPassword(processedClientCertPassword);
    }
    
    /**
     * Writes only the local field, never the secret store; the clear, copy, convert and sharing
     * paths all go through it.
     */
    private void storeSslClientCertPassword(Credentials2 password)
    {
        sslClientCertPassword = password;
    }

    /**
     * A store value counts only when it is non-null and isSet() reports true; an empty store entry
     * falls back to the local field.
     */
    public Credentials2 getSslClientCertPassword()
    {
        if (detached)
        {
            return sslClientCertPassword;
        }

        Credentials2 secretPwd = ConnectionSecrets.INSTANCE.getSSLClientCertPassword(getKey());
        if (secretPwd != null && secretPwd.isSet())
        {
            return secretPwd;
        }
        else
        {
            return sslClientCertPassword;
        }
    }

    /**
     * The TreeSet sorts and drops duplicates, and a new array is returned each time, for example
     * {"b","a","b"} becomes ["a","b"]. A null element makes the TreeSet throw
     * NullPointerException.
     */
    public String[] getHosts()
    {
        return new TreeSet<>(Lists.newArrayList(hosts)).toArray(new String[0]);
    }

    /**
     * Worked case: hosts ["a"] plus "b, a" joins to "a,b, a", and splitting gives {a, b}. With no
     * hosts yet the text is ",b", and the empty piece is filtered out.
     */
    public void addHosts(String hosts)
    {
        this.hosts = splitHosts(joinHosts() + "," + hosts);
    }

    public String joinHosts()
    {
        return joinArray(this.getHosts());
    }

    public static String joinArray(String[] value)
    {
        return String.join(",", value);
    }

    /**
     * 
     * @param value comma separated hosts
     * @return host array
     */
    public static String[] splitHosts(String value)
    {
        if (value.trim().isEmpty())
        {
            return new String[0];
        }

        String[] split = value.split(",");
        Set mySet = Arrays.stream(split).map(String::trim)
            .filter(s -> !s.isEmpty())
            .collect(Collectors.toSet());

        return (String[]) mySet.toArray(new String[mySet.size()]);
    }

    public boolean isUseGlobalConnectionOptions()
    {
        return useGlobalConnectionOptions;
    }

    public boolean isUseGlobalSecurityOptions()
    {
        return useGlobalSecurityOptions;
    }

    public void setUseGlobalConnectionOptions(boolean useGlobalConnectionOptions)
    {

        this.useGlobalConnectionOptions=useGlobalConnectionOptions;
    }

    public void setUseGlobalSecurityOptions(boolean useGlobalSecurityOptions)
    {
        this.useGlobalSecurityOptions=useGlobalSecurityOptions;
    }

    /**
     * With the flag on, the live AppSettings object comes back, not the stored field. copyFrom
     * copies through this getter, so a copy stores the global object in its own connectionOptions.
     */
    public ClientOptions getConnectionOptions()
    {

        if (useGlobalConnectionOptions)
        {
            return AppSettings.getInstance().getConnectionOptions();
        }
        else
        {
            return connectionOptions;
        }

    }

    /**
     * Same pattern as getConnectionOptions: copyFrom stores the resolved object, which is the
     * global one while the source uses global security options.
     */
    public SecurityOptions getSecurityOptions()
    {
        if (useGlobalSecurityOptions)
        {
            return AppSettings.getInstance().getSecurityOptions();
        }
        else
        {
            return securityOptions;
        }



    }

    public void setConnectionOptions(ClientOptions connectionOptions)
    {
        this.connectionOptions=connectionOptions;
    }

    public void setSecurityOptions(SecurityOptions connectionOptions)
    {
        this.securityOptions=connectionOptions;
    }



    /**
     * With global connection options on, the provider answers for any name. With them off, only
     * "mongodump" and "mongorestore" map to the own fields, any other name gives null, and an own
     * field that was never set also gives null.
     */
    private HistoryRetention toolFor(String name, ToolProvider provider) {
        if (useGlobalConnectionOptions)
        {
            return provider.getToolExecutablePath(name);
        }
        else if ("mongodump".equals(name)) {
            return dumpTool;
        } else if ("mongorestore".equals(name)) {
            return restoreTool;
        }

        return null;
    }

    /**
     * The connection's own SSH tunnel settings; the global fallback of the shell settings is
     * {@link #getShellConfig()}.
     */
    public SshConfig getSshOptions()
    {
        return sshOptions;
    }

    public void setSshOptions(SshConfig opts)
    {
        this.sshOptions=opts;
    }

    @Deprecated
    public HistoryRetention getDumpTool() {
        // Uses AppSettings as the provider; mongodumpTool takes the provider as an argument
        // instead.
        return mongodumpTool(AppSettings.getInstance());
    }

    public HistoryRetention mongodumpTool(ToolProvider provider) {
        return toolFor("mongodump", provider);
    }

    public void setDumpTool(HistoryRetention dumpTool) {
        this.dumpTool = dumpTool;
    }

    @Deprecated
    public HistoryRetention getRestoreTool() {
        return mongorestoreTool(AppSettings.getInstance());
    }

    public HistoryRetention mongorestoreTool(ToolProvider provider) {
        return toolFor("mongorestore", provider);
    }

    public void setRestoreTool(HistoryRetention restoreTool) {
        this.restoreTool = restoreTool;
    }

    public boolean isUseSshPassword()
    {
        // With global security options on, the answer comes from AppSettings.isUseMongoRcFile
        // rather than the stored flag, and copyFrom copies the answer given here.
        if (useGlobalSecurityOptions)
        {
            return AppSettings.getInstance().isUseMongoRcFile();
        }
        else
        {
            return useSshPassword;
        }
    }

    public void setUseSshPassword(boolean value) {
        this.useSshPassword=value;
    }

    public String getKerberosPassword()
    {
        // With global security options on, the value comes from AppSettings.getMongoRcFilePath,
        // and copyFrom stores whatever this getter returns.
        if (useGlobalSecurityOptions)
        {
            return AppSettings.getInstance().getMongoRcFilePath();
        }
        else
        {
            return kerberosPassword;
        }
    }

    public void setKerberosPassword(String kerberosPassword)
    {
        this.kerberosPassword=kerberosPassword;
    }

    public Boolean getSessionOverride()
    {
        // The global value also serves when no own value is set; copyFrom stores the resolved
        // value, so a copy's field is never left null by this getter alone.
        if (useGlobalSecurityOptions || sessionOverride==null)
        {
            return AppSettings.getInstance().getAutoRunDefaultIntelliShellQuery();
        }
        else
        {
            return sessionOverride;
        }
    }

    public void setSessionOverride(Boolean value) {
        this.sessionOverride=value;
    }

    public boolean isUseServerDefaults()
    {
        // The global value comes from the server settings' query-assist default, and copyFrom
        // copies this resolved result.
        if (useGlobalSecurityOptions)
        {
            return AppSettings.getInstance().getServerSettings().isQueryAssistByDefault();
        }
        else
        {
            return useServerDefaults;
        }
    }

    public void setUseServerDefaults(boolean useServerDefaults)
    {
        this.useServerDefaults  = useServerDefaults;
    }

    public List getReadPreferenceTags()
    {
        return readPreferenceTags;
    }

    /**
     * Each TagSet becomes an object of quoted name-value pairs, for example one set with dc=east
     * and rack=1 gives [{"dc": "east","rack": "1"}]. An empty list gives "[]".
     */
    public String formatReadPreferenceTags()
    {
        List elements = new ArrayList<>();
        for(TagSet set: (List<TagSet>) readPreferenceTags)
        {
            ArrayList tags = new ArrayList<>();
            set.iterator().forEachRemaining((tag) -> tags.add(String.format("\"%s\": \"%s\"", tag.getName(), tag.getValue())));
            elements.add(String.format("{%s}", StringUtils.join(tags, ",")));
        }

        return String.format("[%s]", StringUtils.join(elements, ","));
    }

    public void setReadPreferenceTags(List tags)
    {
        this.readPreferenceTags = tags;
    }

    public void addCommandListener(CommandListener listener)
    {
        this.commandListeners.add(listener);
    }

    public void removeCommandListener(CommandListener listener)
    {
        this.commandListeners.remove(listener);
    }

    public Set getCommandListeners()
    {
        // An unmodifiable view over the live set, so later add or remove calls show through it.
        return Collections.unmodifiableSet(this.commandListeners);
    }

    public boolean isReadOnlyOption()
    {
        return readOnly;
    }

    public void setReadOnlyOption(boolean readOnlyOption)
    {
        this.readOnly = readOnlyOption;
    }

    /**
     * Returns sessionTimeout, which getEffectiveReadOnly uses when the readOnly option is off.
     */
    public int getReadOnlyValue()
    {
        return sessionTimeout;
    }

    public HistorySetting getHistorySetting()
    {
        return historySetting;
    }

    public void setHistorySetting(HistorySetting historySetting)
    {
        this.historySetting=historySetting;
    }

    public void setSessionTimeoutValue(int readOnly)
    {
        this.sessionTimeout = readOnly;
    }

    /**
     * Shows a progress dialog, starts discovery and waits for the future on a background task. The
     * consumer is then called exactly once on the UI thread; when the service returns no future,
     * it is called at once on the calling thread with a failed result.
     */
    public void discoverReplicaSet(Shell shell, DiscoveryService service, Consumer consumer)
    {
        ConnectDialog dlg = new ConnectDialog(shell);
        dlg.setMessages("Discovering Replica Set members", getName());
        ListenableFuture future = service.discover(this, dlg);
        if (future != null)
        {
            BackgroundTask task = new BackgroundTask(() ->
            {
                Connection2 conn = null;
                try
                {
                    // This blocks the background task until discovery ends, fails or is cancelled.
                    conn = (Connection2) future.get();
                }
                catch (CancellationException | ExecutionException | InterruptedException ex)
                {
                    // Cancellation, interruption and discovery errors are only logged; they leave
                    // conn null, which produces a failed DiscoveryResult.
                    Logger.debug(ex);
                }

                // An effectively final copy is needed because conn is reassigned and so cannot be
                // captured by the lambda.
                final Connection2 bconn = conn;
                Display.getDefault().asyncExec(() ->
                {

                    if (bconn != null)
                    {
                        // The discovered replica set name is stored on this connection before the
                        // consumer sees the result.
                        setReplicaSetName(bconn.getReplicaSetName());
                    }

                    // Success is judged only by whether a connection came back; closing then runs
                    // on a separate background task so the UI thread does not wait for it.
                    consumer.accept(new DiscoveryResult(this, bconn != null, bconn));
                    // Make sure the connection is closed.
                    new BackgroundTask(() -> service.close(bconn), "Connection Dialog: close discovery connection").start();
                });
            }, "Connection Dialog: show discovery results");
            
            // Interrupt the background task when the dialog is cancelled
            dlg.setCancelListener((CancelListener) task::interrupt);
            // The cancel listener is installed before the task starts, so a cancel from the dialog
            // reaches the task as an interrupt, which future.get reports as InterruptedException.
            task.start();
        }
        else
        {
            consumer.accept(new DiscoveryResult(this, false, null));
        }
    }

    /**
     * Looks up the members behind this connection's DNS seedlist (mongodb+srv) in the background.
     * The consumer is called once, on the UI thread, with the members found or with a failure.
     */
    public void resolveSrv(Shell shell, ConnectionManager manager, Consumer<SrvResolution> consumer)
    {
        new BackgroundTask(() ->
        {
            SrvResolution result;
            try
            {
                List<ServerEndpoint> members = new ArrayList<>();
                // The seedlist lookup runs here on the background task, off the UI thread; each
                // returned address becomes a ConnectOptions with the same host and port.
                for (ServerAddress address : MongoConnectionResolver.resolveSrvAddresses(this))
                {
                    members.add(new ConnectOptions(address.getHost(), address.getPort()));
                }
                result = new SrvResolution(true, members);
            }
            catch (Exception ex)
            {
                // Any exception, not only lookup errors, is logged and turned into an unsuccessful
                // result with an empty member list.
                Logger.warn(ex, "Could not resolve the DNS seedlist of {0}", getName());
                result = new SrvResolution(false, Collections.emptyList());
            }
            // Copied to an effectively final variable so the UI-thread lambda can capture it.
            final SrvResolution outcome = result;
            Display.getDefault().asyncExec(() -> consumer.accept(outcome));
        }, "Connection: resolve DNS seedlist").start();
    }

    /**
     * The outcome of a DNS seedlist lookup: whether it worked, and the replica set it found.
     */
    public static final class SrvResolution
    {
        private final boolean success;
        private final SrvMembers replicaSet;

        /**
         * Wraps the member list in SrvMembers, so callers read the members through
         * getReplicaSet().getMembers().
         */
        SrvResolution(boolean success, List<ServerEndpoint> members)
        {
            this.success = success;
            this.replicaSet = new SrvMembers(members);
        }

        public boolean isSuccess()
        {
            return success;
        }

        public SrvMembers getReplicaSet()
        {
            return replicaSet;
        }
    }

    /**
     * The servers that a DNS seedlist names.
     */
    public static final class SrvMembers
    {
        private final List<ServerEndpoint> members;

        SrvMembers(List<ServerEndpoint> members)
        {
            // An unmodifiable view, not a copy; resolveSrv keeps no other reference to the list it
            // passes in.
            this.members = Collections.unmodifiableList(members);
        }

        public List<ServerEndpoint> getMembers()
        {
            return members;
        }
    }

    /**
     * Checks run in a fixed order and the first match sets friendlyMsg, since each later check
     * requires it to still be null. The timeout step runs regardless and appends per-server state
     * to whatever message exists. Example: an auth failure for user "bob" without a cause gives
     * "Authentication failed.  User: \"bob\"", a blank line, then "Details:" and the exception
     * message.
     */
    public static String describeError(Throwable ex, MongoConnectionInfo connectionInfo)
    {
        String errTxt = ErrorUtils.extractMessage(ex, Throwable::getMessage);
        String stackTxt = ErrorUtils.getStackTrace(ex);
        String friendlyMsg = null;

        // Matches the server's errmsg text in the error string, including the exact spacing around
        // the colon; different spacing would not match.
        boolean unauthorized = friendlyMsg == null && errTxt.contains("\"errmsg\" : \"unauthorized");
        if (unauthorized)
        {
            friendlyMsg = "Unauthorized access";
        }

        boolean authError = friendlyMsg == null &&
                (errTxt.contains("\"errmsg\" : \"auth fail") || errTxt.contains("\"errmsg\" : \"Authentication failed"));
        if (authError)
        {
            // X.509 failures get extra hints because the user name is compared against the client
            // certificate.
            if (connectionInfo.getAuthMechanism().equals(AuthMechanism.X509))
            {
                friendlyMsg = String.format("Authentication failed.  User: \"%s\"\n\nLikely causes:\n\n1. The user name is incorrect (see the one used above)." +
                        "\n2. The client certificate is wrong.", connectionInfo.getUsername());
            }
            else
            {
                friendlyMsg = String.format("Authentication failed.  User: \"%s\"", connectionInfo.getUsername());
            }
        }

        if (friendlyMsg == null && errTxt.contains("No trusted certificate found"))
        {
            friendlyMsg = "SSL Error: Server's identity could not be verified. Its certificate was not signed by a trusted Root CA.";
        }

        if (friendlyMsg == null && errTxt.contains("\"errmsg\" : \"Could not find user "))
        {
            friendlyMsg = String.format("Unknown user: \"%s\"", connectionInfo.getUsername());
        }

        // The hostname hint is skipped whenever invalid hostnames are allowed, and
        // allowsInvalidHostnames is also true for any SSH connection.
        if (friendlyMsg == null && !connectionInfo.allowsInvalidHostnames()
                && (errTxt.contains("CertificateException: No name matching") || errTxt.contains("CertificateException: No subject alternative names present")))
        {
            friendlyMsg = "SSL Error: The name on the security certificate is invalid or does not match the given hostname. " +
                    "Likely causes are:\n"+
                    "  1. You are using the wrong hostname (e.g. make sure you are not connecting via IP).\n"+
                    "  2. An SSL certificate is not configured correctly.\n" +
                    "  3. You are the target of a MITM (Man-In-The-Middle) attack.\n" +
                    "In order to have this error ignored, please enable \"Allow invalid hostnames\" in the SSL tab.";
        }


        // Both phrases must appear: the driver's wire-version refusal is reported as an
        // unsupported server version.
        if (friendlyMsg == null &&  errTxt.contains("reports wire version") && errTxt.contains("but this version of the driver requires at least"))
        {
            friendlyMsg = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. " +
                    "Only versions 3.0 and up are supported.";
        }

        if (friendlyMsg == null)
        {
            // Searches the cause chain for a driver command error; a missing saslStart command
            // gets the same unsupported-version text as the wire-version check.
            MongoCommandException mce = (MongoCommandException) ErrorUtils.findCause(ex, MongoCommandException.class);
            if (mce != null && mce.getErrorMessage().contains("no such cmd: saslStart"))
            {
                friendlyMsg = "Unsupported MongoDB version: You are trying to connect to a version of MongoDB that's no longer officially supported. " +
                        "Only versions 3.0 and up are supported.";
            }
        }

        if (friendlyMsg == null)
        {
            GSSException gssException = (GSSException) ErrorUtils.findCause(ex, GSSException.class);
            if (gssException != null)
            {
                // Only a missing-credentials major code is reported as an authentication failure;
                // every other GSS code gets the generic GSSAPI prefix.
                switch (gssException.getMajor())
                {
                    case GSSException.NO_CRED:
                        friendlyMsg = "Authentication failed: " + gssException.getMessage();
                        break;

                    default:
                        friendlyMsg = String.format("GSSAPI error: %s", gssException.getMessage());
                        break;
                }
            }
        }

        // Runs even when a friendly message already exists. It needs the cluster description saved
        // while connecting; before the first connect that is null and no server details are added.
        MongoTimeoutException timeoutEx = (MongoTimeoutException) ErrorUtils.findCause(ex, MongoTimeoutException.class);
        if (timeoutEx != null) {
            ClusterDescription cluster = connectionInfo.getClusterDescription();
            if (cluster != null) {
                StringBuilder b = new StringBuilder(Strings.isNullOrEmpty(friendlyMsg) ? "Connection failed." : friendlyMsg);
                b.append("\n\n");
                // One block per server: address and type, then the server's exception stack trace
                // if it has one, otherwise its state.
                cluster.getServerDescriptions().forEach((server) -> {
                    b.append(String.format("SERVER [%s] (Type: %s) ", server.getAddress(), server.getType()));
                    Throwable exception = server.getException();
                    if (exception != null) {
                        b.append(ErrorUtils.getStackTrace(exception));
                    } else {
                        b.append(server.getState());
                    }
                    b.append("\n\n");
                });

                friendlyMsg = b.toString();
            }
        }


        StringBuilder fullMessage = new StringBuilder();
        boolean friendly = false;
        // A friendly message replaces the raw text. The stack trace is added only when the
        // exception has a cause, and the raw message is appended under "Details" only in the
        // friendly case.
        if (Strings.isNullOrEmpty(friendlyMsg))
        {
            fullMessage.append(errTxt);
        }
        else
        {
            friendly = true;
            fullMessage.append(friendlyMsg.trim());
        }

        fullMessage.append("\n");
        if (ex.getCause() != null)
        {
            fullMessage.append("\nStacktrace:");
            fullMessage.append(stackTxt);
            fullMessage.append("\n");
        }

        if (friendly)
        {
            fullMessage.append("\nDetails:\n");
            fullMessage.append(ex.getMessage());
        }

        return fullMessage.toString().trim();
    }

    @Override
    public String toString()
    {
        String info = getName() + " (";
        // NONE and MONGODB_AWS add no user part here, although getDisplayString shows the user for
        // MONGODB_AWS. X509 user names are passed through SubjectFormatter first.
        switch (authMechanism)
        {
            case SHA1:
            case SHA256:
            case KERBEROS:
            case LDAP:
                info += super.getUsername() + "@";
                break;

            case X509:
                info += SubjectFormatter.formatSubject(super.getUsername()) + "@";
                break;
        }

        info = info + toShortString() + ")";
        return info;
    }

    /**
     * The line labelled replicaSetMembers lists getServers(), and shardedClusterHosts lists the
     * replicaSetMembers field, which getShardedClusterServers also returns. Both copies are sorted
     * by natural order, and passwords are printed only as "(not disclosed)".
     */
    public String describe()
    {
        List hosts = new ArrayList<>(getServers());
        hosts.sort(null);
        List mongos = new ArrayList<>(getReplicaSetMembers());
        mongos.sort(null);
        // Read from ConnectionPropertyStore under getKey(), so the output depends on that store
        // and not only on this object's fields.
        CommandId quickConnectShortcut = getQuickConnectShortcut();
                
        return "MongoConnectionInfo{\n" +
                "  id=" + getId() + ",\n" +
                "  name='" + getName() + '\'' + ",\n" +
                "  connectionStringFormat=" + connectionStringFormat + ",\n" +
                "  connectionType=" + connectionType + ",\n" +
                "  standaloneServer=" + getStandaloneServer() + ",\n" +
                "  replicaSetMembers=" + hosts + ",\n" +
                "  replicaSetName=" + replicaSetName + ",\n" +
                "  replicaSetReadPreference=" + replicaSetReadPreference + ",\n" +
                "  shardedClusterHosts=" + mongos + ",\n" +
                "  shardedClusterReadPreference=" + shardedClusterReadPreference + ",\n" +
                "  srvServer=" + srvServer + ",\n" +
                "  srvReplicaSetName=" + srvReplicaSetName + ",\n" +
                "  srvServiceName=" + srvServiceName + ",\n" +
                "  srvRreplicaSetReadPreference=" + srvRreplicaSetReadPreference + ",\n" +
                "  replicaSet=" + replicaSetName + ",\n" +
                "  readPreference=" + replicaSetReadPreference + ",\n" +
                "  userDB='" + userDB +  '\'' + ",\n" +
                "  userName='" + super.getUsername() + '\'' + ",\n" +
                "  userPwd=(not disclosed),\n" +
                "  persistPwd=" + isPasswordSaved() + ",\n" +
                "  lastAccessed=" + getLastAccessed() + ",\n" +
                "  useSSH=" + isUseSSH() + ",\n" +
                "  sshAddress='" + getSshHost() + '\'' + ",\n" +
                "  sshPort='" + getSshPort() + '\'' + ",\n" +
                "  sshUserName='" + getSshUsername() + '\'' + ",\n" +
                "  sshPassword=(not disclosed),\n" +
                "  sshAuthMode=" + getSshAuthMode() + ",\n" +
                "  useSSL=" + useSSL + ",\n" +
                "  certPreference=" + certPreference + ",\n" +
                "  sslTlsVersion=" + sslProtocol + ",\n" +
                "  sshPrivateKeyPath='" + getSshPrivateKeyPath() + '\'' + ",\n" +
                "  sshPrivateKeyPassword=(not disclosed),\n" +
                "  useSshPrivateKeyPassword=" + isUseSshPrivateKeyPassword() + ",\n" +
                "  authenticationMode=" + authMechanism.toString() + ",\n" +
                "  kerberosKDC =" + kerberosKDC + ",\n" +
                "  kerberosRealm=" + kerberosRealm + ",\n" +
                "  kerberosServiceName=" + kerberosServiceName + ",\n" +
                "  kerberosHostnameCanonicalization=" + kerberosHostnameCanonicalization + ",\n" +
                "  clientCertPath=" + getClientCertPath() + ",\n" +
                "  useClientCertPassword=" + useClientCertPassword + ",\n" +
                "  clientCertPassword=(not disclosed),\n" +
                "  rootCACertPath=" + getRootCACertPath() + ",\n" +
                "  proxyType=" + getProxyType() + ",\n" +
                "  proxyProtocol=" + getProxyMode() + ",\n" +
                "  proxyHost=" + getHost() + ",\n" +
                "  proxyPort=" + getPort() + ",\n" +
                "  readOnly=" + isReadOnly() + ",\n" +
                "  retryWrites=" + isRetryWrites() + ",\n" +
                "  loadBalanced=" + isLoadBalanced() + ",\n" +
                "  quickConnectShortcut=" + (quickConnectShortcut == null ? "null" : quickConnectShortcut.name()) + "\n" +
                '}';
    }

    /**
     * 
     * @return short string that describes the connection
     */
    @Deprecated public String toShortString()
    {
        return describeServers(true);
    }

    @Override
    public String getServerSummary()
    {
        // Worked cases: a DNS seedlist with srvServer "cluster.example.net" gives that name;
        // STANDALONE with host:port "db1:27017" gives "db1:27017"; an empty value in either gives
        // "none"; a replica set defers to the superclass.
        if ((connectionType == ClusterType.DNS_SEEDLIST))
        {
            return StringUtils.isEmpty(srvServer) ? "none" : srvServer;
        }
        else if (connectionType == ClusterType.STANDALONE)
        {
            return StringUtils.isEmpty(getStandaloneServer().getHostPort()) ? "none" : getStandaloneServer().getHostPort();
        }
        else if (connectionType == ClusterType.SHARDED_CLUSTER)
        {
            return getSharedClusterSummary();
        }
        else
        {
            return super.getServerSummary();
        }
    }

    public String getSharedClusterSummary()
    {
        // Worked cases: no members give "none", one member gives its toString(), and three members
        // give "3 servers".
        switch(replicaSetMembers.size())
        {
            case 0:
                return "none";

            case 1:
                return ((ConnectOptions)replicaSetMembers.get(0)).toString();

            default:
                return replicaSetMembers.size() + " servers";
        }
    }

    /**
     * @return short string that describes the credential
     */
    @Override
    public String getCredentialSummary()
    {
        // Worked case: SSL on, SSH off, SHA256 user "bob" with userDB "admin" gives "[SSL] bob @
        // admin". NONE adds no credential part.
        StringBuilder builder = new StringBuilder();

        if (isUseSSL())
        {
            builder.append("[SSL] ");
        }

        if (isUseSSH())
        {
            builder.append("[SSH] ");
        }

        switch (getAuthMechanism())
        {
            case SHA1:
            case SHA256:
                builder.append(getUsername()).append(" @ ").append(getAuthSource());
                break;

            case KERBEROS:
                builder.append("[Kerberos] ").append(getUsername());
                break;

            case LDAP:
                builder.append("[LDAP] ").append(getUsername());
                break;

            case X509:
                builder.append("[X.509] ").append(SubjectFormatter.formatSubject(getUsername()));
                break;

            case MONGODB_AWS:
                builder.append("[IAM] ").append(getUsername()).append(" @ ").append(getAuthSource());
                break;
        }

        return builder.toString();
    }


    public String getDisplayString()
    {
        // Same prefix rules as toString except that MONGODB_AWS users are shown; servers come from
        // describeServers(false) rather than true.
        String info = getName() + " (";
        switch (authMechanism)
        {
            case SHA1:
            case SHA256:
            case KERBEROS:
            case LDAP:
            case MONGODB_AWS:
                info += super.getUsername() + "@";
                break;

            case X509:
                info += SubjectFormatter.formatSubject(super.getUsername()) + "@";
                break;
        }

        info = info + describeServers(false) + ")";

        return info;
    }

    @Override
    public void copySecretsTo(String id)
    {
        // Besides the superclass secrets, the three certificate-related entries are copied from
        // this connection's key to the new id; duplicate calls this after copyFrom so the copy's
        // secrets follow.
        super.copySecretsTo(id);

        // Merge Password Values
        String oldID = getKey();

        ConnectionSecrets.INSTANCE.setRootCAPath(id, ConnectionSecrets.INSTANCE.getRootCAPath(oldID));
        ConnectionSecrets.INSTANCE.setClientCertPath(id, ConnectionSecrets.INSTANCE.getClientCertPath(oldID));
        ConnectionSecrets.INSTANCE.setSSLClientCertPassword(id, ConnectionSecrets.INSTANCE.getSSLClientCertPassword(oldID));
    }

    @Override
    protected void storeSecrets()
    {
        super.storeSecrets();
        // The password comes from getSslClientCertPassword, so unless detached, an already set
        // store value is written back unchanged and the local field is used only when the store
        // has none.
        ConnectionSecrets.INSTANCE.setSSLClientCertPassword(getKey(), getSslClientCertPassword());
    }

    @Override
    public void prepareForSharing()
    {
        // With the flag on, nothing is stripped: the superclass preparation is skipped too, not
        // just the certificate password.
        if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled())
        {
            return;
        }

        super.prepareForSharing();
        storeSslClientCertPassword(new Credentials2());
    }

    @Override
    protected void applySharedCopy(CollectionNames other)
    {
        super.applySharedCopy(other);
        if (other instanceof MongoConnectionInfo)
        {
            MongoConnectionInfo otherConnectionInfo = (MongoConnectionInfo) other;
            String secretsKey = getKey();
            // Before the shared copy's fields replace the local ones, this connection's effective
            // values are saved to the secret store under its own key, so the getters keep
            // returning them afterwards.
            ConnectionSecrets.INSTANCE.setRootCAPath(secretsKey, getRootCACertPath());
            ConnectionSecrets.INSTANCE.setClientCertPath(secretsKey, getClientCertPath());
            ConnectionSecrets.INSTANCE.setSSLClientCertPassword(secretsKey, getSslClientCertPassword());

            // We deliberately look up the rootCACertPath and clientCertPath properties directly here because their getters use
            // ConnectionSecrets to return the values from the secret store
            setRootCACertPath(otherConnectionInfo.rootCACertPath);
            setClientCertPath(otherConnectionInfo.clientCertPath);
            // The shared copy's certificate password is taken over only while the sharing feature
            // flag allows copying passwords; otherwise it is cleared.
            storeSslClientCertPassword(FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() ? otherConnectionInfo.sslClientCertPassword : new Credentials2());
        }
    }

    public CertificatePreference getSslTlsPreference()
    {
        return certPreference;
    }

    public void setSslTlsPreference(CertificatePreference value)
    {
        // Null becomes DEFAULT, so certPreference never holds null through this setter.
        if ( value == null) {value = CertificatePreference.DEFAULT;}
        certPreference = value;

    }

    public void setSslTlsVersion(String value)
    {
        sslTlsVersion = value;
    }

    public void setSslProtocol(String value)
    {
        // The text is parsed by SslProtocol.fromProtocol; what an unknown value produces is
        // decided there.
        sslProtocol=SslProtocol.fromProtocol(value);
    }

    public SslProtocol getSslProtocol()
    {
        return sslProtocol;
    }

    public int getConnectTimeoutMS()
    {
        return connectTimeoutMS;
    }

    public void setConnectTimeoutMS(int value)
    {
        connectTimeoutMS = value;
    }

    public int getMaxIdleTimeMS()
    {
        return maxIdleTimeMS;
    }

    public void setMaxIdleTimeMS(int value)
    {
        maxIdleTimeMS = value;
    }

    public int getSocketTimeoutMS()
    {
        return socketTimeoutMS;
    }

    public void setSocketTimeoutMS(int value)
    {
        socketTimeoutMS = value;
    }

    public int getMaxPoolSize()
    {
        // Worked cases: 0 or -5 give 100, and 20 gives 20.
        return maxPoolSize > 0 ? maxPoolSize : DEFAULT_MAX_POOL_SIZE;
    }

    public void setMaxPoolSize(int value)
    {
        maxPoolSize = value;
    }

    /** Whether the documents views of this connection use the global page size rather than getPageSize. */
    public boolean isUseGlobalPageSize()
    {
        return !ownPageSize;
    }

    public void setUseGlobalPageSize(boolean value)
    {
        ownPageSize = !value;
    }

    public int getPageSize()
    {
        // Worked cases: 0 gives 50 and 25 gives 25; getDefaultPageSize uses this only when the
        // connection has its own page size.
        return pageSize > 0 ? pageSize : DEFAULT_PAGE_SIZE;
    }

    public void setPageSize(int value)
    {
        pageSize = value;
    }

    /** When the connection was last tested from the connection dialog; null if never. */
    public Instant getLastTestTime()
    {
        return lastTestTime;
    }

    public void setLastTestTime(Instant value)
    {
        lastTestTime = value;
    }

    public String getTagNameOrUri()
    {
        return tagNameOrUri;
    }

    public void setTagNameOrUri(String value)
    {
        tagNameOrUri = value;
    }

    public int getServerSelectionTimeoutMS()
    {
        return serverSelectionTimeoutMS;
    }

    public void setServerSelectionTimeoutMS(int value)
    {
        this.serverSelectionTimeoutMS = value;
    }

    public int getMaxWaitTimeMS()
    {
        return maxWaitTimeMS;
    }

    public void setMaxWaitTimeMS(int value)
    {
        this.maxWaitTimeMS = value;
    }

    public static void registerConverters(XStream xs)
    {
        // "CI" becomes the XML element name for this class, and allowTypes lets XStream's type
        // permissions accept the tag classes when reading.
        xs.registerConverter(new ConnectionInfoConverter());
        xs.aliasType("CI", MongoConnectionInfo.class);
        xs.registerConverter(new TagSetConverter(xs.getMapper()));

        // Read Preference Tag Set support
        xs.alias("CIReadPreferenceTagSet", TagSet.class);
        xs.registerConverter(new TagSetConverter(xs.getMapper()));
        xs.alias("CIReadPreferenceTag", Tag.class);
        xs.allowTypes(new Class[] { TagSet.class, Tag.class });
    }

    public void setHosts(String[] hosts)
    {
        // Stores the array as given, with no trimming or de-duplication; getHosts still
        // de-duplicates and sorts when reading.
        this.hosts=hosts;
    }

    public void setAllowInvalidHostnames(boolean invalidHostnames)
    {
        this.allowInvalidHostnames = invalidHostnames;
    }

    /** The stored setting alone; allowsInvalidHostnames also allows them for SSH connections. */
    public boolean isAllowInvalidHostnames()
    {
        return allowInvalidHostnames;
    }

    public String getSslTlsVersion() {
        return this.sslTlsVersion;
    }

    public boolean isRetryWrites() {
        return retryWrites;
    }

    public void setRetryWrites(boolean retryWrites) {
        this.retryWrites=retryWrites;
    }

    public boolean isLoadBalanced()
    {
        return loadBalanced;
    }
    public void setLoadBalanced(boolean loadBalanced)
    {
        this.loadBalanced=loadBalanced;
    }

    public void setUseSecureSession(boolean value) {
        this.useSecureSession=value;
    }

    public boolean isUseSecureSession() {
        return useSecureSession
                ;
    }

    public boolean isUseSecureAuth() {
        return useSecureAuth;
    }

    public void setUseSecureAuth(boolean value)
    {
        this.useSecureAuth=value;
    }

    public CommandId getQuickConnectShortcut()
    {
        // The shortcut is not held in this object but in ConnectionPropertyStore under getKey(),
        // so it follows the key, not the instance.
        return loadQuickConnectShortcut(getKey());
    }
    public static CommandId loadQuickConnectShortcut(String connId)
    {
        String hotKeyStr = ConnectionPropertyStore.INSTANCE.getProperty(connId, "quickConnectShortcut");

        return hotKeyStr == null ? null : CommandId.valueOf(hotKeyStr);
    }

    public void setQuickConnectShortcut(CommandId commandId)
    {
        // Null removes the stored property instead of storing an empty value.
        if (commandId == null)
        {
            ConnectionPropertyStore.INSTANCE.removeProperty(getKey(), "quickConnectShortcut");
        }
        else
        {
            ConnectionPropertyStore.INSTANCE.setProperty(getKey(), "quickConnectShortcut", commandId.name());
        }
    }

    /**
     * The copy gets a fresh id, a single server, SINGLE mode and no replica set name. Its name is
     * prefixed with the server, for example "db1:27017 - Prod".
     */
    public MongoConnectionInfo copyForServer(ConnectOptions options)
    {
        MongoConnectionInfo other = new MongoConnectionInfo(this);
        other.setId(UUID.randomUUID());
        other.setServers(options);
        other.setClusterConnectionMode(ClusterConnectionMode.SINGLE);
        other.setReplicaSetName(null);
        other.setName(options.getHostPort() + " - " + other.getName());

        return other;
    }

    public boolean hasUnreachableServers()
    {
        // Both slots are checked whatever the connection type is; the superclass's server list is
        // not checked here.
        if (this.standaloneServer != null && !this.standaloneServer.isReachable())
        {
            return true;
        }

        if (replicaSetMembers != null && replicaSetMembers.stream().anyMatch(connectOptions -> !connectOptions.isReachable()))
        {
            return true;
        }

        return false;
    }

    public void setStandaloneServer(ConnectOptions standaloneServer)
    {
        this.standaloneServer = standaloneServer;
    }

    public ConnectOptions getStandaloneServer()
    {
        return standaloneServer;
    }

    public void setReplicaSetMembers(List members)
    {
        // Null members are dropped and the result is unmodifiable; a null list itself throws
        // NullPointerException at stream().
        this.replicaSetMembers = Collections.unmodifiableList((List)members.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }
    public void setReplicaSetMembersVarargs(ConnectOptions... members)
    {
        setReplicaSetMembers(Arrays.asList(members));
    }

    public List getReplicaSetMembers()
    {
        return replicaSetMembers;
    }

    /**
     * The file is written once and its path reused while it exists; if it is deleted, it is
     * written again from certBytes. Without bytes an IOException is thrown, and argument, security
     * and file-not-found errors are wrapped in one.
     */
    public String getCertificateFilePath() throws IOException
    {
        try
        {
            if (certFilePath == null || !Files.exists(Paths.get(certFilePath)))
            {
                // create temp file, if it doesn't exist or it was deleted
                if (certBytes != null && (certBytes.length > 0))
                {
                    // The prefix includes the connection id, and deleteOnExit removes the file
                    // when the JVM ends normally.
                    String temporaryFilePrefix = ".3t_" + getId();
                    File tempFile = File.createTempFile(temporaryFilePrefix, ".crt");
                    tempFile.deleteOnExit();

                    // auto-close the output stream
                    try (FileOutputStream out = new FileOutputStream(tempFile))
                    {
                        out.write(certBytes);
                    }

                    certFilePath = tempFile.getAbsolutePath();

                    Logger.debug("ConnectionInfo {0} will use certificate file {1}", getId(), certFilePath);
                }
                else
                {
                    throw new IOException("No certificate byte data specified");
                }
            }
        }
        catch (IllegalArgumentException | SecurityException | FileNotFoundException e)
        {
            throw new IOException("Failed to create certificate file", e);
        }
        return certFilePath;
    }

    public void setCertBytes(byte[] bytes)
    {
        certBytes = bytes;
    }

    @Override
    public List getHostNames()
    {
        List hosts = null;
        // STANDALONE dereferences standaloneServer, so it must be non-null, which initialize()
        // ensures. A sharded cluster lists replicaSetMembers as host:port; other types defer to
        // the superclass.
        switch (connectionType)
        {
            case DNS_SEEDLIST:
                hosts = StringUtils.isEmpty(srvServer) ? Collections.emptyList() : Collections.singletonList(srvServer);
                break;

            case STANDALONE:
                hosts = new ArrayList<>();
                hosts.add(standaloneServer.getHostPort());
                break;

            case SHARDED_CLUSTER:
                hosts = (List)replicaSetMembers.stream()
                        .filter(Objects::nonNull)
                        .map(ConnectOptions::getHostPort)
                        .collect(Collectors.toList());
                break;

            default:
                hosts = super.getHostNames();
        }

        return hosts;
    }


    @Override
    public Collection getSearchableValues()
    {
        // Adds to the collection the superclass returns, which must therefore be mutable; the SSH
        // entry takes the form "host:port".
        Collection collection = super.getSearchableValues();
        collection.add(getAuthSource());
        collection.add(getSshUsername());
        collection.add(getSshHost() + ":" + getSshPort());

        return collection;
    }

    public boolean allowsInvalidHostnames()
    {
        // For SSH connection, we will always use allowInvalidHostnames.
        return this.isUseSSH() || this.allowInvalidHostnames;
    }

    /**
     * Secret-backed values are compared through their getters, so the detached state and the
     * secret store affect the result. The options objects are compared by reference, and
     * commandListeners, lastTestTime, tagNameOrUri and clusterDescription are not compared.
     */
    @Override
    public boolean isSameAs(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof MongoConnectionInfo))
        {
            return false;
        }
        MongoConnectionInfo that = (MongoConnectionInfo) obj;

        // Custom field equality checks
        return super.isSameAs(obj) &&
                useSSL == that.useSSL &&
                maxRetries == that.maxRetries &&
                isReadOnly() == that.isReadOnly() &&
                useClientCertPassword == that.useClientCertPassword &&
                allowInvalidHostnames == that.allowInvalidHostnames &&
                connectTimeoutMS == that.connectTimeoutMS &&
                serverSelectionTimeoutMS == that.serverSelectionTimeoutMS &&
                maxWaitTimeMS == that.maxWaitTimeMS &&
                kerberosHostnameCanonicalization == that.kerberosHostnameCanonicalization &&
                retryWrites == that.retryWrites &&
                loadBalanced == that.loadBalanced &&
                useGlobalConnectionOptions == that.useGlobalConnectionOptions &&
                useSshPassword == that.useSshPassword &&
                useServerDefaults == that.useServerDefaults &&
                useSecureSession == that.useSecureSession  &&
                useSecureAuth == that.useSecureAuth &&
                useGlobalSecurityOptions == that.useGlobalSecurityOptions &&
                readOnly == that.readOnly &&
                sessionTimeout == that.sessionTimeout &&
                Objects.equals(userDB, that.userDB) &&
                connectionStringFormat == that.connectionStringFormat &&
                connectionType == that.connectionType &&
                Objects.equals(standaloneServer, that.standaloneServer) &&
                Objects.equals(replicaSetMembers, that.replicaSetMembers) &&
                replicaSetReadPreference == that.replicaSetReadPreference &&
                Arrays.equals(hosts, that.hosts) &&
                authMechanism == that.authMechanism &&
                Objects.equals(kerberosServiceName, that.kerberosServiceName) &&
                Objects.equals(kerberosRealm, that.kerberosRealm) &&
                Objects.equals(kerberosKDC, that.kerberosKDC) &&
                Objects.equals(getRootCACertPath(), that.getRootCACertPath()) &&
                Objects.equals(getClientCertPath(), that.getClientCertPath()) &&
                Objects.equals(clientKeyPath, that.clientKeyPath) &&
                Objects.equals(getSslClientCertPassword(), that.getSslClientCertPassword()) &&
                Objects.equals(certFilePath, that.certFilePath) &&
                Arrays.equals(certBytes, that.certBytes) &&
                certPreference == that.certPreference &&
                Objects.equals(sslTlsVersion, that.sslTlsVersion) &&
                Objects.equals(srvServiceName, that.srvServiceName) &&
                maxPoolSize == that.maxPoolSize && ownPageSize == that.ownPageSize && pageSize == that.pageSize &&
                maxIdleTimeMS == that.maxIdleTimeMS && socketTimeoutMS == that.socketTimeoutMS &&
                historySetting == that.historySetting && sessionTimeoutOption == that.sessionTimeoutOption &&
                Objects.equals(srvServer, that.srvServer) &&
                Objects.equals(replicaSetName, that.replicaSetName) &&
                clusterConnectionMode == that.clusterConnectionMode &&
                clientOptions == that.clientOptions &&
                Objects.equals(toolOptions, that.toolOptions) &&
                Objects.equals(mongodumpOptions, that.mongodumpOptions) &&
                Objects.equals(mongorestoreOptions, that.mongorestoreOptions) &&
                Objects.equals(kerberosPassword, that.kerberosPassword) &&
                Objects.equals(sessionOverride, that.sessionOverride) &&
                shardedClusterReadPreference == that.shardedClusterReadPreference &&
                Objects.equals(srvReplicaSetName, that.srvReplicaSetName) &&
                srvRreplicaSetReadPreference == that.srvRreplicaSetReadPreference &&
                sslProtocol == that.sslProtocol &&
                getQuickConnectShortcut() == that.getQuickConnectShortcut() &&
                localSecurityOptions == that.localSecurityOptions &&
                Objects.equals(sshOptions, that.sshOptions) &&
                connectionOptions == that.connectionOptions &&
                Objects.equals(dumpTool, that.dumpTool) &&
                Objects.equals(restoreTool, that.restoreTool) &&
                Objects.equals(readPreferenceTags, that.readPreferenceTags) &&
                securityOptions == that.securityOptions &&
                Objects.equals(quickConnectShortcutName, that.quickConnectShortcutName) &&
                Objects.equals(awsSessionToken, that.awsSessionToken) &&
                Objects.equals(sniName, that.sniName) &&
                alwaysShowAuthDB == that.alwaysShowAuthDB &&
                alwaysShowDBFromUserRole == that.alwaysShowDBFromUserRole &&
                toolsVersion == that.toolsVersion &&
                shellVersion == that.shellVersion &&
                Objects.equals(shellConfig, that.shellConfig);
    }

    public boolean hasSslSupportedServers()
    {
        // Over SSH the answer comes from SshSupport alone, otherwise it is true if any server in
        // getServers() reports SSL support.
        if (isUseSSH())
        {
            return SshSupport.isSslAvailable();
        }
        else
        {
            return getServers().stream().anyMatch(ConnectOptions::hasSslSupportedServers);
        }
    }

    @Override
    public void convertPasswords(KeyStoreManager sourceKSM, KeyStoreManager destinationKSM)
    {
        // Converts the effective password, which is the store's value unless detached, and keeps
        // the result in the local field before the superclass converts its own passwords.
        storeSslClientCertPassword(PasswordCodec.convert(getSslClientCertPassword(), sourceKSM, destinationKSM));

        super.convertPasswords(sourceKSM, destinationKSM);
    }

    @Override
    public void clearPasswords()
    {
        // Replaces only the local certificate password field; the superclass call then clears its
        // own values.
        storeSslClientCertPassword(new Credentials2());
        super.clearPasswords();
    }

    /**
     * An explicit server gives one address and also sets SINGLE mode on this instance, which stays
     * after the call. Otherwise the address list follows the connection string format and type,
     * and progress is used only on the SRV path.
     */
    public List resolveServerAddresses(ConnectOptions server, ProgressReporter progress) throws Exception
    {
        List addresses = null;
        if (server != null)
        {
            addresses = new ArrayList<>();
            addresses.add(new ServerAddress(server.getHost(), server.getPort()));
            setClusterConnectionMode(ClusterConnectionMode.SINGLE);
        }
        else
        {
            switch (getConnectionStringFormat())
            {
                case STANDARD:
                    if (getConnectionType().isStandalone())
                    {
                        ConnectOptions options = getStandaloneServer();
                        addresses = new ArrayList<>();
                        addresses.add(new ServerAddress(options.getHost(), options.getPort()));
                    }
                    else
                    {
                        // Sharded clusters take their hosts from replicaSetMembers, while every
                        // other non-standalone type takes getServers().
                        List<ConnectOptions> list = getConnectionType().isShardedCluster() ? getReplicaSetMembers() : getServers();
                        addresses = (List)list.stream().map(options -> new ServerAddress(options.getHost(),
                                        options.getPort()))
                                .collect(Collectors.toList());
                    }
                    break;

                case SRV:
                    progress.report("Retrieving DNS Records");
                    // An empty seedlist host is rejected before any lookup is attempted.
                    if (StringUtils.isEmpty(getSrvServer()))
                    {
                        throw new Exception("DNS Seedlist (mongo+srv connections) server name is empty.");
                    }
                    addresses = MongoConnectionResolver.resolveSrvAddresses(this);
                    break;

                default:
                    throw new Exception("Invalid connection type: " + getConnectionType());
            }
        }

        return addresses;
    }

    public int getEffectiveReadOnly()
    {
        // Worked cases: with the option on, the AppSettings timeout setting is returned; with it
        // off, sessionTimeout, which starts at -1.
        return isReadOnlyOption() ? AppSettings.getInstance().getTimeoutSetting() : getReadOnlyValue();
    }

    @Override
    public CollectionNames assignFrom(CollectionNames source, boolean saveInfo)
    {
        return copyFrom(source, saveInfo);
    }


    public MongoConnectionInfo copyFrom(CollectionNames source, boolean saveInfo)
    {
        // Any other CollectionNames subtype is rejected before anything is changed.
        if (!(source instanceof MongoConnectionInfo))
        {
            throw new IllegalArgumentException("Can only copy from a MongoConnectionInfo");
        }

        MongoConnectionInfo other = (MongoConnectionInfo) source;

        // The superclass part is copied first; the Mongo-specific fields follow.
        super.assignFrom(other, saveInfo);

        this.userDB = other.userDB;
        this.useSSL = other.useSSL;
        this.maxRetries = other.maxRetries;
        this.replicaSetReadPreference = other.replicaSetReadPreference;
        // Array, byte array, lists and options objects are assigned by reference, so source and
        // copy share them.
        this.hosts = other.hosts;
        this.authMechanism = other.authMechanism;
        this.kerberosKDC = other.kerberosKDC;
        this.kerberosRealm = other.kerberosRealm;
        this.kerberosServiceName = other.kerberosServiceName;
        // The certificate paths and password are copied through their getters, so the copy
        // receives the source's effective secret-store values as its own local fields.
        this.setClientCertPath(other.getClientCertPath());
        this.clientKeyPath = other.clientKeyPath;
        this.storeSslClientCertPassword(other.getSslClientCertPassword());
        this.useClientCertPassword = other.useClientCertPassword;
        this.setRootCACertPath(other.getRootCACertPath());
        this.certBytes = other.certBytes;

        this.setSslTlsPreference(other.getSslTlsPreference());
        this.allowInvalidHostnames = other.allowInvalidHostnames;
        this.connectTimeoutMS = other.connectTimeoutMS;
        this.serverSelectionTimeoutMS = other.serverSelectionTimeoutMS;
        this.maxWaitTimeMS = other.maxWaitTimeMS;
        this.maxIdleTimeMS = other.maxIdleTimeMS;
        this.socketTimeoutMS = other.socketTimeoutMS;
        this.maxPoolSize = other.maxPoolSize;
        this.ownPageSize = other.ownPageSize;
        this.pageSize = other.pageSize;
        this.lastTestTime = other.lastTestTime;
        this.tagNameOrUri = other.tagNameOrUri;
        this.sslTlsVersion = other.sslTlsVersion;
        this.kerberosHostnameCanonicalization = other.kerberosHostnameCanonicalization;
        // Copies readOnlyLock; the readOnly option field is copied separately further down.
        setReadOnly(other.isReadOnly());
        this.srvServer = other.srvServer;
        this.replicaSetName = other.replicaSetName;
        this.retryWrites = other.retryWrites;
        this.loadBalanced = other.loadBalanced;
        this.clientOptions =other.clientOptions;
        this.toolOptions=other.toolOptions;
        this.mongodumpOptions = other.mongodumpOptions;
        this.mongorestoreOptions = other.mongorestoreOptions;
        // These getters return the global values while the source uses global security options, so
        // the copy stores resolved values, not the source's own fields.
        this.useSshPassword=other.isUseSshPassword();
        this.kerberosPassword=other.getKerberosPassword();
        this.sessionOverride =other.getSessionOverride();
        this.connectionType = other.connectionType;
        this.clusterConnectionMode = other.clusterConnectionMode;
        this.connectionStringFormat = other.connectionStringFormat;
        this.replicaSetMembers=other.replicaSetMembers;

        this.standaloneServer = other.standaloneServer;
        this.srvReplicaSetName=other.srvReplicaSetName;
        this.srvServiceName=other.srvServiceName;
        this.shardedClusterReadPreference=other.shardedClusterReadPreference;
        this.srvRreplicaSetReadPreference=other.srvRreplicaSetReadPreference;
        this.useSecureSession=other.useSecureSession;
        this.useSecureAuth=other.useSecureAuth;
        this.sslProtocol=other.sslProtocol;
        // This writes to ConnectionPropertyStore under this instance's key, so copying also
        // changes stored properties.
        this.setQuickConnectShortcut(other.getQuickConnectShortcut());
        this.useGlobalSecurityOptions = other.useGlobalSecurityOptions;
        this.localSecurityOptions = other.localSecurityOptions;
        this.connectionOptions = other.getConnectionOptions();
        this.sshOptions = other.getSshOptions();
        // With global connection options on, these getters return the provider's tools, which the
        // copy then keeps as its own tool choices.
        this.dumpTool = other.getDumpTool();
        this.restoreTool = other.getRestoreTool();
        this.readPreferenceTags = other.readPreferenceTags;
        this.readOnly = other.readOnly;
        this.sessionTimeout = other.sessionTimeout;
        this.securityOptions = other.getSecurityOptions();
        this.quickConnectShortcutName = other.quickConnectShortcutName;
        this.useServerDefaults = other.isUseServerDefaults();
        this.sessionTimeoutOption = other.sessionTimeoutOption;
        this.historySetting = other.historySetting;
        this.useGlobalConnectionOptions=other.useGlobalConnectionOptions;
        this.awsSessionToken = other.awsSessionToken;
        this.sniName = other.sniName;
        this.alwaysShowAuthDB = other.alwaysShowAuthDB;
        this.alwaysShowDBFromUserRole = other.alwaysShowDBFromUserRole;
        this.toolsVersion = other.toolsVersion;
        this.shellVersion = other.shellVersion;
        this.shellConfig = other.shellConfig;

        return this;
    }

    @Override
    public String getTypeName()
    {
        return "MongoDB";
    }

    @Override
    public Connection2 createTypedConfig() throws ReplicaConnectException
    {
        // Delegates to the resolver singleton's open; failures surface as ReplicaConnectException.
        return MongoConnectionResolver.getInstance().open(this);
    }

    @Override
    public Collection collect2()
    {
        return getHostNames();
    }

    /**
     * Gives a connection read from a connection string the server slots that the dialog and the
     * tree expect, as the default constructor does.
     */
    public void initialize()
    {
        // Only the standalone slot is filled, with a ConnectOptions built by its no-argument
        // constructor; an existing value is kept.
        if (standaloneServer == null)
        {
            setStandaloneServer(new ConnectOptions());
        }
    }

    /** Sharded cluster hosts are kept in replicaSetMembers (see getSharedClusterSummary). */
    public List<ConnectOptions> getShardedClusterServers()
    {
        return replicaSetMembers;
    }

    /** Kerberos (GSSAPI) and LDAP (PLAIN) authentication need MongoDB Enterprise. */
    public boolean usesEnterpriseUri()
    {
        return authMechanism == AuthMechanism.KERBEROS || authMechanism == AuthMechanism.LDAP;
    }

    public boolean isReadOnly()
    {
        return readOnlyLock;
    }

    /**
     * Whether reads go to the primary only, by the read preference of the connection's type; the
     * driver's default read preference is the primary.
     */
    public boolean isPrimaryOnly()
    {
        // STANDALONE and any other type give false; DEFAULT counts as primary for the three listed
        // types.
        switch (connectionType)
        {
            case REPLICA_SET:
                return replicaSetReadPreference == ReadPreference2.PRIMARY || replicaSetReadPreference == ReadPreference2.DEFAULT;

            case SHARDED_CLUSTER:
                return shardedClusterReadPreference == ReadPreference2.PRIMARY || shardedClusterReadPreference == ReadPreference2.DEFAULT;

            case DNS_SEEDLIST:
                return srvRreplicaSetReadPreference == ReadPreference2.PRIMARY || srvRreplicaSetReadPreference == ReadPreference2.DEFAULT;

            default:
                return false;
        }
    }

    /** The number of documents a documents view shows per page: the global one or the connection's own. */
    public int getDefaultPageSize()
    {
        // Worked cases: a connection using the global setting returns the AppSettings number; one
        // with its own page size of 0 returns 50.
        return isUseGlobalPageSize() ? AppSettings.getInstance().getInitNumDocsInDocsView() : getPageSize();
    }

    /**
     * The first of the connection's listed databases; without one, the authentication database
     * when withAuthDb is set, else null.
     */
    public String getDefaultDatabase(boolean withAuthDb)
    {
        // getHosts is sorted, so "first" means alphabetically first, for example ["sales","admin"]
        // gives "admin".
        String[] databases = getHosts();
        if (databases.length > 0)
        {
            return databases[0];
        }
        // An empty auth source, as under NONE, gives null even when withAuthDb is set.
        return withAuthDb && !Strings.isNullOrEmpty(getAuthSource()) ? getAuthSource() : null;
    }

    public void setReadOnly(boolean readOnly)
    {
        // Writes readOnlyLock, the value isReadOnly reports; the readOnly option field is set by
        // setReadOnlyOption instead.
        this.readOnlyLock = readOnly;
    }

    /** A shared connection can be changed only where its share is writable. */
    public boolean isEditable()
    {
        // A connection with no sharing information is always editable.
        return getSharingInfo() == null || getSharingInfo().isWritable();
    }

    /**
     * Sets the time of the latest connect. A time is also stored in the preferences; null only
     * clears this instance's value and keeps the stored one.
     */
    public void setLastConnected(Instant lastConnected)
    {
        setLastAccessedTime(lastConnected);
        if (lastConnected != null)
        {
            storeLastAccessed(lastConnected);
        }
    }

    /** With secrets excluded, the getters return this instance's values instead of the secret store's. */
    public void setSecretsIncluded(boolean included)
    {
        // Sets the superclass's detached flag; the certificate getters check it before consulting
        // ConnectionSecrets.
        detached = !included;
    }

    public String getAwsSessionToken()
    {
        return awsSessionToken;
    }

    public void setAwsSessionToken(String token)
    {
        awsSessionToken = token;
    }

    public String getSniName()
    {
        return sniName;
    }

    public void setSniName(String name)
    {
        sniName = name;
    }

    public boolean isAlwaysShowAuthDB()
    {
        return alwaysShowAuthDB;
    }

    public void setAlwaysShowAuthDB(boolean value)
    {
        alwaysShowAuthDB = value;
    }

    public boolean isAlwaysShowDBFromUserRole()
    {
        return alwaysShowDBFromUserRole;
    }

    public void setAlwaysShowDBFromUserRole(boolean value)
    {
        alwaysShowDBFromUserRole = value;
    }

    /** The bundled MongoDB tools version of this connection's own tool settings. */
    public HistoryLimit getToolsConnectOptions()
    {
        return toolsVersion;
    }

    public void setToolsConnectOptions(HistoryLimit version)
    {
        // Null becomes DEFAULT, so getBundledToolsVersion can call getPropertyString without a
        // null check.
        toolsVersion = version == null ? HistoryLimit.DEFAULT : version;
    }

    public ToolsVersion getBundledToolsVersion()
    {
        // Converts through the property string; values that ToolsVersion does not know give its
        // default.
        return ToolsVersion.getFromValueOrDefault(toolsVersion.getPropertyString());
    }

    public void setBundledToolsVersion(ToolsVersion version)
    {
        // A null version throws NullPointerException at getVersionString().
        setToolsConnectOptions(HistoryLimit.fromPropertyString(version.getVersionString()));
    }

    /** The mongodump in use: the global one, or this connection's own when it has one. */
    public HistoryRetention getMongodumpOptions()
    {
        // Falls back to the global mongodump when toolFor returns null, for example with global
        // connection options off and no own tool set.
        HistoryRetention tool = getDumpTool();
        return tool != null ? tool : AppSettings.getInstance().getToolExecutablePath("mongodump");
    }

    public HistoryRetention getMongorestoreOptions()
    {
        // Same fallback as getMongodumpOptions, for mongorestore.
        HistoryRetention tool = getRestoreTool();
        return tool != null ? tool : AppSettings.getInstance().getToolExecutablePath("mongorestore");
    }

    /** The IntelliShell version: the global one, or this connection's own. */
    public ShellVersion getShellVersion()
    {
        // Governed by useGlobalSecurityOptions, not useGlobalConnectionOptions.
        return useGlobalSecurityOptions ? AppSettings.getInstance().getBundledShellVersion() : shellVersion;
    }

    public void setShellVersion(ShellVersion version)
    {
        shellVersion = version == null ? ShellVersion.DEFAULT : version;
    }

    /** The mongo shell executable: the global one, or this connection's own when it has one. */
    public ShellConfig getShellConfig()
    {
        // The own config is used only when global security options are off and a config has been
        // set.
        return useGlobalSecurityOptions || shellConfig == null ? AppSettings.getInstance().getMongoExecutable() : shellConfig;
    }

    public void setShellConfig(ShellConfig config)
    {
        shellConfig = config;
    }

    /** The cluster state last reported while connecting; null before the first connect. */
    public ClusterDescription getClusterDescription()
    {
        return clusterDescription;
    }

    public void setClusterDescription(ClusterDescription description)
    {
        clusterDescription = description;
    }

    @Override
    public ItemKind getItemKind()
    {
        return ItemKind.MONGODB_CONNECTION;
    }

    @Override
    public ItemMapper duplicateItem()
    {
        return duplicate();
    }

    public MongoConnectionInfo duplicate()
    {
        // Starts from the default constructor's localhost slots, which copyFrom then overwrites;
        // saveInfo false is passed to the superclass.
        MongoConnectionInfo other = new MongoConnectionInfo();
        other.copyFrom(this, false);
        // Runs after copyFrom so the new key exists, and copies this connection's secret-store
        // entries to it.
        copySecretsTo(other.getKey());

        return other;
    }
}

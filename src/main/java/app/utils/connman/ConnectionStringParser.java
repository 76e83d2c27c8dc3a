/*
 * Converts MongoDB connection strings to and from MongoConnectionInfo objects, carrying
 * app-specific settings in query parameters whose keys start with "3t". parseUri reads the string
 * in two passes: parseOptions collects the 3t parameters into a map with lowercase keys, and
 * stripExtendedOptions removes them so the driver's MongoClientURI can parse what is left.
 * toUriString2 goes the other way, writing standard options and, when asked, the 3t parameters
 * with the same keys and escaping that parseUri expects. parseUriList and exportConnections apply
 * both directions to text with several connections, where "//" lines are comments and blank lines
 * separate entries.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import com.mongodb.AuthenticationMechanism;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import com.mongodb.TagSet;
import com.mongodb.TaggableReadPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.ReflectionHelper;
import t3.utils.connman.errors.ConnectOptions;
import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.errors.HostAddress;
import t3.utils.connman.errors.ServerAddressCollector;
import t3.utils.connman.uri.ConnectionStringTokenizer;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.proxy.ProxyType;
import t3.utils.settings.PolicySettings;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellLocator;
import t3.utils.shell.ShellSource;
import t3.utils.shell.ShellVersion;
import app.utils.ssh.SshAuthMode;
import t3.utils.ssl.CertificatePreference;
import t3.utils.tools.ToolConfig;
import t3.utils.tools.ToolLocator;
import t3.utils.tools.ToolSource;
import t3.utils.tools.ToolsVersion;

/**
 * Provides utility methods to convert between connection strings and {@link MongoConnectionInfo} objects. {@link MongoConnectionInfo} and {@link ConnectionUri} objects are returned.
 *
 * <p>
 * <h2>Extended parameters</h2>
 * <p>
 * {@code
 * Extended query parameters are prefixed with {@code 3t.}
 * <b>Required Parameters</b>
 * {@code 3t.uriVersion} <int> The version of the extended parameters. The nonexistence of this parameter indicates version 1.
 * {@code 3t.connection.name} <string> The name of the connection
 * <p>
 * <b>Connection Parameters</b>
 * {@code 3t.socketTimeout} <int> Socket timeout
 * {@code 3t.connectTimeout} <int> Connection timeout
 * <p>
 * <b>Group Parameters</b>
 * {@code 3t.group} <string1 [,string2]...> The folder path of the group.
 * <p>
 * <b>Proxy Parameters</b>
 * {@code 3t.proxyType}, {@code 3t.proxyProtocol}, {@code 3t.proxyHost}, {@code 3t.proxyPort}
 * <p>
 * <b>SSH Tunnel and Authentication Parameters</b>
 * {@code 3t.ssh} <true/false> Indicate the connection has an SSH tunnel or not.
 * {@code 3t.sshAuthMode} <string> The SSH authentication mode.
 * {@code 3t.sshAddress} <urlstring> The address of the ssh server.
 * {@code 3t.sshPort} <int> The port of the ssh server.
 * {@code 3t.sshUser} <string> The user name that is used to login the ssh server.
 * {@code 3t.sshPassword} <string> The password that is used to login the ssh server.
 * {@code 3t.sshPKPath} <string> The private key file path that is used to login the ssh server.
 * {@code 3t.sshPKPassphrase} <string> The passphrase of the private key that is used to login the ssh server.
 * {@code 3t.sshUsePKPassphrase} <true/false> Indicate using the private key passphrase or not.
 * <p>
 * Authentication Parameters
 * {@code 3t.realm} <string> Kerberos realm.
 * {@code 3t.kdc} <urlstring> KDC server address used for Kerberos authentication.
 * <p>
 * SSL Parameters
 * {@code 3t.certificatePreference} <string> Method of specifying the remote server's certificate.
 * {@code 3t.rootCAPath} <pathstring> The full file path of root ca.
 * {@code 3t.clientCertPath} <pathstring> The full file path of Client certificate.
 * {@code 3t.clientCertPassword} <string> The password for Client certificate.
 * {@code 3t.useClientCertPassword} <true/false> Indicate using certificate password or not.
 * {@code 3t.sniName} <string> The SNI name.
 * {@code 3t.sslTlsVersion} <string> The SSL/TLS protocol version.
 * <p>
 * Database Parameters
 * {@code 3t.databases} <string> The list of databases be shown in UI.
 * {@code 3t.alwaysShowAuthDB} <true/false> Indicate to show auth database or not.
 * {@code 3t.alwaysShowDBFromUserRole} <true/false> Indicate to show databases from user roles or not.
 * <p>
 * }
 * <p>
 * When the connection string has no extended parameter, {@link ConnectionStringParser} fills only the options of the standard connection string. For the rest of the option you need to provide your own default values.
 *
 * @see ConnectionUri
 */
public final class ConnectionStringParser {

  /**
   * Written as 3t.uriVersion on every export that includes extensions; parseUri only logs a
   * warning for lower versions and parses them the same way.
   */
  private static final Integer CURRENT_URI_VERSION = 3;
  /**
   * Longest input parseUri accepts; longer strings are rejected before any parsing with
   * IllegalArgumentException rather than ConnectionException.
   */
  private static final int MAX_URI_LENGTH = 8192;

  /**
   * Parsing matches keys without regard to case, because parseOptions lowercases them and
   * getFirstValue lowercases the lookup key; the mixed case here is what export writes.
   */
  private static final String URI_VERSION_KEY = "3t.uriVersion";
  private static final String CONNECTION_NAME_KEY = "3t.connection.name";
  private static final String SSH_KEY = "3t.ssh";
  private static final String SSH_ADDRESS_KEY = "3t.sshAddress";
  private static final String SSH_PORT_KEY = "3t.sshPort";
  private static final String SSH_AUTH_MODE_KEY = "3t.sshAuthMode";
  private static final String SSH_PK_PATH_KEY = "3t.sshPKPath";
  private static final String SSH_PK_PASSPHRASE_KEY = "3t.sshPKPassphrase";
  private static final String SSH_USE_PK_PASSPHRASE_KEY = "3t.sshUsePKPassphrase";
  private static final String SSH_PASSWORD_KEY = "3t.sshPassword";
  private static final String SSH_USER_KEY = "3t.sshUser";
  private static final String DATABASES_KEY = "3t.databases";
  private static final String ALWAYS_SHOW_AUTH_DB_KEY = "3t.alwaysShowAuthDB";
  private static final String ALWAYS_SHOW_DB_FROM_USER_ROLE_KEY = "3t.alwaysShowDBFromUserRole";
  private static final String REALM_KEY = "3t.realm";
  private static final String KDC_KEY = "3t.kdc";
  private static final String DEFAULT_COLOR_KEY = "3t.defaultColor";
  private static final String CLIENT_CERT_PATH_KEY = "3t.clientCertPath";
  private static final String CLIENT_CERT_PASSWORD_KEY = "3t.clientCertPassword";
  private static final String USE_CLIENT_CERT_PASSWORD_KEY = "3t.useClientCertPassword";
  private static final String ROOT_CA_PATH_KEY = "3t.rootCAPath";
  private static final String CERTIFICATE_PREFERENCE_KEY = "3t.certificatePreference";
  private static final String SNI_NAME_KEY = "3t.sniName";
  private static final String SSL_TLS_VERSION_KEY = "3t.sslTlsVersion";
  private static final String GROUP_KEY = "3t.group";
  /**
   * Stands in for a missing user name. parseUri inserts it when the string has "@" with nothing
   * before it and maps it back to an empty user name. toUriString2 writes it when the user is
   * excluded or empty, so a connection that requires credentials keeps its userinfo section.
   */
  public static final String USER_PLACEHOLDER = "<3t__user>";

  /**
   * parseUri still reads this key as the socket timeout, but toUriString2 writes the timeout as
   * the standard socketTimeoutMS option instead.
   */
  @Deprecated
  private static final String SOCKET_TIMEOUT_KEY = "3t.socketTimeout";
  /**
   * parseUri reads this key through the literal string rather than the constant; export writes
   * connectTimeoutMS instead.
   */
  @Deprecated
  private static final String CONNECT_TIMEOUT_KEY = "3t.connectTimeout";

  /**
   * Protocol, host and port are written only for ProxyType.CUSTOM, and parseUri stores host and
   * port through setHost and setPort.
   */
  private static final String PROXY_TYPE_KEY = "3t.proxyType";
  private static final String PROXY_PROTOCOL_KEY = "3t.proxyProtocol";
  private static final String PROXY_HOST_KEY = "3t.proxyHost";
  private static final String PROXY_PORT_KEY = "3t.proxyPort";

  /**
   * When present on parse, it turns off global connection options and causes the mongodump and
   * mongorestore keys below to be read.
   */
  private static final String BUNDLED_TOOLS_VERSION_KEY = "3t.bundledToolsVersion";

  /**
   * The source value must name a ShellSource constant exactly; the path key is written only for
   * USER_SPECIFIED.
   */
  private static final String INTELLI_SHELL_SOURCE_KEY = "3t.intelliShellSource";
  private static final String INTELLI_SHELL_PATH_KEY = "3t.intelliShellPath";
  private static final String INTELLI_SHELL_VERSION_KEY = "3t.intelliShellVersion";

  /**
   * Source values are read with ToolSource.valueOf, so they must match the enum constant names
   * exactly, including case.
   */
  private static final String MONGODUMP_SOURCE_KEY = "3t.mongodumpSource";
  private static final String MONGODUMP_PATH_KEY = "3t.mongodumpPath";
  private static final String MONGODUMP_VERSION_KEY = "3t.mongodumpVersion";
  private static final String MONGORESTORE_SOURCE_KEY = "3t.mongorestoreSource";
  private static final String MONGORESTORE_PATH_KEY = "3t.mongorestorePath";
  private static final String MONGORESTORE_VERSION_KEY = "3t.mongorestoreVersion";

  /**
   * When present on parse, it turns off global security options and causes the shell, auto-run and
   * query-assist keys to be read.
   */
  private static final String BUNDLED_SHELL_VERSION_KEY = "3t.bundledShellVersion";
  private static final String AUTO_RUN_QUERIES_KEY = "3t.autoRunQueries";
  private static final String QUERY_ASSIST_KEY = "3t.queryAssist";

  /**
   * The legacy X.509 keys are only read, as fallbacks after the current certificate keys; export
   * never writes them.
   */
  @Deprecated
  private static final String LEGACY_X509_ROOT_CA_PATH_KEY = "3t.x509RootCAPath";
  @Deprecated
  private static final String LEGACY_X509_CLIENT_CERT_PATH_KEY = "3t.x509ClientCertPath";
  @Deprecated
  private static final String LEGACY_X509_CLIENT_CERT_PASSWORD_KEY = "3t.x509ClientCertPassword";
  @Deprecated
  private static final String LEGACY_X509_USE_CLIENT_CERT_PASSWORD_KEY = "3t.x509UseClientCertPassword";

  /**
   * Returns the first non-null, non-empty value found, trying the keys in argument order, so a
   * later key is used only when no earlier key yields a non-empty value. Passing a current key
   * before its legacy key makes the current one win. It never returns null: an absent key gives
   * "", so callers test isEmpty. Example: with "3t.sshport" mapped to ["", "22"],
   * getFirstValue(options, "3t.sshPort") returns "22".
   */
  private static String getFirstValue(final Map options, final String... keys) {
    for (final var key : keys) {
      // parseOptions stores its keys in lowercase, so the lookup key must be lowercased as well.
      final var realKey = key.toLowerCase();
      if (options.containsKey(realKey)) {
        // Values are lists because the same key can appear more than once in a URI; the raw Map is
        // cast for each key.
        for (final String value : (List<String>) options.get(realKey)) {
          if (value != null && !value.isEmpty()) {
            return value;
          }
        }
      }
    }

    return "";
  }

  /**
   * Builds a map from each lowercased 3t key to every value seen for it, in token order; standard
   * options and tokens without "=" are left out. Example: the tokens "3t.sshUser=bob" and
   * "3T.SSHUSER=ann" both land under "3t.sshuser" as ["bob", "ann"].
   */
  private static Map<String, List<String>> parseOptions(final String uri) {
    final Map<String, List<String>> map = new HashMap<>();

    // Splitting the string into query tokens is left to ConnectionStringTokenizer; only the text
    // of each token is used here.
    for (final String string : new ConnectionStringTokenizer(uri).tokens()) {
      // Only the first "=" splits a token, so a value can itself contain "=": "3t.sshPassword=a=b"
      // gives "a=b".
      final int pos = string.indexOf("=");
      if (pos >= 0) {
        final String k = string.substring(0, pos).toLowerCase();
        // The test runs on the lowercased key, so a "3T" prefix is accepted too.
        if (!k.startsWith("3t")) {
          continue; // skip non extended params
        }
        // Reverses the "&amp;" escaping that toUriString2 applies to passwords and database lists,
        // so an "&" inside a value survives the "&"-separated query.
        final String v = string.substring(pos + 1).replace("&amp;", "&");
        // Duplicate keys add to one list instead of overwriting each other.
        var k1 = map.get(k);
        if (k1 == null) {
          k1 = new ArrayList<>(1);
        }
        k1.add(v);
        map.put(k, k1);
      }
    }
    return map;
  }

  private static String stripExtendedOptions(final String uri) {
    final ConnectionStringTokenizer tokenizer = new ConnectionStringTokenizer(uri);
    final List<String> tokens = tokenizer.tokens();

    final var it = tokens.iterator();
    var trimmed = uri;

    while (it.hasNext()) {
      String option = it.next();
      if (option.startsWith("3t")) {
        // The last token has no following "&" to remove with it.
        if (it.hasNext())
          option = option + "&";

        // Pattern.quote makes the token match literally, so characters such as "?" or "." inside
        // values are not read as regex syntax; every occurrence of the token text is removed.
        trimmed = trimmed.replaceAll(Pattern.quote(option), "");
      }
    }

    return trimmed;
  }

  /**
   * Maps the app's ReadPreference2 mode and tag sets to a driver ReadPreference. A null tag list
   * is treated as empty. PRIMARY, DEFAULT and any other value produce plain primary and drop the
   * tags, because the driver's primary preference carries no tag sets.
   */
  public static ReadPreference toReadPreference(final ReadPreference2 rp2, final List<TagSet> tagSetList) {
    List<TagSet> tagList = tagSetList;

    if (tagList == null) {
      tagList = Collections.emptyList();
    }
    switch (rp2) {
      case PRIMARY -> {
        return ReadPreference.primary();
      }
      case NEAREST -> {
        return ReadPreference.nearest(tagList);
      }
      case SECONDARY -> {
        return ReadPreference.secondary(tagList);
      }
      case SECONDARY_PREFERRED -> {
        return ReadPreference.secondaryPreferred(tagList);
      }
      case PRIMARY_PREFERRED -> {
        return ReadPreference.primaryPreferred(tagList);
      }
      case DEFAULT -> {
        return ReadPreference.primary();
      }
      default -> {
        return ReadPreference.primary();
      }
    }

  }

  /**
   * Reverses toReadPreference. Null becomes DEFAULT and primary becomes PRIMARY, both with no
   * tags. Other modes are first compared with the driver's untagged instances; a preference that
   * carries tags is not equal to them, so it falls back to ReadPreference2.fromString on the
   * driver's mode name. Example: secondary with tag set dc:ny is not equal to
   * ReadPreference.secondary(), so "secondary" goes to fromString and its tag list is returned
   * alongside.
   */
  public static Pair<ReadPreference2, List<TagSet>> toModeAndTags(final ReadPreference preference) {
    if (preference == null) {
      return new Pair<>(ReadPreference2.DEFAULT, Collections.emptyList());
    } else if (preference.equals(ReadPreference.primary())) {
      return new Pair<>(ReadPreference2.PRIMARY, Collections.emptyList());
    } else {
      ReadPreference2 rp2;

      if (preference.equals(ReadPreference.primaryPreferred())) {
        rp2 = ReadPreference2.PRIMARY_PREFERRED;
      } else if (preference.equals(ReadPreference.secondary())) {
        rp2 = ReadPreference2.SECONDARY;
      } else if (preference.equals(ReadPreference.secondaryPreferred())) {
        rp2 = ReadPreference2.SECONDARY_PREFERRED;
      } else if (preference.equals(ReadPreference.nearest())) {
        rp2 = ReadPreference2.NEAREST;
      } else {
        rp2 = ReadPreference2.fromString(preference.getName());
      }

      // Every driver mode other than primary is a TaggableReadPreference, and primary was handled
      // above, so the cast holds for the driver's own instances.
      final List<TagSet> tagSetList = ((TaggableReadPreference) preference).getTagSetList();
      return new Pair<>(rp2, tagSetList);
    }
  }

  /**
   * Parse a connection string. Returns a MongoConnectionInfo plus an optional ConnectionUri.
   *
   * @param uri the Connection String
   * @return a MongoConnectionInfo plus an optional ConnectionUri
   * @throws ConnectionException in case of parsing error
   */
  public static Pair<MongoConnectionInfo, ConnectionUri> parseUri(final String uri) throws ConnectionException {
    // The length is checked before any tokenizing, so oversized input never reaches the parsers.
    if (uri.length() > MAX_URI_LENGTH) {
      throw new IllegalArgumentException("The connection string is too long.");
    }

    // Stays 0 only when 3t.uriVersion is present but not a number; its only effect is the warning
    // below.
    Integer version = 0;
    final MongoConnectionInfo info = new MongoConnectionInfo();

    // extended options
    final Map<String, List<String>> options = parseOptions(uri);

    // From here on, standard settings come from the stripped string and extended values only from
    // the options map.
    var source = stripExtendedOptions(uri);

    final var SRV_PREFIX = "mongodb+srv://@";
    final var STANDARD_PREFIX = "mongodb://@";

    // The placeholder fills the empty user position before "@" and is mapped back to an empty user
    // name further down.
    if (source.startsWith(SRV_PREFIX) || source.startsWith(STANDARD_PREFIX)) {
      // no user before the @ sign: insert the placeholder user
      final int offset = source.startsWith(SRV_PREFIX) ? SRV_PREFIX.length() : STANDARD_PREFIX.length();
      source = source.substring(0, offset - 1) + USER_PLACEHOLDER + source.substring(offset - 1);
    }

    // a user without password gets an empty one, except for X.509
    if (!source.matches("(?i).*(\\?|&)authMechanism=MONGODB-X509(&.*|$)")) {
      source = source.replaceAll("(mongodb.*?://[^:@]+)(@)", "$1:$2");
    }
    // This parsed URI supplies hosts, options, credentials and the database for everything below,
    // except the password.
    final MongoClientURI uriToParse = new MongoClientURI(source);

    // The password is read from a copy in which GSSAPI is replaced by SCRAM-SHA-256, so a Kerberos
    // string still yields the password it carries; the mechanism itself is read from the
    // unmodified parse.
    final String passwordSource = source.replaceAll("(?i)(\\?|&)authMechanism=GSSAPI(&|$)", "$1authMechanism=SCRAM-SHA-256$2");

    final char[] password = new MongoClientURI(passwordSource).getPassword();

    // If the reflective call fails, rawUri stays null and a standard URI is treated as standalone
    // or sharded, never as a replica set.
    ConnectionString rawUri = null;
    try {
      // reads the driver's ConnectionString from the "proxied" member of MongoClientURI
      rawUri = (ConnectionString) ReflectionHelper.invoke(MongoClientURI.class.getCanonicalName(), uriToParse, "proxied");
    } catch (final Exception ex) {
      // Only the exception is logged, not the connection string.
      Logger.error(ex, "Error getting proxied connection string");
    }

    // basic config
    if (source.startsWith("mongodb+srv://")) {
      // SRV strings are always typed as DNS seed lists, whatever the number of hosts.
      info.setConnectionStringFormat(ConnectionStringFormat.SRV);
      info.setConnectionType(ClusterType.DNS_SEEDLIST);
      info.setSrvServer(source.replaceAll("mongodb.*?://(?:.*?@)?(.*?)(?:,.*|/.*|$)", "$1"));
      // The replica-set name also becomes the connection name; a 3t.connection.name value later
      // replaces it.
      if (!StringUtils.isEmpty(uriToParse.getOptions().getRequiredReplicaSetName())) {
        info.setSrvReplicaSetName(uriToParse.getOptions().getRequiredReplicaSetName());
        // set connection name in case not set
        info.setName(uriToParse.getOptions().getRequiredReplicaSetName());
      }
      final Pair<ReadPreference2, List<TagSet>> modeAndTags = toModeAndTags(uriToParse.getOptions().getReadPreference());
      // The SRV read preference goes into its own field, which export reads back for DNS_SEEDLIST.
      info.setSrvReplicaSetReadPreference(modeAndTags.getKey());
      info.setReadPreferenceTags(modeAndTags.getValue());
      info.setSrvServiceName(uriToParse.getOptions().getSrvServiceName());
      // SRV connections default to SSL here; the driver's SSL setting read further down overwrites
      // this value.
      info.setUseSSL(true);
    } else {
      info.setConnectionStringFormat(ConnectionStringFormat.STANDARD);
      // The replica-set type depends on whether a replicaSet option is present, not on the number
      // of hosts, so a single host with replicaSet is still a replica set.
      if (rawUri != null && rawUri.getRequiredReplicaSetName() != null) {
        info.setConnectionType(ClusterType.REPLICA_SET);
        // Replica-set hosts go through HostAddress.collector, while the standalone branch uses
        // ServerAddressCollector.collector.
        info.setServers(uriToParse.getHosts().stream().collect(HostAddress.collector()));
        if (!StringUtils.isEmpty(uriToParse.getOptions().getRequiredReplicaSetName())) {
          info.setReplicaSetName(uriToParse.getOptions().getRequiredReplicaSetName());
          // set connection name in case not set
          info.setName(uriToParse.getOptions().getRequiredReplicaSetName());
        }
        final Pair<ReadPreference2, List<TagSet>> modeAndTags = toModeAndTags(uriToParse.getOptions().getReadPreference());
        info.setReplicaSetReadPreference(modeAndTags.getKey());
        info.setReadPreferenceTags(modeAndTags.getValue());
      } else if (uriToParse.getHosts().size() == 1) {
        info.setConnectionType(ClusterType.STANDALONE);
        final List<HostAddress> servers = uriToParse.getHosts().stream().collect(ServerAddressCollector.collector());
        // The string is rejected when the collector yields no address for the single host.
        if (servers.isEmpty()) {
          throw new ConnectionException("Invalid server description");
        }
        info.setStandaloneServer(servers.get(0));
      } else {
        info.setConnectionType(ClusterType.SHARDED_CLUSTER);
        // Sharded-cluster hosts are stored through setReplicaSetMembers.
        info.setReplicaSetMembers(uriToParse.getHosts().stream().collect(HostAddress.collector()));
        final Pair<ReadPreference2, List<TagSet>> modeAndTags = toModeAndTags(uriToParse.getOptions().getReadPreference());
        info.setShardedClusterReadPreference(modeAndTags.getKey());
        info.setReadPreferenceTags(modeAndTags.getValue());
      }
    }

    // basic credentials
    final String basicAuthUsername = uriToParse.getUsername();

    // A blank or whitespace-only user name leaves the connection without basic credentials. SHA1
    // is the default mechanism here; the switch below replaces it when the URI names a mechanism.
    if (basicAuthUsername != null && !basicAuthUsername.strip().isEmpty()) {
      info.setAuthMechanism(AuthMechanism.SHA1);

      // If the username is <3t__user>, it means the username was never explicitly set.
      if (basicAuthUsername.equals(USER_PLACEHOLDER)) {
        // The placeholder means no user was written, so the stored name is empty.
        info.setUsername("");
      } else {
        info.setUsername(basicAuthUsername);
      }
      // An empty password, such as one produced by the ":" insertion above, is not stored.
      if (password != null && password.length > 0) {
        info.setPassword(password, true);
      }
      // When the driver reports a credential source, it becomes the user database.
      if (uriToParse.getCredentials() != null && !StringUtils.isEmpty(uriToParse.getCredentials().getSource())) {
        info.setUserDB(uriToParse.getCredentials().getSource());
      }
    }

    final MongoCredential cred = uriToParse.getCredentials();
    // Runs separately from the user-name block above; a credential with no explicit mechanism
    // keeps the SHA1 set there.
    if (cred != null && cred.getAuthenticationMechanism() != null) {
      switch (cred.getAuthenticationMechanism()) {
        case GSSAPI:
          info.setAuthMechanism(AuthMechanism.KERBEROS);
          // Reads the service_name mechanism property, falling back to
          // MongoConnectionInfo.getDefaultAuthSourceName() when the URI sets none.
          info.setKerberosServiceName((String) cred.getMechanismProperty("service_name", MongoConnectionInfo.getDefaultAuthSourceName()));
          break;
        case PLAIN:
          info.setAuthMechanism(AuthMechanism.LDAP);
          break;
        case MONGODB_X509:
          info.setAuthMechanism(AuthMechanism.X509);
          info.setUseSSL(true);
          break;
        case SCRAM_SHA_1:
          info.setAuthMechanism(AuthMechanism.SHA1);
          break;
        case SCRAM_SHA_256:
          info.setAuthMechanism(AuthMechanism.SHA256);
          break;
        case MONGODB_AWS:
          info.setAuthMechanism(AuthMechanism.MONGODB_AWS);
          // The token is stored only when the URI passes AWS_SESSION_TOKEN in its mechanism
          // properties.
          final String mongoAwsToken = (String) cred.getMechanismProperty("AWS_SESSION_TOKEN", null);
          if (mongoAwsToken != null) {
            info.setAwsSessionToken(mongoAwsToken);
          }
          break;
      }
    }

    // addHosts receives database names: the path database and the auth source here, with more
    // added from 3t.databases below. toUriString2 writes getHosts()[0] back as the path database.
    if (uriToParse.getDatabase() != null) {
      info.addHosts(uriToParse.getDatabase());
    }
    if (uriToParse.getCredentials() != null && !StringUtils.isEmpty(uriToParse.getCredentials().getSource())) {
      info.addHosts(uriToParse.getCredentials().getSource());
    }

    info.setMaxIdleTimeMS(uriToParse.getOptions().getMaxConnectionIdleTime());
    info.setServerSelectionTimeoutMS(uriToParse.getOptions().getServerSelectionTimeout());
    // Replaces every earlier setUseSSL call with the driver's value; after this, only the
    // certificate options further down can turn SSL on again.
    info.setUseSSL(uriToParse.getOptions().isSslEnabled());
    info.setAllowInvalidHostnames(uriToParse.getOptions().isSslInvalidHostNameAllowed());
    info.setRetryWrites(uriToParse.getOptions().getRetryWrites());

    // The flag comes from a fixed host fragment found in the URI text, not from a loadBalanced
    // option.
    info.setLoadBalanced(uriToParse.getURI().contains("oraclecloudapps"));

    // A plain connection string stops here, so all app-specific fields keep the defaults of a new
    // MongoConnectionInfo.
    if(options.isEmpty()){
        Logger.debug("Parsing URI with NO Orbit extensions");
    } else {
      // parses extended query parameters
      String strVersion = getFirstValue(options, URI_VERSION_KEY).strip();

      // A string that has 3t parameters but no version is treated as version 1.
      if (strVersion.isEmpty()) {
        version = 1;
      } else {
        try {
          version = Integer.parseInt(strVersion);
        } catch (final NumberFormatException e) {
          Logger.warn("Invalid URI version string: {0}", strVersion);
        }
      }

      // Older versions only produce a warning; the keys below are read the same way for every
      // version.
      if (version < CURRENT_URI_VERSION) {
        Logger.warn("URI is from previous version");
      }

      // timeouts
      final String socketTimeoutStr = getFirstValue(options, SOCKET_TIMEOUT_KEY);
      // Timeouts use Integer.parseInt, so a non-numeric value is logged and the
      // MongoConnectionInfo default stays.
      if (!socketTimeoutStr.isEmpty()) {
        try {
          info.setSocketTimeoutMS(Integer.parseInt(socketTimeoutStr));
        } catch (final NumberFormatException e) {
          Logger.warn("Invalid socket timeout string: {0}", socketTimeoutStr);
        }
      }

      final String connectTimeoutStr = getFirstValue(options, "3t.connectTimeout");
      if (!connectTimeoutStr.isEmpty()) {
        try {
          info.setConnectTimeoutMS(Integer.parseInt(connectTimeoutStr));
        } catch (final NumberFormatException e) {
          Logger.warn("Invalid connect timeout string: {0}", connectTimeoutStr);
        }
      }

      // ssh tunnel
      if (getFirstValue(options, "3t.ssh").toLowerCase().equals("true")) {
        info.setSshTunnelEnabled(true);
        info.setSshHost(getFirstValue(options, "3t.sshAddress"));
        // The port is passed on as text and is not checked as a number here.
        info.setSshPortText(getFirstValue(options, "3t.sshPort"));
        // The mode is lowercased before SshAuthMode.fromString; an absent key passes "".
        info.setSshKey(SshAuthMode.fromString(getFirstValue(options, "3t.sshAuthMode").toLowerCase()));
        info.setSshUsername(getFirstValue(options, "3t.sshUser"));
        // An absent password becomes an empty char array rather than null.
        info.setSshPassword(getFirstValue(options, "3t.sshPassword").toCharArray(), true);
        info.setSshPrivateKeyPath(getFirstValue(options, "3t.sshPKPath"));
        info.setSshPassphrase(getFirstValue(options, "3t.sshPKPassphrase").toCharArray(), true);

        // Passphrase use defaults to enabled; only the word "false", in any case, turns it off.
        // This matches export, which writes the key only when it is false.
        if (getFirstValue(options, "3t.sshUsePKPassphrase").equalsIgnoreCase("false")) {
          info.setSshKeyEnabled(false);
        } else {
          info.setSshKeyEnabled(true);
        }
      } else {
        info.setSshTunnelEnabled(false);
      }

      // auth
      info.setKerberosRealm(getFirstValue(options, REALM_KEY));
      info.setKerberosKDC(getFirstValue(options, KDC_KEY));

      // ssl
      info.setClientCertPath(getFirstValue(options, CLIENT_CERT_PATH_KEY, LEGACY_X509_CLIENT_CERT_PATH_KEY));
      info.setRootCACertPath(getFirstValue(options, ROOT_CA_PATH_KEY, LEGACY_X509_ROOT_CA_PATH_KEY));

      // An explicit certificate preference turns SSL on. Without one, a root CA path alone turns
      // SSL on with FROM_FILE; for example "3t.rootCAPath=/ca.pem" and no preference gives SSL
      // with FROM_FILE.
      final String certificatePreferenceStr = getFirstValue(options, CERTIFICATE_PREFERENCE_KEY);
      if (!certificatePreferenceStr.isEmpty()) {
        info.setUseSSL(true);
        info.setSslTlsPreference(CertificatePreference.fromString(certificatePreferenceStr));
      } else if (!info.getRootCACertPath().isEmpty()) {
        info.setUseSSL(true);
        info.setSslTlsPreference(CertificatePreference.FROM_FILE);
      }

      final char[] sslClientCertPasswordChars = getFirstValue(options, CLIENT_CERT_PASSWORD_KEY, LEGACY_X509_CLIENT_CERT_PASSWORD_KEY).toCharArray();
      if (sslClientCertPasswordChars.length > 0) {
        info.setSslClientCertPasswordChars(sslClientCertPasswordChars, true);
      }
      // The password flag is true when a password was stored just above or when the flag key reads
      // "true" in any case.
      info.setUseClientCertPassword(info.getSslClientCertPassword().isSet()
          || getFirstValue(options, USE_CLIENT_CERT_PASSWORD_KEY, LEGACY_X509_USE_CLIENT_CERT_PASSWORD_KEY).toLowerCase().equals("true"));

      final String listOfDatabases = getFirstValue(options, DATABASES_KEY);
      if (!listOfDatabases.isEmpty()) {
        info.addHosts(listOfDatabases);
      }

      try {
        // Boolean.parseBoolean returns true only for "true" in any case, so an absent key yields
        // false.
        info.setAlwaysShowAuthDB(Boolean.parseBoolean(getFirstValue(options, ALWAYS_SHOW_AUTH_DB_KEY)));
      } catch (final Exception e) {
        Logger.error(e);
        info.setAlwaysShowAuthDB(false);
      }

      try {
        info.setAlwaysShowDBFromUserRole(Boolean.parseBoolean(getFirstValue(options, ALWAYS_SHOW_DB_FROM_USER_ROLE_KEY)));
      } catch (final Exception e) {
        Logger.error(e);
        info.setAlwaysShowDBFromUserRole(false);
      }

      final String connectionName = getFirstValue(options, CONNECTION_NAME_KEY);
      if (!connectionName.isEmpty()) {
        // Export URL-encodes the name, so it is decoded here; this name replaces the replica-set
        // name set earlier.
        info.setName(URLDecoder.decode(connectionName, StandardCharsets.UTF_8));
      }
      final String defaultColor = getFirstValue(options, DEFAULT_COLOR_KEY);
      if (!defaultColor.isEmpty()) {
        // The colour string is stored through the secrets object, from which export reads it back
        // with getRgbString.
        info.getSecrets().setRgbFromString(defaultColor);
      }

      //Proxy

      final String proxyTypeStr = getFirstValue(options, PROXY_TYPE_KEY);
      // Each proxy field is set only when present, so partial proxy settings leave the other
      // fields at their defaults.
      if (!proxyTypeStr.isEmpty()) {
        info.setProxyType(ProxyType.fromString(proxyTypeStr));
      }

      final String proxyModeStr = getFirstValue(options, PROXY_PROTOCOL_KEY);
      if (!proxyModeStr.isEmpty()) {
        info.setProxyMode(ProxyProtocol.fromString(proxyModeStr));
      }

      final String proxyHostStr = getFirstValue(options, PROXY_HOST_KEY);
      if (!proxyHostStr.isEmpty()) {
        info.setHost(proxyHostStr);
      }

      final String proxyPortStr = getFirstValue(options, PROXY_PORT_KEY);
      if (!proxyPortStr.isEmpty()) {
        try {
          info.setPort(Integer.valueOf(proxyPortStr));
        } catch (final NumberFormatException e) {
          Logger.warn("Invalid proxy port: {0}", proxyPortStr);
        }
      }



      final String sniNameStr = getFirstValue(options, SNI_NAME_KEY);
      if (!sniNameStr.isEmpty()) {
        info.setSniName(sniNameStr);
      }


      // Without a tools version, the connection follows the global connection options and all tool
      // keys are ignored.
      final String bundledToolsVersionStr = getFirstValue(options, BUNDLED_TOOLS_VERSION_KEY);
      if (bundledToolsVersionStr.isEmpty()) {
        info.setUseGlobalConnectionOptions(true);
      } else {
        info.setUseGlobalConnectionOptions(false);
        final ToolsVersion toolsVersion = ToolsVersion.getFromValueOrDefault(bundledToolsVersionStr);
        info.setBundledToolsVersion(toolsVersion);

        final String mongodumpSrcStr = getFirstValue(options, MONGODUMP_SOURCE_KEY);
        // ToolSource.valueOf throws IllegalArgumentException for an absent or unknown source; the
        // exception leaves parseUri, and parseUriList then drops the whole connection. The path
        // key is read only for USER_SPECIFIED.
        final ToolSource mongodumpSrc = ToolSource.valueOf(mongodumpSrcStr);
        // A source constant not listed in this switch leaves the dump tool unset.
        switch (mongodumpSrc) {
          case BUNDLED:
            info.setDumpTool(ToolLocator.bundled("mongodump", toolsVersion));
            break;
          case ON_PATH:
            info.setDumpTool(ToolLocator.onPath("mongodump"));
            break;
          case USER_SPECIFIED:
            info.setDumpTool(ToolLocator.userSpecified("mongodump", getFirstValue(options, MONGODUMP_PATH_KEY)));
            break;
        }
        final String mongorestoreSrcStr = getFirstValue(options, MONGORESTORE_SOURCE_KEY);
        final ToolSource mongorestoreSrc = ToolSource.valueOf(mongorestoreSrcStr);
        // The restore tool uses the same source handling as mongodump.
        switch (mongorestoreSrc) {
          case BUNDLED:
            info.setRestoreTool(ToolLocator.bundled("mongorestore", toolsVersion));
            break;
          case ON_PATH:
            info.setRestoreTool(ToolLocator.onPath("mongorestore"));
            break;
          case USER_SPECIFIED:
            info.setRestoreTool(ToolLocator.userSpecified("mongorestore",
                getFirstValue(options, MONGORESTORE_PATH_KEY)));
            break;
        }
      }

      final String sslTlsVersionStr = getFirstValue(options, SSL_TLS_VERSION_KEY);
      if (!sslTlsVersionStr.isEmpty()) {
        info.setSslProtocol(sslTlsVersionStr);
      }

      // Without a shell version, global security options apply and none of the shell, auto-run or
      // query-assist keys are read.
      final String bundledShellVersionStr = getFirstValue(options, BUNDLED_SHELL_VERSION_KEY);
      if (bundledShellVersionStr.isEmpty()) {
        info.setUseGlobalSecurityOptions(true);
      } else {
        info.setUseGlobalSecurityOptions(false);
        final ShellVersion version2 = ShellVersion.getFromValueOrDefault(bundledShellVersionStr);
        info.setShellVersion(version2);

        final String intelliShellSrcStr = getFirstValue(options, INTELLI_SHELL_SOURCE_KEY);
        // As with the tools, an absent or unknown source makes valueOf throw out of parseUri.
        final ShellSource intelliShellSrc = ShellSource.valueOf(intelliShellSrcStr);
        switch (intelliShellSrc) {
          case BUNDLED:
            info.setShellConfig(ShellLocator.bundled(version2));
            break;
          case ON_PATH:
            info.setShellConfig(ShellLocator.onPath());
            break;
          case USER_SPECIFIED:
            info.setShellConfig(ShellLocator.userSpecified(getFirstValue(options, INTELLI_SHELL_PATH_KEY)));
            break;
        }

      // auto run queries
      final String autoRunQueriesStr = getFirstValue(options, AUTO_RUN_QUERIES_KEY);
      // These two keys are read inside the shell-version branch, matching export, which writes
      // them only when global security options are off. Only the exact lowercase "true" gives
      // true; any other non-empty value gives false.
      if (!autoRunQueriesStr.isEmpty()) {
        info.setSessionOverride(autoRunQueriesStr.equals("true"));
      }

      // query assist
      final String queryAssistStr = getFirstValue(options, QUERY_ASSIST_KEY);
      // The same rule applies: only lowercase "true" enables server defaults, and an absent key
      // leaves the default.
      if (StringUtils.isNotEmpty(queryAssistStr)) {
        info.setUseServerDefaults(queryAssistStr.equals("true"));
      }

      }
    }



    // Read even when the string has no 3t parameters; in that case ConnectionUri.fromString
    // receives "".
    final ConnectionUri groupName = ConnectionUri.fromString(getFirstValue(options, GROUP_KEY));

    return new Pair<>(info, groupName);
  }

  /**
   * Builds a connection string from a MongoConnectionInfo in the form parseUri reads back. The
   * include flags decide whether to write the user name, the passwords (MongoDB, SSH, passphrase
   * and client certificate), the group folders and the 3t parameters. namesForGroup is only passed
   * on to info.getGroupPath to resolve the group chain. Options are collected in the order they
   * are added and joined with "&" after "?".
   */
  public static String toUriString2(
    final MongoConnectionInfo info,
    final Function namesForGroup,
    final boolean includeUser,
    final boolean includePassword,
    final boolean includeGroup,
    final boolean includeUriExtensions) {

    final StringBuilder str = new StringBuilder();

    // protocol
    if (info.getConnectionStringFormat().isSRV()) {
      str.append("mongodb+srv://");
    } else {
      str.append("mongodb://");
    }

    // user info
    if (info.requiresAuthentication()) {

      // URL encoding lets a user name containing ":" or "@" survive inside the userinfo section.
      var user = URLEncoder.encode(info.getUsername(), StandardCharsets.UTF_8);

      if (includeUser && !user.isEmpty()) {
        str.append(user);
      } else {
        // The placeholder keeps the "@" section, so parseUri sees a user and restores an empty
        // user name.
        str.append(USER_PLACEHOLDER);
      }
      try {
        // The password is left out when the show-password policy is disabled, even if
        // includePassword is true.
        if (includePassword && !PolicySettings.isShowPasswordDisabled()) {
          var password = URLEncoder.encode(info.getSavedPassword().password(), StandardCharsets.UTF_8);
          if (!StringUtils.isEmpty(password)) { // don't export empty passwords
            str.append(":").append(password);
          }
        }
      } catch (final Exception ex) {
        // A password that cannot be read only produces a dialog; the string is still built,
        // without the password.
        Dialogs.showError(TabOpener.getCurrent().getShell(), "Password cannot be exported", "Password could not be decrypted and will not be exported.");
      }

      str.append("@");
    }

    // hosts
    switch (info.getConnectionType()) {
      case STANDALONE:
        str.append(info.getStandaloneServer().getHostPort());
        break;

      case REPLICA_SET:
        str.append(info.getServers().stream().filter(Objects::nonNull).map(ConnectOptions::getHostPort).collect(Collectors.joining(",")));
        break;

      case DNS_SEEDLIST:
        str.append(info.getSrvServer());
        break;

      case SHARDED_CLUSTER:
        str.append(info.getShardedClusterServers().stream().filter(Objects::nonNull).map(ConnectOptions::getHostPort).collect(Collectors.joining(",")));
    }

    // The "/" is always written, so options always follow "/?", even when there is no database.
    str.append("/");
    if (info.getHosts().length > 0) {
      str.append(info.getHosts()[0]);
    }

    // LinkedHashSet keeps options in the order they are added and drops an exact duplicate string,
    // such as two identical readPreferenceTags entries.
    final Set<String> params = new LinkedHashSet<>();

    final List<CollectionNames> groupPath = info.getGroupPath(namesForGroup);

    // folders of the group path, without the last element and the root group
    final List<String> folders = groupPath.subList(0, groupPath.size() - 1)
        .stream()
        .filter(g -> !g.isRootGroup())
        .map(CollectionNames::getName)
        .toList();

    // Folder names are URL-encoded and comma-joined; for example, folders "A B" and "C" give
    // "3t.group=A+B,C".
    if (includeGroup && folders.size() > 0) {
      params.add("3t.group=" + String.join(",",
        folders.stream().map(f -> {
          try {
            return URLEncoder.encode(f, "UTF-8");
          } catch (UnsupportedEncodingException ex) {
            Logger.error(ex, "Unsupported encoding at the Folder name");
            return f;
          }
        }).collect(Collectors.toList())));
    }


    // ssl options only when ssl differs from the default of the format
    if (info.isUseSSL() != MongoConnectionInfo.isSrvFormat(info.getConnectionStringFormat())) {
      params.add("ssl=" + (info.isUseSSL() ? "true" : "false"));

      if (info.isAllowInvalidHostnames()) {
        params.add("sslInvalidHostNameAllowed=" + info.isAllowInvalidHostnames());
      }

      if (info.getSniName() != null) {
        params.add("3t.sniName=" + info.getSniName());
      }
    }

    // These two options are always written.
    params.add("retryWrites=" + info.isRetryWrites());
    params.add("loadBalanced=" + info.isLoadBalanced());

    // replicaSet
    if (info.getConnectionType().isReplicaSet()) {
      params.add("replicaSet=" + info.getReplicaSetName());
    } else if (info.getConnectionType().isDNSSeedlist()
               && StringUtils.isNotBlank(info.getSrvReplicaSetName())) {
      // DNS seed list topology type with srv set name should add options in URI.
      params.add("replicaSet=" + info.getSrvReplicaSetName());
    }

    // readPreferences and tags
    if (!info.getConnectionType().isStandalone()) {
      String formattedMode = null;
      switch (info.getConnectionType()) {
        case REPLICA_SET:
          formattedMode = info.getReplicaSetReadPreference().toUriString();
          break;
        case SHARDED_CLUSTER:
          formattedMode = info.getShardedClusterReadPreference().toUriString();
          break;
        case DNS_SEEDLIST:
          formattedMode = info.getSrvReplicaSetReadPreference().toUriString();
          break;
      }
      if (formattedMode!=null) {
        params.add("readPreference=" + formattedMode);

        //tags
        final List<TagSet> tagSets = info.getReadPreferenceTags();
        if (tagSets != null) {
          for (final TagSet tagSet : tagSets) {
            final ArrayList<String> tags = new ArrayList<>();
            // Each TagSet becomes one readPreferenceTags option with URL-encoded name:value pairs
            // joined by commas; for example {dc: ny, rack: 1} gives
            // "readPreferenceTags=dc:ny,rack:1". An empty set adds nothing.
            tagSet.iterator().forEachRemaining(tag -> tags.add(
                URLEncoder.encode(tag.getName(), StandardCharsets.UTF_8)
                    + ":"
                    + URLEncoder.encode(tag.getValue(), StandardCharsets.UTF_8)));

            final String tagsStr = String.join(",", tags);
            if (!tagsStr.isEmpty()) {
              params.add("readPreferenceTags=" + tagsStr);
            }
          }
        }
      }

      // SRV service name
      if (info.getConnectionStringFormat().isSRV()) {
        if (!StringUtils.isBlank(info.getSrvServiceName()))
          params.add("srvServiceName=" + info.getSrvServiceName());
      }
    }

    // maxIdleTimeMS
    if (info.getMaxIdleTimeMS() != MongoConnectionInfo.defaultMaxIdleTimeMS()) {
      params.add("maxIdleTimeMS=" + info.getMaxIdleTimeMS());
    }
    // serverSelectionTimeoutMS
    if (info.getServerSelectionTimeoutMS() != MongoConnectionInfo.getDefaultServerSelectionTimeout()) {
      params.add("serverSelectionTimeoutMS=" + info.getServerSelectionTimeoutMS());
    }
    // connectTimeoutMS
    if (info.getConnectTimeoutMS() != MongoConnectionInfo.defaultConnectTimeoutMS()) {
      params.add("connectTimeoutMS=" + info.getConnectTimeoutMS());
    }
    // socketTimeoutMS
    if (info.getSocketTimeoutMS() != MongoConnectionInfo.getDefaultSocketTimeout()) {
      params.add("socketTimeoutMS=" + info.getSocketTimeoutMS());
    }

    // authMechanism
    switch (info.getAuthMechanism()) {
      case SHA1:
        params.add("authSource=" + info.getAuthSource());
        params.add("authMechanism=" + AuthenticationMechanism.SCRAM_SHA_1.getMechanismName());

        break;
      case SHA256:
        params.add("authSource=" + info.getAuthSource());
        params.add("authMechanism=" + AuthenticationMechanism.SCRAM_SHA_256.getMechanismName());
        break;
      case KERBEROS:
        params.add("authSource=" + info.getAuthSource());
        params.add("authMechanism=" + AuthenticationMechanism.GSSAPI.getMechanismName());

        // The service name is written only when needsAuthSourceOverride is true.
        if (info.needsAuthSourceOverride()) {
          params.add("gssapiServiceName=" + info.getKerberosServiceName());
        }
        break;
      case LDAP:
        params.add("authSource=" + info.getAuthSource());
        params.add("authMechanism=" + AuthenticationMechanism.PLAIN.getMechanismName());
        break;
      case X509:
        params.add("authSource=" + info.getAuthSource());
        params.add("authMechanism=" + AuthenticationMechanism.MONGODB_X509.getMechanismName());
        break;
      case MONGODB_AWS:
        params.add("authSource=" + info.getAuthSource());
        params.add("authMechanism=" + AuthenticationMechanism.MONGODB_AWS.getMechanismName());

        // The session token goes into authMechanismProperties, the same property parseUri reads
        // back.
        if (!Strings.isNullOrEmpty(info.getAwsSessionToken())) {
          params.add("authMechanismProperties=AWS_SESSION_TOKEN:" + info.getAwsSessionToken());
        }
    }

    // Everything below is app-specific; it is skipped entirely when includeUriExtensions is false,
    // leaving only standard options.
    if (includeUriExtensions) {

      // versions
      params.add(URI_VERSION_KEY + "=" + CURRENT_URI_VERSION);

      //connection name
      if (!StringUtils.isEmpty(info.getName())) {
        // The name is URL-encoded because it can hold "&", "=" or spaces; parseUri decodes it.
        String encodedConnName =  URLEncoder.encode(info.getName(), StandardCharsets.UTF_8);
        params.add(CONNECTION_NAME_KEY + "=" + encodedConnName);
      }

      // default color
      final String defaultColor = info.getSecrets().getRgbString();
      if (!defaultColor.isEmpty()) {
        params.add(DEFAULT_COLOR_KEY + "=" + defaultColor);
      }

      // ssh tunnel
      if (info.isUseSSH()) {
        params.add(SSH_KEY + "=true");
        params.add(SSH_ADDRESS_KEY + "=" + info.getSshHost());
        params.add(SSH_PORT_KEY + "=" + info.getSshPort());
        params.add(SSH_AUTH_MODE_KEY + "=" + info.getSshAuthMode().toString());
        if (!info.getSshUsername().isEmpty()) {
          params.add(SSH_USER_KEY + "=" + info.getSshUsername());
          if (includePassword) {
            if (info.getSshPassword().isSet()) {
              // "&" is escaped as "&amp;" so the value does not split the query; parseOptions
              // turns it back.
              params.add(SSH_PASSWORD_KEY + "=" + info.getSshPassword().password().replaceAll("&", "&amp;"));
            }
          }
        }
        if (!info.getSshPrivateKeyPath().isEmpty()) {
          params.add(SSH_PK_PATH_KEY + "=" + info.getSshPrivateKeyPath());
          if (includePassword) {
            if (info.getSshPassphrase().isSet()) {
              params.add(SSH_PK_PASSPHRASE_KEY + "=" + info.getSshPassphrase().password().replaceAll("&", "&amp;"));
            }
          }
          // Written only when false, because parseUri treats an absent key as enabled.
          if (!info.isUseSshPrivateKeyPassword()) {
            params.add(SSH_USE_PK_PASSPHRASE_KEY + "=" + info.isUseSshPrivateKeyPassword());
          }
        }
      }

      // allowed databases
      if (info.getHosts().length > 0) {
        // The joined database list gets the same "&amp;" escaping as passwords.
        params.add(DATABASES_KEY + "=" + info.joinHosts().replaceAll("&", "&amp;"));
      }
      params.add(ALWAYS_SHOW_AUTH_DB_KEY + "=" + info.isAlwaysShowAuthDB());
      params.add(ALWAYS_SHOW_DB_FROM_USER_ROLE_KEY + "=" + info.isAlwaysShowDBFromUserRole());

      // kerberos
      if (info.getAuthMechanism().equals(AuthMechanism.KERBEROS)) {
        // Realm and KDC are written only for Kerberos with needsAuthSourceOverride true.
        if (info.needsAuthSourceOverride()) {
          if (!Strings.isNullOrEmpty(info.getKerberosRealm())) {
            params.add(REALM_KEY + "=" + info.getKerberosRealm());
          }
          if (!Strings.isNullOrEmpty(info.getKerberosKDC())) {
            params.add(KDC_KEY + "=" + info.getKerberosKDC());
          }
        }
      }

      // ssl
      if (info.isUseSSL() || info.getAuthMechanism().equals(AuthMechanism.X509)) {
        if (info.getSslTlsPreference() != CertificatePreference.DEFAULT)
          params.add(CERTIFICATE_PREFERENCE_KEY + "=" + info.getSslTlsPreference().toString());
        if (!Strings.isNullOrEmpty(info.getRootCACertPath()))
          params.add(ROOT_CA_PATH_KEY + "=" + info.getRootCACertPath());
        if (!Strings.isNullOrEmpty(info.getClientCertPath()))
          params.add(CLIENT_CERT_PATH_KEY + "=" + info.getClientCertPath());
        if (info.isUseClientCertPassword())
          params.add(USE_CLIENT_CERT_PASSWORD_KEY + "=true");
        // The client certificate password also needs includePassword and uses the same "&amp;"
        // escaping.
        if (includePassword && info.getSslClientCertPassword().isSet())
          params.add(CLIENT_CERT_PASSWORD_KEY + "=" + info.getSslClientCertPassword().password().replaceAll("&", "&amp;"));
        if (info.getSslProtocol() != null)
          params.add(SSL_TLS_VERSION_KEY + "=" + info.getSslProtocol().getProtocol());
      }

      // Proxy

      final ProxyType proxyType = info.getProxyType();
      // The type is written only when it differs from CollectionNames.getDefaultProxyType.
      if (proxyType != CollectionNames.getDefaultProxyType()) {
        params.add(PROXY_TYPE_KEY + "=" + proxyType);
      }
      if (proxyType == ProxyType.CUSTOM) {
        params.add(PROXY_PROTOCOL_KEY + "=" + info.getProxyMode());
        params.add(PROXY_HOST_KEY + "=" + info.getHost());
        params.add(PROXY_PORT_KEY + "=" + info.getPort());
      }

      // Tool keys are written only when the connection does not use global options, matching the
      // presence test in parseUri; a path appears only for USER_SPECIFIED sources.
      if (!info.isUseGlobalConnectionOptions()) {

        // tool options
        params.add(BUNDLED_TOOLS_VERSION_KEY + "=" + info.getBundledToolsVersion());
        final ToolConfig mdOptions = info.getMongodumpOptions();
        final ToolSource mdSrc =mdOptions.getSource();
        params.add(MONGODUMP_SOURCE_KEY + "=" + mdSrc.toString());
        if (mdSrc.equals(ToolSource.USER_SPECIFIED)) {
          params.add(MONGODUMP_PATH_KEY + "=" + mdOptions.getPath());
        }
        final ToolConfig mrOptions = info.getMongorestoreOptions();
        final ToolSource mrSrc = mrOptions.getSource();
        params.add(MONGORESTORE_SOURCE_KEY + "=" + mrSrc.toString());
        if (mrSrc.equals(ToolSource.USER_SPECIFIED)) {
          params.add(MONGORESTORE_PATH_KEY + "=" + mrOptions.getPath());
        }
      }

      // not using global shell options
      if (!info.isUseGlobalSecurityOptions()) {
        params.add(BUNDLED_SHELL_VERSION_KEY + "=" + info.getShellVersion());
        final ShellConfig shellOptions = info.getShellConfig();
        final ShellSource src = shellOptions.getSource();
        params.add(INTELLI_SHELL_SOURCE_KEY + "=" + src.toString());
        if (ShellSource.USER_SPECIFIED.equals(src)) {
          params.add(INTELLI_SHELL_PATH_KEY + "=" + shellOptions.getPath());
        }
        // if auto run queries is overridden, include the value
        if (info.getSessionOverride() != null)
          params.add(AUTO_RUN_QUERIES_KEY + "=" + info.getSessionOverride());
        // query assist
        params.add(QUERY_ASSIST_KEY + "=" + info.isUseServerDefaults());
      }
    }

    if (!params.isEmpty()) {
      str.append("?");
      str.append(String.join("&", params));
    }

    return str.toString();
  }

  /**
   * Parses text that holds several connection strings. Lines starting with "//" in the first
   * column are dropped, then the rest is split on blank lines, which may contain whitespace. Each
   * block is stripped and parsed; blocks that throw, including over-long ones, are dropped, so the
   * result can be shorter than the number of blocks. Example: the output of exportConnections
   * yields one connection per exported entry, because its header and name lines are comments.
   */
  public static List<Pair<MongoConnectionInfo, ConnectionUri>> parseUriList(final String uriList) {
    final String filteredComments = Arrays.stream(uriList.split("\\n"))
        .filter(line -> !line.startsWith("//"))
        .collect(Collectors.joining("\n"));

    return Arrays.stream(filteredComments.split(String.format("\\s*\\n\\s*\\n\\s*")))
        .map(conn -> {
          try {
            return parseUri(conn.strip());
          } catch (final Exception e) {
            // the connection string may contain credentials, so it is not logged
            Logger.debug(e, "Could not parse connection string");
            return null;
          }
        }).filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  public static String exportConnections(final Collection<MongoConnectionInfo> connections,
                                        final Function namesForGroup,
                                        final boolean includeUsername,
                                        final boolean includePassword,
                                        final boolean includeGroup,
                                        final boolean includeUriExtensions) {
    // The header lines start with "//" so that parseUriList skips them; {0,date} and {0,time}
    // format the current moment in the default locale.
    var str = MessageFormat.format("// Connections Exported from " + AppInfo.getName() + " -- " + DocUrls.docsUrl
                                   + "\n// Exported on {0,date} {0,time}\n\n", new Date());
    // Each connection gets a "// name" comment line followed by its URI and a blank line, and that
    // blank line is what parseUriList splits on; strip removes the trailing blank lines.
    str += connections.stream()
               .map(connection -> "// " + connection.getName() + "\n" + toUriString2(connection, namesForGroup, includeUsername, includePassword, includeGroup, includeUriExtensions) + "\n\n")
               .reduce("", String::concat)
               .strip();
    return str;
  }



}

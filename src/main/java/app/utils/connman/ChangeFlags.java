package app.utils.connman;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.settings.PolicySettings;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnectionItem;

/**
 * Converts SQL connections to and from the connection URIs that are exported, shared and imported:
 * sql://user:password@host:port/database?type=POSTGRE&amp;name=...&amp;group=folder,sub, with the
 * driver properties as property.key=value. Several URIs stand one a line, with "//" comment lines.
 */
final class ChangeFlags {

    private static final String SCHEME = "sql://";
    private static final String TYPE_KEY = "type";
    private static final String NAME_KEY = "name";
    private static final String ID_KEY = "id";
    private static final String GROUP_KEY = "group";
    private static final String TRUST_SERVER_CERTIFICATE_KEY = "trustServerCertificate";
    private static final String PROPERTY_PREFIX = "property.";

    private ChangeFlags() {
    }

    /**
     * The name and id of the connection that the URI describes; a URI without an id gives the new
     * id that an imported connection would get.
     *
     * @throws IllegalArgumentException when the text is not a SQL connection URI
     */
    static Pair<String, UUID> parseUri(String uri) {
        SqlConnectionItem connection = toConnection(uri).getKey();
        return new Pair<>(connection.getName(), connection.getId());
    }

    /**
     * The connections of a text of URIs, each with the folder path that its URI names, for the
     * import; entries that are no SQL connection URI are left out.
     */
    static List<Pair<SqlConnectionItem, ConnectionUri>> parseUriList(String uris) {
        List<Pair<SqlConnectionItem, ConnectionUri>> result = new ArrayList<>();
        for (String uri : splitUris(uris)) {
            try {
                result.add(toConnection(uri));
            } catch (IllegalArgumentException e) {
                // the URI may hold a password, so it is not logged
                Logger.debug(e, "Could not parse a SQL connection URI");
            }
        }
        return result;
    }

    /** The URIs of a text, one a line; blank lines and "//" comment lines are skipped. */
    static List<String> splitUris(String uri) {
        return Arrays.stream(uri.split("\\R"))
                .map(String::strip)
                .filter(line -> !line.isEmpty() && !line.startsWith("//"))
                .collect(Collectors.toList());
    }

    /**
     * The URI of a connection. The user, the password (unless the policy hides passwords), the folder
     * path (its folders found through lookup) and the name and id are written only when asked for.
     */
    static String connectionToUri(SqlConnectionItem connection, boolean includeUser, Function<UUID, SqlConnectionItem> lookup,
            boolean includePassword, boolean includeGroup, boolean includeExtensions) {
        StringBuilder str = new StringBuilder(SCHEME);
        String user = connection.getUsername();
        if (includeUser && user != null && !user.isEmpty()) {
            str.append(encode(user));
            if (includePassword && !PolicySettings.isShowPasswordDisabled()) {
                String password = connection.getSavedPassword().password();
                if (!password.isEmpty()) {
                    str.append(':').append(encode(password));
                }
            }
            str.append('@');
        }
        str.append(Objects.toString(connection.getHost(), "")).append(':').append(connection.getPort());
        str.append('/').append(encode(Objects.toString(connection.getDatabaseName(), "")));

        Map<String, String> params = new LinkedHashMap<>();
        params.put(TYPE_KEY, connection.getDatabaseType().name());
        if (connection.isTrustServerCertificate()) {
            params.put(TRUST_SERVER_CERTIFICATE_KEY, "true");
        }
        connection.getExtraProperties().forEach((key, value) -> params.put(PROPERTY_PREFIX + encode(key), encode(value)));
        if (includeGroup) {
            List<String> folders = folderNames(connection, lookup);
            if (!folders.isEmpty()) {
                params.put(GROUP_KEY, folders.stream().map(ChangeFlags::encode).collect(Collectors.joining(",")));
            }
        }
        if (includeExtensions) {
            if (connection.getName() != null && !connection.getName().isEmpty()) {
                params.put(NAME_KEY, encode(connection.getName()));
            }
            params.put(ID_KEY, connection.getId().toString());
        }
        str.append('?').append(params.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&")));
        return str.toString();
    }

    /**
     * The URIs of the connections with these ids, each after a comment line with its name; unknown
     * ids and folders are left out.
     */
    static String idsToUri(Collection<UUID> ids, Function<UUID, SqlConnectionItem> lookup, boolean includeUser,
            boolean includePassword, boolean includeGroup, boolean includeExtensions) {
        return ids.stream()
                .map(lookup)
                .filter(c -> c != null && !c.isGroup())
                .map(c -> "// " + c.getName() + "\n"
                        + connectionToUri(c, includeUser, lookup, includePassword, includeGroup, includeExtensions))
                .collect(Collectors.joining("\n\n"));
    }

    /** The folders above the connection, from the top; none when its parents cannot be found. */
    private static List<String> folderNames(SqlConnectionItem connection, Function<UUID, SqlConnectionItem> lookup) {
        try {
            List<CollectionNames> path = connection.getGroupPath(lookup);
            return path.subList(0, path.size() - 1).stream()
                    .filter(g -> !g.isRootGroup())
                    .map(CollectionNames::getName)
                    .collect(Collectors.toList());
        } catch (IllegalStateException e) {
            Logger.warn(e, "The folder path of connection {0} is left out of its URI", connection.getName());
            return List.of();
        }
    }

    /** The connection that a URI describes, with the id it names or a new one, and its folder path. */
    private static Pair<SqlConnectionItem, ConnectionUri> toConnection(String uri) {
        String text = uri.strip();
        if (!text.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            throw new IllegalArgumentException("Not a SQL connection URI");
        }
        text = text.substring(SCHEME.length());
        Map<String, String> params = new LinkedHashMap<>();
        int query = text.indexOf('?');
        if (query >= 0) {
            for (String param : text.substring(query + 1).split("&")) {
                int eq = param.indexOf('=');
                if (eq > 0) {
                    params.put(param.substring(0, eq), param.substring(eq + 1));
                }
            }
            text = text.substring(0, query);
        }
        int slash = text.indexOf('/');
        String authority = slash >= 0 ? text.substring(0, slash) : text;
        String database = slash >= 0 ? decode(text.substring(slash + 1)) : "";

        String type = params.get(TYPE_KEY);
        if (type == null) {
            throw new IllegalArgumentException("The URI names no database type");
        }
        SqlConnectionItem connection = new SqlConnectionItem();
        connection.setDatabaseType(SqlFormat.fromString(type));
        connection.setPort(connection.getDatabaseType().getDefaultPort());
        connection.setDatabaseName(database);

        int at = authority.lastIndexOf('@');
        if (at >= 0) {
            String userInfo = authority.substring(0, at);
            int colon = userInfo.indexOf(':');
            connection.setUsername(decode(colon >= 0 ? userInfo.substring(0, colon) : userInfo));
            if (colon >= 0) {
                connection.setPassword(decode(userInfo.substring(colon + 1)).toCharArray(), true);
            }
            authority = authority.substring(at + 1);
        }
        // an IPv6 host is in brackets, so the port is after the last colon behind them
        int portColon = authority.lastIndexOf(':');
        if (portColon > authority.lastIndexOf(']')) {
            try {
                connection.setPort(Integer.parseInt(authority.substring(portColon + 1)));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid port in the URI: " + authority.substring(portColon + 1));
            }
            authority = authority.substring(0, portColon);
        }
        if (authority.isEmpty()) {
            throw new IllegalArgumentException("The URI names no host");
        }
        connection.setHost(authority);

        connection.setTrustServerCertificate("true".equals(params.get(TRUST_SERVER_CERTIFICATE_KEY)));
        Map<String, String> properties = new LinkedHashMap<>();
        params.forEach((key, value) -> {
            if (key.startsWith(PROPERTY_PREFIX)) {
                properties.put(decode(key.substring(PROPERTY_PREFIX.length())), decode(value));
            }
        });
        connection.setExtraProperties(properties);
        String name = params.get(NAME_KEY);
        connection.setName(name != null ? decode(name) : authority + (database.isEmpty() ? "" : "/" + database));
        String id = params.get(ID_KEY);
        if (id != null) {
            connection.setId(UUID.fromString(id));
        }
        return new Pair<>(connection, ConnectionUri.fromString(params.get(GROUP_KEY)));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}

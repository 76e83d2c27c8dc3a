package t3.utils.connman.errors;

import java.util.Objects;

import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import inet.ipaddr.HostName;

/**
 * The address of one MongoDB server of a connection: host name and port.
 */
public class ConnectOptions implements ServerEndpoint, Comparable<ConnectOptions> {

    public static final int DEFAULT_PORT = 27017;

    private final String host;
    private final int port;

    public ConnectOptions(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public ConnectOptions(String host, Integer port) {
        this(host, port == null ? DEFAULT_PORT : port.intValue());
    }

    public ConnectOptions(ConnectOptions other) {
        this(other.host, other.port);
    }

    public ConnectOptions(ServerAddress address) {
        this(address.getHost(), address.getPort());
    }

    /**
     * The default server, localhost on the default port.
     */
    public ConnectOptions() {
        this("localhost", DEFAULT_PORT);
    }

    /**
     * Reads the address as {@link #parse(String)} does, failing with a ConnectionException.
     */
    public ConnectOptions(String address) throws ConnectionException {
        this(parseAddress(address));
    }

    private static ConnectOptions parseAddress(String address) throws ConnectionException {
        try {
            return parse(address);
        } catch (RuntimeException e) {
            throw new ConnectionException("Invalid server address: " + address, e);
        }
    }

    /**
     * Reads "host", "host:port" or "[ipv6]:port"; a missing port gives the default one.
     */
    public static ConnectOptions parse(String hostAndPort) {
        String text = hostAndPort.strip();
        int colon = text.lastIndexOf(':');
        // A colon inside brackets, or in a bare IPv6 address, is not a port separator.
        if (colon < 0 || text.indexOf(']') > colon || (!text.startsWith("[") && text.indexOf(':') != colon)) {
            return new ConnectOptions(stripBrackets(text), DEFAULT_PORT);
        }
        return new ConnectOptions(stripBrackets(text.substring(0, colon)), Integer.parseInt(text.substring(colon + 1)));
    }

    /** Stores a server address in XML as its "host:port" text. */
    public static void registerConverters(XStream xs) {
        xs.registerConverter(new AbstractSingleValueConverter() {
            @Override
            public boolean canConvert(Class type) {
                return type == ConnectOptions.class;
            }

            @Override
            public Object fromString(String str) {
                return parse(str);
            }
        });
    }

    private static String stripBrackets(String host) {
        return host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
    }

    /**
     * The host name or address of the text, or null when it is not one.
     */
    public static HostName parseHost(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        HostName hostName = new HostName(text.strip());
        return hostName.isValid() ? hostName : null;
    }

    /**
     * The port of the text, or null when it is not a number in 0-65535.
     */
    public static Integer parsePort(String text) {
        try {
            int port = Integer.parseInt(text.strip());
            return port >= 0 && port <= 65535 ? port : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    public String getHostPort() {
        return (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
    }

    /**
     * Whether TLS can be used to reach this server: a Unix domain socket path ("....sock") cannot.
     */
    public boolean hasSslSupportedServers() {
        return host == null || !host.endsWith(".sock");
    }

    /**
     * Whether the address can be connected to at all: a valid host name or address and a port in
     * range. No network lookup is made.
     */
    public boolean isReachable() {
        return parseHost(host) != null && port > 0 && port <= 65535;
    }

    /** Orders servers by host name, then port, as the connection dialog lists them. */
    @Override
    public int compareTo(ConnectOptions other) {
        int byHost = String.valueOf(host).compareTo(String.valueOf(other.host));
        return byHost != 0 ? byHost : Integer.compare(port, other.port);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectOptions that)) return false;
        return port == that.port && Objects.equals(host, that.host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return getHostPort();
    }
}

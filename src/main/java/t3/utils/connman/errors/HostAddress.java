package t3.utils.connman.errors;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * A server address read from a connection string's host list ("host", "host:port" or
 * "[ipv6]:port").
 */
public class HostAddress extends ConnectOptions implements ServerAddressCollector {

    public HostAddress(String hostAndPort) {
        super(ConnectOptions.parse(hostAndPort));
    }

    /**
     * Collects host strings into a list of server addresses.
     */
    public static Collector<String, ?, List<ConnectOptions>> collector() {
        return Collectors.mapping(HostAddress::new, Collectors.toList());
    }
}

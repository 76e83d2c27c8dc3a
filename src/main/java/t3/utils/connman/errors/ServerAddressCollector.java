package t3.utils.connman.errors;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Marks a server address taken from a connection string, as against one entered by hand; its
 * collector turns "host:port" strings into such addresses.
 */
public interface ServerAddressCollector {

    static Collector<String, ?, List<HostAddress>> collector() {
        return Collectors.mapping(HostAddress::new, Collectors.toList());
    }
}

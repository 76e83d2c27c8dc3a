package t3.utils.connman.errors;

/**
 * A MongoDB server given by host name and port, as a DNS seedlist lookup reports its members.
 */
public interface ServerEndpoint {

    String getHost();

    int getPort();
}

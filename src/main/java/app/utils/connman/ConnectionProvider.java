/*
 * Supplies a raw list of connections, named by default after the provider's class, with one shared
 * default provider.
 */
package app.utils.connman;

import java.util.List;

public interface ConnectionProvider {

  List getConnections();

  default String getSourceName() {
    // Gives the runtime class's fully qualified name unless an implementation overrides it.
    return this.getClass().getName();
  }

  ConnectionProvider DEFAULT_SOURCE = new DefaultConnectionProvider();
}

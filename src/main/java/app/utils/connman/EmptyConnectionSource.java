/*
 * Connection provider with no connections and an empty source name.
 */
package app.utils.connman;

import java.util.Collections;
import java.util.List;

class EmptyConnectionSource implements ConnectionProvider {

  @Override
  public List getConnections() {
    return Collections.emptyList();
  }

  @Override
  public String getSourceName() {
    return "";
  }
}

/*
 * Creates MongoConnectionInfo entries under a parent id and fetches one by id; getInstance returns
 * what ConnectionRegistry2.get supplies.
 */
package app.utils.connman;

import java.util.UUID;

/**
 * Creates and looks up the stored MongoDB connections.
 */
public interface ConnectionRegistry
{

  /** The registry registered with ConnectionRegistry2 at start-up. */
  static ConnectionRegistry getInstance() {
    return ConnectionRegistry2.get();
  }

  MongoConnectionInfo create(UUID parentId);

  MongoConnectionInfo getConnection(UUID id);
}

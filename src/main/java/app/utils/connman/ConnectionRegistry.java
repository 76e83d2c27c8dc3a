package app.utils.connman;

import java.util.UUID;

@FunctionalInterface
public interface ConnectionRegistry
{

  MongoConnectionInfo create(UUID parentId);
}

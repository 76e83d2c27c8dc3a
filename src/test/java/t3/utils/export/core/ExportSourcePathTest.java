package t3.utils.export.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionRegistry;
import app.utils.connman.ConnectionRegistry2;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.errors.ConnectOptions;

/**
 * The path of a collection source names its connection, database and collection, as the export
 * tab's table shows it; a query source adds its kind.
 */
class ExportSourcePathTest {

    @Test
    void collectionAndQuerySourcesNameTheirPlace() {
        MongoConnectionInfo connection = new MongoConnectionInfo();
        connection.setName("local");
        connection.setStandaloneServer(new ConnectOptions("localhost", 27017));
        ConnectionRegistry2.register(new ConnectionRegistry() {
            @Override
            public MongoConnectionInfo create(UUID parentId) {
                return null;
            }

            @Override
            public MongoConnectionInfo getConnection(UUID id) {
                return connection;
            }
        });

        assertEquals("local (localhost:27017) > shop > orders", new CollectionRef(UUID.randomUUID(), "shop", "orders").getDisplayPath());
        assertEquals("local (localhost:27017) > shop > orders > Find query",
                new FindQuerySource(UUID.randomUUID(), "shop", "orders", "{}", null, null, 0, 0, false, null).getDisplayPath());
    }
}

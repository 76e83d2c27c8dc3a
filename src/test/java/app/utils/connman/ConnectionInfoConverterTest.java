package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.XmlSerializer;
import t3.utils.crypto.KeyStoreManager;

/**
 * A connection as the connection list saves it to XML and reads it back.
 */
class ConnectionInfoConverterTest {

    @BeforeAll
    static void keyStore() {
        KeyStoreManager.activateNewKeyStore();
    }

    @Test
    void importedReplicaSetIsSavedAndReadBack() throws Exception {
        MongoConnectionInfo info = ConnectionStringParser.parseUri(
                "mongodb://db1:27017,db2:27018/?replicaSet=rs0&3t.uriVersion=3&3t.connection.name=Prod").getKey();

        MongoConnectionInfo back = MongoConnectionInfo.fromXml(XmlSerializer.toXml(info));

        assertEquals("Prod", back.getName());
        assertEquals("rs0", back.getReplicaSetName());
        assertEquals(info.getServers(), back.getServers());
        assertEquals(info.getId(), back.getId());
    }
}

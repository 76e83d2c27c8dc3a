package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.Tag;
import com.mongodb.TagSet;

import t3.utils.crypto.KeyStoreManager;

/**
 * Connection strings, as the import reads them into a connection and the export writes them back.
 */
class ConnectionStringParserTest {

    @BeforeAll
    static void keyStore() {
        // passwords are kept encrypted, as after the program's start
        KeyStoreManager.activateNewKeyStore();
    }

    private static MongoConnectionInfo parse(String uri) throws Exception {
        return ConnectionStringParser.parseUri(uri).getKey();
    }

    @Test
    void replicaSetWithAuthSshAndReadPreferenceSurvivesExportAndImport() throws Exception {
        MongoConnectionInfo info = parse("mongodb://ann:s%40cret@db1:27017,db2:27018/shop?replicaSet=rs0"
                + "&authSource=admin&readPreference=secondary&readPreferenceTags=dc:east&3t.uriVersion=3"
                + "&3t.connection.name=Prod%20RS&3t.ssh=true&3t.sshAddress=bastion&3t.sshPort=2222"
                + "&3t.sshAuthMode=password&3t.sshUser=tunnel&3t.sshPassword=tun&amp;nel");
        MongoConnectionInfo back = parse(ConnectionStringParser.toUriString2(info, id -> null, true, true, false, true));

        for (MongoConnectionInfo c : List.of(info, back)) {
            assertEquals(ClusterType.REPLICA_SET, c.getConnectionType());
            assertEquals("rs0", c.getReplicaSetName());
            assertEquals(List.of("db1:27017", "db2:27018"), c.getServers().stream().map(s -> s.getHostPort()).toList());
            assertEquals("Prod RS", c.getName());
            assertEquals("ann", c.getUsername());
            assertEquals("s@cret", c.getSavedPassword().password());
            assertEquals("admin", c.getAuthSource());
            assertEquals(ReadPreference2.SECONDARY, c.getReplicaSetReadPreference());
            assertEquals(List.of(new TagSet(new Tag("dc", "east"))), c.getReadPreferenceTags());
            assertTrue(c.isUseSSH());
            assertEquals("bastion", c.getSshHost());
            assertEquals(2222, c.getSshPort());
            assertEquals("tunnel", c.getSshUsername());
            assertEquals("tun&nel", c.getSshPassword().password());
        }
    }

    @Test
    void sharingWithoutUserKeepsAuthAndOverlongStringIsRefused() throws Exception {
        MongoConnectionInfo info = parse("mongodb://ann:pw@localhost:27017/?authSource=admin&authMechanism=SCRAM-SHA-256");
        String shared = ConnectionStringParser.toUriString2(info, id -> null, false, false, false, false);
        assertFalse(shared.contains("ann") || shared.contains("pw"), shared);

        MongoConnectionInfo back = parse(shared);
        assertEquals(ClusterType.STANDALONE, back.getConnectionType());
        assertEquals("", back.getUsername());
        assertEquals(AuthMechanism.SHA256, back.getAuthMechanism());
        assertEquals("admin", back.getAuthSource());

        assertThrows(IllegalArgumentException.class, () -> parse("mongodb://localhost/?appName=" + "x".repeat(9000)));
    }
}

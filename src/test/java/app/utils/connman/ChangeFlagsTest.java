package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.utils.crypto.KeyStoreManager;
import t3.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnectionItem;

/**
 * SQL connections as they are shared and exported as sql:// URIs and imported back.
 */
class ChangeFlagsTest {

    @BeforeAll
    static void keyStore() {
        // passwords are kept encrypted, as after the program's start
        KeyStoreManager.activateNewKeyStore();
    }

    @Test
    void connectionSurvivesShareAndImport() {
        SqlConnectionItem item = new SqlConnectionItem();
        item.setDatabaseType(SqlFormat.POSTGRE);
        item.setName("Sales & Co");
        item.setHost("db.example.org");
        item.setPort(5433);
        item.setDatabaseName("sales db");
        item.setUsername("ann");
        item.setPassword("p@ss&word".toCharArray(), true);
        item.setTrustServerCertificate(true);
        item.setExtraProperties(Map.of("ssl mode", "require"));

        String uri = ChangeFlags.connectionToUri(item, true, id -> null, true, false, true);
        List<Pair<SqlConnectionItem, ConnectionUri>> imported = ChangeFlags.parseUriList("// Sales\n\n" + uri + "\nnot a uri");

        assertEquals(1, imported.size());
        SqlConnectionItem back = imported.get(0).getKey();
        assertEquals(item.getId(), back.getId());
        assertEquals("Sales & Co", back.getName());
        assertEquals(SqlFormat.POSTGRE, back.getDatabaseType());
        assertEquals("db.example.org", back.getHost());
        assertEquals(5433, back.getPort());
        assertEquals("sales db", back.getDatabaseName());
        assertEquals("ann", back.getUsername());
        assertEquals("p@ss&word", back.getSavedPassword().password());
        assertTrue(back.isTrustServerCertificate());
        assertEquals(Map.of("ssl mode", "require"), back.getExtraProperties());
    }

    @Test
    void bracketedHostKeepsPortAndBadUrisAreRefused() {
        SqlConnectionItem v6 = ChangeFlags.parseUriList("sql://[::1]:5432/shop?type=POSTGRE").get(0).getKey();
        assertEquals("[::1]", v6.getHost());
        assertEquals(5432, v6.getPort());
        assertEquals("[::1]/shop", v6.getName());

        assertThrows(IllegalArgumentException.class, () -> ChangeFlags.parseUri("mongodb://localhost/shop"));
        assertThrows(IllegalArgumentException.class, () -> ChangeFlags.parseUri("sql://localhost/shop"));
        assertThrows(IllegalArgumentException.class, () -> ChangeFlags.parseUri("sql://localhost:port/shop?type=POSTGRE"));
    }
}

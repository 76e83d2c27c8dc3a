package t3.db.pool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A history database that is open counts as open when the history cleaner asks by its file's path.
 */
class DatabaseRegistryTest {

    @Test
    void openDatabaseIsOpenByItsPath() {
        DatabaseRegistry.open("registry-test");
        try {
            assertTrue(DatabaseRegistry.isOpen(SqliteDatabase.historyDir.resolve("registry-test.db").toString()));
        } finally {
            DatabaseRegistry.delete("registry-test");
        }
    }
}

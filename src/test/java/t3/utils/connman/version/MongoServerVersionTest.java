package t3.utils.connman.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Server versions as the connection reads them from buildInfo, and the checks that gate features
 * such as allowDiskUse on them.
 */
class MongoServerVersionTest {

    @Test
    void parsesReleaseAndPreReleaseVersionsAndFallsBackOnGarbage() {
        assertEquals("4.4.3", MongoServerVersion.parseOr("4.4.3-rc1", MongoServerVersion.DEFAULT).fullString());
        assertEquals("6.0.0", MongoServerVersion.parseOr("6", MongoServerVersion.DEFAULT).fullString());
        assertEquals("7.0.0", MongoServerVersion.parseOr("7.0.x", MongoServerVersion.DEFAULT).fullString());
        assertEquals(MongoServerVersion.DEFAULT, MongoServerVersion.parseOr("", MongoServerVersion.DEFAULT));
        assertEquals(MongoServerVersion.DEFAULT, MongoServerVersion.parseOr(null, MongoServerVersion.DEFAULT));
    }

    @Test
    void comparesByMajorMinorRevision() {
        MongoServerVersion server = MongoServerVersion.parseOr("4.4.10", MongoServerVersion.DEFAULT);
        assertTrue(server.isAtLeast(MongoServerVersion.ofMajorMinor(4, 4)));
        assertTrue(server.isAtLeastParts(4, 2, 20));
        assertFalse(server.isAtLeast(MongoServerVersion.of(4, 4, 11)));
        assertTrue(MongoServerVersion.of(4, 2, 0).isBefore(server));
        assertTrue(server.isAtMost(MongoServerVersion.of(5, 0, 0)));
        // Equal versions of different kinds compare as equal but are not equal objects.
        assertEquals(0, server.compareVersion(SimpleVersion.of(4, 4, 10)));
        assertNotEquals(server, SimpleVersion.of(4, 4, 10));
    }
}

package t3.veltavio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * A driver file chosen on the JDBC drivers page is loaded and registered for its driver class
 * (job 52).
 */
class AuthSettingsTest {

    @Test
    void driverFileIsRegistered() throws Exception {
        Path driverFile = Path.of(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());

        AuthSettings.POSTGRE_DRIVER.loadDriver(driverFile);

        assertTrue(DriverManager.drivers().anyMatch(d -> d instanceof DelegatingDriver && ((DelegatingDriver) d).isDriverClass("org.postgresql.Driver")));
    }
}

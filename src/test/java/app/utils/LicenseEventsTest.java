package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The free edition stays in force on every licence refresh, and a refresh that changes nothing does
 * not tell the listeners (the global toolbar rebuilds on each event).
 */
class LicenseEventsTest {

    @Test
    void refreshOfTheFreeEditionTellsNoOne() {
        AtomicInteger told = new AtomicInteger();
        AppInfo.events().onChange(told::incrementAndGet);

        AppInfo.reloadLicense();

        assertEquals(0, told.get());
        assertFalse(AppInfo.isLicensed());
        assertTrue(AppInfo.getLicensedEdition().isNone());
    }
}

package app.utils.connman;

import java.time.ZonedDateTime;

import org.pmw.tinylog.Logger;

/**
 * The audit log of the connection manager: one record per change (new, edit, duplicate, folder),
 * written when the policy settings enable auditing.
 */
final class ConfigurePage {

    private ConfigurePage() {
    }

    static void recordAudit(ZonedDateTime time, String area, String name, String action, boolean confirmed) {
        Logger.info("AUDIT {0} [{1}] {2}: {3} ({4})", time, area, name, action, confirmed ? "done" : "cancelled");
    }
}

package app.utils.connman;

import com.google.common.base.Strings;

import app.utils.uuid.AppContext;
import app.utils.uuid.InstallationInfo;
import app.utils.uuid.PropertyStore;

/**
 * Reads what an earlier installation of the application recorded about itself in the
 * "installation" settings store, so that a reinstall keeps its installation ID.
 */
public final class InstallationRegistry {

    private static final InstallationRegistry INSTANCE = new InstallationRegistry();
    private static final String INSTALLATION_ID_KEY = "installationId";

    private InstallationRegistry() {
    }

    public static InstallationRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no earlier installation recorded an ID.
     */
    public InstallationInfo getInstallationInfo() {
        final PropertyStore store = AppContext.getInstance().getStore("installation");
        final String id = store.get(INSTALLATION_ID_KEY);
        return Strings.isNullOrEmpty(id) ? null : new InstallationInfo(id);
    }
}

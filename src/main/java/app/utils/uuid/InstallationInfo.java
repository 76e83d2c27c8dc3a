package app.utils.uuid;

/**
 * What an earlier installation of the application recorded about itself: its installation ID.
 */
public class InstallationInfo {

    private final String installationId;

    public InstallationInfo(String installationId) {
        this.installationId = installationId;
    }

    public String getInstallationId() {
        return installationId;
    }
}

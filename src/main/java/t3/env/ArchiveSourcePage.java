package t3.env;

import java.io.File;

/**
 * The user's directories and name as the running system gives them: home, temporary files and
 * login name.
 */
public final class ArchiveSourcePage {

    private static final ArchiveSourcePage INSTANCE = new ArchiveSourcePage();

    private ArchiveSourcePage() {
    }

    public static ArchiveSourcePage getInstance() {
        return INSTANCE;
    }

    public File getHomeDirectory() {
        return AppEnvironment.get().getHome();
    }

    public File getTempDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /** The login name, or null when the system does not give one. */
    public String getUserName() {
        return System.getProperty("user.name");
    }
}

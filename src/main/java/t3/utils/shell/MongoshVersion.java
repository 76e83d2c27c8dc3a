package t3.utils.shell;

/**
 * The mongosh releases that the application bundles; the user string names the folder that a
 * release is unpacked to.
 */
public enum MongoshVersion {
    V2_3("2.3.1");

    public static final MongoshVersion DEFAULT = V2_3;

    private final String userString;

    MongoshVersion(String userString) {
        this.userString = userString;
    }

    public String getUserString() {
        return userString;
    }
}

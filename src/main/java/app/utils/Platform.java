package app.utils;

/**
 * The operating system the application runs on, with its version, read from the JVM's system
 * properties.
 */
public enum Platform {
    WINDOWS, MAC, LINUX;

    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
    private static final String OS_VERSION = System.getProperty("os.version", "");
    private static final Platform CURRENT = OS_NAME.startsWith("windows") ? WINDOWS
            : OS_NAME.startsWith("mac") ? MAC : LINUX;

    /** The version of the running operating system. */
    public static class Version {
        private final String versionText;

        Version(String versionText) {
            this.versionText = versionText;
        }

        public String getVersionText() {
            return versionText;
        }

        @Override
        public String toString() {
            return versionText;
        }
    }

    private static final Version VERSION = new Version(OS_VERSION);

    public static Platform get() {
        return CURRENT;
    }

    public Version getVersion() {
        return VERSION;
    }

    public static boolean isWindows() {
        return CURRENT == WINDOWS;
    }

    public static boolean isMac() {
        return CURRENT == MAC;
    }

    public static boolean isLinux() {
        return CURRENT == LINUX;
    }

    public static boolean isMacCatalinaOrEarlier() {
        // Catalina is 10.15; Big Sur and later report 11 or higher (or 10.16 in compatibility mode).
        int[] v = versionNumbers();
        return isMac() && (v[0] < 10 || v[0] == 10 && v[1] <= 15);
    }

    public static boolean isMacOsMonterey() {
        return isMac() && versionNumbers()[0] == 12;
    }

    public static boolean isMacOsVentura() {
        return isMac() && versionNumbers()[0] == 13;
    }

    public static boolean isMacOsSonoma() {
        return isMac() && versionNumbers()[0] == 14;
    }

    /** Name, version and architecture of the operating system, e.g. "Linux 6.1 (amd64)". */
    public static String getOSInfoText() {
        return System.getProperty("os.name", "") + " " + OS_VERSION + " (" + System.getProperty("os.arch", "") + ")";
    }

    private static int[] versionNumbers() {
        String[] parts = OS_VERSION.split("\\.");
        int[] numbers = new int[2];
        for (int i = 0; i < numbers.length && i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }
        return numbers;
    }
}

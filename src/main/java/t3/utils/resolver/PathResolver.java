package t3.utils.resolver;

import app.utils.AppPaths;

/**
 * Turns the key name of a stored value into the path of its file in the user data directory.
 */
public class PathResolver {

    /** Every character outside letters, digits, dot and dash becomes "_", so "My Key/1" gives "My_Key_1". */
    public static String resolve(String keyName) {
        return AppPaths.getUserDataFile(keyName.replaceAll("[^a-zA-Z0-9.-]", "_")).toString();
    }
}

package app.utils;

/**
 * Checks on JSON text entered by the user.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** Whether the text is missing, blank or an empty document such as "{ }". */
    public static boolean isEmpty(String json) {
        return json == null || json.replaceAll("\\s", "").isEmpty() || json.replaceAll("\\s", "").equals("{}");
    }
}

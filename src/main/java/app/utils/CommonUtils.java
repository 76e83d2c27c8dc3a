package app.utils;

import java.util.Locale;
import java.util.Map;

import app.utils.docsview.ActiveViewKind;

/**
 * Helpers for the values that usage reports describe.
 */
public class CommonUtils {

    public static String getViewTypeLabel(ActiveViewKind type) {
        return type == null ? "none" : type.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * True for null, blank text, an empty map or document, and the empty query "{}".
     */
    public static boolean isEmpty(Object value) {
        if (value == null)
            return true;
        if (value instanceof Map<?, ?> map)
            return map.isEmpty();
        String text = value.toString().trim();
        return text.isEmpty() || text.replaceAll("\\s", "").equals("{}");
    }
}

package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The window state saved by the last session, keyed by names such as "window.taskBar.minimized".
 */
public class SavedState extends LinkedHashMap<String, Object> {

    public SavedState(Map<String, Object> values) {
        super(values);
    }
}

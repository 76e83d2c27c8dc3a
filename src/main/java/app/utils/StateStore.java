package app.utils;

import java.util.LinkedHashMap;

/**
 * The values a window writes for the next session, keyed by names such as "window.taskBar.minimized".
 */
public class StateStore extends LinkedHashMap<String, Object> {
}

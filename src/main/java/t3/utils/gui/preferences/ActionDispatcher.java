package t3.utils.gui.preferences;

import org.pmw.tinylog.Logger;

/**
 * Receives named events from the preferences pages, such as "onSessionRestoreEnabled"; no part of
 * the application subscribes to them, so they are only logged.
 */
public final class ActionDispatcher {
    private static final ActionDispatcher INSTANCE = new ActionDispatcher();

    private ActionDispatcher() {
    }

    public static ActionDispatcher getInstance() {
        return INSTANCE;
    }

    public void fire(String event, Object source) {
        Logger.debug("Preferences event {} from {}", event, source);
    }
}

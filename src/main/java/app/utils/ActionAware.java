package app.utils;

/**
 * Something told when the user starts an action elsewhere, so that it can react first, for example
 * by asking to save its changes.
 */
public interface ActionAware {

    void onAction(ActionInfo info);
}

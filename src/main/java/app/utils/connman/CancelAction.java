package app.utils.connman;

/**
 * Action run when the user cancels a connection attempt in a ConnectDialog.
 */
@FunctionalInterface
public interface CancelAction extends Runnable {}

package app.utils.connman;

/**
 * Called when a progress dialog is cancelled, for example to interrupt the task behind it.
 */
@FunctionalInterface
public interface CancelListener extends Runnable {}

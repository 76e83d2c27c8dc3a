package app.utils.connman;

/**
 * Callback run when a progress or connect dialog is closed or disposed.
 */
@FunctionalInterface
public interface EditDocumentListener extends Runnable {}

package t3.app.core.export;

/**
 * Told how an export of document pairs goes: progress updates, then completion, cancellation or
 * an error.
 */
public interface ExportListener {

    void update();

    void onComplete();

    void onCancel();

    void onError(Throwable throwable);
}

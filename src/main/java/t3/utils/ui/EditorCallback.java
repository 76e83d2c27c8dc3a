package t3.utils.ui;

/**
 * Callback that a script editor opened by the main window reports back through.
 */
public interface EditorCallback
{
}

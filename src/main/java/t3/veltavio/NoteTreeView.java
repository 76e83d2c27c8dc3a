package t3.veltavio;

/**
 * Unchecked exception thrown when a value has the right kind but cannot be parsed, such as bad
 * JSON or a bad pattern.
 */
public class NoteTreeView extends RuntimeException {
}

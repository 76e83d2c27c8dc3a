package t3.eldanex.gui.reschema;

/**
 * Receives the errors that reschema operations meet on single documents while they keep going.
 */
@FunctionalInterface
public interface ErrorLog {
	void log(String message);
}

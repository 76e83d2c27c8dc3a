/*
 * Checked exception that carries only a message; executeCommand and fetchState declare it.
 */
package t3.utils.shell.session;

public class ShellException extends Exception {

    public ShellException(final String message) {
        super(message);
    }
}

/*
 * Unchecked exception for GUI errors, built from a message, a cause, or both.
 */
package t3.eldanex.gui.actions;

public class GuiException extends RuntimeException {

    public GuiException(String m) {
        this(m, null);
    }

    public GuiException(Throwable t) {
        super(t.getMessage(), t);
    }

    public GuiException(String m, Throwable t) {
        super(m, t);
    }
}

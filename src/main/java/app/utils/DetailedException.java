/*
 * Checked exception that keeps a message and cause plus a separate detail string, which subclasses
 * can also set directly.
 */
package app.utils;

public class DetailedException extends Exception {

    protected String detail;

    public DetailedException(String message, Throwable cause, String detail) {
        super(message, cause);

        this.detail = detail;
    }

    public String getDetail() {
        return this.detail;
    }
}

/*
 * Checked exception that DocumentBatchCursor throws for its failures, carrying either a cause or a
 * message.
 */
package app.store.service;

public class StoreException extends Exception {
  public StoreException(Throwable cause) {
    super(cause);
  }

  public StoreException(String message) {
    super(message);
  }
}

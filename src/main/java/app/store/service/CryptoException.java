/*
 * Checked exception that Encryptor uses to wrap any failure while loading, decrypting or rotating
 * keys.
 */
package app.store.service;

public class CryptoException extends Exception {
  public CryptoException(Throwable cause) {
    super(cause);
  }
}

/*
 * Row of the key table: a data key wrapped with the master key, and the IV used both for that
 * wrapping and for all data encryption.
 */
package app.store.model;

public class KeyValueRecord {
  private final byte[] wrappedKey;
  private final byte[] iv;

  public KeyValueRecord(byte[] wrappedKey, byte[] iv) {
    this.wrappedKey = wrappedKey;
    this.iv = iv;
  }

  public byte[] getWrappedKey() {
    return wrappedKey;
  }

  public byte[] getIv() {
    return iv;
  }
}

/*
 * Holds a data key and IV per instance and uses them through KeyStoreManager to encrypt, decrypt
 * and hash collection data. The constructor reads the key from a separate key database and unwraps
 * it with the master key, or on first use creates, wraps and stores a new one. rotateKeys rewraps
 * the stored key under a new master key without changing the data key, so existing ciphertext and
 * hashed names stay valid.
 */
package app.store.service;

import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import t3.db.pool.DatabaseRegistry;
import t3.db.pool.TransactionManager;
import app.store.model.KeyValueRecord;
import app.storage.sqlite.KeyValueDao;
import t3.utils.crypto.CipherParams;
import t3.utils.crypto.EncryptedData;
import t3.utils.crypto.KeyStoreManager;

public class Encryptor {
  /**
   * Name of the separate database holding the key table; DATABASE_FILE appends the .db suffix to
   * it.
   */
  private static final String KEY_COLLECTION_NAME = "c";
  public static final String DATABASE_FILE = KEY_COLLECTION_NAME + ".db";
  /**
   * The unwrapped data key, used both as cipher key and as HMAC key.
   */
  private final byte[] wrappingKey;
  /**
   * One IV reused for every encryption by this instance, taken from the key row.
   */
  private final byte[] iv;

  public Encryptor() throws CryptoException {
    // Index 0 is the data key and index 1 the IV.
    byte[][] keys = loadOrCreateKeys();
    this.wrappingKey = keys[0];
    this.iv = keys[1];
  }

  public byte[] encryptBytes(byte[] value) {
    CipherParams cipherParams = new CipherParams().withData(value).withIv(iv).withKey(wrappingKey);
    return KeyStoreManager.getInstance().encryptPayload(cipherParams);
  }

  public byte[] encryptChars(char[] value) {
    return KeyStoreManager.getInstance().encryptWithIv(value, iv, wrappingKey);
  }

  public byte[] decryptBytes(byte[] value) throws CryptoException {
    try {
      EncryptedData encryptedData = new EncryptedData().withData(value).withIv(iv).withKey(wrappingKey);
      return KeyStoreManager.getInstance().decryptPayload(encryptedData);
    } catch (Exception e) {
      throw new CryptoException(e);
    }
  }

  public String decryptToString(byte[] value) throws CryptoException {
    try {
      EncryptedData encryptedData = new EncryptedData().withData(value).withIv(iv).withKey(wrappingKey);
      byte[] data = KeyStoreManager.getInstance().decryptPayload(encryptedData);
      char[] name = KeyStoreManager.getInstance().toChars(data);
      return new String(name);
    } catch (Exception e) {
      throw new CryptoException(e);
    }
  }

  /**
   * HMAC-MD5 of the name keyed with the data key, as hex; the same name and key always give the
   * same string, which lets it serve as a lookup key, while another key gives different ids.
   */
  public String hashName(String name) {
    return new HmacUtils("HmacMD5", wrappingKey).hmacHex(name);
  }

  private byte[][] loadOrCreateKeys() throws CryptoException {
    try {
      TransactionManager kc = new TransactionManager(DatabaseRegistry.open(KEY_COLLECTION_NAME));
      KeyValueDao dao = new KeyValueDao(kc);
      // Runs before getEntry so the read has a table to query.
      kc.runInTransaction(() -> {
        dao.createTable();
      });
      Optional<KeyValueRecord> existing = kc.callInTransaction(dao::getEntry);
      // check that an entry was found
      if (existing.isPresent()) {
        KeyValueRecord keyValueRecord = existing.get();
        byte[] wrappedKey = keyValueRecord.getWrappedKey();
        byte[] iv = keyValueRecord.getIv();
        // The stored IV was the wrapping IV, so it is reused to unwrap with the master key.
        EncryptedData encryptedData = new EncryptedData()
          .withData(wrappedKey)
          .withIv(iv)
          .withKey(KeyStoreManager.getInstance().getMasterKey());
        byte[] encryptionKey = KeyStoreManager.getInstance().decryptPayload(encryptedData);
        return new byte[][]{encryptionKey, iv};
      }

      // no entry was found - generate a new key + salt
      KeyStoreManager ksm = KeyStoreManager.getInstance();
      byte[] encryptionKey = ksm.generateKey();
      // The salt becomes both the wrapping IV and the data IV returned to the constructor.
      byte[] salt = ksm.generateSalt();
      byte[] wrapped = ksm.encryptPayload(new CipherParams()
        .withData(encryptionKey)
        .withIv(salt)
        .withKey(ksm.getMasterKey()));
      kc.runInTransaction(() -> {
        dao.insert(new KeyValueRecord(wrapped, salt));
      });
      return new byte[][]{encryptionKey, salt};
    } catch (Exception e) {
      Logger.error(e);
      throw new CryptoException(e);
    }
  }

  /**
   * Rewraps the stored data key from the old master key to the new one with the same IV. Returns
   * without change when the key table is absent, and fails with CryptoException when the table has
   * no entry.
   */
  public static void rotateKeys(KeyStoreManager oldKsm, KeyStoreManager newKsm) throws CryptoException {
    try {
      TransactionManager kc = new TransactionManager(DatabaseRegistry.open(KEY_COLLECTION_NAME));
      KeyValueDao dao = new KeyValueDao(kc);
      // nothing to rotate when the key table is missing
      List<String> tables = kc.callInTransaction(dao::listTableNames);
      if (!tables.contains("ektn")) {
        return;
      }
      Optional<KeyValueRecord> existing = kc.callInTransaction(dao::getEntry);
      // check that an entry was found
      if (existing.isPresent()) {
        KeyValueRecord keyValueRecord = existing.get();
        byte[] wrappedKey = keyValueRecord.getWrappedKey();
        byte[] iv = keyValueRecord.getIv();
        EncryptedData encryptedData = new EncryptedData()
          .withData(wrappedKey)
          .withIv(iv)
          .withKey(oldKsm.getMasterKey());
        byte[] encryptionKey = oldKsm.decryptPayload(encryptedData);
        byte[] wrapped = newKsm.encryptPayload(new CipherParams()
          .withData(encryptionKey)
          .withIv(iv)
          .withKey(newKsm.getMasterKey()));
        // Clear and insert share one transaction, so they commit together.
        kc.runInTransaction(() -> {
          dao.clear();
          dao.insert(new KeyValueRecord(wrapped, iv));
        });
      } else {
        throw new RuntimeException("No encryption key was found");
      }
    } catch (Exception e) {
      Logger.error(e);
      throw new CryptoException(e);
    }
  }
}

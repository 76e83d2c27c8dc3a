/*
 * Holds one AES master key and uses it to encrypt and decrypt passwords and payloads. The key is
 * either the built-in default or one loaded from, or created in, a password-protected UBER key
 * store file. One process-wide instance lives in a static field, and setInstance or
 * activateNewKeyStore swap it out. Encryption takes GCM or CBC from AppSettings. Password
 * decryption tries ECB when no IV is given; otherwise it tries GCM, then CBC with the master key,
 * then CBC with a fixed legacy key. Most operations throw IllegalStateException until a key store
 * type is set, and clearKey zeroes the key in place.
 */
package t3.utils.crypto;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.uuid.AppSettings;

/**
 * Manages the key store holding the master key used to encrypt and decrypt sensitive data.
 */
public class KeyStoreManager {
    private static boolean showDebug = false;
    /**
     * Built eagerly by the no-argument constructor, so it has no key and no key store type. Until
     * setInstance replaces it, hasKeyStore is false, and encrypting non-null data or decrypting
     * non-empty input throws IllegalStateException.
     */
    private static KeyStoreManager instance = new KeyStoreManager();

    private static final String masterKeyAlias = "3TMasterKey";
    /**
     * The single path used by load, create, keyStoreExists and deleteKeyStore.
     */
    private static final File keyStoreFile = AppPaths.getRoamingDirectoryFile("s3t.ks").toFile();
    
    /**
     * Raw AES key bytes. getMasterKey hands out this same array, so zeroing done by clearKey is
     * visible to every holder. The field is null after clearKey.
     */
    private byte[] masterKey;
    
    /** To which key store is the manager currently active.
     * null == no active keystore selected */
    private KeyStoreType keyStore;

    /**
     * When true, the decrypt methods skip their failure log messages; it never changes what they
     * return or throw.
     */
    private boolean quiet;
    
    static {
        // Registers Bouncy Castle so that KeyStore.getInstance("UBER") in load and create finds a
        // provider. The block runs once, when the class is first initialized.
        Security.addProvider(new BouncyCastleProvider());
    }

    private KeyStoreManager() {
    }

    /**
     * Used by createDefault; the key array is stored as given, not copied.
     */
    private KeyStoreManager(byte[] secretKeyBytes, KeyStoreType keyStore) {
        this.masterKey = secretKeyBytes;
        this.keyStore = keyStore;
    }

    /**
     * Returns 32 fresh random bytes, the 256-bit AES key size, from a new SecureRandom. It never
     * reads or changes masterKey or the key store.
     */
    public byte[] generateKey() {
        byte[] secretKeyBytes = new byte[32];
        new SecureRandom().nextBytes(secretKeyBytes);
        return secretKeyBytes;
    }

    /**
     * Same steps as generateKey: 32 random bytes, independent of this manager's state.
     */
    public byte[] generateSalt() {
        byte[] secretKeyBytes = new byte[32];
        new SecureRandom().nextBytes(secretKeyBytes);
        return secretKeyBytes;
    }

    /**
     * @return the stored bytes of the secret key
     */
    public byte[] getMasterKey() {
        return masterKey;
    }

    /** A way for resetting the cryptographic key store. */
	public static void activateNewKeyStore()
	{
	// Only the static field changes; code already holding the old instance keeps using it and its
	// key.
	setInstance(createDefault());
	}

	public static KeyStoreManager createDefault()
	{
	// defaultKeyBytes returns a new array on each call, so clearKey on this manager cannot zero
	// the key of another default manager.
	KeyStoreManager km = new KeyStoreManager(defaultKeyBytes(), KeyStoreType.DefaultKeyStore);
	return(km);
	}
	
	public static KeyStoreManager getInstance() {
		return instance;
	}
	
	public static void setInstance(KeyStoreManager staticInstance) {
		KeyStoreManager.instance = staticInstance;
	}

    /**
     * Convert a given {@code char[]} argument to bytes using UTF-8 character set.
     * 
     * @param chars characters to convert to bytes
     * @return a byte array representation of the password
     */
    public byte[] toBytes(char[] chars) {
        // encode returns a buffer at position 0 whose limit is the encoded length, and its backing
        // array may be larger, so exactly limit bytes are copied. For example, {'a','é'} becomes 3
        // bytes: 1 for 'a' and 2 for 'é'.
        ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        
        byte[] bytes = new byte[bb.limit()];
        bb.get(bytes);
        return bytes;
    }

    /**
     * Convert a given {@code byte[]} argument to characters using UTF-8 character set.
     * 
     * @param bytes bytes to convert to characters
     * @return the converted char array
     */
    public char[] toChars(byte[] bytes) {
        // Charset.decode replaces malformed UTF-8 instead of rejecting it, so this never fails on
        // garbage bytes. As in toBytes, only limit chars are copied.
        CharBuffer cb = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        
        char[] chars = new char[cb.limit()];
        cb.get(chars);
        return chars;
    }

    public byte[] encryptPassword(char[] password, byte[] iv)
	{
	// Uses the mode currently set in AppSettings together with the master key. Once clearKey has
	// run, the key is null and the result is an empty array.
	CipherMode cm = AppSettings.getInstance().getEncryptionMode();
	byte[] key = masterKey;
	
	byte[] data = encryptWithAlgorithm(cm, password, iv, key);
	return(data);
	}
    
    /**
     * Same effect as encryptPassword: the AppSettings mode and the master key.
     */
    public byte[] encryptWithKey(char[] password, byte[] iv)
	{
	CipherMode cm = AppSettings.getInstance().getEncryptionMode();
	byte[] data = encryptWithAlgorithm(cm, password, iv, masterKey);
	return(data);
	}
    
    public byte[] encryptWithIv(char[] password, byte[] iv, byte[] key)
	{
	// The caller supplies the key, so any AES key length the provider accepts (16, 24 or 32 bytes)
	// works here. The manager must still have a key store type set.
	CipherMode cm = AppSettings.getInstance().getEncryptionMode();
	byte[] data = encryptWithAlgorithm(cm, password, iv, key);
	return(data);
	}

    public byte[] encryptPayload(CipherParams cp)
	{
	byte[] data = null;
	CipherMode cm = AppSettings.getInstance().getEncryptionMode();
	data = encryptPayloadWith(cm, cp);	
	return(data);
	}
    
    private byte[] encryptWithAlgorithm(CipherMode cm, char[] password, byte[] iv, byte[] encrKey)
	{
	byte[] data = null;
	// A null password yields an empty array, before any key store check.
	if(password == null)return(new byte[0]);
	byte[] pBytes = null;
	try {
		// The UTF-8 copy is zeroed in finally even when encryption throws, so this copy of the
		// plaintext is always cleared.
		pBytes = toBytes(password);
		CipherParams cp = new CipherParams().withData(pBytes).withIv(iv).withKey(encrKey);
		data = encryptPayloadWith(cm, cp);	
	} finally {
		if (pBytes != null) {
			Arrays.fill(pBytes, (byte) 0);
		}
	}
	return(data);
	}

    @SuppressFBWarnings(value = { "CIPHER_INTEGRITY", "PADDING_ORACLE" }, justification = "We need to keep AES/CBS encryption around to support downgrading")
    private byte[] encryptPayloadWith(CipherMode cm, CipherParams cp) {
        // Null data returns an empty array before the key store check, so this succeeds even
        // without an active key store.
        if(cp.data == null)return(new byte[0]);

        if ((keyStore == null)) {
            throw new IllegalStateException("No active key store set");
        }

        try {
            
            // A null key, such as after clearKey, also gives an empty array rather than an
            // exception.
            if(cp.key == null)return(new byte[0]);
            
            // cm must not be null, because equals is called on it.
            if(cm.equals(CipherMode.AES_GCM))
				{
				SecretKeySpec secretKey = new SecretKeySpec(cp.key, "AES");
	            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
	
	            // A 128-bit tag makes the output the ciphertext plus 16 tag bytes, so a 5-byte
	            // password gives 21 bytes. GCM requires a distinct IV for every encryption under
	            // the same key, and the caller provides it.
	            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, cp.iv));
	            byte[] encryptedPayload = cipher.doFinal(cp.data);
	            
	            return(encryptedPayload);
				}
			else if(cm.equals(CipherMode.AES_CBC))
				{
				SecretKeySpec secretKey = new SecretKeySpec(cp.key, "AES");
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	
	            // PKCS5 padding always adds at least one byte and rounds up to the next 16-byte
	            // block: 5 bytes give 16 and 16 bytes give 32. An IV that is not 16 bytes makes
	            // init throw, and that failure is caught below.
	            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(cp.iv));
	            byte[] encrypted = cipher.doFinal(cp.data);
	
	            return encrypted;
	

				}
            
        }
        catch (NoSuchPaddingException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoClassDefFoundError | InvalidAlgorithmParameterException e) {
            // Every listed failure, including a missing provider class, is logged and turned into
            // the same empty array that null input produces.
            Logger.error(e, "Pwd encryption failure");
        }

        // Reached only after a caught failure, since both enum values return inside the try.
        return new byte[0];
    }

    @Deprecated
    public char[] decryptLegacy(byte[] encrypted) {
        // A null IV sends decryptPassword down the ECB path.
        return decryptPassword(encrypted, null);
    }

    public byte[] decryptPayload(EncryptedData ed) throws Exception {
        // Rejects a null ed or empty data; ed.data itself must be non-null, since its length is
        // read.
        if (ed == null || ed.data.length == 0)
		{
			throw new IllegalArgumentException("data is null");
		}
        
        if (keyStore == null)
		{
			throw new IllegalStateException("No active key store selected");
		}
        
        if(ed.key == null)
        	throw new IllegalArgumentException("encrKey is null");
        
        byte[] decrypted = null;
        try {
            // Always GCM with a 128-bit tag, whatever AppSettings says. A wrong key, a wrong IV or
            // altered data fails tag verification in doFinal.
            SecretKeySpec secretKey = new SecretKeySpec(ed.key, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, ed.iv));
            decrypted = cipher.doFinal(ed.data);
            return(decrypted);
            
        } catch (Exception e) {
            // The failure is logged unless quiet is set and is then rethrown to the caller. The
            // returned plaintext is never zeroed here.
            if (!quiet) {
                Logger.debug("Decryption failed, not a AES/GCM/NoPadding encrypted password.\nTrying to decrypt AES/CBC/PKCS5Padding encrypted password");
            }
            throw e;
        }
    }

    public char[] decryptPassword(byte[] encrypted, byte[] iv) {
        // Null or empty input returns an empty array before the key store check, so it works even
        // with no active key store.
        if ((encrypted == null) || (encrypted.length == 0)) {
			return "".toCharArray();
        }

        if (keyStore == null) {
            throw new IllegalStateException("No active key store selected");
        }
        
        // After clearKey the master key is null, and an empty password is returned instead of an
        // exception.
        if(masterKey == null)
        	{
			return("".toCharArray());
        	}
            
        char[] password = null;
        byte[] decrypted = null;
        // null IV = ECB; otherwise GCM, falling back to CBC with the master key and then with the legacy key
        if(iv == null)
        	{
    		password = decryptEcb(encrypted);		
        	}
        else
        	{
            try {
                // toChars builds a separate char array, so zeroing decrypted in finally leaves the
                // returned password intact. The caller owns the returned chars.
                SecretKeySpec secretKey = new SecretKeySpec(masterKey, "AES");
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
                decrypted = cipher.doFinal(encrypted);
                password = toChars(decrypted);
            } catch (Exception e) {
                if (!quiet) {
                    Logger.debug("Decryption failed, not a AES/GCM/NoPadding encrypted password.\nTrying to decrypt AES/CBC/PKCS5Padding encrypted password");
                }
            }
            finally {
                if (decrypted != null) {
                    Arrays.fill(decrypted, (byte) 0);
                }
            }
	
			// password is still null only when the GCM attempt threw. If CBC with both keys also
			// fails, the method returns null, not an empty array.
			if (password == null) {
				password = decryptCbc(encrypted, iv);
				
				if (password == null) {
					password = decryptLegacyCbc(encrypted, iv);
				}
			}
        }

        return password;
    }

    /** The built-in key of the default key store, returned as a fresh copy on each call. */
    private static byte[] defaultKeyBytes() {
        return new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * When the file is missing, the stream is null and KeyStore.load(null, ...) starts an empty
     * store. getKey then returns null, and the method throws "No master key found". The same
     * password opens both the store and the key entry.
     */
    public static KeyStoreManager load(char[] password) throws Exception {
        KeyStoreManager manager = new KeyStoreManager();

        KeyStore ks;
        try (FileInputStream is = !keyStoreFile.exists() ? null : new FileInputStream(keyStoreFile)) {
            ks = KeyStore.getInstance("UBER");
            ks.load(is, password);
        }

        SecretKey key = (SecretKey) ks.getKey(masterKeyAlias, password);
        if (key == null) {
            throw new IllegalStateException("No master key found");
        }
        
        // getEncoded yields the raw AES bytes of the stored key.
        manager.masterKey = key.getEncoded();
        manager.keyStore = KeyStoreType.PrivateKeyStore;
        
        return manager;
    }

    public static KeyStoreManager create(char[] password) throws Exception {
        // Overwrites any existing key store file with a new one. That file holds a fresh 32-byte
        // master key under masterKeyAlias, protected by the given password.
        KeyStoreManager manager = new KeyStoreManager();
        KeyStore ks = KeyStore.getInstance("UBER");
        ks.load(null, password);

        manager.masterKey = new byte[32];
        new SecureRandom().nextBytes(manager.masterKey);

        ks.setEntry(masterKeyAlias, new KeyStore.SecretKeyEntry(new SecretKeySpec(manager.masterKey, "AES")), new KeyStore.PasswordProtection(password));
        try (FileOutputStream os = new FileOutputStream(keyStoreFile)) {
            ks.store(os, password);
        }
        // keyStore is set only after the file is written. If store throws, the exception
        // propagates and no manager is returned.
        manager.keyStore = KeyStoreType.PrivateKeyStore;
        
        return manager;
    }

    public void clearKey() {
        if (masterKey != null) {
            // Zeroes the key in place, so arrays previously returned by getMasterKey are cleared
            // too. keyStore stays set, so hasKeyStore remains true. Afterwards decryptPassword
            // returns an empty array, and the encrypt methods return empty arrays.
            Arrays.fill(masterKey, (byte) 0);
        }
        masterKey = null;
    }

    public boolean hasKeyStore() {
        return (keyStore != null);
    }
    
    /**
     * @return which key store the manager is currently active in
     */
    public KeyStoreType getKeyStore() {
        return keyStore;
    }
    
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public boolean isQuiet() {
        return quiet;
    }

    public static boolean keyStoreExists() {
        return keyStoreFile.exists();
    }
    
    public static boolean deleteKeyStore() {
        try {
            // File.delete returns false when the file is absent, and a SecurityException is caught
            // below and also gives false. The current instance and its key are untouched.
            return keyStoreFile.delete();
        }
        catch (Exception e) {
            Logger.error(e);
        }
        
        return false;
    }

    @Deprecated
    public char[] bytesToChars(byte[] bytes) {

        // Reads byte pairs as one char, low byte first: {0x41, 0x00} gives lo 0x41 and hi 0, which
        // is 'A'. result holds bytes.length / 2 chars, so an odd final byte is ignored.
        if ((bytes == null) || (bytes.length == 0)) {
            return "".toCharArray();
        }

        char[] result = new char[bytes.length / 2];
        char hi = 0;
        char lo = 0;
        int bbIndex = 0;
        
        for (int i = 0; i < result.length; i++) {
            // Masking keeps lo within 0 to 255 before it is added to the shifted high byte.
            lo = (char) (bytes[bbIndex++] & 0xFF);
            hi = 0;
            hi = (char) (hi + bytes[bbIndex++]);
            hi = (char) (hi  << 8); 
            result[i] = (char) (hi + lo);
        }

        return result;
    }

    /** Decrypts passwords stored with AES/ECB, kept only for backwards compatibility. */
	@Deprecated
	@SuppressFBWarnings(value =
		{
		 "ECB_MODE", 
	     "CIPHER_INTEGRITY", 
	     "PADDING_ORACLE" 
		}, justification = "We need this for backwards compatibility with AES/ECB encrypted passwords")
    private char[] decryptEcb(byte[] encrypted) {   
        byte[] decrypted = null;

        try {
            SecretKeySpec secretKey = new SecretKeySpec(masterKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

            // ECB takes no IV, so init receives only the key. The output is decoded two bytes per
            // char by bytesToChars, not as UTF-8.
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            decrypted = cipher.doFinal(encrypted);
            // finally runs after bytesToChars has built its own array, so clearing decrypted does
            // not affect the result.
            return bytesToChars(decrypted);
        } catch (Exception e) {
            if (!quiet) {
                // This is the only attempt made for null-IV input, so the method logs at error
                // level and returns null.
                Logger.error("Decryption failed AES/ECB/PKCS5Padding, failed to decrypt");
            }
        }
        finally {
            if (decrypted != null) {
                Arrays.fill(decrypted, (byte) 0);
            }
        }
        
        return null;
    }
    
    /**
     * Decrypts AES/CBC encrypted passwords, kept only for backwards compatibility. Never use this to encrypt.
     */
    @Deprecated
    @SuppressFBWarnings(value = { "CIPHER_INTEGRITY", "PADDING_ORACLE" }, justification = "We need this for backwards compatibility with AES/CBS encrypted passwords")
    private char[] decryptCbc(byte[] encrypted, byte[] iv) {
        byte[] decrypted = null;

        try {
            SecretKeySpec secretKey = new SecretKeySpec(masterKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // This is the second attempt in decryptPassword and uses the master key. With no tag,
            // only a padding error in doFinal reveals a wrong key or IV. A null return sends the
            // caller on to decryptLegacyCbc.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            decrypted = cipher.doFinal(encrypted);
            return toChars(decrypted);
        } catch (Exception e) {
            if (!quiet) {
                Logger.debug("Decryption failed, not a AES/CBC/PKCS5Padding encrypted password.\nTrying to decrypt a AES/CBC/PKCS5Padding incremental execution state");
            }
        }
        finally {
            if (decrypted != null) {
                Arrays.fill(decrypted, (byte) 0);
            }
        }
        
        return null;
    }
    
    @Deprecated
    @SuppressFBWarnings(value = { "CIPHER_INTEGRITY", "PADDING_ORACLE" }, justification = "We need this for backwards compatibility with incremental execution")
    private char[] decryptLegacyCbc(byte[] encrypted, byte[] iv) {
        byte[] decrypted = null;

        try {
            // The last attempt: the same CBC steps, but with the fixed legacyKey. A null return
            // here makes decryptPassword return null.
            SecretKeySpec secretKey = new SecretKeySpec(legacyKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            decrypted = cipher.doFinal(encrypted);
            return toChars(decrypted);
        } catch (Exception e) {
            if (!quiet) {
                Logger.debug("Decryption failed, not a AES/CBC/PKCS5Padding encrypted incremental execution state.");
            }
        }
        finally {
            if (decrypted != null) {
                Arrays.fill(decrypted, (byte) 0);
            }
        }
        
        return null;
    }
    
    /** Fixed key used with AES/CBC for incremental execution state. */
    @Deprecated()
    @SuppressFBWarnings(value = { "HARD_CODE_KEY" }, justification = "We need this for backwards compatibility with incremental execution")
    private static final byte[] legacyKey =
    	{
    	0, 0, 0, 0, 
    	0, 0, 0, 0, 
    	0, 0, 0, 0, 
    	0, 0, 0, 0, 
    	0, 0, 0, 0, 
    	0, 0, 0, 0, 
    	0, 0, 0, 0, 
    	0, 0, 0, 0
    	};
}

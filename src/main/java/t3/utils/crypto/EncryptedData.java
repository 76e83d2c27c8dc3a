/*
 * Carries the ciphertext, IV and key for KeyStoreManager.decryptPayload. As in CipherParams, each
 * with-method builds a new instance that shares the other two arrays by reference.
 */
package t3.utils.crypto;

public class EncryptedData
{
	byte[] data;
	byte[] iv;
	byte[] key;
	private EncryptedData(byte[] data, byte[] iv, byte[] key)
{
	this.data = data;
	this.iv = iv;
	this.key = key;
}
	public EncryptedData(){}
	
	public EncryptedData withData(byte[] data){
		return new EncryptedData(data, iv, key);
	}
	
	public EncryptedData withIv(byte[] iv){
		return new EncryptedData(data, iv, key);
	}
	
	public EncryptedData withKey(byte[] key){
		return new EncryptedData(data, iv, key);
	}
}

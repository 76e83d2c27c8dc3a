/*
 * Carries the plaintext, IV and key for one encryption. Each with-method returns a new instance
 * that copies the other two fields, so calls can be chained without changing the original. The
 * arrays themselves are shared by reference, not copied.
 */
package t3.utils.crypto;

public class CipherParams
{
	byte[] data;
	byte[] iv;
	byte[] key;
	private CipherParams(byte[] data, byte[] iv, byte[] key)
{
	this.data = data;
	this.iv = iv;
	this.key = key;
}
	public CipherParams(){}
	
	public CipherParams withData(byte[] data){
		return new CipherParams(data, iv, key);
	}
	
	public CipherParams withIv(byte[] iv){
		return new CipherParams(data, iv, key);
	}
	
	public CipherParams withKey(byte[] key){
		return new CipherParams(data, iv, key);
	}
}

/*
 * Names the two AES modes KeyStoreManager can encrypt with: GCM and CBC.
 */
package t3.utils.crypto;

public enum CipherMode
{
	AES_CBC,
	AES_GCM;
}

/*
 * Besides loadKey, two helpers return the JVM's loopback address and report whether that address
 * is IPv6.
 */
package app.utils.ssh;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.pmw.tinylog.Logger;

/**
 * Loads a private key given as raw DER bytes by wrapping it in PEM armour
 * and trying each known private key type in turn.
 */
public class SshKeyLoader {

	/**
	 * Headers are tried in list order, and the generic PRIVATE KEY comes last.
	 */
	public static final List<String> privateKeyHeaders = Arrays.asList(
			"RSA PRIVATE KEY",
			"DSA PRIVATE KEY",
			"EC PRIVATE KEY",
			"ENCRYPTED PRIVATE KEY",
			"PRIVATE KEY");		
		
	public static KeyProvider loadKey(SSHClient client, byte[] keyBytes, char[] passphrase) {
		try {
			char[] hex = java.util.Base64.getEncoder().encodeToString(keyBytes).toCharArray();
			
			var sb = new StringBuilder();
			for (int i = 0; i < hex.length; i++) {
			    sb.append(hex[i]);
			    // Breaks the Base64 text into 64-character lines. For example, 100 characters
			    // produce a newline after index 63, then 36 more characters.
			    if (i % 64 == 63) {
			        sb.append('\n');
			    }
			}
			// Adds the final newline when the last line is short, so the END marker starts on its
			// own line.
			if (hex.length % 64 != 0) {
			    sb.append('\n');
			}
			String raw = sb.toString();

			String header_prefix = "-----";
			String begin_template = header_prefix+"BEGIN %s" + header_prefix + "\n";			
			String end_template = header_prefix+"END %s" + header_prefix;

			for(String header : privateKeyHeaders) {
				String der = String.format(begin_template, header) + raw + String.format(end_template, header);
				
				try {
					// Each attempt gets its own copy of the passphrase, because the caller's array
					// is blanked in finally.
					KeyProvider kp = client.loadKeys(der, null, PasswordUtils.createOneOff(passphrase!=null?passphrase.clone():null));
					// Forces the key to be decoded now, so a header that does not match fails here
					// with IOException and the next header is tried.
					kp.getPrivate();
					Logger.debug("Detected {0} DER private key", header);
					return kp;
				} catch (IOException x) {
					Logger.debug("No match for {0} type:\n\t{1}", header, x.getMessage());
				}
			}
			// Null when no header produces a readable key.
			return null;	
		}finally {
			// The caller's passphrase array is blanked on every exit, whether the load succeeds or
			// fails.
			PasswordUtils.blankOut(passphrase);
		}
	}

	public static InetAddress loopback() {
		return InetAddress.getLoopbackAddress();
	}

	public static boolean isIpv6Loopback() {
		return loopback() instanceof Inet6Address;
	}
}

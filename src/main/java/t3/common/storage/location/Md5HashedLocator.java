package t3.common.storage.location;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import t3.common.license.storage.AuthSettings;

/**
 * Builds a temp-directory path whose folder and file names are both MD5 hashes, encoded as Base64.
 */
public final class Md5HashedLocator implements AuthSettings {

  @SuppressFBWarnings(
      value = "WEAK_MESSAGE_DIGEST_MD5",
      justification = "MD5 is only used for generating a file name")
  @Override
  public File locate(final String keyName) {
    final String path = t3.env.ArchiveSourcePage.getInstance().getTempDirectory().toString();
    if (null == path) {
      // error
      return null;
    } else {
      String lhs = null;
      String rhs = null;
      try {
        // One digest instance is reused; digest(byte[]) resets it after each call, so the two
        // hashes do not mix.
        final MessageDigest md5 = MessageDigest.getInstance("MD5");
        final byte[] lhsHash =
            md5.digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
        lhs = BaseEncoding.base64().encode(lhsHash);
        // Base64 may contain "+", "/" and "=", which are not valid in file names, so each becomes
        // "-".
        lhs = lhs.replaceAll("[^a-zA-Z0-9.-]", "-");
        // getBytes() uses the platform charset, so non-ASCII key names can hash differently on
        // different systems.
        final byte[] rhsHash = md5.digest(keyName.getBytes());
        rhs = BaseEncoding.base64().encode(rhsHash);
        rhs = rhs.replaceAll("[^a-zA-Z0-9.-]", "-");
      } catch (NoSuchAlgorithmException e) {
        // this "can't happen".
        return null;
      }
      return new File(new File(path, lhs), rhs);
    }
  }

}

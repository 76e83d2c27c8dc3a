package t3.common.storage.location;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import t3.common.license.storage.AuthSettings;

/**
 * Like LocalAppDataLocator, but the folder name is an MD5 hash of the fixed AppRunner path, and
 * the file name is a fixed constant.
 */
public final class LocalAppDataHashedLocator implements AuthSettings {

  @SuppressFBWarnings(
      value = "WEAK_MESSAGE_DIGEST_MD5",
      justification = "MD5 is only used for generating a file name")
  @Override
  public File locate(final String appName) {
    final String path =
        t3.env.ArchiveSourcePage.getInstance().getHomeDirectory()
            + "/AppData/Local/";
    if (null == path) {
      // error
      return null;
    } else {
      String lhs = null;
      try {
        final byte[] lhsHash =
            MessageDigest.getInstance("MD5")
                .digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
        lhs = BaseEncoding.base64().encode(lhsHash);
        // Characters outside letters, digits, dot and dash, such as "+", "/" and "=", become "-"
        // so the hash is a valid folder name.
        lhs = lhs.replaceAll("[^a-zA-Z0-9.-]", "-");
      } catch (NoSuchAlgorithmException e) {
        // this "can't happen".
        return null;
      }
      // The app name is not hashed here; it is only sanitized and becomes the middle directory.
      final String rhs = appName.replaceAll("[^a-zA-Z0-9.-]", "_");
      return new File(
          new File(new File(path, lhs), rhs),
          "{1C957182-3C66-4883-11CD-E6C41BA710CA}");
    }
  }

}

package t3.common.storage.location;

import java.io.File;

import t3.common.license.storage.AuthSettings;

/**
 * Maps an app name to a file in the Public folder beside the home directory, suffixed with a hash
 * of the user name.
 */
public final class PublicDirHashedLocator implements AuthSettings {

  @Override
  public File locate(final String appName) {
    final String path =
        t3.env.ArchiveSourcePage.getInstance().getHomeDirectory().getParent() + "/Public";
    if (null == path) {
      // error
      return null;
    } else {
      String hash = t3.env.ArchiveSourcePage.getInstance().getUserName();
      if (null == hash) {
        // error
        return null;
      } else {
        // The name is lower-cased before hashing, so user names differing only in case give the
        // same file name.
        hash = hash.toLowerCase();
        // The hash is a signed int, so the suffix may start with "-", as in "app-1234".
        final String fileName =
            appName.replaceAll("[^a-zA-Z0-9.-]", "_") + Integer.valueOf(hash.hashCode()).toString();
        return new File(new File(path, "t3/dataman/mongodb/app/AppRunner"), fileName);
      }
    }
  }

}

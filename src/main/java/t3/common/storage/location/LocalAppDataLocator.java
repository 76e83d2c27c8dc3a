package t3.common.storage.location;

import java.io.File;

import t3.common.license.storage.AuthSettings;

/**
 * Maps an app name to "data.dat" inside a per-app folder under the home directory's AppData/Local.
 */
public final class LocalAppDataLocator implements AuthSettings {

  @Override
  public File locate(final String appName) {
    final String path =
        t3.env.ArchiveSourcePage.getInstance().getHomeDirectory()
            + "/AppData/Local/";
    if (null == path) {
      // error
      return null;
    } else {
      // Here the sanitized name becomes a directory, not the file itself.
      final String fileName = appName.replaceAll("[^a-zA-Z0-9.-]", "_");
      return new File(
          new File(new File(path, "t3/dataman/mongodb/app/AppRunner"), fileName), "data.dat");
    }
  }

}

package t3.common.storage.location;

import java.io.File;

import t3.common.license.storage.AuthSettings;

/**
 * Maps an app name to a ".tmp" file under the temp directory's AppRunner subfolder.
 */
public final class AppRunnerDirLocator implements AuthSettings {

  @Override
  public File locate(final String appName) {
    final String path = t3.env.ArchiveSourcePage.getInstance().getTempDirectory().toString();
    if (null == path) {
      // error
      return null;
    } else {
      // Every character outside letters, digits, dot and dash becomes "_", so "My App/1" gives
      // "My_App_1.tmp".
      final String fileName = appName.replaceAll("[^a-zA-Z0-9.-]", "_") + ".tmp";
      return new File(new File(path, "t3/dataman/mongodb/app/AppRunner"), fileName);
    }
  }

}

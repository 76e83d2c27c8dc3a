package t3.common.cloud.account;

import app.utils.AppInfo;

/**
 * Identifies this installation to the online services by a client id that stays the same across
 * starts.
 */
public class PlatformApplicationLauncher {

	private static final PlatformApplicationLauncher INSTANCE = new PlatformApplicationLauncher();

	private PlatformApplicationLauncher() {
	}

	public static PlatformApplicationLauncher getInstance() {
		return INSTANCE;
	}

	public String getClientId() {
		return AppInfo.getInstance().getMachineId();
	}
}

package t3.access;

import app.utils.AppInfo;

/**
 * Whether controls gated by the licence may be enabled: only while the licence in force is valid.
 */
public class AccessCheck {

	private AccessCheck() {
	}

	public static boolean canEnable() {
		return AppInfo.getLicense().isValid();
	}
}

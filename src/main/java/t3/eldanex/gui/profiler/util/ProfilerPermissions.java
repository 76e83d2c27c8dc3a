package t3.eldanex.gui.profiler.util;

import t3.eldanex.gui.profiler.status.ProfilerPermission;

/**
 * Reads the ProfilerPermission flags of a user as the states the profiler tab shows.
 */
public final class ProfilerPermissions {

	private ProfilerPermissions() {
	}

	/** May view the profile data and configure the profiler. */
	public static boolean hasFullPermission(byte flags) {
		return (flags & ProfilerPermission.ALL) == ProfilerPermission.ALL;
	}

	/** May configure the profiler but not view its data. */
	public static boolean hasConfigureOnlyPermission(byte flags) {
		return (flags & ProfilerPermission.ALL) == ProfilerPermission.CONFIGURE;
	}

	/** May view the profile data but not turn the profiler on or off. */
	public static boolean hasToggleOnlyPermission(byte flags) {
		return (flags & ProfilerPermission.ALL) == ProfilerPermission.VIEW;
	}

	/** Was checked and may do neither. */
	public static boolean hasNoPermission(byte flags) {
		return (flags & ProfilerPermission.NONE) != 0;
	}
}

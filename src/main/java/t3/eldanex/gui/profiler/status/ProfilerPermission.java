package t3.eldanex.gui.profiler.status;

/**
 * Bit flags of what the user may do with the query profiler of a database; NONE marks a checked
 * user who may do neither, as opposed to permissions not yet known (no bit set).
 */
public final class ProfilerPermission {

	public static final byte VIEW = 1;
	public static final byte CONFIGURE = 2;
	public static final byte ALL = VIEW | CONFIGURE;
	public static final byte NONE = 4;

	private ProfilerPermission() {
	}
}

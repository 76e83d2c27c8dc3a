package t3.common.config.preferences;

import app.utils.uuid.AppContext;

/**
 * Preference switches that screens read without holding the settings, such as whether previews
 * are capped.
 */
public class Preferences {

	/** The setting under which the preview cap is stored. */
	public static final String PREVIEW_LIMITED = "preview.limited";

	private Preferences() {
	}

	/**
	 * Whether previews are capped at 1000 documents; they are unless the setting is turned off.
	 */
	public static boolean isPreviewLimited() {
		return AppContext.current().getPreferences("Preferences").getBoolean(PREVIEW_LIMITED, true);
	}
}

package app.utils.docsview;

import t3.utils.settings.AppSettings;

/**
 * The field order used for display; Custom is never returned by getGlobal.
 */
public enum SortOrder {
    Alphabetical,
    Natural,
    Custom;

    public static SortOrder getGlobal() {
        return AppSettings.getInstance().isAlphabeticalByDefault() ?
                Alphabetical : Natural;
    }
}

/*
 * Key sort orders; getGlobal maps the AppSettings alphabetical flag to Alphabetical or Natural,
 * never to Custom.
 */
package app.utils.docsview;

import app.utils.uuid.AppSettings;

public enum SortOrder {
    Alphabetical,
    Natural,
    Custom;

    public static SortOrder getGlobal() {
        return AppSettings.getInstance().isKeysSortAlpha() ?
                Alphabetical : Natural;
    }
}

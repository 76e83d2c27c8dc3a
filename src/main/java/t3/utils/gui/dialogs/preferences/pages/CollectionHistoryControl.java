package t3.utils.gui.dialogs.preferences.pages;

/**
 * The Collection history preferences page as the dialog sees it on OK: whether the user switched
 * history on or off.
 */
public interface CollectionHistoryControl {

    /** True when the history setting was changed on the page and now equals the argument. */
    boolean wasToggledTo(boolean enable);
}

package app.utils.actions.items;

/**
 * Kinds of values that an insert menu can put into a text.
 */
public enum ActionBar {
    DATETIME
}

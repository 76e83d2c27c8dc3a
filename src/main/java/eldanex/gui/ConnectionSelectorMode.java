package eldanex.gui;

/**
 * How a connection selector lets the user pick a connection; NONE shows only the current one.
 */
public enum ConnectionSelectorMode {
    NONE
}

package app.utils;

/**
 * Options and outcome of asking the user before closing one or more modified tabs.
 */
public class CloseOptions {

    /** Dialog title; when empty, one is made from {@link #multiple} and {@link #count}. */
    public String title;
    public boolean multiple;
    public int count;
    /** Set when the user chose to discard every unsaved change, so later tabs are not asked. */
    public boolean discardAll;
    public boolean cancelled;
}

package app.utils;

/**
 * A request to close a tab: the tab clears {@link #proceed} or sets {@link #vetoed} to keep itself open.
 */
public class CloseRequest {

    public boolean proceed = true;
    public boolean vetoed;
}

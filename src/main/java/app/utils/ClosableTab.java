package app.utils;

/**
 * A tab that decides whether it may close; unless forced, it may ask the user first.
 */
public interface ClosableTab {

    boolean canClose(boolean force);
}

package app.utils;

/**
 * The session that the current operations view is restricted to, as chosen by the user.
 */
public class CurrentOpOptions {
}

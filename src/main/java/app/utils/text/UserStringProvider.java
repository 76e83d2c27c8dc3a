package app.utils.text;

/**
 * A value that has a label to show the user.
 */
public interface UserStringProvider {

    String getUserString();
}

package t3.utils.preferences;

/**
 * The user preferences of the running application.
 */
public class DefaultUserPreferences implements UserPreferences {
}

package t3.utils.preferences;

/**
 * The user's preferences as the application controller hands them out. No caller reads one yet.
 */
public interface UserPreferences {
}

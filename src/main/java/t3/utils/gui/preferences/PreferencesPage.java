package t3.utils.gui.preferences;

/**
 * Marks the window that hosts the preferences pages.
 */
public interface PreferencesPage {
}

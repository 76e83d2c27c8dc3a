package t3.utils.gui.preferences;

/**
 * A failed check of a preferences page: the title and text shown to the user, and the action that
 * takes the user to the offending field.
 */
public class ValidationResult {
    public final String title;
    public final String description;
    public final Runnable action;

    public ValidationResult(String title, String description, Runnable action) {
        this.title = title;
        this.description = description;
        this.action = action;
    }
}

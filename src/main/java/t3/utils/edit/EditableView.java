package t3.utils.edit;

/**
 * Marks a query view whose query is edited in place: its title shows the unsaved-changes mark only
 * once the loaded query or name has been changed.
 */
public interface EditableView {
}

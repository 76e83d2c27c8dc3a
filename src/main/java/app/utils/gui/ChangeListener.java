package app.utils.gui;

/**
 * Something whose pending changes can be saved or reverted.
 */
public interface ChangeListener {
    boolean canSave();

    boolean canRevert();
}

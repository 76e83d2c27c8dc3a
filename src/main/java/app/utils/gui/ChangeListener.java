package app.utils.gui;

/**
 * Something whose pending changes can be saved or reverted, and that is told when what it shows
 * changed.
 */
public interface ChangeListener {
    boolean canSave();

    boolean canRevert();

    void onChanged();
}

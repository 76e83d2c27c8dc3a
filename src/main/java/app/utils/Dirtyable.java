package app.utils;

/**
 * Something with changes that may be saved or reverted.
 */
public interface Dirtyable {

    boolean canSave();

    boolean canRevert();
}

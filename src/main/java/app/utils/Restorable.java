package app.utils;

/**
 * A tab whose edits can be saved or reverted to the last saved state.
 */
public interface Restorable {

    boolean canSave();

    boolean canRevert();
}

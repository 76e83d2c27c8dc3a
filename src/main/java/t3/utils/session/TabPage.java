package t3.utils.session;

/**
 * A tab page that a saved-session {@link DocumentNode} restores.
 */
public interface TabPage {
}
